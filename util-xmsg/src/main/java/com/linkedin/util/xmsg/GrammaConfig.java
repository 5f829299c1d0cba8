/*
 * Loads plural-category rules from a classpath properties file once, at class initialization, and
 * answers which grammatical category a number string falls into for a locale. load reads each
 * line, createRule splits a rule into locale, equals and endsWith parts, and parseNumberMap
 * expands number lists and ranges into number-to-category maps. Each GrammaRule resolves a number
 * by exact match first, then by its longest configured trailing digits, and also derives one
 * sample number per category. A locale with no rule of its own falls back to the default rule.
 */
package com.linkedin.util.xmsg;

import com.linkedin.util.i18n.Locales;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.java.dev.msg.xmsg.ConfigException;

/**
 * Configuration for localized gramma rules file (xmsgGrammaRules.properties).
 *
 */
public class GrammaConfig
{
  /**
   * Action names are matched case-insensitively against the left side of each |-separated part of
   * a rule.
   */
  private enum Action { locale, equals, endsWith;
    public static String getAsString()
    {
      StringBuilder buffer = new StringBuilder("");
      for (Action action : Action.values())
      {
        if (buffer.length() > 0)
          buffer.append(",");
        buffer.append(action.name());
      };
      return buffer.toString();
    }
  };

  public enum Category
  {
    singular,
    dual,
    plural;

    public static final List<String> REQUIRED_SET = Collections.unmodifiableList(Arrays.asList(singular.name(), plural.name()));
    /**
     * Filled once by the static block below with every constant name, for verify.
     */
    private static final List<String> _categorySet = new ArrayList<String>();
    static
    {
      for (Category category : Category.values())
      {
        _categorySet.add(category.name());
      }
    }

    public static String getAsString()
    {
      StringBuilder buffer = new StringBuilder("");
      for (Category category : Category.values())
      {
        if (buffer.length() > 0)
          buffer.append(",");
        buffer.append(category.name());
      }
      return buffer.toString();
    }

    public static Category getValueOf(String value)
    {
      try
      {
        return Category.valueOf(value);
      }
      catch(IllegalArgumentException e)
      {
        return null;
      }
    }

    /**
     * True when every given string is an exact category name; an empty collection gives true.
     */
    public static boolean verify(Collection<String> values)
    {
      // checks if values matches with Category enum definitions
      return _categorySet.containsAll(values);
    }
  };

  private static final String _grammaCategoryFile = "xmsg/config/xmsgGrammaRules.properties";

  /**
   * Keyed by the locale parsed from each category.rule line; a later line for the same locale
   * replaces the earlier rule.
   */
  private final Map<Locale, GrammaRule> _grammaRulesMap = new HashMap<Locale, GrammaRule>();
  /**
   * Set from category.rule.default and used for any locale missing from the map; a later default
   * line replaces an earlier one.
   */
  private GrammaRule _grammaRulesDefault;

  class GrammaRule
  {
    private final Locale _locale;
    private final Map<String,String> _equalsMap; // 1, 1-5, 1,3,5, etc
    private final Map<String,String> _endsWithMap; // 01, 1, etc
    private final Map<String,String> _sampleMap; // unique sample values (used for translation evaluation/testing)
    /**
     * Length of the longest endsWith key, never below 1; it bounds the suffix lengths tried in
     * getGrammaCategory.
     */
    private final int _maxEndsWithLength;

    public GrammaRule(final Locale locale, final Map<String,String> equalsMap, final Map<String,String> endsWithMap)
    {
      this._locale = locale;
      this._equalsMap = equalsMap;
      this._endsWithMap = endsWithMap;
      this._sampleMap = createSampleMap(equalsMap, endsWithMap);
      this._maxEndsWithLength = getMaxEndsWithLength(_endsWithMap.keySet());
    }

    private int getMaxEndsWithLength(Set<String> numberSet)
    {
      int maxLength = 1;
      for (String number : numberSet)
      {
        if (number.length() > maxLength)
          maxLength = number.length();
      }
      return maxLength;
    }

