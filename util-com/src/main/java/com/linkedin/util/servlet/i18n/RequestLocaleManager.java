package com.linkedin.util.servlet.i18n;

import com.linkedin.util.i18n.Language;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.lorleto.log.Log;

/**
 * This is basically a 'struct' that wraps the Locale for a request.
 * There can only be one RequestLocaleManager for each request, so the code
 * requires special handling for nested usage, i.e. in case one wants to
 * temporarily switch a locale in the middle of processing a request.
 * In such a case one first has to call {@link #setLocale} and then
 * {@link #resetLocale} after the temporary work is completed.
 * Calling resetLocale only has an effect if the locale has been changed
 * before.
 */
public class RequestLocaleManager
{
  /**
   * The log belongs to this class and is created when the class loads; it writes through whatever
   * LogFactory is current at call time.
   */
  protected static final String MODULE = RequestLocaleManager.class.getName();
  protected static final Log log = Log.getLog(MODULE);

  /**
   * The JVM default locale, used as system default when there is no locale manager.
   */
  protected static final Locale DEFAULT_LOCALE = Locale.getDefault();

  /**
   * The locale manager, may be <code>null</code>.
   */
  private final LocaleManager _localeManager;

  /**
   * The default locale of this request.
   */
  private final Locale _defaultLocale;

  /**
   * The system default locale. Note: not necessarily the same as {@link #_defaultLocale}.
   */
  private final Locale _systemDefaultLocale;

  /**
   * The domain-specific country code from url host. E.g. domainCountryCode for
   * es.linkedin.com is es. 'www' is for countries using English as default interface
   * language.
   */
  private final String _domainCountryCode;

  /**
   * Country code associated with Domain country code on LinkedIn.com. 'www' should be mapped to 'US'. 
   */
  private final String _countryCode;

  /**
   * Beta user.
   */
  private final boolean _isI18nBetaUser;

  /**
   * The current locale.
   */
  private Locale _currentLocale;

  /**
   * The stack of locales that have been replaced when {@link #setLocale} was invoked.
   */
  private final Stack<Locale> _localeStack = new Stack<Locale>();

  /**
   * Returns <code>suggestedLocale</code> if it is supported by
   * {@link #_localeManager}, returns <code>defaultLocale</code> otherwise.
   * If {@link #_localeManager} is <code>null</code>, then returns <code>defaultLocale</code>
   * 
   * @param suggestedLocale Locale to be checked
   * @param defaultLocale default Locale to be set if <code>suggestedLocale</code> is not a valid locale
   * @return valid locale instance supported
   */
  protected Locale filterToValidLocale(Locale suggestedLocale, Locale defaultLocale)
  {
    // Without a locale manager no locale counts as valid, so the fallback is always returned.
    // Validity can also differ for beta users.
    if(_localeManager != null && _localeManager.isValidLang(suggestedLocale, _isI18nBetaUser))
    {
      return suggestedLocale;
    }
    else
    {
      return defaultLocale;
    }
  }

  /**
   * Init
   */
  public RequestLocaleManager(LocaleManager localeManager, Locale defaultLocale,
    String domainCountryCode, boolean isI18nBetaUser)
  {
    _isI18nBetaUser = isI18nBetaUser;
    // Here LocaleManager or/and DefaultLocale can be null
    _localeManager = localeManager;
    // With a manager the system default is the manager's; otherwise it is the JVM default read
    // once when this class loaded, so later changes to the JVM default are not seen.
    _systemDefaultLocale = (_localeManager == null)? DEFAULT_LOCALE: _localeManager.getDefaultLocale();
    _defaultLocale = defaultLocale;
    // The request starts on its default locale, which may be null.
    _currentLocale = _defaultLocale;
    _domainCountryCode = domainCountryCode;
    // Null when there is no locale manager.
    _countryCode = (_localeManager != null)? _localeManager.domainCountryCode2CountryCode(domainCountryCode): null;
  }

  /**
   * Init.
   */
  public RequestLocaleManager(LocaleManager localeManager, Locale defaultLocale, String countryCode)
  {
    this(localeManager, defaultLocale, countryCode, false);
  }

  /**
   * Sets the current locale, but only if the given one is supported by the locale
   * manager. Otherwise the current locale is kept. The previous locale is stored
   * in the {@link #_localeStack}, so {@link #resetLocale} can restore it later.
   *
   * @param locale The new current locale, may be <code>null</code>
   */
  public void setLocale(Locale locale)
  {
    // Pushed even when the new locale is rejected, so each setLocale pairs with exactly one
    // resetLocale. E.g. set(a), set(b), reset leaves a.
    _localeStack.push(_currentLocale);
    // An unsupported locale keeps the current locale rather than switching to the default.
    _currentLocale = filterToValidLocale(locale, _currentLocale);
  }

  /**
   * @return List of interface languages, empty if {@link #_localeManager} is <code>null</code>.
   */
  public List<Language> getInterfaceLanguages()
  {
    // Without a manager this is a shared, immutable empty list.
    return (_localeManager != null)? _localeManager.getInterfaceLanguages(_isI18nBetaUser): Collections.<Language>emptyList();
  }

  /**
   * @return Current locale.
   */
  public Locale getLocale()
  {
    return _currentLocale;
  }

  /**
   * @return Default Locale
   */
  public Locale getDefaultLocale()
  {
    return _defaultLocale;
  }

  /**
   * @return The system default locale, e.g. LocaleManager default locale.
   */
  public Locale getSystemDefaultLocale()
  {
    return _systemDefaultLocale;
  }

  /**
   * @return Domain country code.
   */
  public String getDomainCountryCode()
  {
    return _domainCountryCode;
  }

  /**
   * @return Country code associated with Domain country code on LinkedIn.com. 'www' should be mapped to 'US'.
   */
  public String getCountryCode()
  {
    return _countryCode;
  }

  /**
   * @return Whether domain country code is www.
   */
  public boolean getIsDomainCountryCodeWww()
  {
    // Exact, case-sensitive match against "www".
    return WWW.equals(_domainCountryCode);
  }

  /**
   * Resets the {@link #_currentLocale} to the last locale on the stack.
   * If the locale has never been changed with {@link #setLocale},
   * then nothing is done. Otherwise the top of the langugage stack is popped and
   * used as new {@link #_currentLocale}.
   */
  public void resetLocale()
  {
    // Reset calls beyond the number of setLocale calls do nothing and keep the current locale.
    if(_localeStack.isEmpty())
    {
      return;
    }
    _currentLocale = _localeStack.pop();
  }

  /**
   * @return Whether beta user or not
   */
  public boolean isI18nBetaUser()
  {
    return _isI18nBetaUser;
  }

  /**
   * @return Domain country code from country code; the country code itself if {@link #_localeManager} is <code>null</code>.
   */
  public String countryCode2DomainCountryCode(String countryCode)
  {
    // Without a manager the code is returned unchanged.
    return (_localeManager != null)? _localeManager.countryCode2DomainCountryCode(countryCode): countryCode;
  }

  // Domain country code of domains that are not country specific.
  private static final String WWW = "www";
}
