package org.lorleto.util.formatters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the resource formatters of each locale, made once by its factory.
 */
public class FormattersMgr<T>
{
  private final FormattersFactory<T> _factory;
  private final Map<Locale, T> _formatters = new HashMap<Locale, T>();

  public FormattersMgr(FormattersFactory<T> factory)
  {
    _factory = factory;
  }

  /**
   * @return the resource formatters of the locale (the same object on every call)
   */
  public synchronized T getResourceFormatters(Locale locale)
  {
    // Synchronized so two threads never build formatters for the same locale; the factory runs
    // while the lock is held.
    T formatters = _formatters.get(locale);
    // A factory that returns null is called again on the next request for that locale.
    if (formatters == null)
    {
      formatters = _factory.createResourceFormatters(locale);
      _formatters.put(locale, formatters);
    }
    return formatters;
  }
}
