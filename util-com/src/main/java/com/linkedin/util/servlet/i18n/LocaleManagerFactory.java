/*
 * Builds a LocaleManager for tests from fixed tables held in the static arrays below.
 * getLocaleManagerForTesting copies the arrays into lists and maps. It collects the entry names
 * found in the util-servlet module's resources directory for a formatters factory. It then fills
 * one LocaleManager.Config with all of these and constructs the manager from it. Nothing is
 * cached: each call reads the named test configuration and the directory again and returns a new
 * manager.
 */
package com.linkedin.util.servlet.i18n;

import com.linkedin.util.i18n.SystemLocales;
import com.linkedin.util.i18n.formatters.LocaleResourceFormatters;
import com.linkedin.util.i18n.formatters.LocaleResourceFormattersFactory;
import com.linkedin.util.testhelpers.TestConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorleto.util.Config;
import org.lorleto.util.formatters.FormattersMgr;

/**
 * Manufacture LocaleManager that has been manually initialized with hard-coded
 * data blobs; DO NOT USE IN PRODUCTION!
 */
public class LocaleManagerFactory

{
  //////////////////////////////////////////////////////////////////////////////////////
  //data that we're putting in the LocaleManager
  //////////////////////////////////////////////////////////////////////////////////////
  private static final String[] LANGUAGES_LIST = new String[]
  {
    "en_US", "sq_AL", "hy_AM", "sr_BA", "my_MM",
    "zh_CN; full", "zh_TW; full", "cs_CZ", "da_DK", "nl_NL", "fi_FI", "fr_FR", "de_DE", "el_GR", "hi_IN", "hu_HU", "is_IS",
    "it_IT", "ja_JP", "jv_JV", "kn_IN", "ko_KR", "lv_LV", "lt_LT", "ms_MY", "ml_IN", "no_NO", "pl_PL", "pt_BR",
    "ro_RO", "ru_RU", "sk_SK", "es_ES", "sv_SE", "tl_PH", "ta_IN", "te_IN", "th_TH", "tr_TR", "uk_UA", "vi_VN",
    "xx_XX"
  };
  
  /**
   * Only the keys of the interface language map; the value for each is built in the loop below, so
   * adding a locale here is enough to give it a message key.
   */
  private static final String[] LANGUAGE_MAPS = new String[]
  {
    "de_DE", "en_US", "es_ES", "fr_FR", "it_IT", "pt_BR"
  };

  /**
   * Pairs of host suffix and locale, loaded into a HashMap, so a suffix listed twice would keep
   * only its last pair; several suffixes may share one locale.
   */
  private static final String[][] TLD = new String[][]
  {
    {".com", "en_US"}, 
    {".de", "de_DE"}, {".at", "de_DE"},
    {".fr", "fr_FR"}, {".be", "fr_FR"}, {".lu", "fr_FR"},
    {".es", "es_ES"}, {".com.mx", "es_ES"}, {".com.co", "es_ES"}, {".com.pe", "es_ES"}, {".com.ve", "es_ES"},{".com.ar", "es_ES"},
    {".asia", "en_US"}, {".com.au", "en_US"}, {".by", "en_US"}, {".com.bo", "es_ES"}, {".com.br", "es_ES"}, {".ca", "en_US"},
    {".cl", "es_ES"}, {".co.cr", "en_US"}, {".cz", "en_US"}, {".dk", "en_US"},    {".com.ec", "es_ES"} , {".com.eg", "en_US"},
    {".fi", "en_US"}, {".com.hk", "en_US"}, {".hk", "en_US"}, {".it", "en_US"}, {".com.jm", "en_US"}, {".co.jp", "en_US"},
    {".nl", "en_US"},{".co.nz", "en_US"},{".no", "en_US"}, {".pk", "en_US"}, {".ph", "en_US"}, {".pt", "en_US"},{".com.pr", "es_ES"},
    {".ws", "en_US"}, {".sg", "en_US"}, {".sk", "en_US"},{".ch", "de_DE"}, {".tw", "en_US"}, {".ae", "en_US"}, {".co.uk", "en_US"},
    {".org.uk", "en_US"}
  };
  
