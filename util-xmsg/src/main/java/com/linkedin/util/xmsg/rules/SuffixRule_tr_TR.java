/*
 * Picks a suffix for text from the vowels of its last word. getSuffix scans backwards for the last
 * vowel: hard vowels give 'a' and soft ones give 'e', with a 'y' put in front when the text ends
 * in that vowel. A last word with no vowel is looked up by its final character, falling back to
 * "e". The separator is put in front of the result only on request.
 */
package com.linkedin.util.xmsg.rules;

import com.linkedin.util.xmsg.SuffixRule;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SuffixRule_tr_TR implements SuffixRule
{
  private final Set<Character> HARD_VOWELS = toCharacterSet("aA\u0131IoOuU");
  private final Set<Character> SOFT_VOWELS = toCharacterSet("eEi\u0130\u00d6\u00f6\u00dc\u00fc");
  /**
   * Built from HARD_VOWELS and SOFT_VOWELS, so it must stay declared after them, because instance
   * fields initialize in textual order.
   */
  private final Set<Character> VOWELS = Collections.unmodifiableSet(new HashSet<Character>(HARD_VOWELS.size()
      + SOFT_VOWELS.size())
  {
    {
      addAll(HARD_VOWELS);
      addAll(SOFT_VOWELS);
    }
  });

  /**
   * Used only when the last word has no vowel; keys are the text's final character.
   */
  private final Map<Character, String> NON_VOWEL_TO_SUFFIX_MAP = new HashMap<Character, String>()
  {
    {
      // most consonants end with 'ye'
      put('B', "ye");
      put('b', "ye");
      put('C', "ye");
      put('c', "ye");
      put('\u00c7', "ye");
      put('\u00e7', "ye");
      put('D', "ye");
      put('d', "ye");
      put('F', "ye");
      put('f', "ye");
      put('G', "ye");
      put('g', "ye");
      put('\u011e', "ye");
      put('\u011f', "ye");
      put('I', "ya");  // special
      put('i', "ye");
      put('H', "ye");
      put('h', "ye");
      put('J', "ye");
      put('j', "ye");
      put('K', "ye");
      put('k', "ye");
      put('L', "ye");
      put('l', "ye");
      put('M', "ye");
      put('m', "ye");
      put('N', "ye");
      put('n', "ye");
      put('Q', "ya"); // special
      put('q', "ya"); // special
      put('P', "ye");
      put('p', "ye");
      put('R', "ye");
      put('r', "ye");
      put('S', "ye");
      put('s', "ye");
      put('\u015e', "ye");
      put('\u015f', "ye");
      put('T', "ye");
      put('t', "ye");
      put('V', "ye");
      put('v', "ye");
      put('W', "ye");
      put('w', "ye");
      put('X', "e");  // special
      put('x', "e");  // special
      put('Y', "ye");
      put('y', "ye");
      put('Z', "ye");
      put('z', "ye");
    }
  };

  private String BUFFER_CHAR = "y";
  private String DEFAULT_BUFFER_CHAR = "e";
  private String SEPARATOR_CHAR = "\u2019";

  private Set<Character> toCharacterSet(String characterString)
  {
    Set<Character> characterSet = new HashSet<Character>(characterString.length());
    for (char c : characterString.toCharArray())
    {
      characterSet.add(c);
    }

    // Each character of the string becomes one entry, and the returned set cannot be modified.
    return Collections.unmodifiableSet(characterSet);
  }

  @Override
  public String getSuffix(String text, boolean addSeparator)
  {
    String suffix = null;
    if (text == null || text.length() == 0)
    {
      return "";
    }

    final int lastIndex = text.length() - 1;
    char c = 0;
    // scan the last word backwards for its last vowel
    for (int i = lastIndex; i >= 0 && c != ' ' && c != '\t'; i--)
    {
      c = text.charAt(i);
      if (VOWELS.contains(c))
      {
        boolean endsWithVowel = i == lastIndex;
        char suffixChar = HARD_VOWELS.contains(c) ? 'a' : 'e';
        suffix = "" + (endsWithVowel ? BUFFER_CHAR : "") + suffixChar;
        return addSeparator ? (SEPARATOR_CHAR + suffix) : suffix;
      }
    }

    // no vowel in the last word: decide the suffix by the last character
    suffix = NON_VOWEL_TO_SUFFIX_MAP.get(text.charAt(lastIndex));
    // For "abc 5" the scan reads '5' and then the space and finds no vowel. '5' is not in the map,
    // so the result is "e".
    if (suffix == null)
    {
      suffix = DEFAULT_BUFFER_CHAR; // fallback for characters not in the map
    }

    return (addSeparator ? (SEPARATOR_CHAR + suffix) : suffix);
  }
}
