/*
 * Every LocaleResourceFormatters this factory creates, whatever the locale, shares the one
 * read-only i18n file list taken from the Config at construction.
 */
package com.linkedin.util.i18n.formatters;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.lorleto.util.formatters.FormattersFactory;

/**
 * Makes the {@link LocaleResourceFormatters} of a locale over the configured i18n files.
 */
public class LocaleResourceFormattersFactory implements FormattersFactory<LocaleResourceFormatters>
{
  private final List<String> _i18nFiles;

  public LocaleResourceFormattersFactory(Config config)
  {
    // A later setI18nFiles call on the Config does not reach this factory, but changes made to the
    // list object itself show through the view; a null list throws NullPointerException here.
    _i18nFiles = Collections.unmodifiableList(config.getI18nFiles());
  }

  public LocaleResourceFormatters createResourceFormatters(Locale locale)
  {
    return new LocaleResourceFormatters(locale, _i18nFiles);
  }

  public static class Config
  {
    private List<String> _i18nFiles = Collections.emptyList();

    public List<String> getI18nFiles()
    {
      return _i18nFiles;
    }

    public void setI18nFiles(List<String> i18nFiles)
    {
      _i18nFiles = i18nFiles;
    }
  }
}
