/*
 * Tests LocaleManager and its Config. It covers parsing and rejection of interface-language maps,
 * lookups of country codes, currencies and input locales, language lookups and merging, and locale
 * resolution from the host and Accept-Language. config() gives a shared setup with three interface
 * languages. manager() adds country codes with available, hostOverwrite and non-interface entries.
 * The last test builds a manager through LocaleManagerFactory from a temporary folder.
 */
package com.linkedin.util.servlet.i18n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.util.i18n.Language;
import com.linkedin.util.i18n.Locales;
import com.linkedin.util.i18n.SystemLocales;
import com.linkedin.util.i18n.formatters.LocaleResourceFormatters;
import com.linkedin.util.i18n.formatters.LocaleResourceFormattersFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorleto.util.config.ConfigHelper.MissingConfigParameterException;
import org.lorleto.util.formatters.FormattersMgr;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The interface languages of LocaleManager are static, filled by the first manager of the JVM:
 * these tests only rely on en_US (default), de_DE, fr_FR and the pseudo-locales, which every
 * manager built here has.
 */
public class LocaleManagerTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * Pairs consecutive arguments as key and value; an odd count fails with an index error.
   */
  private static Map<String, String> map(String... keysAndValues)
  {
    Map<String, String> map = new HashMap<String, String>();
    for (int i = 0; i < keysAndValues.length; i += 2)
    {
      map.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  private static LocaleManager.Config config(Map<String, String> countryCodes)
  {
    LocaleManager.Config config = new LocaleManager.Config();
    // Each value is a list of ';'-separated tokens: msgkey=... names the message key and default
    // marks the one default language, as invalidInterfaceLanguages requires.
    config.setLanguageMap(map("en_US", "msgkey=l_en;default", "de_DE", "msgkey=l_de", "fr_FR", "msgkey=l_fr"));
    // The "; full" suffix marks zh_CN as needing the full locale, which isFullLocaleRequired
    // checks below.
    config.setSystemLocales(new SystemLocales(Arrays.asList("en_US", "zh_CN; full")));
    config.setCountryCode2LocaleMap(countryCodes);
    // XYZ is included to show that getCurrencyList drops it and keeps USD and EUR in order.
    config.setCurrencies(Arrays.asList("USD", "XYZ", "EUR"));
    config.setLocaleFormattersMgr(new FormattersMgr<LocaleResourceFormatters>(
        new LocaleResourceFormattersFactory(new LocaleResourceFormattersFactory.Config())));
    return config;
  }

  private static LocaleManager manager()
  {
    // fr and gb are available; gb's domain code becomes uk and us's becomes www; jp points to
    // ja_JP, which is not an interface language.
    return new LocaleManager(config(map("fr", "fr_FR; available", "gb", "en_US; available; hostOverwrite=uk",
                                        "de", "de_DE", "jp", "ja_JP", "us", "en_US; hostOverwrite=www")));
  }

  private static MockHttpServletRequest request(String host, Locale... acceptLocales)
  {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/");
    request.setServerName(host);
    if (acceptLocales.length > 0)
    {
      request.setPreferredLocales(Arrays.asList(acceptLocales));
    }
    return request;
  }

  @Test
  public void interfaceLanguagesFromConfig()
  {
    LocaleManager.Config config = new LocaleManager.Config();
    config.setLanguageMap(map("en_US", "msgkey=l_en;default", "fr_FR", "msgkey=l_fr; beta", "de_DE", "beta;msgkey=l_de"));
    // de_DE is marked beta in the map but ends up live, and the entry here that is not a locale is
    // tolerated.
    config.setOverwriteBetaStatus("de_DE, not a locale");
    Map<Locale, Language> languages = new HashMap<Locale, Language>();
    for (Language language : config.getInterfaceLanguages())
    {
      languages.put(language.getLocale(), language);
    }
    // The two pseudo-locales are added to the three configured languages and come out beta.
    assertEquals(new HashSet<Locale>(Arrays.asList(Locale.US, Locale.FRANCE, Locale.GERMANY, Locales.KEY_LABEL,
                                                   Locales.DOUBLE_WIDTH)), languages.keySet());
    assertTrue(languages.get(Locale.US).isDefault());
    assertFalse(languages.get(Locale.US).isBeta());
    assertTrue(languages.get(Locale.FRANCE).isBeta());
    assertFalse(languages.get(Locale.FRANCE).isDefault());
    assertEquals("l_fr", languages.get(Locale.FRANCE).getMsgKey());
    assertFalse(languages.get(Locale.GERMANY).isBeta());
    assertTrue(languages.get(Locales.KEY_LABEL).isBeta());
    assertTrue(languages.get(Locales.DOUBLE_WIDTH).isBeta());
  }

  /**
   * Only RuntimeException is caught, so the AssertionError from fail() still ends the test, and
   * the exact class must match.
   */
  private static void assertRefused(Class<? extends RuntimeException> expected, String... languages)
  {
    LocaleManager.Config config = new LocaleManager.Config();
    config.setLanguageMap(map(languages));
    try
    {
      config.getInterfaceLanguages();
      fail();
    }
    catch (RuntimeException e)
    {
      assertEquals(expected, e.getClass());
    }
  }

  @Test
  public void invalidInterfaceLanguages()
  {
    // Two defaults, no default, no msgkey, or default together with beta each count as a missing
    // parameter, while adding live gives a LocaleManagerException.
    assertRefused(MissingConfigParameterException.class, "en_US", "msgkey=a;default", "fr_FR", "default;msgkey=b");
    assertRefused(MissingConfigParameterException.class, "en_US", "msgkey=a");
    assertRefused(MissingConfigParameterException.class, "en_US", "default");
    assertRefused(MissingConfigParameterException.class, "en_US", "msgkey=a;default;beta");
    assertRefused(LocaleManagerException.class, "en_US", "msgkey=a;default;live");
    try
    {
      new LocaleManager.Config().getInterfaceLanguages();
      fail();
    }
    catch (MissingConfigParameterException expected)
    {
    }
  }

  @Test
  public void countryCodesCurrenciesAndSystemLocales()
  {
    LocaleManager manager = manager();
    assertEquals(new HashSet<String>(Arrays.asList("fr", "gb")), manager.getAvailableCountryCodes());
    // gb maps to its host overwrite uk, and fr, which has none, maps to itself; the reverse lookup
    // knows uk but not gb.
    assertEquals("uk", manager.countryCode2DomainCountryCode("gb"));
    assertEquals("fr", manager.countryCode2DomainCountryCode("fr"));
    assertEquals("gb", manager.domainCountryCode2CountryCode("uk"));
    assertNull(manager.domainCountryCode2CountryCode("gb"));
    assertEquals(Locale.GERMANY, manager.countryCode2InterfaceLocale("de"));
    // ja_JP is not an interface language, so the interface locale for jp falls back to en_US while
    // its system locale stays ja_JP; unknown zz gives null.
    assertEquals(Locale.US, manager.countryCode2InterfaceLocale("jp"));
    assertEquals(Locale.JAPAN, manager.countryCode2SystemLocale("jp"));
    assertNull(manager.countryCode2InterfaceLocale("zz"));
    try
    {
      // The key " fr" counts as a duplicate of "fr", which the constructor refuses.
      new LocaleManager(config(map("fr", "fr_FR", " fr", "fr_FR")));
      fail();
    }
    catch (LocaleManagerException expected)
    {
    }

    assertEquals(Arrays.asList("USD", "EUR"), manager.getCurrencyList());
    assertArrayEquals(new String[] {"en_US", "zh_CN"}, manager.getInputLanguages());
    assertTrue(manager.isFullLocaleRequired(Locale.CHINA));
    assertFalse(manager.isFullLocaleRequired(Locale.US));
    // Input lookups accept a lower-case hyphenated tag and a bare country code; null gives null.
    assertEquals(Locale.CHINA, manager.lang2InputLocale("zh-cn"));
    assertEquals(Locale.CHINA, manager.country2InputLocale("cn"));
    assertNull(manager.lang2InputLocale(null));

    LocaleResourceFormatters formatters = manager.getLocaleResourceFormatters(Locale.FRANCE);
    assertEquals(Locale.FRANCE, formatters.getLocale());
    // Asking again for the same locale returns the same formatters instance.
    assertSame(formatters, manager.getLocaleResourceFormatters(Locale.FRANCE));
  }

  @Test
  public void languageLookups()
  {
    LocaleManager manager = manager();
    // Language lookup ignores surrounding spaces and case.
    assertEquals(Locale.GERMANY, manager.lang2Locale(" DE "));
    assertEquals(Locale.FRANCE, manager.lang2Locale("fr_fr"));
    assertNull(manager.lang2Locale("ja"));
    // Pseudo-locales are found only when the second argument allows them.
    assertNull(manager.lang2Locale(Locales.KEY_LABEL.getLanguage()));
    assertEquals(Locales.KEY_LABEL, manager.lang2Locale(Locales.KEY_LABEL.getLanguage(), true));
    assertTrue(manager.isValidLang("de", false));
    assertFalse(manager.isValidLang(Locale.JAPAN, true));
    assertTrue(manager.isValidLang(Locales.DOUBLE_WIDTH, true));
    assertTrue(manager.isBetaLocale(Locales.KEY_LABEL));
    // A locale that is not an interface language, such as ja_JP, counts as beta and not as live.
    assertTrue(manager.isBetaLocale(Locale.JAPAN));
    assertFalse(manager.isBetaLocale(Locale.GERMANY));
    assertTrue(manager.isLiveLocale(Locale.GERMANY));
    assertFalse(manager.isLiveLocale(Locales.KEY_LABEL));
    assertFalse(manager.isLiveLocale(Locale.JAPAN));

    Locale[] accept = {Locale.JAPAN, Locale.FRANCE, Locale.US};
    // The given locale goes first and is removed from its old place in the accept list. One not in
    // the list is simply put in front, and a null list gives it alone.
    assertArrayEquals(new Locale[] {Locale.FRANCE, Locale.JAPAN, Locale.US},
                      LocaleManager.mergeSearchLocales(accept, Locale.FRANCE));
    assertArrayEquals(new Locale[] {Locale.GERMANY, Locale.JAPAN, Locale.FRANCE, Locale.US},
                      LocaleManager.mergeSearchLocales(accept, Locale.GERMANY));
    assertArrayEquals(new Locale[] {Locale.GERMANY}, LocaleManager.mergeSearchLocales(null, Locale.GERMANY));
  }

  @Test
  public void resolveLocaleFromHostThenAcceptLanguage()
  {
    LocaleManager manager = manager();
    // An available domain country code in the host wins over Accept-Language: fr gives fr_FR, and
    // uk, through gb, gives en_US.
    assertEquals(Locale.FRANCE, manager.resolveLocale(request("fr.example.com", Locale.GERMAN)));
    assertEquals(Locale.US, manager.resolveLocale(request("uk.example.com", Locale.GERMAN)));
    // Otherwise Accept-Language decides: Japanese is skipped and German gives de_DE. With nothing
    // usable, or only a pseudo-locale, the default en_US is used unless pseudo-locales are
    // allowed.
    assertEquals(Locale.GERMANY, manager.resolveLocale(request("www.example.com", Locale.JAPANESE, Locale.GERMAN)));
    assertEquals(Locale.GERMANY, manager.resolveLocale(request("zz.example.com", Locale.GERMAN)));
    assertEquals(Locale.US, manager.resolveLocale(request("localhost", Locale.JAPANESE)));
    assertEquals(Locale.US, manager.resolveLocale(request("www.example.com", Locales.KEY_LABEL)));
    assertEquals(Locales.KEY_LABEL, manager.resolveLocale(request("www.example.com", Locales.KEY_LABEL), true));

    MockHttpServletRequest request = request("uk.example.com");
    // A bare language is widened to its interface locale, and a non-interface locale falls back to
    // en_US.
    assertEquals(Locale.GERMANY, manager.locale2InterfaceLocale(request, Locale.GERMAN));
    assertEquals(Locale.US, manager.locale2InterfaceLocale(request, Locale.JAPAN));
    // After initRequestLocale the uk request reports gb, while a www request that was never
    // initialised reports null.
    manager.initRequestLocale(request, Locale.US);
    assertEquals("gb", manager.getDomainCountryCode(request));
    assertNull(manager.getDomainCountryCode(request("www.example.com")));
  }

  @Test
  public void factoryForTestingBuildsAWorkingManager() throws Exception
  {
    File resources = _folder.newFolder("resources");
    assertTrue(new File(resources, "messages.properties").createNewFile());
    // The property points the factory at the temporary folder, which holds an empty
    // resources/messages.properties. It is cleared in finally so other tests do not see it.
    System.setProperty("util-servlet.dir", _folder.getRoot().getAbsolutePath());
    LocaleManager manager;
    try
    {
      manager = LocaleManagerFactory.getLocaleManagerForTesting("test");
    }
    finally
    {
      System.clearProperty("util-servlet.dir");
    }
    assertEquals(Locale.GERMANY, manager.lang2Locale("de"));
    assertEquals(Locale.US, manager.getDefaultLocale());
    assertEquals("uk", manager.countryCode2DomainCountryCode("gb"));
    assertEquals(Locale.GERMANY, manager.resolveLocale(request("de.example.com")));
    assertTrue(manager.isFullLocaleRequired(Locale.TAIWAN));
    assertTrue(manager.getCurrencyList().contains("PLN"));
    // The only i18n file is the messages.properties created above.
    assertEquals(Collections.singletonList("messages.properties"),
                 manager.getLocaleResourceFormatters(Locale.GERMANY).getI18nFiles());
  }
}
