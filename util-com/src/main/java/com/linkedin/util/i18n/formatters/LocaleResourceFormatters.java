package com.linkedin.util.i18n.formatters;

import java.util.List;
import java.util.Locale;

/**
 * The resource formatters of one locale: the locale and the i18n files its messages come from.
 */
public class LocaleResourceFormatters
{
  private final Locale _locale;
  private final List<String> _i18nFiles;

  /**
   * The list is kept as given, not copied; the factory passes the same unmodifiable list for every
   * locale.
   */
  public LocaleResourceFormatters(Locale locale, List<String> i18nFiles)
  {
    _locale = locale;
    _i18nFiles = i18nFiles;
  }

  public Locale getLocale()
  {
    return _locale;
  }

  public List<String> getI18nFiles()
  {
    return _i18nFiles;
  }
}
