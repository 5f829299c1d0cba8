package com.linkedin.util.servlet.i18n;

import java.net.URL;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorleto.util.http.UserParamsCookie;
import org.lorleto.util.i18n.I18nUtil;

/**
 * The ServletI18nUtil applies to all the i18n machinery within a servlet container.
 */
public class ServletI18nUtil
{
  /**
   * The module name, also used for caching.
   */
  private static final String MODULE = ServletI18nUtil.class.getName();

  /**
   * The key for the request object that holds the request locale manager object.
   */
  private static final String KEY_REQUEST_LOCALE_OBJECT = MODULE + ".request-locale-object";
  
  public static final String COOKIE_NAME_LANG = "lang";
  
  /**
   * Request attribute read by getEnvMap.
   */
  public static final String KEY_GENDER = MODULE + ".gender-of-current-user";
  
  /**
   * Init the version of {@link RequestLocaleManager} that should be attached to a request,
   * using the domain country code parsed from the request url host.
   * 
   * Note: This is the actual implementation of the init method ({@link #init(HttpServletRequest, Locale)}
   * delegates).
   *
   * @param request HttpServletRequest object
   * @param localeManager The locale manager for the application.
   * @param defaultLocale The default locale if not specified.
   * @param isI18nBetaUser Whether session belongs to i18n beta user. True if beta.
   * @return RequestLocaleManager object
   */
  static RequestLocaleManager init(HttpServletRequest request, LocaleManager localeManager, Locale defaultLocale,
    boolean isI18nBetaUser)
  {
    // create the instance, stuff it into a servlet request variable and return it
    RequestLocaleManager requestLocaleManager =
      new RequestLocaleManager(localeManager, defaultLocale, getDomainCountryCode(request), isI18nBetaUser);
    // Stored under a class-prefixed key so getRequestLocaleManager returns this same instance for
    // the rest of the request; a second init replaces it.
    request.setAttribute(KEY_REQUEST_LOCALE_OBJECT, requestLocaleManager);
    return requestLocaleManager;
  }

  /**
   * Init the version of {@link RequestLocaleManager} that should be attached to a request,
   * for a non-beta user.
   *
   * @param request HttpServletRequest object
   * @param localeManager The locale manager for the application.
   * @param defaultLocale The default locale if not specified.
   * @return RequestLocaleManager object
   */
  static RequestLocaleManager init(HttpServletRequest request, LocaleManager localeManager, Locale defaultLocale)
  {
    return init(request, localeManager, defaultLocale, false);
  }

  /**
   * Init the version of {@link RequestLocaleManager} that should be attached to a request,
   * without a locale manager and for a non-beta user.
   *
   * @param request The HttpServletRequest object.
   * @param defaultLocale The default locale if not specified.
   * @return RequestLocaleManager object
   */
  static RequestLocaleManager init(HttpServletRequest request, Locale defaultLocale)
  {
    // With no locale manager, setLocale never changes the locale and the interface language list
    // is empty.
    return init(request, null, defaultLocale, false);
  }

  /**
   * Return the version of {@link RequestLocaleManager} that is attached to the request.
   *
   * @param request HttpServletRequest object
   * @return RequestLocaleManager object
   */
  public static RequestLocaleManager getRequestLocaleManager(HttpServletRequest request)
  {
    RequestLocaleManager mgr = (RequestLocaleManager)request.getAttribute(KEY_REQUEST_LOCALE_OBJECT);
    if(mgr == null)
    {
      // Lazily creates and attaches a manager with Locale.US as default and no locale manager, so
      // later calls in the same request share it.
      return init(request, Locale.US);
    }
    return mgr;
  }

  /**
   * Init the version of {@link RequestLocaleManager} that should be attached to a request.
   * No domain country code is set.
   *
   * @param request I18nRequest.
   * @param localeManager The locale manager for the application
   * @param defaultLocale The default locale if not specified
   * @param isI18nBetaUser Whether session belongs to i18n beta user. True if beta.
   * @return RequestLocaleManager
   */
  static RequestLocaleManager init(I18nRequest request, LocaleManager localeManager, Locale defaultLocale,
    boolean isI18nBetaUser)
  {
    // create the instance, stuff it into a I18nRequest variable and return it
    RequestLocaleManager requestLocaleManager =
      new RequestLocaleManager(localeManager, defaultLocale, null, isI18nBetaUser);
    // Replaces any manager already attached to this request.
    request.setAttribute(KEY_REQUEST_LOCALE_OBJECT, requestLocaleManager);
    return requestLocaleManager;
  }

  /**
   * Return the version of {@link RequestLocaleManager} that is attached to the request.
   *
   * @param request I18nRequest object.
   * @return RequestLocaleManager
   */
  public static RequestLocaleManager getRequestLocaleManager(I18nRequest request)
  {
    RequestLocaleManager mgr = (RequestLocaleManager)request.getAttribute(KEY_REQUEST_LOCALE_OBJECT);
    if(mgr == null)
    {
      // Same fallback as for servlet requests, but with no domain country code.
      return init(request, null, Locale.US, false);
    }
    return mgr;
  }

