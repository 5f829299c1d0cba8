package com.linkedin.util.servlet.i18n;

import com.linkedin.util.i18n.Language;
import com.linkedin.util.i18n.LocaleBetaStatusChecker;
import com.linkedin.util.i18n.Locales;
import com.linkedin.util.i18n.SystemLocales;
import com.linkedin.util.i18n.formatters.LocaleResourceFormatters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.formatters.FormattersMgr;
import org.lorleto.util.http.HttpUtils;

/**
 * Central repository for all locale and internationalization related config, interface and language lookup,
 * etc.
 */
public class LocaleManager {
  private static final Log log = Log.getLog(LocaleManager.class.getName());
  /**
   * Compared ignoring case by isDefaultDomainCountryCode, so "WWW" also counts as the default
   * domain.
   */
  public static final String DEFAULT_DOMAIN_COUNTRY_CODE = "www";

  // Required config: system locales (not interface locales)
  private final SystemLocales _systemLocales;
  /**
   * Keys are lower-case "en" and "en-us" (hyphen), unlike the interface lookup, which uses
   * "en_us".
   */
  private final Map<String, Locale> _systemLocaleByLang;
  /**
   * Keyed by lower-case country; a locale without a country goes under the empty string, and a
   * later locale with the same country wins.
   */
  private final Map<String, Locale> _systemLocaleByCountry;
  private final List<String> _systemLocaleInputLocaleList;
  private final String[] _systemLocaleInputLocales;

  // Required config: interface languages (shared by all instances, filled by the first one)
  private static final List<Language> _interfaceLanguageList = new ArrayList<Language>();
  /**
   * The static collections are filled only while the locale map is empty, so only by the first
   * instance. Later instances keep those languages even if their config differs, while the default
   * locale, country codes, currencies and system locales stay per instance.
   */
  private static final Map<Locale, Language> _interfaceLanguageByLocaleMap = new HashMap<Locale, Language>();
  private static final Map<String, Language> _interfaceLanguageLookupMap = new HashMap<String, Language>();
  private final Locale _interfaceDefaultLocale;
  private final CountryCodeConfiguration _countryCodeConfig;

  // Required config: currencies and resource formatters
  private final List<String> _currencyList;
  private final String[] _currencies;
  private final FormattersMgr<LocaleResourceFormatters> _localeFormattersMgr;

  /**
   * Parsed from Config.getCountryCode2LocaleMap. Example: "gb" -> "en_GB; available;
   * hostOverwrite=uk" makes gb available, maps gb to host uk, host uk back to gb and gb to en_GB.
   * Without an overwrite the host code is the country code itself.
   */
  private class CountryCodeConfiguration {
    public final Set<String> _availableCountryCodes; // Set of "available" country codes
    public final Map<String, String> _hostCountryCodeOverwrites = new HashMap<String, String>(); // country code -> "host" domain country code overwrite
    public final Map<String, String> _domainCountryCode2CountryCodeMap = new HashMap<String, String>(); // "host" domain country code -> country code
    public final Map<String, Locale> _countryCode2LocaleMap = new HashMap<String, Locale>(); // country code -> locale

    public CountryCodeConfiguration(Config config) {
      Set<String> availableCountryCodes = new HashSet<String>();
      Map<String, String> countryCode2LocaleMap = config.getCountryCode2LocaleMap();

      for (Map.Entry<String, String> entry : countryCode2LocaleMap.entrySet()) {
        String countryCode = entry.getKey().trim();
        String[] fragments = entry.getValue().split(";");
        String localeString = fragments[0].trim();
        String countryCodeOverwrite = null;

        // Fragments without '=' other than "available", and keys other than hostOverwrite, are
        // ignored; flag and key match ignoring case.
        for (int i=1; i<fragments.length; i++) {
          String fragment = fragments[i].trim();
          // Limit 2 keeps any further '=' inside the value.
          String[] keyValue = fragment.split("=", 2);

          if (keyValue.length == 1) {
            if ("available".equalsIgnoreCase(fragment)) {
              availableCountryCodes.add(countryCode);
            }
          } else {
            String key = keyValue[0].trim();
            String value = keyValue[1].trim();

            if ("hostOverwrite".equalsIgnoreCase(key)) {
              // If hostOverwrite repeats, the last one wins in both maps.
              countryCodeOverwrite = value;
              _hostCountryCodeOverwrites.put(countryCode, value);
            }
          }
        }

        // When two country codes name the same host code, the later one wins here without error.
        if (countryCodeOverwrite != null) {
          _domainCountryCode2CountryCodeMap.put(countryCodeOverwrite, countryCode);
        } else {
          _domainCountryCode2CountryCodeMap.put(countryCode, countryCode);
        }
        log.debug("Processing country code: key=" + countryCode + ", value=" + entry.getValue());
        Locale countryCodeLocale = Utils.createLocale(localeString);
        // The config map keys are already unique, so a duplicate only arises after trim, e.g. "de"
        // and " de".
        if (_countryCode2LocaleMap.put(countryCode, countryCodeLocale) != null) {
          throw new LocaleManagerException("Duplicate country code entry: key=" + entry.getKey() + ", value=" + entry.getValue());
        }
      }
      _availableCountryCodes = Collections.unmodifiableSet(availableCountryCodes);
    }
  }

