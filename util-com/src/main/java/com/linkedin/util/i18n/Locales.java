package com.linkedin.util.i18n;

import java.util.Locale;

import org.lorleto.util.Utils;

/**
 * Locale constants and the creation of locales from strings.
 */
public class Locales
{
  public static final Locale CZECHOSLOVAKIA = new Locale("cs", "CZ");
  public static final Locale POLAND = new Locale("pl", "PL");

  /**
   * Pseudo-locale showing message keys instead of messages (qk is an ISO 639 private-use code).
   */
  public static final Locale KEY_LABEL = new Locale("qk", "KL");

  /**
   * Pseudo-locale showing messages in double width, for layout checks (qd is an ISO 639 private-use code).
   */
  public static final Locale DOUBLE_WIDTH = new Locale("qd", "DW");

  /**
   * No instances; all members are static.
   */
  private Locales()
  {
  }

  /**
   * @see Utils#createLocale(String)
   */
  public static Locale createLocale(String localeString)
  {
    // Callers such as SystemLocales check the result for null.
    return Utils.createLocale(localeString);
  }
}
