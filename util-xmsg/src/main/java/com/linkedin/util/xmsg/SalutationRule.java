/*
 * Inflects the name tokens of a personal name for locales that have a pattern table. A name-shaped
 * input is matched against locale-specific whole-string patterns. The first match decides which
 * name tokens (counted from 1) may change. The input is then tokenized, and each chosen token is
 * replaced from the caller's rule map or, failing that, by the locale's exception processor.
 * Everything else, including delimiters and text inside markup, is copied through.
 */
package com.linkedin.util.xmsg;

import com.linkedin.util.i18n.Locales;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.lorleto.log.Log;

public class SalutationRule
{
  private final Locale _locale;
  /**
   * Lookup keys are lowercased with _locale before the get, so keys must be stored in lowercase to
   * be found.
   */
  private final Map<String, String> _rules;

  private static final Log _log = Log.getLog(SalutationRule.class.getName());
  /**
   * A name is a run of characters other than whitespace and hyphen, so a hyphen splits one name
   * into two tokens, just as the tokenizer does.
   */
  private static final String NAME = "[^\\s-]{1,}";
  private static final String WHITESPACES = "\\s+";
  private static final String HYPHEN = "-";
  // do NOT change DELIMITER unless you understand the consequence
  private static final String DELIMITER = " \t-<>";
  /**
   * The hyphen is escaped so the character class reads it as a literal rather than a range; the
   * result matches exactly one delimiter character.
   */
  private static final String DELIMITER_REGEX = String.format("[%s]", DELIMITER.replace("-", "\\-"));

  private interface Processor
  {
    String process(String input);
  }

  /**
   * Swaps a final character for another while keeping its case, and returns null when the final
   * character differs.
   */
  private static class LastCharacterProcessor implements Processor
  {
    private final char _fromLastCharLowerCase;
    private final char _toLastCharLowerCase;
    private final char _toLastCharUpperCase;

    public LastCharacterProcessor(char fromLastChar, char toLastChar)
    {
      _fromLastCharLowerCase = Character.toLowerCase(fromLastChar);
      _toLastCharLowerCase = Character.toLowerCase(toLastChar);
      _toLastCharUpperCase = Character.toUpperCase(toLastChar);
    }

    @Override
    public String process(String input)
    {
      // Assumes a non-empty input; tokens from the tokenizer are never empty.
      final int lastCharIndex = input.length() - 1;
      final char lastChar = input.charAt(lastCharIndex);
      Character lastCharLowerCase = Character.toLowerCase(lastChar);
      // With 'a' to 'o', "Jana" becomes "Jano", "JANA" becomes "JANO", and "Petr" returns null.
      if (lastCharLowerCase == _fromLastCharLowerCase)
      {
        return input.substring(0, lastCharIndex) +
            (Character.isUpperCase(lastChar) ? _toLastCharUpperCase : _toLastCharLowerCase);
      }
      return null;
    }
  }