  /**
   * Constructor
   *
   * @param config locale manager configuration (see {@link LocaleManager.Config})
   */
  public LocaleManager(Config config) {
    _systemLocales = config.getSystemLocales();
    _systemLocaleByLang = createInputLocaleByLang(_systemLocales);
    _systemLocaleByCountry = createInputLocaleByCountry(_systemLocales);
    _systemLocaleInputLocaleList = Collections.unmodifiableList(_systemLocales.getInputLanguageList());
    _systemLocaleInputLocales = _systemLocaleInputLocaleList.toArray(new String[_systemLocaleInputLocaleList.size()]);
    // Taken from this instance's config even when the shared language list below came from an
    // earlier one.
    _interfaceDefaultLocale = getDefaultLocale(config);

    // The check and the three fills share the class lock, so two instances built at once cannot
    // both fill.
    synchronized (LocaleManager.class) {
      // Never empty after a fill, because the config always adds the two pseudo locales.
      if (_interfaceLanguageByLocaleMap.size() == 0) {
        _interfaceLanguageByLocaleMap.putAll(getLocale2interfaceLanguageMap(config));
        _interfaceLanguageLookupMap.putAll(getInterfaceLanguageLookupMap(config));
        _interfaceLanguageList.addAll(getInterfaceLanguageList(config));
      }
    }

    _countryCodeConfig = new CountryCodeConfiguration(config);
    _currencyList = Collections.unmodifiableList(config.getCurrencies());
    _currencies = _currencyList.toArray(new String[_currencyList.size()]);
    _localeFormattersMgr = config.getLocaleFormattersMgr();
  }

  private Map<Locale, Language> getLocale2interfaceLanguageMap(Config config) {
    List<Language> interfaceLanguageList = config.getInterfaceLanguages();
    Map<Locale, Language> locale2interfaceLanguageMap = new HashMap<Locale, Language>();

    for(Language language : interfaceLanguageList) {
      locale2interfaceLanguageMap.put(language.getLocale(), language);
    }

    return locale2interfaceLanguageMap;
  }

  private List<Language> getInterfaceLanguageList(Config config) {
    List<Language> interfaceLanguageList = config.getInterfaceLanguages();
    List<Language> languageList = new ArrayList<Language>();

    for(Language language : interfaceLanguageList) {
      languageList.add(language);
    }

    return languageList;
  }

  private Map<String, Language> getInterfaceLanguageLookupMap(Config config) {
    Map<String, Language> interfaceLanguageLookupMap = new HashMap<String, Language>();

    for (Language language : config.getInterfaceLanguages()) {
      // Two keys per language: the bare language ("pt") and the full locale ("pt_br"). Languages
      // sharing a language code overwrite the bare key, so the later one in the config list wins
      // it.
      interfaceLanguageLookupMap.put(language.getLocale().getLanguage().toLowerCase(), language);
      interfaceLanguageLookupMap.put(language.getLocale().toString().toLowerCase(), language);
    }

    return interfaceLanguageLookupMap;
  }

  private Locale getDefaultLocale(Config config) {
    Locale defaultLocale = null;

    for (Language interfaceLanguage : config.getInterfaceLanguages()) {
      if (interfaceLanguage.isDefault()) {
        defaultLocale = interfaceLanguage.getLocale();
        break;
      }
    }
    // Locale.US only when no language is flagged default, which Config.getInterfaceLanguages does
    // not allow.
    return defaultLocale == null ? Locale.US : defaultLocale;
  }

  private Map<String, Locale> createInputLocaleByLang(SystemLocales systemLocales) {
    Map<String, Locale> systemLocaleByLang = new HashMap<String, Locale>();

    for (Locale locale : systemLocales.getSystemLocales()) {
      // With en_US before en_GB, "en" maps to en_GB, because the later locale wins the bare key. A
      // locale without a country gets the key "en-".
      systemLocaleByLang.put(locale.getLanguage().toLowerCase(), locale);
      systemLocaleByLang.put(locale.getLanguage().toLowerCase() + "-" + locale.getCountry().toLowerCase(), locale);
    }
    return systemLocaleByLang;
  }

