/*
 * Reads possessive suffix rules from a required classpath properties file into a per-locale map
 * when the singleton is built during class initialization. Each locale.rules line is parsed by
 * parseRules into regex-to-suffix pairs plus a fallback and wrapped in a PossessiveRule.
 * getPossessiveRule returns the rule for an exact locale or else the one stored under
 * default.rules.
 */
package com.linkedin.util.xmsg;

import com.linkedin.util.i18n.Locales;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.java.dev.msg.xmsg.ConfigException;

/**
 * Configuration for localized possessive rules file (xmsgPossessiveRules.properties).
 *
 */
public class PossessiveConfig
{
  private static final String POSSESSIVE_RULES_FILE = "xmsg/config/xmsgPossessiveRules.properties";
  private static final PossessiveConfig INSTANCE;

  private Map<Locale, PossessiveRule> _possessiveRulesMap = new HashMap<Locale, PossessiveRule>();

  public PossessiveConfig() throws ConfigException
  {
    load(_possessiveRulesMap);
  }

  private void load(Map<Locale, PossessiveRule> possessiveRulesMap) throws ConfigException
  {
    // line stays null until a line has been read, which tells the handlers below whether the
    // failure happened while parsing.
    String line = null;
    int lineNumber = -1;
    InputStream resourceStream = null;
    try
    {
      ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
      resourceStream = contextClassLoader.getResourceAsStream(POSSESSIVE_RULES_FILE);
      if (resourceStream == null) // fatal
      {
        throw new ConfigException("Could not find suffix configuration file " + POSSESSIVE_RULES_FILE);
      }
      LineNumberReader reader = new LineNumberReader(new InputStreamReader(resourceStream));

      while ((line = reader.readLine()) != null)
      {
        lineNumber = reader.getLineNumber();
        line = line.trim();
        // blank line or commented line
        if ("".equals(line) || line.startsWith("#"))
        {
          continue;
        }
        // Limit 2 keeps the = signs inside the rule text.
        String[] parts = line.split("=",2);
        if (parts.length != 2)
        {
          throw new ConfigException(String.format("Invalid possessive category entry: %s, line number: %d; resource file: %s", line, reader.getLineNumber(), POSSESSIVE_RULES_FILE));
        }
        String key = parts[0].trim();
        // Only keys ending in .rules are used; the locale is the text before the first .rules, and
        // default maps to Locale.ROOT.
        if (key.endsWith(".rules"))
        {
          String localeString = key.substring(0, key.indexOf(".rules"));
          Locale locale = "default".equals(localeString) ? Locale.ROOT : Locales.createLocale(localeString);
          String rulesString = parts[1].trim();
          PossessiveRule possessiveRule = parseRules(rulesString, locale);
          // A later line for the same locale replaces the earlier rule.
          possessiveRulesMap.put(locale, possessiveRule);
        }
      }
    }
    catch (ConfigException e)
    {
      // Adds file, line number and text when parsing had started; a missing file is rethrown
      // unchanged.
      if (line != null)
      {
        throw new ConfigException(String.format("invalid possessive rules syntax:\nfile: %s\nline: %d\nrule: %s\nerror: %s", POSSESSIVE_RULES_FILE, lineNumber, line, e.getMessage()));
      }
      throw e;
    }
    catch (Exception e)
    {
      // Covers errors other than ConfigException, such as an invalid regex or a read failure.
      if (line != null) {
        throw new ConfigException(String.format("invalid possessive rules syntax:\nfile: %s\nline: %d\nrule: %s\nerror: %s", POSSESSIVE_RULES_FILE, lineNumber, line, e.getMessage()));
      }
      else
      {
        throw new ConfigException(String.format("Unable to find or load possessive rules resource %s: %s", POSSESSIVE_RULES_FILE, e.getMessage()));
      }
    }
    finally
    {
      XmsgUtils.closeQuietly(resourceStream);
    }
  }

  /**
   * Parses text like "[sxz]"="'" | default="'s": each part needs exactly one =, a quoted value,
   * and either the bare word default or a quoted regex. Since parts are split on | and =, neither
   * character can appear inside a pattern or value.
   */
  private PossessiveRule parseRules(String rulesString, Locale locale) throws ConfigException
  {
    Map<Pattern, String> rules = new HashMap<Pattern, String>();
    // Stays empty when no default part is given, so input that no pattern matches gets an empty
    // suffix.
    String fallback = "";

    String[] rulesArray = rulesString.split("\\|");
    for (String rule : rulesArray)
    {
      String[] keyValue = rule.split("=");
      if (keyValue.length != 2) {
        throw new ConfigException(String.format("invalid rule pattern: %s (see config file for syntax.", rulesString));
      }

      String pattern = keyValue[0].trim();
      String value = keyValue[1].trim();
      if (!value.startsWith("\"") || !value.endsWith("\""))
      {
        throw new ConfigException(String.format("rule value not enclosed in double quotes: %s (see config file for syntax.", rulesString));
      }
      // get rid of the quotation
      value = value.substring(1, value.length() - 1);
      if ("default".equalsIgnoreCase(pattern))
      {
        fallback = value;
      }
      else
      {
        if (!pattern.startsWith("\"") || !pattern.endsWith("\""))
        {
          throw new ConfigException(String.format("rule pattern not enclosed in double quotes: %s (see config file for syntax.", rulesString));
        }
        // get rid of the quotation
        pattern = pattern.substring(1, pattern.length() - 1);
        // Compiled here, so a bad regex fails while loading rather than at lookup.
        rules.put(Pattern.compile(pattern), value);
      }
    }

    return new PossessiveRule(locale, rules, fallback);
  }

  public static PossessiveConfig getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns null when neither the locale nor default.rules is configured.
   */
  public PossessiveRule getPossessiveRule(Locale locale)
  {
    PossessiveRule possessiveRule = _possessiveRulesMap.get(locale);
    if (possessiveRule == null) {
      possessiveRule = _possessiveRulesMap.get(Locale.ROOT);
    }
    return possessiveRule;
  }

  /**
   * Eager load; a ConfigException becomes ExceptionInInitializerError, so the class cannot be used
   * after a bad file.
   */
  static
  {
    try
    {
      INSTANCE = new PossessiveConfig();
    }
    catch (ConfigException ce)
    {
      throw new ExceptionInInitializerError(ce);
    }
  }
}