  /**
   * Two-letter country code paired with a locale string that may carry extra semicolon-separated
   * attributes; the strings are passed to the LocaleManager verbatim, and any parsing of them
   * happens there.
   */
  private static final String[][] COUNTRY_CODE_2_LOCALE = new String[][]
  {
    {"ad", "en_US"}, {"ae", "en_US; available"}, {"af", "en_US; available"}, {"ag", "en_US" },
    {"ai", "en_US"}, {"al", "en_US; available"}, {"am", "en_US"}, {"an", "en_US" },
    {"ao", "pt_BR"}, {"aq", "en_US" }, {"ar", "es_ES; available"}, {"as", "en_US" },
    {"at", "de_DE; available" }, {"au", "en_US; available" }, {"aw", "en_US" }, {"ax", "en_US" },
    {"az", "en_US" }, {"ba", "en_US; available" }, {"bb", "en_US" }, {"bd", "en_US; available" },
    {"be", "en_US; available" }, {"bf", "en_US" }, {"bg", "en_US; available" }, {"bh", "en_US; available" },
    {"bi", "en_US" }, {"bj", "en_US" }, {"bm", "en_US" }, {"bn", "en_US" },
    {"bo", "es_ES; available" }, {"br", "pt_BR; available" }, {"bs", "en_US" }, {"bt", "en_US" },
    {"bv", "en_US" }, {"bw", "en_US" }, {"by", "en_US" }, {"bz", "en_US" },
    {"ca", "en_US; available" }, {"cc", "en_US" }, {"cd", "en_US" }, {"cf", "en_US" },
    {"cg", "en_US" }, {"ch", "de_DE; available" }, {"ci", "en_US" }, {"ck", "en_US" },
    {"cl", "es_ES; available" }, {"cm", "en_US" }, {"cn", "en_US; available" }, {"co", "es_ES; available" },
    {"cr", "es_ES; available" }, {"cs", "en_US" }, {"cv", "pt_BR" }, {"cx", "en_US" },
    {"cy", "en_US; available" }, {"cz", "en_US; available" }, {"de", "de_DE; available" }, {"dj", "en_US" },
    {"dk", "en_US; available" }, {"dm", "en_US" }, {"do", "es_ES; available" }, {"dz", "fr_FR; available" },
    {"ec", "es_ES; available" }, {"ee", "en_US; available" }, {"eg", "en_US; available" }, {"eh", "en_US" },
    {"er", "en_US" }, {"es", "es_ES; available" }, {"et", "en_US" }, {"fi", "en_US; available" },
    {"fj", "en_US" }, {"fk", "en_US" }, {"fm", "en_US" }, {"fo", "en_US" },
    {"fr", "fr_FR; available" }, {"ga", "en_US" }, {"gb", "en_US; available; hostOverwrite=uk" }, {"gd", "en_US" },
    {"ge", "en_US" }, {"gf", "en_US" }, {"gh", "en_US; available" }, {"gi", "en_US" },
    {"gl", "en_US" }, {"gm", "en_US" }, {"gn", "en_US" }, {"gp", "en_US" },
    {"gq", "en_US" }, {"gr", "en_US; available" }, {"gs", "en_US" }, {"gt", "es_ES; available" },
    {"gu", "en_US" }, {"gw", "pt_BR" }, {"gy", "en_US" }, {"hk", "en_US; available" },
    {"hm", "en_US" }, {"hn", "es_ES" }, {"hr", "en_US; available" }, {"ht", "en_US" },
    {"hu", "en_US; available" }, {"id", "en_US; available" }, {"ie", "en_US; available" }, {"il", "en_US; available" },
    {"in", "en_US; available" }, {"io", "en_US" }, {"iq", "en_US" }, {"ir", "en_US; available" },
    {"is", "en_US; available" }, {"it", "it_IT; available" }, {"jm", "en_US; available" }, {"jo", "en_US; available" },
    {"jp", "en_US; available" }, {"ke", "en_US; available" }, {"kg", "en_US" }, {"kh", "en_US" },
    {"ki", "en_US" }, {"km", "en_US" }, {"kn", "en_US" }, {"kp", "en_US" },
    {"kr", "en_US; available" }, {"kw", "en_US; available" }, {"ky", "en_US" }, {"kz", "en_US; available" },
    {"la", "en_US" }, {"lb", "en_US; available" }, {"lc", "en_US" }, {"li", "de_DE" },
    {"lk", "en_US; available" }, {"lr", "en_US" }, {"ls", "en_US" }, {"lt", "en_US; available" },
    {"lu", "fr_FR; available" }, {"lv", "en_US; available" }, {"ly", "en_US" }, {"ma", "fr_FR; available" },
    {"mc", "en_US" }, {"md", "en_US" }, {"me", "en_US; available" }, {"mg", "en_US" },
    {"mh", "en_US" }, {"mk", "en_US; available" }, {"ml", "en_US" }, {"mm", "en_US" },
    {"mn", "en_US" }, {"mo", "pt_BR" }, {"mp", "en_US" }, {"mq", "en_US" },
    {"mr", "en_US" }, {"ms", "en_US" }, {"mt", "en_US; available" }, {"mu", "fr_FR; available" },
    {"mv", "en_US" }, {"mw", "en_US" }, {"mx", "es_ES; available" }, {"my", "en_US; available" },
    {"mz", "pt_BR" }, {"na", "en_US" }, {"nc", "en_US" }, {"ne", "en_US" },
    {"nf", "en_US" }, {"ng", "en_US; available" }, {"ni", "es_ES" }, {"nl", "en_US; available" },
    {"no", "en_US; available" }, {"np", "en_US; available" }, {"nr", "en_US" }, {"nu", "en_US" },
    {"nz", "en_US; available" }, {"om", "en_US; available" }, {"pa", "es_ES; available" }, {"pe", "es_ES; available" },
    {"pf", "fr_FR" }, {"pg", "en_US" }, {"ph", "en_US; available" }, {"pk", "en_US; available" },
    {"pl", "en_US; available" }, {"pm", "en_US" }, {"pn", "en_US" }, {"pr", "es_ES; available" },
    {"ps", "en_US" }, {"pt", "pt_BR; available" }, {"pw", "en_US" }, {"py", "es_ES" },
    {"qa", "en_US; available" }, {"re", "en_US" }, {"ro", "en_US; available" }, {"rs", "en_US; available" },
    {"ru", "en_US; available" }, {"rw", "en_US" }, {"sa", "en_US; available" }, {"sb", "en_US" },
    {"sc", "en_US" }, {"se", "en_US; available" }, {"sg", "en_US; available" }, {"sh", "en_US" },
    {"si", "en_US; available" }, {"sj", "en_US" }, {"sk", "en_US; available" }, {"sl", "en_US" },
    {"sm", "it_IT" }, {"sn", "en_US" }, {"so", "en_US" }, {"sr", "en_US" },
    {"st", "pt_BR" }, {"sv", "es_ES; available" }, {"sy", "en_US" }, {"sz", "en_US" },
    {"tc", "en_US" }, {"td", "en_US" }, {"tf", "fr_FR" }, {"tg", "en_US" },
    {"th", "en_US; available" }, {"tj", "en_US" }, {"tk", "en_US" }, {"tl", "en_US" },
    {"tm", "en_US" }, {"tn", "fr_FR; available" }, {"to", "en_US" }, {"tp", "pt_BR; hostOverwrite=tl" },
    {"tr", "en_US; available" }, {"tt", "en_US; available" }, {"tv", "en_US" }, {"tw", "en_US; available" },
    {"tz", "en_US; available" }, {"ua", "en_US; available" }, {"ug", "en_US; available" }, {"us", "en_US; available; hostOverwrite=www" },
    {"uy", "es_ES; available" }, {"uz", "en_US" }, {"va", "it_IT" }, {"vc", "en_US" },
    {"ve", "es_ES; available" }, {"vg", "en_US" }, {"vi", "en_US" }, {"vn", "en_US; available" },
    {"vu", "en_US" }, {"wf", "en_US" }, {"ws", "en_US" }, {"ye", "en_US" },
    {"yt", "en_US" }, {"za", "en_US; available" }, {"zm", "en_US" }, {"zw", "en_US; available" }
  };
  