  private Map<String, Locale> createInputLocaleByCountry(SystemLocales systemLocales) {
    Map<String, Locale> systemLocaleByCountry = new HashMap<String, Locale>();

    for (Locale locale : systemLocales.getSystemLocales()) {
      systemLocaleByCountry.put(locale.getCountry().toLowerCase(), locale);
    }
    return systemLocaleByCountry;
  }

  /**
   * Checks if the given locale is a configured interface language.
   *
   * @param locale interface locale that should be checked
   * @return language if locale is a valid interface language; <b>null</b> otherwise
   */
  public Language locale2InterfaceLanguage(Locale locale) {
    return _interfaceLanguageByLocaleMap.get(locale);
  }

  /**
   * Checks if the given locale is a configured interface locale that is allowed for the given beta switch.
   * This checks the list of configured interface languages only and NOT the system locales. Note that
   * <b>null</b> is never allowed.
   *
   * @param locale locale that should be checked
   * @param includeBeta whether beta locales are allowed
   * @return true if the locale is allowed; false otherwise
   */
  private boolean isLocaleAllowed(Locale locale, boolean includeBeta) {
    return locale != null && isLanguageAllowed(_interfaceLanguageByLocaleMap.get(locale), includeBeta);
  }

  /**
   * Checks if the given interface language is allowed for the given beta switch. Note that
   * <b>null</b> is never allowed.
   *
   * @param language language that should be checked
   * @param includeBeta whether beta languages are allowed
   * @return true if the language is allowed; false otherwise
   */
  private boolean isLanguageAllowed(Language language, boolean includeBeta) {
    return language != null && (includeBeta || !language.isBeta());
  }

  /**
   * Returns the default interface locale (the language flagged as default, or en_US if none is).
   * This locale is used in case no other allowed locale can be resolved.
   */
  public Locale getDefaultLocale() {
    return _interfaceDefaultLocale;
  }

  /**
   * Returns an (unmodifiable) set of available country codes.
   *
   * @return set of country codes flagged as available
   */
  public Set<String> getAvailableCountryCodes() {
    return _countryCodeConfig._availableCountryCodes;
  }

  /**
   * Translates the given country code into the host country code. In most cases, the
   * host country code will be identical to the original country code. In cases where host country
   * codes have been "renamed" (or aliased), the host country code represents the actual host.
   *
   * @param countryCode request country code (2-alpha) to be translated
   * @return host domain country code (for the given country code)
   */
  public String countryCode2DomainCountryCode(String countryCode) {
    // An unknown country code comes back unchanged, never null; the lookup is case-sensitive.
    String ccOverwrite = _countryCodeConfig._hostCountryCodeOverwrites.get(countryCode);
    if (ccOverwrite != null) {
      return ccOverwrite;
    }
    return countryCode;
  }

  /**
   * Translates the given domain country code into the internal country code. In most cases, the
   * internal country code will be identical to the original domain country code. Where a host
   * overwrite is configured, the returned country code is the one the overwrite belongs to.
   *
   * @param domainCountryCode (actual) domain country code to be translated
   * @return corresponding (internal) country code; null if unknown
   */
  public String domainCountryCode2CountryCode(String domainCountryCode) {
    return _countryCodeConfig._domainCountryCode2CountryCodeMap.get(domainCountryCode);
  }

  /**
   * Method maps a given (internal) country code to the corresponding interface locale.
   *
   * @param countryCode internal country code to be mapped
   * @param includeBeta indicates whether or not to include beta locales
   * @return interface locale for the given country code; the default locale if that locale is not allowed;
   *         null if the country code is unknown
   */
  public Locale countryCode2InterfaceLocale(String countryCode, boolean includeBeta) {
    Locale locale = _countryCodeConfig._countryCode2LocaleMap.get(countryCode);

    // Three outcomes: null for a code with no locale; the default locale for a known code whose
    // locale is beta (without includeBeta) or not an interface language; otherwise the mapped
    // locale.
    return locale == null ? null : isLocaleAllowed(locale, includeBeta) ? locale : _interfaceDefaultLocale;
  }

  /**
   * Convenience method equivalent to {@link #countryCode2InterfaceLocale(String, boolean)}, but
   * without support for beta locales.
   *
   * @see #countryCode2InterfaceLocale(String, boolean)
   */
  public Locale countryCode2InterfaceLocale(String countryCode) {
    return countryCode2InterfaceLocale(countryCode, false);
  }

  /**
   * Method maps a given (internal) country code to the corresponding system locale.
   *
   * @param countryCode internal country code to be mapped
   * @return system input locale for the given country code
   */
  public Locale countryCode2SystemLocale(String countryCode) {
    // Same map as above but with no interface or beta check, so the locale need not be an
    // interface locale.
    return _countryCodeConfig._countryCode2LocaleMap.get(countryCode);
  }

