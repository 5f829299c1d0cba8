package org.lorleto.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers for strings, lists and locales.
 */
public class Utils
{
  /**
   * Two or three letters, optionally followed by '_' and two letters, such as "en", "fra" or
   * "en_US".
   */
  private static final Pattern LOCALE_PATTERN = Pattern.compile("[a-zA-Z]{2,3}(_[a-zA-Z]{2})?");

  private Utils()
  {
  }

  /**
   * @return <code>true</code> if the string is <code>null</code> or has no characters
   */
  public static boolean isEmptyString(String s)
  {
    return s == null || s.length() == 0;
  }

  /**
   * Parses a list of integers.
   *
   * @param s the list, e.g. "443, 8443"
   * @param separatorRegex regular expression matching the separators, e.g. "\\s*,\\s*"
   * @return the integers in order (empty for an empty string)
   * @throws NumberFormatException if an element is not an integer
   */
  public static List<Integer> parseIntegerList(String s, String separatorRegex)
  {
    List<Integer> integers = new ArrayList<Integer>();
    // A null or blank string gives an empty list rather than a NumberFormatException for one empty
    // element.
    if (s == null || s.trim().length() == 0)
    {
      return integers;
    }
    // Trimming first keeps outer whitespace out of the first and last elements; with "\\s*,\\s*",
    // " 443, 8443 " gives [443, 8443].
    for (String element : s.trim().split(separatorRegex))
    {
      integers.add(Integer.valueOf(element));
    }
    return integers;
  }

  public static int[] toIntArray(List<Integer> integers)
  {
    int[] array = new int[integers.size()];
    for (int i = 0; i < array.length; i++)
    {
      // Unboxing throws NullPointerException for a null element.
      array[i] = integers.get(i);
    }
    return array;
  }

  /**
   * Creates a locale from its string form.
   *
   * @param localeString "ll" (language) or "ll_CC" (language and country)
   * @return the locale; <code>null</code> for <code>null</code>, an empty or an invalid string
   */
  public static Locale createLocale(String localeString)
  {
    if (localeString == null || !LOCALE_PATTERN.matcher(localeString).matches())
    {
      return null;
    }
    String[] parts = localeString.split("_");
    // The pattern allows at most one '_', so there are always one or two parts.
    return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
  }
}