  /**
   * Currency codes handed to the LocaleManager as a list in this exact order.
   */
  private static final String[] CURRENCIES = new String[]
  {
    "USD", "AFN", "DZD", "MGA", "THB", "PAB", "ETB", "VEF", "BOB", "BRL", "GHS", "XPF",
    "CRC", "CDF", "BAM", "NIO", "GMD", "MKD", "BHD", "IQD", "JOD", "KWD", "LYD", "RSD",
    "TND", "MAD", "AED", "STD", "AUD", "BSD", "BBD", "BZD", "BMD", "BND", "CAD", "KYD",
    "XCD", "FJD", "GYD", "HKD", "JMD", "LRD", "NAD", "NZD", "SGD", "SBD", "SRD", "TTD",
    "ZWD", "VND", "AMD", "SZL", "CVE", "EUR", "HUF", "BIF", "XOF", "XAF", "KMF", "DJF",
    "GNF", "CHF", "HTG", "PYG", "AWG", "ANG", "UAH", "PGK", "LAK", "CZK", "NOK", "DKK",
    "SEK", "ISK", "EEK", "HRK", "ZMK", "MWK", "AOA", "MMK", "GEL", "LVL", "MDL", "ALL",
    "HNL", "SLL", "BGN", "LTL", "LSL", "TMM", "MZN", "NGN", "ERN", "NPR", "TWD", "RON",
    "TRY", "AZN", "ILS", "BTN", "PEN", "MRO", "TOP", "MOP", "ARS", "CLP", "COP", "CUP",
    "DOP", "MXN", "PHP", "UYU", "EGP", "FKP", "GIP", "LBP", "SHP", "SDG", "SYP", "GBP",
    "BWP", "GTQ", "ZAR", "IRR", "OMR", "QAR", "YER", "KHR", "MYR", "SAR", "BYR", "RUB",
    "MVR", "INR", "MUR", "PKR", "SCR", "LKR", "IDR", "RWF", "KES", "SOS", "TZS", "UGX",
    "TJS", "KGS", "UZS", "BDT", "WST", "KZT", "MNT", "VUV", "KPW", "KRW", "JPY", "CNY",
    "PLN"
  };

