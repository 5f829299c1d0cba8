/*
 * Loads per-locale name replacement mappings from a required classpath properties file when the
 * singleton is built during class initialization, and hands out a SalutationRule for an exact
 * locale. Each key must be a locale of the form xx_XX and each value a |-separated list of from=to
 * pairs; the from side is lower-cased with that locale and pairs that map a name to itself are
 * dropped.
 */
package com.linkedin.util.xmsg;

import com.linkedin.util.i18n.Locales;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import net.java.dev.msg.xmsg.ConfigException;

import org.lorleto.log.Log;

/**
 * Configuration for localized salutations
 *
 */
public class SalutationConfig
{
  private static final Log _log = Log.getLog(SalutationConfig.class.getName());
  private static final String SALUTATION_RULES_FILE = "xmsg/config/xmsgSalutationRules.properties";
  /**
   * Exactly two lowercase letters, an underscore and two uppercase letters; variants and bare
   * languages are rejected.
   */
  private static final Pattern LOCALE_PATTERN = Pattern.compile("[a-z]{2}_[A-Z]{2}");
  private static final SalutationConfig INSTANCE;

  private Map<Locale, SalutationRule> _salutationMapping = new HashMap<Locale, SalutationRule>();

  public SalutationConfig() throws ConfigException
  {
    load(_salutationMapping);
  }

  private void load(Map<Locale, SalutationRule> salutationMapping) throws ConfigException
  {
    String line = null;
    InputStream resourceStream = null;
    try
    {
      ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
      resourceStream = contextClassLoader.getResourceAsStream(SALUTATION_RULES_FILE);
      if (resourceStream == null) // fatal
      {
        throw new ConfigException("Could not find suffix configuration file " + SALUTATION_RULES_FILE);
      }
      Properties prop = new Properties();
      // Properties handles comments, escapes and continuation lines, and its entries are not
      // visited in file order.
      prop.load(resourceStream);
      for(Map.Entry<Object, Object> entry : prop.entrySet())
      {
        // key=value text rebuilt from the parsed entry, used only in error messages.
        line = String.format("%s=%s", entry.getKey(), entry.getValue());
        String localeString = entry.getKey().toString().trim();
        if (!LOCALE_PATTERN.matcher(localeString).matches())
        {
          throw new ConfigException(String.format("Invalid locale key %s! Expected locale of pattern '%s'.",
            localeString, LOCALE_PATTERN.pattern()));
        }
        Locale locale = Locales.createLocale(localeString);
        String namesString = entry.getValue().toString().trim();
        String[] nameMappings = namesString.split("\\|");
        Map<String, String> nameMappingMap = new HashMap<String, String>(nameMappings.length);
        for (String nameMapping : nameMappings)
        {
          // Split without a limit, so a pair with a second = is rejected.
          String[] nameMappingArray = nameMapping.split("=");
          if (nameMappingArray.length != 2)
          {
            throw new ConfigException(String.format("Invalid name mapping %s. Expected <from-name>=<to-name>", nameMapping));
          }
          // Example: Anna=Ann stores anna to Ann; bob=bob is dropped below because the lower-cased
          // from-name equals the to-name, while Bob=Bob is kept as bob to Bob.
          String fromName = nameMappingArray[0].trim().toLowerCase(locale);
          String toName = nameMappingArray[1].trim();
          if (!fromName.equals(toName))
          {
            nameMappingMap.put(fromName, toName);
          }
        }
        // A locale whose pairs were all dropped is still stored, with an empty mapping.
        salutationMapping.put(locale, new SalutationRule(locale, nameMappingMap));
      }
    }
    catch (ConfigException e)
    {
      // line is set once the first entry is reached, so only a missing file or a failure inside
      // Properties.load is reported without rule text.
      if (line != null)
      {
        throw new ConfigException(String.format("invalid salutation rules syntax:\nfile: %s\nrule: %s\nerror: %s", SALUTATION_RULES_FILE, line, e.getMessage()));
      }
      throw e;
    }
    catch (Exception e)
    {
      if (line != null) {
        throw new ConfigException(String.format("invalid salutation rules syntax:\nfile: %s\nrule: %s\nerror: %s", SALUTATION_RULES_FILE, line, e.getMessage()));
      }
      else
      {
        throw new ConfigException(String.format("Unable to find or load salutation rules resource %s: %s", SALUTATION_RULES_FILE, e.getMessage()));
      }
    }
    finally
    {
      XmsgUtils.closeQuietly(resourceStream);
    }
  }

  public static SalutationConfig getInstance()
  {
    return INSTANCE;
  }

  public SalutationRule getSalutationRule(Locale locale)
  {
    // No fallback: a locale absent from the file gives null.
    return _salutationMapping.get(locale);
  }

  static
  {
    try
    {
      INSTANCE = new SalutationConfig();
    }
    catch (ConfigException ce)
    {
      throw new ExceptionInInitializerError(ce);
    }
  }
}