  /**
   * Checks if the given domain country code represents the default domain.
   *
   * @param countryCode domain country code to be checked
   * @return true if it is the default domain country code (case-insensitive); false otherwise
   */
  public boolean isDefaultDomainCountryCode(String countryCode) {
    return DEFAULT_DOMAIN_COUNTRY_CODE.equalsIgnoreCase(countryCode);
  }

  /**
   * This method always returns true.
   *
   * @deprecated always returns true
   * @return boolean true (always)
   */
  @Deprecated
  public boolean hasInterfaceBetaLanguages() {
    return true;
  }

  /**
   * Returns a list of all configured interface languages. You can use the switch
   * parameter to exclude the beta locales.
   *
   * @param includeBeta switch indicating whether beta locales should be included or excluded
   * @return list of interface languages
   */
  public List<Language> getInterfaceLanguages(boolean includeBeta) {
    // A fresh list on each call, in config order; the pseudo locales qk_KL and qd_DW appear only
    // with includeBeta.
    List<Language> languageList = new ArrayList<Language>();

    for (Language language : _interfaceLanguageList) {
      if (!includeBeta && language.isBeta()) {
        continue;
      }
      languageList.add(language);
    }
    return languageList;
  }

  /**
   * Returns a set of all configured interface locales. You can use the switch
   * parameter to exclude the beta locales.
   *
   * @param includeBeta switch indicating whether beta locales should be included or excluded
   * @return set of interface locales
   */
  public Set<Locale> getInterfaceLocales(boolean includeBeta) {
    // A HashSet, so config order is lost; getSupportedLocales keeps it.
    Set<Locale> localeSet = new HashSet<Locale>();

    for (Language language : _interfaceLanguageList) {
      if (!includeBeta && language.isBeta()) {
        continue;
      }
      localeSet.add(language.getLocale());
    }
    return localeSet;
  }

  /**
   * Returns a list of all configured interface locales. You can use the switch
   * parameter to exclude the beta locales.
   *
   * @param includeBeta switch indicating whether beta locales should be included or excluded
   * @return list of interface locales
   */
  public List<Locale> getSupportedLocales(boolean includeBeta) {
    List<Locale> localeList = new ArrayList<Locale>();

    for (Language language : _interfaceLanguageList) {
      if (!includeBeta && language.isBeta()) {
        continue;
      }
      localeList.add(language.getLocale());
    }
    return localeList;
  }

  /**
   * Checks for valid interface languages. 
   *
   * @param  lang language identifier (string)
   * @param  includeBeta indicates whether or not to include beta locales/languages
   * @return boolean true if valid; false otherwise
   */
  public boolean isValidLang(String lang, boolean includeBeta) {
    return lang2Locale(lang, includeBeta) != null;
  }

  /**
   * Variant of {@link #isValidLang(String, boolean)} that checks the language of the given locale.
   *
   * @param  locale Locale that should be checked
   * @param  includeBeta indicates whether or not to include beta locales/languages
   * @return boolean true if valid; false otherwise
   */
  public boolean isValidLang(Locale locale, boolean includeBeta) {
    // Only the language part counts: de_AT is valid whenever "de" is a configured language.
    return locale != null && lang2Locale(locale.getLanguage(), includeBeta) != null;
  }

  /**
   * Method checks if the given locale is a beta locale. Note that in this case, a beta locale is defined to be
   * either unknown (not a configured interface locale) or a configured beta locale.
   *
   * @param locale locale to check
   * @return boolean true if the given locale is beta locale; false otherwise
   */
  public boolean isBetaLocale(Locale locale) {
    Language language = _interfaceLanguageByLocaleMap.get(locale);

    // Unknown counts as beta here, so isLiveLocale always gives the negation of this.
    return language == null || language.isBeta();
  }

  /**
   * Method checks if the given locale is a live locale, i.e. a configured interface locale
   * that is not flagged as beta.
   *
   * @param locale locale to check
   * @return boolean true if the given locale is a live locale; false otherwise
   */
  public boolean isLiveLocale(Locale locale) {
    Language language = _interfaceLanguageByLocaleMap.get(locale);

    return language != null && !language.isBeta();
  }

  /**
   * Convenience method for lang2Locale(String lang, boolean includeBeta) with includeBeta=false, so
   * beta locales are never returned.
   *
   * @return interface Locale for the given language code
   *
   * @see #lang2Locale(String, boolean)
   */
  public Locale lang2Locale(String lang) {
    return lang2Locale(lang, false);
  }