    /**
     * Picks one sample number per category: first the largest equals number, then for each
     * endsWith key a value above the current sample, made by adding 10 to the key until it is
     * larger. Example: equals 1:singular and 2-4:plural give plural the sample 4; endsWith
     * 2:plural then tries 2, then 12, and keeps 12.
     */
    private Map<String,String> createSampleMap(Map<String,String> equalsMap, Map<String,String> endsWithMap)
    {
      Map<String,String> sampleMap = new HashMap<String,String>();

      // find highest numbers for each equals-based category
      for (Map.Entry<String,String> entry : equalsMap.entrySet())
      {
        String equalsCategory = entry.getValue();
        String equalsKey = entry.getKey();
        if (sampleMap.containsKey(equalsCategory))
        {
          int sampleEqualsValue = Integer.parseInt(sampleMap.get(equalsCategory));
          int currentEqualsValue = Integer.parseInt(equalsKey);
          if (currentEqualsValue > sampleEqualsValue)
          {
            sampleMap.put(equalsCategory, equalsKey);
          }
        }
        else
        {
          sampleMap.put(equalsCategory, equalsKey);
        }
      }

      List<String> sortedEndsWithNumbers = new ArrayList<String>(endsWithMap.keySet());
      // String sort, so keys are ordered lexicographically, e.g. 11 before 2.
      Collections.sort(sortedEndsWithNumbers);
      nextEndsWith:
      for (String endsWithNumber : sortedEndsWithNumbers)
      {
        String endsWithCategory = endsWithMap.get(endsWithNumber);

        // find smallest unique number for each endsWith category that is distinct from equals numbers
        if (sampleMap.containsKey(endsWithCategory))
        {
          int sampleValue = Integer.parseInt(sampleMap.get(endsWithCategory));
          int currentValue = Integer.parseInt(endsWithNumber);

          // Ends because each pass adds 10 until the value exceeds the stored sample.
          while (true /* forever, eventually we find distinct number */)
          {
            if (currentValue > sampleValue)
            {
              sampleMap.put(endsWithCategory, String.valueOf(currentValue));
              continue nextEndsWith;
            }

            // current endsWithNumber overlaps with an equals based number
            currentValue +=  10;
          }
        }
        else
        {
          // The first key met for a new category becomes its sample; later keys of that category
          // raise it through the branch above.
          sampleMap.put(endsWithCategory, endsWithNumber);
        }
      }

      return sampleMap;
    }

    /**
     * An exact equals match wins; otherwise suffixes are tried from the longest allowed length
     * down to one digit. Example: with endsWith keys 11 and 1 and no equals entry for 111, the
     * number 111 checks 11 first and returns its category. Null means no rule applies.
     */
    public String getGrammaCategory(String number)
    {
      String category = _equalsMap.get(number);
      if (category != null)
      {
        return category;
      }
      else
      {
        int numberLength = number.length();
        // Bounding by numberLength keeps substring in range for short inputs such as 7.
        for (int endsWithLength = Math.min(numberLength, _maxEndsWithLength); endsWithLength > 0; endsWithLength--)
        {
          String lastDigits = number.substring(numberLength - endsWithLength);
          category = _endsWithMap.get(lastDigits);
          if (category != null)
            return category;
        }
      }

      return null;
    }

    public Locale getLocale() { return _locale; }

    public String getSampleData(String category) { return _sampleMap.get(category); }
  }

  public static GrammaConfig getInstance()
  {
    return instance;
  }

  /**
   * Called once by the static initializer; the file is required, so a missing or bad file stops
   * class initialization.
   */
  private GrammaConfig() throws ConfigException
  {
    // Load GrammaRules from xmsgGrammaRules.properties
    load(_grammaCategoryFile, false);
  }

  private void load(String grammaFile, boolean optional) throws ConfigException
  {
    // Looked up through the current thread's context class loader.
    InputStream resourceStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(grammaFile);

    // optional file not found; skip it
    if (optional && resourceStream == null)
      return;

    try
    {
      LineNumberReader reader = new LineNumberReader(new InputStreamReader(resourceStream));

      String line;
      while ((line = reader.readLine()) != null)
      {
        line = line.trim();
        // Skips blank lines and lines starting with #; keys other than the two rule keys are
        // passed over without error.
        if (!"".equals(line) && !line.startsWith("#"))
        {
          try
          {
            // Limit 2 keeps any further = in the value, where the rule's own action=value parts
            // need them.
            String[] seg = line.split("=", 2);
            String key = seg[0].trim();
            String value = seg[1].trim();
            if ("category.rule.default".equalsIgnoreCase(key))
            {
              _grammaRulesDefault = createRule(value, false);
            }
            else if ("category.rule".equalsIgnoreCase(key))
            {
              GrammaRule rule = createRule(value, true);
              _grammaRulesMap.put(rule.getLocale(), rule);
            }
          }
          catch(IndexOutOfBoundsException e)
          {
            // A line, rule part or number group without its = or : separator fails on index 1,
            // also inside createRule or parseNumberMap, and is reported here.
            throw new ConfigException("Invalid gramma category entry: " + line + ", line number: " + reader.getLineNumber() + ", resource file: " + grammaFile, e);
          }
          catch(ConfigException e)
          {
            // Rebuilt to add the line number and file while keeping the original stack trace.
            ConfigException e2 = new ConfigException(e.getMessage() + ", line number: " + reader.getLineNumber() + ", resource file: " + grammaFile);
            e2.setStackTrace(e.getStackTrace());
            throw e2;
          }
        }
      }
    }
    catch (ConfigException e)
    {
      // Rethrown as is so the generic handler below does not replace its message.
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure, including a required file that is absent and so gives a null stream,
      // becomes a generic load error unless the file is optional.
      if (optional)
        return;
      else
        throw new ConfigException("Unable to find or load gramma category resource " + grammaFile);
    }
    finally
    {
      XmsgUtils.closeQuietly(resourceStream);
    }
  }

