package com.linkedin.util.xmsg;

import com.linkedin.util.i18n.Locales;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Locale;

import net.java.dev.msg.xmsg.ConfigException;

/**
 * A registry of suffix rules to apply for different locales.
 */
public class SuffixConfig
{

  private static final String _suffixCategoryFile = "xmsg/config/xmsgSuffixRules.properties";

  private HashMap<Locale, SuffixRule> _suffixRulesMap = new HashMap<Locale, SuffixRule>();

  // singleton instance
  private static SuffixConfig instance;
  /**
   * Runs once at class load, and a failure becomes ExceptionInInitializerError. getInstance can
   * therefore only run after a successful load, and never returns null.
   */
  static
  {
    try
    {
      instance = new SuffixConfig();
    }
    catch (ConfigException ce)
    {
      throw new ExceptionInInitializerError(ce);
    }
  }

  /**
   * Default constructor.
   *
   * @throws ConfigException
   *           if there an error reading from the configuration file.
   */
  private SuffixConfig() throws ConfigException
  {
    load(_suffixCategoryFile);
  }

  /**
   * Load suffix rules config file
   *
   * @param suffixConfigFile
   *          File containing the locales for suffix rules.
   * @throws net.java.dev.msg.xmsg.ConfigException
   *           if there was a problem reading the suffix rule mappings.
   */
  @SuppressWarnings("unchecked")
  private void load(String suffixConfigFile) throws ConfigException
  {
    InputStream resourceStream = null;
    try
    {
      ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
      resourceStream = contextClassLoader.getResourceAsStream(suffixConfigFile);
      if (resourceStream == null)
      {
        throw new ConfigException("Could not find suffix configuration file " + suffixConfigFile);
      }
      // InputStreamReader with no charset decodes with the platform default encoding.
      LineNumberReader reader = new LineNumberReader(new InputStreamReader(resourceStream));

      // Process configured locale to suffix rule class mappings
      String line;
      while ((line = reader.readLine()) != null)
      {
        line = line.trim();
        // Lines are trimmed first, so indented comments are skipped too. Only plain "key=value" is
        // read, with no Properties escapes or continuation lines.
        if (!"".equals(line) && !line.startsWith("#"))
        {
          // Limit 2 keeps any further "=" in the class-name part. A line with no "=" is rejected
          // with its 1-based line number.
          final String[] parts = line.split("=", 2);
          if (parts.length != 2)
          {
            throw new ConfigException("Invalid gramma category entry: " + line + ", line number: "
                        + reader.getLineNumber() + ", resource file: " + suffixConfigFile);
          }
          final String localeString = parts[0].trim();
          final String className = parts[1].trim();
          final Locale locale = Locales.createLocale(localeString);

          // The class needs a public no-arg constructor and must implement SuffixRule. A failure
          // here, like an I/O error, ends in the generic message below.
          SuffixRule suffixRule = (SuffixRule) Class.forName(className, true, contextClassLoader).newInstance();
          // A repeated locale replaces the earlier rule.
          _suffixRulesMap.put(locale, suffixRule);
        }
      }
    }
    catch (ConfigException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ConfigException("Unable to find or load gramma category resource " + suffixConfigFile);
    }
    finally
    {
      XmsgUtils.closeQuietly(resourceStream);
    }
  }

  /**
   * Return an instance of the SuffixConfig.
   *
   * @return the instance of the SuffixConfig that was loaded during static class loading.
   */
  public static SuffixConfig getInstance()
  {
    return instance;
  }

  /**
   * Return an instance of the SuffixRule associated with the given locale.
   *
   * @return the rule instance that is associated with the given locale. If the instance is not found, then it
   * returns null.
   */
  public SuffixRule getSuffixRule(Locale locale)
  {
    // Exact locale match; returns null when the locale is not configured.
    return _suffixRulesMap.get(locale);
  }
}
