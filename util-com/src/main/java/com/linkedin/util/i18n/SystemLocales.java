package com.linkedin.util.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The system locales: the locales in which users may enter content. A locale flagged
 * <code>full</code> needs its own separation in indexes and caches.
 */
public class SystemLocales
{
  private final List<Locale> _systemLocales = new ArrayList<Locale>();
  private final List<String> _inputLanguageList = new ArrayList<String>();
  private final Set<Locale> _fullLocales = new HashSet<Locale>();

  /**
   * @param systemLocales entries such as <code>"en_US"</code> or <code>"zh_CN; full"</code>
   * @throws IllegalArgumentException for an entry that is no locale
   */
  public SystemLocales(List<String> systemLocales)
  {
    // Example: "zh_CN; full" splits into "zh_CN" and " full"; zh_CN goes to the locale list,
    // "zh_CN" to the input languages and zh_CN to the full set.
    for (String entry : systemLocales)
    {
      String[] fragments = entry.split(";");
      Locale locale = Locales.createLocale(fragments[0].trim());
      if (locale == null)
      {
        throw new IllegalArgumentException("Invalid system locale: " + entry);
      }
      // A locale listed twice appears twice in both lists, in config order.
      _systemLocales.add(locale);
      _inputLanguageList.add(locale.toString());
      // Flags after the first fragment are compared trimmed and ignoring case; any flag other than
      // full is ignored.
      for (int i = 1; i < fragments.length; i++)
      {
        if ("full".equalsIgnoreCase(fragments[i].trim()))
        {
          _fullLocales.add(locale);
        }
      }
    }
  }

  public List<Locale> getSystemLocales()
  {
    return Collections.unmodifiableList(_systemLocales);
  }

  /**
   * @return the system locales as strings (e.g. "en_US"), in order
   */
  public List<String> getInputLanguageList()
  {
    return Collections.unmodifiableList(_inputLanguageList);
  }

  public boolean isFullLocaleRequired(Locale locale)
  {
    return _fullLocales.contains(locale);
  }
}