  /**
   * Translates the given language into the corresponding interface Locale.
   *
   * @param  lang language code (trimmed and lower-cased before lookup) to be translated into a locale
   * @param  includeBeta indicates whether or not to include beta locales/languages
   *
   * @return interface Locale for the given language code; null if unknown or not allowed
   */
  public Locale lang2Locale(String lang, boolean includeBeta) {
    if (lang == null) {
      return null;
    }

    // Accepts "de" or "de_de" (underscore) in any case and with surrounding blanks; "de-de" finds
    // nothing. A beta language gives null, not the default.
    Language language = _interfaceLanguageLookupMap.get(lang.trim().toLowerCase());
    Locale locale = language == null ? null : language.getLocale();

    return isLanguageAllowed(language, includeBeta) ? locale : null;
  }

  /**
   * Converts a given system locale into a valid interface language. Since not all system locales are
   * available as interface locales, this method enables you to translate system locales into valid interface
   * locales, falling back to the default locale.
   *
   * @param request servlet request object
   * @param locale system locale to be converted into an interface locale
   *
   * @return interface locale
   */
  public Locale locale2InterfaceLocale(HttpServletRequest request, Locale locale) {
    return locale2InterfaceLocale(getRequestLocaleManager(request), locale);
  }

  public Locale locale2InterfaceLocale(RequestLocaleManager requestLocaleManager, Locale locale) {
    // Only the language is used, so de_CH becomes whatever "de" maps to; a null locale throws
    // NullPointerException.
    Locale newLocale = lang2Locale(locale.getLanguage(), requestLocaleManager.isI18nBetaUser());

    return newLocale == null ? _interfaceDefaultLocale : newLocale;
  }

  /**
   * Resolves the locale that should be associated with the given session. In most cases, this method
   * will be invoked while handling the first request of a session. The method will first attempt to
   * resolve the locale based on domain country code. If that fails, the request's accept languages
   * are used to resolve the session locale.
   *
   * @param  request request used to resolve the applicable Locale
   * @return interface Locale (will never return null)
   */
  public Locale resolveLocale(HttpServletRequest request) {
    // beta flag defaults to false (if unknown, prevent any beta exposure)
    return resolveLocale(request, false);
  }

  /**
   * Resolves the locale that should be associated with the given session. In most cases, this method
   * will be invoked while handling the first request of a session. The method will first attempt to
   * resolve the locale based on domain country code. If that fails, the request's accept languages
   * are used to resolve the session locale.
   *
   * @param  request request used to resolve the applicable Locale
   * @param  includeBeta indicates whether or not to include beta locales/languages
   * @return interface Locale (will never return null)
   */
  public Locale resolveLocale(HttpServletRequest request, boolean includeBeta) {
    Locale locale = null;
    String domainCountryCode;
    String requestUrl = request.getRequestURL().toString();

    try {
      domainCountryCode = HttpUtils.getDomainCountryCode(request);

      // The default domain skips straight to the accept languages.
      if (!isDefaultDomainCountryCode(domainCountryCode)) {
        // Host codes are looked up case-sensitively, e.g. host "uk" gives country gb.
        String countryCode = _countryCodeConfig._domainCountryCode2CountryCodeMap.get(domainCountryCode);

        if (countryCode != null) {
          locale = countryCode2InterfaceLocale(countryCode, includeBeta);

          // countryCode2InterfaceLocale gives the default locale, not null, for a known code whose
          // locale is not allowed, so the accept languages are then never tried. Only a code with
          // no mapped locale falls through.
          if (locale != null) {
            return locale;
          }
        }
      }
    } catch (Exception e) {
      // The exception itself is not logged; resolution continues with the accept languages.
      log.warn("Failed to extract country code from url: " + requestUrl);
    }

    // Per the servlet API, without an Accept-Language header this holds one locale, the server
    // default.
    Enumeration<Locale> locales = request.getLocales();

    while (locales.hasMoreElements()) {
      Locale acceptLocale = locales.nextElement();
      // Only the language part is matched, so en_GB and en_US both find whatever "en" maps to.
      Language language = _interfaceLanguageLookupMap.get(acceptLocale.getLanguage().toLowerCase());
      locale = language == null ? null : language.getLocale();

      if (locale != null) {
        // The first accept language that is any interface language decides. If it is beta and not
        // allowed, the default locale is returned and later accept languages are not tried.
        return isLocaleAllowed(locale, includeBeta) ? locale : _interfaceDefaultLocale;
      }
    }
    return _interfaceDefaultLocale;
  }

  /**
   * Method returns the configured SystemLocales object.
   *
   * @return SystemLocales object listing all system locales
   */
  public SystemLocales getSystemLocales() {
    return _systemLocales;
  }

  /**
   * Translates the given language code (lower-case language, or "language-country") into a
   * system input Locale.
   *
   * @param  lang language name
   * @return system Locale (or null) if locale is unknown
   */
  public Locale lang2InputLocale(String lang) {
    if (lang == null) {
      return null;
    }
    // No trim or lower-casing, unlike lang2Locale: keys are "en" or "en-us".
    return _systemLocaleByLang.get(lang);
  }

