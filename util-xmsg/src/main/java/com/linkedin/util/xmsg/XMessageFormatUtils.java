package com.linkedin.util.xmsg;

import java.util.Locale;
import java.util.Map;

/**
 * Utilities even more lean than xmsg to manage formats and
 * {@link com.linkedin.util.xmsg.XMessageFormat} related keywords.
 */
public class XMessageFormatUtils
{
  private final static String LOCALE_KEY = "locale";

  private static class DynamicGender implements Gender
  {
    private final Type _type;

    public DynamicGender(Type type)
    {
      _type = type;
    }

    @Override
    public Type getType()
    {
      return _type;
    }
  }

  public static void putLocale(Locale locale, Map map)
  {
    map.put(LOCALE_KEY, locale);
  }

  public static Locale getLocale(Map map)
  {
    // Returns null when no locale was put; throws ClassCastException if another type sits under
    // the key.
    return (Locale) map.get(LOCALE_KEY);
  }

  public static void putGender(Gender gender, Map map)
  {
    // Routed through toGender so a null gender is stored as GENDER_UNDEFINED, never as null.
    map.put(Gender.GENDER_KEY, toGender(gender));
  }

  /**
   * @see {@link #toGender(Object)}
   */
  public static void putGender(Object gender, Map map)
  {
    map.put(Gender.GENDER_KEY, toGender(gender));
  }

  public static Gender getGender(Map map)
  {
    return (Gender) map.get(Gender.GENDER_KEY);
  }

  /**
   * Transforms anything into a {@link Gender}, case is insensitive:
   * <ul>
   *   <li>{@code null} ==> {@link Gender#GENDER_UNDEFINED}</li>
   *   <li>an existing {@link Gender} ==> returned as is</li>
   *   <li>any string not in the enum {@link Gender.Type} ==> {@link Gender#GENDER_UNDEFINED}</li>
   *   <li>any other string ==> a {@link Gender} of the matching {@link Gender.Type}</li>
   * </ul>
   * So let your UI input any string to produce and use a Gender object in your backend.
   */
  public static Gender toGender(Object value)
  {
    if (value == null)
    {
      return Gender.GENDER_UNDEFINED;
    }

    if (value instanceof Gender)
    {
      return (Gender) value;
    }

    try
    {
      // Each call builds a new instance, so compare results by getType, not identity. Lowercasing
      // first means only Type constants with all-lowercase names can match; any other text makes
      // valueOf throw.
      return new DynamicGender(Gender.Type.valueOf(value.toString().toLowerCase()));
    }
    catch (IllegalArgumentException e)
    {
      return Gender.GENDER_UNDEFINED;
    }
  }
}
