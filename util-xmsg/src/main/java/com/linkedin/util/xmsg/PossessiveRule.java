/*
 * Holds one locale's possessive rules and picks a suffix for a word. The constructor rejects any
 * null argument with NullPointerException, and getSuffix returns the value of the first pattern,
 * in the map's iteration order, that matches the whole input, or else the fallback.
 */
package com.linkedin.util.xmsg;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Possessive conversion rule representation.
 *
 */
public class PossessiveRule
{
  private final Locale _locale;
  private final Map<Pattern, String> _rules;
  private final String _fallback;

  public PossessiveRule(Locale locale, Map<Pattern, String> rules, String fallback)
  {
    if (locale == null)
    {
      throw new NullPointerException();
    }
    if (rules == null)
    {
      throw new NullPointerException();
    }
    if (fallback == null)
    {
      throw new NullPointerException();
    }
    _locale = locale;
    _rules = rules;
    _fallback = fallback;
  }

  public Object getSuffix(String input)
  {
    for (Map.Entry<Pattern, String> entry : _rules.entrySet())
    {
      Pattern pattern = entry.getKey();
      String suffix = entry.getValue();
      if (pattern.matcher(input).matches())
      {
        return suffix;
      }
    }
    return _fallback;
  }

  public Locale getLocale()
  {
    return _locale;
  }
}