  private GrammaRule createRule(String entryString, boolean requireLocale) throws ConfigException
  {
    entryString = entryString == null ? "" : entryString.trim();
    // True only when entryString is empty after trimming, since the empty string ends with no
    // other non-empty string.
    if ("".endsWith(entryString))
      throw new ConfigException("gramma category rule cannot be empty!");

    Locale locale = null;
    Map<String,String> equalsMap = new HashMap<String,String>();
    Map<String,String> endsWithMap = new HashMap<String,String>();

    // Parts look like locale=xx_XX | equals=1:singular | endsWith=2,3,4:plural; repeated equals or
    // endsWith parts merge, and a later locale replaces an earlier one.
    String[] entries = entryString.split("\\|");
    for (String entry : entries)
    {
      String[] keyVal = entry.split("=", 2);
      String action = keyVal[0].trim();
      String actionValue = keyVal[1].trim();
      if (Action.locale.name().equalsIgnoreCase(action))
      {
        locale = Locales.createLocale(actionValue);
      }
      else if (Action.equals.name().equalsIgnoreCase(action))
      {
        equalsMap.putAll(parseNumberMap(actionValue));
      }
      else if (Action.endsWith.name().equalsIgnoreCase(action))
      {
        endsWithMap.putAll(parseNumberMap(actionValue));
      }
      else
      {
        throw new ConfigException("invalid action: " + action + " (supported: " + Action.getAsString() +")");
      }
    }

    // Only the default rule may omit a locale, in which case its GrammaRule holds null.
    if (requireLocale && locale == null)
      throw new ConfigException("locale must not be null and have the pattern xx_XX");

    return new GrammaRule(locale, equalsMap, endsWithMap);
  }

  private Map<String,String> parseNumberMap(String value) throws ConfigException
  {
    Map<String,String> numberMap = new HashMap<String,String>();
    // Groups are separated by ; and each is numbers:category, where numbers is a comma list of
    // single values or ranges, e.g. 0,5-7:plural;1:singular.
    String[] groups = value.split(";");
    for (String group : groups)
    {
      String[] keyVal = group.split(":");
      String numValue = keyVal[0].trim();
      String category = keyVal[1].trim();
      if (Category.getValueOf(category) == null)
        throw new ConfigException("invalid category: " + category + " (supported: " + Category.getAsString() + ")");

      String[] numGroups = numValue.split(",");
      for (String numGroup : numGroups)
      {
        // Accepts only unpadded digits or digits-digits, so signs, decimals and inner spaces are
        // rejected.
        if (!numGroup.matches("\\d+(-\\d+){0,1}"))
          throw new ConfigException("invalid number/-range: "+ numGroup);

        String[] nums = numGroup.split("-");
        if (nums.length > 1)
        {
          long startIdx = Long.parseLong(nums[0]);
          long endIdx = Long.parseLong(nums[nums.length-1]);
          // Reversed ranges are accepted: 7-5 expands to 5, 6 and 7.
          if (startIdx > endIdx) // swap
          {
            long tmp = startIdx;
            startIdx = endIdx;
            endIdx = tmp;
          }
          for (long currentNumber = startIdx; currentNumber <= endIdx; currentNumber++)
          {
            // Range members are stored via String.valueOf, so leading zeros drop (05-06 gives 5
            // and 6), while a single number keeps its written form.
            numberMap.put(String.valueOf(currentNumber), category);
          }
        }
        else
        {
          numberMap.put(nums[0], category);
        }
      }
    }

    return numberMap;
  }

  public String getGrammaCategory(String number, Locale locale)
  {
    // Uses exact Locale equality; any unmatched locale, a bare language included, gets the default
    // rule.
    GrammaRule rule = _grammaRulesMap.get(locale);
    if (rule == null)
      rule = _grammaRulesDefault;
    return rule.getGrammaCategory(number);
  }

  /**
   * Returns the sample number chosen by createSampleMap, or null when the rule has none for that
   * category.
   */
  public String getSampleData(String category, Locale locale)
  {
    GrammaRule rule = _grammaRulesMap.get(locale);
    if (rule == null)
      rule = _grammaRulesDefault;
    return rule.getSampleData(category);
  }

  private static final GrammaConfig instance;
  /**
   * Loads eagerly at class initialization; a ConfigException surfaces as
   * ExceptionInInitializerError on first use of the class.
   */
  static
  {
    try
    {
      instance = new GrammaConfig();
    }
    catch (ConfigException ce)
    {
      throw new ExceptionInInitializerError(ce);
    }
  }
}