  /**
   * Translates the given (lower-case) country code into a system input Locale.
   *
   * @param  country country name
   * @return system Locale (or null) if locale is unknown
   */
  public Locale country2InputLocale(String country) {
    if (country == null) {
      return null;
    }
    // Expects a lower-case country; an unknown one gives null.
    return _systemLocaleByCountry.get(country);
  }

  /**
   * Checks if the given locale is flagged as full locale which is required to perform locale separation
   * in the indexes and cache.
   *
   * @param locale system Locale to be checked
   * @return boolean true if locale is considered a full locale; false otherwise
   */
  public boolean isFullLocaleRequired(Locale locale) {
    return _systemLocales.isFullLocaleRequired(locale);
  }

  /**
   * Returns a list of <i>language</i> strings for all available system input Locales.
   *
   * @return String array of languages (i.e. "What languages does the interface allow the user to edit?")
   */
  public String[] getInputLanguages() {
    // Returns the same array on every call.
    return _systemLocaleInputLocales;
  }

  /**
   * Returns a list of <i>language</i> strings for all available system input Locales.
   *
   * @return List of languages (i.e. "What languages does the interface allow the user to edit?")
   */
  public List<String> getInputLanguageList() {
    return _systemLocaleInputLocaleList;
  }

  /**
   * Returns a list of 3-letter currency codes that should be displayed.
   *
   * @return String array of currency iso codes (i.e. "USD")
   */
  public String[] getCurrencies() {
    return _currencies;
  }

  /**
   * Returns a list of 3-letter currency codes that should be displayed.
   *
   * @return List of currency iso codes (i.e. "USD")
   */
  public List<String> getCurrencyList() {
    return _currencyList;
  }

  /**
   * Convenience method. See {@link FormattersMgr#getResourceFormatters(Locale)}.
   *
   * @param locale locale of the resource formatters
   * @return resource formatters object for the given Locale
   */
  public LocaleResourceFormatters getLocaleResourceFormatters(Locale locale) {
    return _localeFormattersMgr.getResourceFormatters(locale);
  }

  /**
   * Convenience method for properly initializing the requests locales. See
   * {@link ServletI18nUtil#init(HttpServletRequest, LocaleManager, Locale, boolean)} for details.
   *
   * @param request request to initialize
   * @param locale session locale (existing locale from session)
   * @param isI18nBetaUser whether the user may see beta locales
   * @return request locale manager for the given request
   */
  public RequestLocaleManager initRequestLocale(HttpServletRequest request, Locale locale, boolean isI18nBetaUser) {
    return ServletI18nUtil.init(request, this, locale, isI18nBetaUser);
  }

  public RequestLocaleManager initRequestLocale(HttpServletRequest request, Locale locale) {
    return ServletI18nUtil.init(request, this, locale, false);
  }

  public RequestLocaleManager initRequestLocale(I18nRequest request, Locale locale, boolean isI18nBetaUser) {
    return ServletI18nUtil.init(request, this, locale, isI18nBetaUser);
  }

  public RequestLocaleManager initRequestLocale(I18nRequest request, Locale locale) {
    return ServletI18nUtil.init(request, this, locale, false);
  }

  /**
   * Convenience method. See {@link ServletI18nUtil#getRequestLocaleManager(HttpServletRequest)}.
   *
   * @param request servlet request which may contain a request locale
   * @return request locale manager associated with the request
   */
  public RequestLocaleManager getRequestLocaleManager(HttpServletRequest request) {
    return ServletI18nUtil.getRequestLocaleManager(request);
  }

  /**
   * Returns the internal country code for the request's domain country code; null for the default domain.
   */
  public String getDomainCountryCode(HttpServletRequest request) {
    // Both the default domain and an unknown host code give null.
    String domainCountryCode = getRequestLocaleManager(request).getDomainCountryCode();

    if (isDefaultDomainCountryCode(domainCountryCode)) {
      return null;
    }
    return this.domainCountryCode2CountryCode(domainCountryCode);
  }

  /**
   * Merges the given Locale array A with the provided Locale (usually the Locale of the request).
   * The merged Locale array will always start with the given request Locale and will otherwise preserve
   * the original order of A.
   *
   * @param acceptLocales (original) Locale array (input)
   * @param requestLocale Locale of the request
   * @return merged array (preserving original order)
   */
  public static Locale[] mergeSearchLocales(Locale[] acceptLocales, Locale requestLocale) {
    // Example: accept [fr, de, en] with request de gives [de, fr, en]; with request it gives [it,
    // fr, de, en]; a null array with request it gives [it]. Only the first occurrence is moved.
    if (requestLocale == null) {
      throw new NullPointerException("requestLocale parameter must not be null");
    }
    LinkedList<Locale> acceptLocalesList;

    if (acceptLocales == null) {
      acceptLocalesList = new LinkedList<Locale>();
    } else {
      acceptLocalesList = new LinkedList<Locale>(Arrays.asList(acceptLocales));
    }

    if(acceptLocalesList.contains(requestLocale)) {
      int index = acceptLocalesList.indexOf(requestLocale);

      if (index > 0) {
        acceptLocalesList.addFirst(acceptLocalesList.remove(index));
      }
    } else {
      acceptLocalesList.addFirst(requestLocale);
    }

    Locale[] searchLocales = new Locale[acceptLocalesList.size()];

    return acceptLocalesList.toArray(searchLocales);
  }

