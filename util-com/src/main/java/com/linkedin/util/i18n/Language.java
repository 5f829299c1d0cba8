package com.linkedin.util.i18n;

import java.util.Locale;

/**
 * An interface language: its locale, whether it is in beta or the default one, and the
 * message key of its label.
 */
public class Language
{
  private final Locale _locale;
  private final boolean _isBeta;
  private final boolean _isDefault;
  private final String _msgKey;

  /**
   * Immutable. When built by LocaleManager.Config, msgKey is never null and isBeta and isDefault
   * are never both true.
   */
  public Language(Locale locale, boolean isBeta, boolean isDefault, String msgKey)
  {
    _locale = locale;
    _isBeta = isBeta;
    _isDefault = isDefault;
    _msgKey = msgKey;
  }

  public Locale getLocale()
  {
    return _locale;
  }

  public boolean isBeta()
  {
    return _isBeta;
  }

  public boolean isDefault()
  {
    return _isDefault;
  }

  public String getMsgKey()
  {
    return _msgKey;
  }
}