  /**
   * Maps each locale to ordered patterns and the 1-based positions of the non-delimiter tokens
   * that getReplacement may transform. The LinkedHashMap keeps first-match order.
   */
  private static final Map<Locale, Map<Pattern, Set<Integer>>> PATTERN_TO_FIRST_NAME_INDEXES_BY_LOCALE =
      new HashMap<Locale, Map<Pattern, Set<Integer>>>()
      {
        // Pattern: indexes of FirstName in "<FirstName> <LastName>"
        {
          put(Locales.CZECHOSLOVAKIA,
              new LinkedHashMap<Pattern, Set<Integer>>()
              {{
                  put(Pattern.compile(NAME), new HashSet<Integer>(Arrays.asList(1)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME + WHITESPACES + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME + HYPHEN + NAME), new HashSet<Integer>(Arrays.asList(1)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME + WHITESPACES + NAME + HYPHEN + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
                  put(Pattern.compile(NAME + HYPHEN + NAME + WHITESPACES + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
                  put(Pattern.compile(NAME + HYPHEN + NAME + WHITESPACES + NAME + HYPHEN + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
              }}
          );
          put(Locales.POLAND,
              new LinkedHashMap<Pattern, Set<Integer>>()
              {{
                  put(Pattern.compile(NAME), new HashSet<Integer>(Arrays.asList(1)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME), new HashSet<Integer>(Arrays.asList(1)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME + WHITESPACES + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME + HYPHEN + NAME), new HashSet<Integer>(Arrays.asList(1)));
                  put(Pattern.compile(NAME + WHITESPACES + NAME + WHITESPACES + NAME + HYPHEN + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
                  put(Pattern.compile(NAME + HYPHEN + NAME + WHITESPACES + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
                  put(Pattern.compile(NAME + HYPHEN + NAME + WHITESPACES + NAME + HYPHEN + NAME), new HashSet<Integer>(Arrays.asList(1, 2)));
              }}
          );
        }
      };

  // Map of exceptions
  private static final Map<Locale, Processor> PATTERN_TO_EXCEPTION_HANDLER_BY_LOCALE =
      new LinkedHashMap<Locale, Processor>()
      {
        {
          // Only the Czech table has an exception processor; its rule turns a final a into o.
          put(Locales.CZECHOSLOVAKIA, new LastCharacterProcessor('a', 'o'));
        }

      };

  /**
   * Logs every locale, pattern and index set once at class load, only when debug logging is on.
   */
  static
  {
    if (_log.isDebugEnabled())
    {
      for (Map.Entry<Locale, Map<Pattern, Set<Integer>>> entry : PATTERN_TO_FIRST_NAME_INDEXES_BY_LOCALE.entrySet())
      {
        Locale locale = entry.getKey();
        for (Map.Entry<Pattern, Set<Integer>> patternEntry : entry.getValue().entrySet())
        {
          _log.debug(String.format("%s: %s  ==> index %s", locale, patternEntry.getKey(), patternEntry.getValue()));
        }
      }
    }
  }

  /**
   * Both arguments are required because getReplacement reads them without null checks.
   */
  public SalutationRule(Locale locale, Map<String, String> rules)
  {
    if (locale == null)
    {
      throw new NullPointerException();
    }
    if (rules == null)
    {
      throw new NullPointerException();
    }
    _locale = locale;
    _rules = rules;
  }

  public Locale getLocale()
  {
    return _locale;
  }

  /**
   * Find replacement for the firstname token. It uses {@link StringTokenizer} with
   * {@link #DELIMITER} as the set of delimiter characters. All delimiter
   * characters are included in result.
   * <p/>
   * Note: text inside markup (between {@code <} and {@code >}) is preserved.
   */
  public Object getReplacement(String input)
  {
    // Locales without a pattern table get the input back unchanged.
    Map<Pattern, Set<Integer>> pattern2NameIndexesMap = PATTERN_TO_FIRST_NAME_INDEXES_BY_LOCALE.get(getLocale());
    if (pattern2NameIndexesMap == null)
    {
      return input;
    }

    Set<Integer> nameIndexes = null;
    // Patterns must match the whole input, so leading or trailing whitespace fails them all. For
    // example, Polish "Anna-Maria Nowak" matches the hyphen-then-space pattern with indexes {1,2},
    // so Anna and Maria may change but Nowak may not.
    for (Map.Entry<Pattern, Set<Integer>> entry : pattern2NameIndexesMap.entrySet())
    {
      if (entry.getKey().matcher(input).matches())
      {
        nameIndexes = entry.getValue();
        break;
      }
    }
    if (nameIndexes == null)
    {
      return input;
    }

    Processor exceptionProcessor = PATTERN_TO_EXCEPTION_HANDLER_BY_LOCALE.get(getLocale());

    // Counts only name tokens outside markup, so the count lines up with the positions in the
    // pattern table.
    int nameTokenIndex = 0;
    boolean insideMarkup = false;
    StringBuilder result = new StringBuilder();
    // Delimiters are returned as tokens so they can be appended back and the output keeps the
    // input's spacing and hyphens.
    StringTokenizer stringTokenizer = new StringTokenizer(input, DELIMITER, true /* returnDelims */);
    while (stringTokenizer.hasMoreTokens())
    {
      final String token = stringTokenizer.nextToken();
      if (token.matches(DELIMITER_REGEX) || insideMarkup)
      {
        // Delimiters and inside markup (e.g. <html>, <a>, etc.) are preserved
        result.append(token);
        // The "<" token is itself a delimiter, so it is appended before the flag turns on. Every
        // token up to and including ">" is then copied unchanged.
        if(token.equals("<")){
          insideMarkup = true;
        }else if(token.equals(">")){
          insideMarkup = false;
        }
        continue;
      }

      // Becomes 1 on the first name token, matching the 1-based index sets.
      nameTokenIndex++;

      if (nameIndexes.contains(nameTokenIndex))
      {
        // NOTE: lowercase token to find rule
        String transformedToken = _rules.get(token.toLowerCase(_locale));
        // When there is no rule for the token, it falls through to the exception processor and
        // then to the plain copy.
        if (transformedToken != null)
        {
          // Preserve case of last character (e.g. La, la, LA, lA)
          final boolean isTokenUpperCase = Character.isUpperCase(token.charAt(token.length() - 1));
          // Only the last character decides the case. For example, "LA" and "lA" turn the whole
          // replacement upper case, while "La" and "la" use it as stored.
          if (isTokenUpperCase)
          {
            transformedToken = transformedToken.toUpperCase(_locale);
          }
          result.append(transformedToken);
          continue;
        }

        // check exceptions if any
        if (exceptionProcessor != null)
        {
          // A null result means the processor did not apply, so the original token is appended
          // below.
          transformedToken = exceptionProcessor.process(token);
          if (transformedToken != null)
          {
            result.append(transformedToken);
            continue;
          }
        }
      }

      // token is preserved
      result.append(token);
    }

    // When no token is replaced, the result equals the input.
    return result.toString();
  }
}