  /**
   * Locale manager configuration helper class. Note that {@link Config#setLanguageMap(Map)},
   * {@link Config#setCountryCode2LocaleMap(Map)}, {@link Config#setCurrencies(List)},
   * {@link Config#setSystemLocales(SystemLocales)} and
   * {@link Config#setLocaleFormattersMgr(FormattersMgr)} are required.
   */
  public static class Config {
    protected SystemLocales _systemLocales;
    protected Map<String, String> _languagesMap;
    protected List<Language> _languages;
    protected List<String> _currencies;
    protected FormattersMgr<LocaleResourceFormatters> _localeFormattersMgr;
    protected Map<String, String> _countryCode2LocaleMap;
    protected String _overwriteBetaStatus;

    /**
     * List of supported interface language.
     *
     * @return list of interface languages
     */
    public List<Language> getInterfaceLanguages() {
      // Built once and cached: after the first call, setLanguageMap has no further effect.
      if (_languages != null) {
        return _languages;
      }
      ConfigHelper.getRequired(_languagesMap);

      List<Language> languages = new ArrayList<Language>();
      boolean isDefaultTaken = false;
      Set<Locale> overwriteBetaStatusSet = createOverwriteBetaStatusSet();
      Locale locale;
      boolean isBeta;
      boolean isDefault;
      String msgKey;
      List<String> values;

      // Entry example: "de_DE" -> "msgkey=interface_language_label_de_de;default". A trailing ';'
      // is dropped by split, but an empty token in between is an invalid parameter.
      for (Map.Entry<String, String> setting : _languagesMap.entrySet()) {
        locale = Utils.createLocale(setting.getKey());
        isBeta = false;
        isDefault = false;
        msgKey = null;
        log.debug("Processing language: key=" + setting.getKey() + ", vaue=" + setting.getValue());
        values = Arrays.asList(setting.getValue().split(";"));

        for (String value : values) {
          if ("default".equalsIgnoreCase(value.trim())) {
            // A second default, in this entry or another, fails.
            if (isDefaultTaken) {
              throw new ConfigHelper.MissingConfigParameterException("Only one language can be defined as default language: " +
                  setting.getValue());
            }
            isDefault = !isDefaultTaken;
            isDefaultTaken = true;
          } else if ("beta".equalsIgnoreCase(value.trim())) {
            isBeta = true;
          } else if (value.trim().startsWith("msgkey") && value.indexOf("=") > -1) {
            // The key is everything after the first '=', untrimmed: "msgkey= x" gives " x". Any
            // token that starts with msgkey and holds an '=' is taken.
            msgKey = value.substring(value.indexOf("=") + 1);
          } else {
            throw new LocaleManagerException("Invalid parameter '" + value + "': " + setting.getValue());
          }
        }
        if (msgKey == null) {
          throw new ConfigHelper.MissingConfigParameterException("Required language parameter 'msgkey' has not been defined: " +
              setting.getValue());
        }
        // Checked before the overwrite below, so overwriteBetaStatus cannot make a beta default
        // entry valid.
        if (isBeta && isDefault) {
          throw new ConfigHelper.MissingConfigParameterException("Default language cannot be flagged as beta language: " + setting.getValue());
        }
        // The overwrite only clears beta, and it does not reach the pseudo locales added below.
        if (overwriteBetaStatusSet.contains(locale)) {
          isBeta = false;
        }
        languages.add(new Language(locale, isBeta, isDefault, msgKey));
      }
      if (!isDefaultTaken) {
        throw new ConfigHelper.MissingConfigParameterException("One language must be defined as default language " +
            "(example: msgkey=interface_language_label_en_us;default)");
      }

      // Reserved key-label and double-width pseudo locales, always flagged as beta:
      languages.add(new Language(Locales.KEY_LABEL, true, false, "interface_language_label_" + Locales.KEY_LABEL.toString().toLowerCase()));
      // The label keys come out as interface_language_label_qk_kl and
      // interface_language_label_qd_dw.
      languages.add(new Language(Locales.DOUBLE_WIDTH, true, false, "interface_language_label_" + Locales.DOUBLE_WIDTH.toString().toLowerCase()));

      if (languages.size() > 0 ) {
        _languages = languages;
      }
      return _languages;
    }

