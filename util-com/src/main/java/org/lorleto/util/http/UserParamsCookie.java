package org.lorleto.util.http;

import java.net.URISyntaxException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.enums.EnumCodec;
import org.lorleto.util.enums.Value;
import org.lorleto.util.url.Query;
import org.lorleto.util.url.QueryBuilder;
import org.lorleto.util.url.URLBuilder;

/**
 * Per-user settings kept in one cookie named "lang". They are stored as a query string with short
 * segment keys, e.g. v=2&lang=en.
 */
public class UserParamsCookie {

  private static final Log log = Log.getLog(UserParamsCookie.class.getName());
  
  /** Name of the cookie holding the user params. */
  private static final String COOKIE_NAME = "lang";
  /**
   * A negative max age makes this a browser-session cookie. It is dropped when the browser closes.
   */
  private static final int COOKIE_MAX_AGE = -1;

  public static enum UserParamsSegment {
    @Value("v") VERSION,
    @Value("sid") SEARCH_ID,
    @Value("lang") LANG,
    @Value("c") MTC_BAD_CACHE,
    @Value("wigb") WEBMAIL_IMPORT_GO_BACK_STRING,
    @Value("pps") POST_PARAMS_IN_SESSION,
    @Value("t") TREATMENT
  }

  /** Not currently associated with instances of UserParamsCookie. */
  public static final String MODULE = UserParamsCookie.class.getName();
  /**
   * Primary key for the manner in which request attribute is accessed.
   * User-provided params cookies, if such is the case, will be parsed only once and
   * stored under this key.
   */
  public static final String REQUEST_ATTRIBUTE_NAME = MODULE + ".uprc";
  
  /**
   * EnumMap iterates in declaration order, so toString always writes segments in enum order,
   * version first.
   */
  private final Map<UserParamsSegment,String> _cookieParams = new EnumMap<UserParamsSegment,String>(UserParamsSegment.class);

  private final String _domainPattern;

  private UserParamsCookie(String domainPattern) {
    _domainPattern = domainPattern;
    // New instances start at version 2. A parsed versioned cookie overwrites this value.
    setValue(UserParamsSegment.VERSION, "2");
  }

  /**
   * In order to look for the most up to date user parms cookie it looks 
   * for all cookies from the request with name 'lang', parses each one
   * found and grabs the version number. It returns the cookie with
   * the highest version number (unless there are none, in which case, it
   * returns an empty UserParamsCookie with the default version number)
   * @param request The HttpServletRequest that may contain the user cookies as part of its coookie header
   * @return a UserParamsCookie if one or more are found; otherwise the empty one described above
   */
  private static UserParamsCookie getCookie(HttpServletRequest request, String domainPattern) {
    // Keyed by version, so when two cookies share a version the later one in the header wins.
    Map<String, UserParamsCookie> version2ParamsCookieMap = new HashMap<String, UserParamsCookie>();
    Cookie[] cookies = request.getCookies();
    if (cookies != null)
    {
      String latestVersion = null;
      for (Cookie cookie : cookies)
      {
        if (cookie.getName().equals(COOKIE_NAME))
        {
          UserParamsCookie paramsCookie = new UserParamsCookie(domainPattern);
          paramsCookie.parseCookie(cookie.getValue());
          String cookieVersion = paramsCookie.getValue(UserParamsSegment.VERSION);
          version2ParamsCookieMap.put(cookieVersion, paramsCookie);
          // Versions are compared as strings, not numbers.
          if (latestVersion == null || latestVersion.compareTo(cookieVersion) < 0)
          {
            latestVersion = cookieVersion;
          }
        }
      }
      if (latestVersion != null)
      {
        return version2ParamsCookieMap.get(latestVersion);
      }
    }
    return new UserParamsCookie(domainPattern);
  }

  public static UserParamsCookie getCookieInRequest(HttpServletRequest request) {
    // The cookie is parsed only once per request and cached as an attribute. Later calls get the
    // same instance, so values set on it stay visible.
    if (request.getAttribute(REQUEST_ATTRIBUTE_NAME) == null)
    {
      UserParamsCookie paramsCookie = UserParamsCookie
          .getCookie(request, String.valueOf(request.getAttribute(HttpUtils.SUB_DOMAIN_PATTERN_KEY)));
      request.setAttribute(REQUEST_ATTRIBUTE_NAME, paramsCookie);
    }
    return (UserParamsCookie) request.getAttribute(REQUEST_ATTRIBUTE_NAME);
  }