  /**
   * Parse the country code from url host.
   *
   * @return Parsed host in request, e.g. www for url of http://www.linkedin.com/
   */
  private static String getDomainCountryCode(HttpServletRequest request)
  {
    // parse locale from TLD domain
    String requestUrl = request.getRequestURL().toString();
    try
    {
      // A malformed URL throws here and is handled by the catch below.
      URL url = new URL(requestUrl);
      String host = url.getHost();
      int pos = host.indexOf(".");
      if(pos <= -1)
      {
        // A host without a dot, e.g. "localhost", is treated as not country-specific.
        return WWW_COUNTRY_CODE;
      }
      else
      {
        String countryCode = host.substring(0, pos);
        // Any two-letter first label is taken as a country code, with its case kept and no check
        // against known countries. "api.linkedin.com" gives "www" because "api" has three letters.
        if(WWW_COUNTRY_CODE.equalsIgnoreCase(countryCode) || countryCode.length() == 2)
        {
          return countryCode;
        }
        else
        {
          return WWW_COUNTRY_CODE;
        }
      }
    }
    catch(Exception e)
    {
      // Any parse failure falls back to "www" instead of failing the request.
      return WWW_COUNTRY_CODE;
    }
  }

  // Default country code when domain is not country code specific.
  private static final String WWW_COUNTRY_CODE = "www";

  /**
   * Remove the request locale manager attached to the request. Generally not used in production
   * but in rare cases where the same request object is reused but different attributes need to
   * be used (such as after redirects), this can be used to remove the previous locale attribute.
   *
   * @param request HttpServletRequest object
   */
  public static void removeLocale(HttpServletRequest request)
  {
    // The next getRequestLocaleManager call then creates a fresh manager with Locale.US.
    request.removeAttribute(KEY_REQUEST_LOCALE_OBJECT);
  }

  /**
   * Remove the request locale manager attached to the request. Generally not used in production
   * but in rare cases where the same request object is reused but different attributes need to
   * be used (such as after redirects), this can be used to remove the previous locale attribute.
   *
   * @param request I18nRequest.
   */
  public static void removeLocale(I18nRequest request)
  {
    request.removeAttribute(KEY_REQUEST_LOCALE_OBJECT);
  }
  
  
  //////////////////////////////////////////////////////
  // locale/language related methods
  //////////////////////////////////////////////////////
  
  /**
   * Looks for a lang cookie on the request.  If not found, returns null.
   * If found, then the value normalized and returned.  Normalized means:
   * 1. '-' is replaced with '_'
   */
  static public String getLangCookieValue(HttpServletRequest request)
  {
    UserParamsCookie paramsCookie = UserParamsCookie.getCookieInRequest(request);
    String lang = paramsCookie.getValue(UserParamsCookie.UserParamsSegment.LANG);
    // "en-us" becomes "en_us". replaceAll takes a regex, in which "-" is literal.
    return (lang == null) ? null : lang.replaceAll("-", "_");
  }
  
  /**
   * Sets the lang cookie by looking at the passed Locale.
   * It uses the cookie already in the request (if there is one) and
   * sets the LANG value.
   */
  static public void setLangCookie(HttpServletRequest request, HttpServletResponse response, Locale locale)
  {
    // Locale en_US becomes "en-us": lower case, with "-" as separator, the form getLangCookieValue
    // reverses.
    String lang = locale.toString().toLowerCase().replaceAll("_","-");
    UserParamsCookie paramsCookie = UserParamsCookie.getCookieInRequest(request);
    paramsCookie.setValue(UserParamsCookie.UserParamsSegment.LANG, lang);
    // Every cookie the params cookie produces is written, not only one holding the language.
    for (Cookie cookie : paramsCookie.toCookies())
    {
      response.addCookie(cookie);
    }
  }
  
  //////////////////////
  // i18n helper methods 
  // see I18nUtil.makeEnvMap for more documentation
  
  /**
   * Get the env map for filters and functs that has the gender of the current user
   * obtained from env variables.
   * 
   * @param request complete http servlet request object
   * @return env map obtained from request attribute
   */  
  static public Map<String, Object> getEnvMap(HttpServletRequest request)
  {
    // The attribute is passed as stored, null if it was never set.
    return I18nUtil.makeEnvMap(request.getAttribute(KEY_GENDER));
  }
  
  /**
   * Get the env map for filters and functs that has the gender of the current user
   * obtained from env variables.
   * 
   * @param request I18nRequest object
   * @return env map obtained from request attribute
   */  
  static public Map<String, Object> getEnvMap(I18nRequest request)
  {
    return I18nUtil.makeEnvMap(request.getAttribute(KEY_GENDER));
  }
}