    /**
     * Creates a set from the given overwrite (beta status) string config.
     *
     * @return set of locales to overwrite (if locale was in there, the beta status will be false)
     */
    protected Set<Locale> createOverwriteBetaStatusSet() {
      Set<Locale> overwriteBetaStatusSet = new HashSet<Locale>();
      String overwriteBetaStatus = getOverwriteBetaStatus();

      if (!Utils.isEmptyString(overwriteBetaStatus)) {
        log.info("Overwrite I18N language beta status: " + overwriteBetaStatus);

        // Comma-separated, e.g. "de_DE, fr_FR"; entries that createLocale turns into null are
        // skipped.
        for (String localeString : overwriteBetaStatus.split(",")) {
          Locale locale = Utils.createLocale(localeString.trim());
          if (locale != null) {
            overwriteBetaStatusSet.add(locale);
          }
        }
      }
      return overwriteBetaStatusSet;
    }

    /**
     * Set the list of supported interface languages
     */
    public void setLanguageMap(Map<String, String> languagesMap) {
      _languagesMap = languagesMap;
    }

    /**
     * No longer used; the value is ignored.
     */
    @Deprecated
    public void setTldLookupMap(Map<String, String> tldLookupMap) {
      // Ignore TLD Table
    }

    /**
     * No longer used; the value is ignored.
     */
    @Deprecated
    public void setTldPrefix(String tldPrefix) {
      // Ignore TLD Prefix
    }

    /**
     * Registers the country code (TLD based) to locale (interface) mapping.
     *
     * @param countryCode2LocaleMap key=country code, value=locale (format: [language]_[country])
     */
    public void setCountryCode2LocaleMap(Map<String, String> countryCode2LocaleMap) {
      _countryCode2LocaleMap = countryCode2LocaleMap;
    }

    /**
     * Gets the country code (TLD based) to locale (interface) mapping.
     *
     * @return country code to locale map
     */
    public Map<String, String> getCountryCode2LocaleMap() {
      return ConfigHelper.getRequired(_countryCode2LocaleMap);
    }

    /**
     * 3-letter currency iso codes that should be displayed.
     */
    public void setCurrencies(List<String> currencyCodes) {
      // Copied, so later changes to the caller's list do not show; a null list throws
      // NullPointerException here.
      _currencies = new ArrayList<String>(currencyCodes.size());

      // Check for valid currency codes and reject invalid ones:
      for (String currencyCode : currencyCodes) {
        try {
          // Throws IllegalArgumentException for a code that is not ISO 4217, so ["USD", "EURO",
          // "EUR"] keeps ["USD", "EUR"]. Order and duplicates are kept. A null code throws
          // NullPointerException, which is not caught.
          Currency.getInstance(currencyCode);
          _currencies.add(currencyCode);
        } catch (IllegalArgumentException iae) {
          log.warn("Ignoring invalid currency code: " + currencyCode);
        }
      }
    }

    /**
     * Get list of 3-letter currency iso codes that should be displayed.
     */
    public List<String> getCurrencies() {
      return ConfigHelper.getRequired(_currencies);
    }

    /**
     * Set list of resource formatters which should be available.
     */
    public void setLocaleFormattersMgr(FormattersMgr<LocaleResourceFormatters> localeFormattersMgr) {
      _localeFormattersMgr = localeFormattersMgr;
    }

    /**
     * Get list of local resource formatter loaded in the system.
     */
    public FormattersMgr<LocaleResourceFormatters> getLocaleFormattersMgr() {
      return ConfigHelper.getRequired(_localeFormattersMgr);
    }

    /**
     * Registers the system locales.
     */
    public void setSystemLocales(SystemLocales systemLocales) {
      _systemLocales = systemLocales;
    }

    /**
     * Returns the registered system locales.
     */
    public SystemLocales getSystemLocales() {
      return ConfigHelper.getRequired(_systemLocales);
    }

    /**
     * Sets the overwrite beta status locales defined.
     */
    public void setOverwriteBetaStatus(String overwriteBetaStatus) {
      _overwriteBetaStatus = overwriteBetaStatus;
    }

    /**
     * Gets the overwrite beta status defined; NULL if not defined.
     */
    public String getOverwriteBetaStatus() {
      return _overwriteBetaStatus;
    }

    /**
     * No longer used; the value is ignored.
     */
    @Deprecated
    public void setLocaleBetaStatusChecker(LocaleBetaStatusChecker localeBetaStatusChecker) {
      // Ignore (no longer supported)
    }

    /**
     * No longer used; the value is ignored.
     */
    @Deprecated
    public void setDynamicLocaleManagerEnabled(boolean isDynamicLocaleManagerEnabled) {
      // Ignore (no longer supported)
    }
  }
}