  public int getVersion() {
    // Throws NumberFormatException if the version was removed or is not numeric.
    return Integer.valueOf(_cookieParams.get(UserParamsSegment.VERSION));
  }

  public void setValue(UserParamsSegment segment, String value)
  {
    _cookieParams.put(segment, value);
  }

  public void removeValue(UserParamsSegment segment)
  {
    _cookieParams.remove(segment);
  }

  public static String getValue(HttpServletRequest request, UserParamsSegment segment) {
    return UserParamsCookie.getCookieInRequest(request).getValue(segment);
  }

  public String getValue(UserParamsSegment segment) {
    return _cookieParams.get(segment);
  }

  /**
   * Build the cookies containing the newly set value. When the stored version needs an upgrade,
   * the first cookie in the returned array deletes the old cookie.
   * @return Versioned cookies -- formerly just one Cookie, but now Cookie[] to eliminate legacy cookies.
   */
  public Cookie[] toCookies() {
    // The value is built before any upgrade and is rebuilt below if the version changes.
    Cookie cookie = new Cookie(COOKIE_NAME, this.toString());
    cookie.setMaxAge(COOKIE_MAX_AGE);
    cookie.setPath(HttpUtils.COOKIE_PATH_ROOT);
    if(StringUtils.isNotEmpty(_domainPattern)) {
      cookie.setDomain(_domainPattern);
      String version = _cookieParams.get(UserParamsSegment.VERSION);
      // An upgrade happens only when a domain pattern is set. Versions below "2" by string order,
      // such as the legacy "0", are raised to "2", and this instance is changed as well.
      if(version == null || "2".compareTo(version) > 0) { // need an upgrade
        setValue(UserParamsSegment.VERSION, "2");
        cookie.setValue(this.toString());

        // delete the old cookie since we're going to write a new one in the result
        Cookie deleteCookie = new Cookie(COOKIE_NAME, "delete-me");
        // A max age of 0 tells the browser to drop the cookie.
        deleteCookie.setMaxAge(0);
        deleteCookie.setPath(HttpUtils.COOKIE_PATH_ROOT);
        return new Cookie[] { deleteCookie, cookie };
      }
    }
    return new Cookie[] { cookie };
  }

  @Override
  public String toString() {
    QueryBuilder qb = new QueryBuilder();
    for(UserParamsSegment key : _cookieParams.keySet())
    {
      String value = _cookieParams.get(key);
      if(value != null) {
        qb.addParameter(EnumCodec.URL.encode(key), value);
      }
    }
    // The whole string is lowercased, values included. For example, LANG "en_US" is written as
    // "en_us".
    return qb.toString().toLowerCase();
  }

  private void parseCookie(String cookieString){
    // A blank value leaves the defaults in place, including version 2.
    if (Utils.isEmptyString(cookieString) || cookieString.trim().length() == 0) {
      return;
    }
    // A value without "=" is the legacy format, holding only the language.
    if(cookieString.contains("=")) {
      try {
        URLBuilder builder = new URLBuilder();
        builder.addQuery(cookieString);
        Query q = builder.getQuery();
        Map<String, String[]> parameters = q.getParameterMap();
        for(String key : parameters.keySet())
        {
          String[] param = parameters.get(key);
          if(param != null && param.length > 0)
          {
            try
            {
              UserParamsSegment segment = EnumCodec.URL.decode(UserParamsSegment.class,key);
              // Only the first value of a repeated key is kept.
              _cookieParams.put(segment, param[0]);
            }
            catch(IllegalArgumentException e)
            {
              log.info("Skipping unrecognized user params cookie segment key: " + key);
              continue;
            }
          }
        }
      } catch (URISyntaxException e) {
        // A value that cannot be parsed is logged, not rethrown, and the caller still receives
        // this instance.
        log.info("Existing User Params Cookie value can not be parsed.", e);
      }
    }
    else
    {
      // legacy cookie holding only the language
      _cookieParams.put(UserParamsSegment.VERSION, "0");
      _cookieParams.put(UserParamsSegment.LANG, cookieString.trim());
    }
  }
}
