package org.lorleto.util.formatters;

import java.util.Locale;

/**
 * Makes the resource formatters of a locale, for {@link FormattersMgr}.
 */
public interface FormattersFactory<T>
{
  /**
   * FormattersMgr calls this at most once per locale, under its lock.
   */
  public T createResourceFormatters(Locale locale);
}