  /**
   * The name selects which test configuration supplies the module directory; any exception from
   * reading that configuration or building the manager propagates to the caller unchanged.
   */
  public static LocaleManager getLocaleManagerForTesting(String name)
  throws Exception
  {
    //hard-code current inputs
    List<String> languagesList = new ArrayList<String>();
    // A mutable copy of the array; entries such as "zh_CN; full" keep their suffix and are passed
    // as they are to SystemLocales.
    Collections.addAll(languagesList, LANGUAGES_LIST);
    
    Map<String, String> languageMap = new HashMap<String, String>();
    for(String language : LANGUAGE_MAPS)
    {
      // Builds the message key from the lowercased locale, so "de_DE" gives
      // "msgkey=interface_language_label_de_de"; only en_US gets ";default" appended, giving
      // "msgkey=interface_language_label_en_us;default".
      languageMap.put(language,
        "msgkey=interface_language_label_" + language.toLowerCase() +
          ((language.equalsIgnoreCase("en_US")) ? ";default" : "")
      );
    }
    
    Map<String, String> tldLookupMap = new HashMap<String, String>();
    // Each row must have at least two elements; index 0 is the suffix key and index 1 the locale
    // value.
    for(String[] tld : TLD)
    {
      tldLookupMap.put(tld[0],tld[1]);
    }
    
    Map<String, String> countryCode2Locale = new HashMap<String, String>();
    // Same shape as the suffix table: index 0 is the country code and index 1 is the full locale
    // string with its attributes.
    for(String[] cc2locale : COUNTRY_CODE_2_LOCALE)
    {
      countryCode2Locale.put(cc2locale[0], cc2locale[1]);
    }
    
    List<String> currencies = new ArrayList<String>();
    Collections.addAll(currencies, CURRENCIES);
    
    // Stays empty when the resources directory is absent, so the formatters factory is then
    // configured with no files rather than failing.
    List<String> i18nFiles = new ArrayList<String>();
    
    Config testConfiguration = TestConfiguration.getConfig(name);
    // The resources directory sits directly under the util-servlet module directory reported by
    // the test configuration, joined with a forward slash.
    String i18nDirName = TestConfiguration.getModuleDir(testConfiguration, "util-servlet") + "/resources";
    File i18nDir = new File(i18nDirName);
    
    // Both checks are needed: exists alone would also accept a plain file, which has no entries to
    // list.
    if ( i18nDir.exists() && i18nDir.isDirectory() )
    {
      File[] i18nFileList = i18nDir.listFiles();
      // Only bare names are kept, not paths, and every entry returned by listFiles is added,
      // subdirectories included, in whatever order the file system returns them.
      for(File f:i18nFileList)
        i18nFiles.add(f.getName());
    }
    
    // The file name list is the only setting this code gives the formatters factory.
    LocaleResourceFormattersFactory.Config formatterConfig =  new LocaleResourceFormattersFactory.Config();
    formatterConfig.setI18nFiles(i18nFiles);
      
    LocaleResourceFormattersFactory formattersFactory = new LocaleResourceFormattersFactory(formatterConfig);
    // The FormattersMgr wraps the factory and is not used here except to be handed to the
    // LocaleManager config below.
    FormattersMgr<LocaleResourceFormatters> formattersMgr =
      new FormattersMgr<LocaleResourceFormatters>(formattersFactory);
    
    LocaleManager.Config config = new LocaleManager.Config();
    config.setOverwriteBetaStatus("");
    // The supported locales come from the full language list, which is broader than the six
    // interface languages in languageMap.
    config.setSystemLocales(new SystemLocales(languagesList));
    config.setLanguageMap(languageMap);
    config.setTldPrefix("linkedin.");
    config.setTldLookupMap(tldLookupMap);
    config.setCountryCode2LocaleMap(countryCode2Locale);
    config.setCurrencies(currencies);
    // The config must be fully populated before construction, since the LocaleManager receives
    // only this config object.
    config.setLocaleFormattersMgr(formattersMgr);
    
    // A new manager is built on every call, so tests that call this twice get independent
    // instances built from the same tables.
    return new LocaleManager(config);
  }
}
