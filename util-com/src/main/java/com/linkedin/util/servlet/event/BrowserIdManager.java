package com.linkedin.util.servlet.event;

import com.linkedin.util.IdGenerator;

import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorleto.log.Log;
import org.lorleto.util.http.HttpUtils;

/**
 * Gets the browser id from the "bcookie". If the bcookie is not available, generate a new one.
 */
public class BrowserIdManager
{
  public static final String MODULE = BrowserIdManager.class.getName();
  public static final Log log = Log.getLog(MODULE);

  public static final String ATTRIBUTE_NAME_BROWSER_ID = BrowserIdManager.class.getCanonicalName() + ":browserId";

  public static final String CRAWLER_BROWSER_ID = "CRAWLER";
  private static final String BROWSER_ID_COOKIE_NAME = "bcookie";
  /**
   * Length of one generated id; a stored id of any other length is rejected and replaced below.
   */
  private static final int UUID_LENGTH = IdGenerator.randomUUID().length();
  private static final String BROWSER_ID_COOKIE_VERSION_STRING = "v=2";

  private final Pattern _webCrawlerUserAgentsPattern;

  /**
   * Constructor taking a config object, suitable for injection
   * @param config the config object
   */
  public BrowserIdManager(Config config)
  {
    this (config.getWebCrawlerUserAgentsPattern());
  }

  /**
   * Constructor taking the crawler pattern directly
   * @param webCrawlerUserAgentsPattern regex to match crawler user agents
   */
  public BrowserIdManager(String webCrawlerUserAgentsPattern)
  {
    _webCrawlerUserAgentsPattern = Pattern.compile(webCrawlerUserAgentsPattern);
  }

  /**
   * Get the browser id from the "bcookie". If "bcookie" not available, generate a new one.
   * @param request http request
   * @param response http response
   * @return browser id
   */
  public String getBrowserId(HttpServletRequest request, HttpServletResponse response)
  {
    String userAgent = request.getHeader("User-Agent");
    // A missing User-Agent counts as a crawler. find() lets the pattern match anywhere in the
    // header. Crawlers get the fixed id, and no cookie is set or cached.
    if (userAgent == null || _webCrawlerUserAgentsPattern.matcher(userAgent).find())
    {
      return CRAWLER_BROWSER_ID;
    }

    // Previously processed?
    String cookieValue = (String) request.getAttribute(ATTRIBUTE_NAME_BROWSER_ID);
    if (cookieValue != null)
    {
      return cookieValue;
    }

    boolean isNewVersion = false;
    String browserId = null;
    Cookie cookie = HttpUtils.getCookie(request, BROWSER_ID_COOKIE_NAME);
    if (cookie != null)
    {
      browserId = cookie.getValue();
      // The "v=2&" marker can appear anywhere in the value. A cookie without it is still read, but
      // it is rewritten below with the prefix.
      int pos = browserId.indexOf(BROWSER_ID_COOKIE_VERSION_STRING + "&");
      if (pos >= 0)
      {
        isNewVersion = true;
      }
      browserId = getBrowserId(browserId);
    }

    // Null means there was no cookie, or the part after '&' had the wrong length. The new id also
    // forces the cookie to be rewritten.
    if (browserId == null || browserId.length() != UUID_LENGTH)
    {
      browserId = IdGenerator.randomUUID();
      isNewVersion = false;
    }

    if (!isNewVersion)
    {
      LinkedInCookie lcookie = new LinkedInCookie(
        BROWSER_ID_COOKIE_NAME,
        BROWSER_ID_COOKIE_VERSION_STRING + "&" + browserId);
      lcookie.setPath("/");
      // LinkedInCookie caps this at its own two-year maximum.
      lcookie.setMaxAge(Integer.MAX_VALUE);
      lcookie.setDomain(String.valueOf(request.getAttribute(HttpUtils.SUB_DOMAIN_PATTERN_KEY)));
      response.addCookie(lcookie);
    }


    // Cached so that later calls in this request return early and never add a second cookie.
    request.setAttribute(ATTRIBUTE_NAME_BROWSER_ID, browserId);

    return browserId;
  }

  /**
   * Get the browser id from the bcookie.
   * @param bcookie the bcookie
   * @return the browser id part of the bcookie
   */
  public static String getBrowserId(String bcookie)
  {
    // Null gives null. Text after the first '&' must be exactly UUID_LENGTH long, or null is
    // returned. A value with no '&' is returned unchanged at any length. For example, "v=2&" + id
    // gives id.
    if (bcookie != null)
    {
      String browserId;
      int pos = bcookie.indexOf("&");
      if (pos >= 0)
      {
        browserId = bcookie.substring(pos + 1);
        if (browserId.length() != UUID_LENGTH)
        {
          return null;
        }
        return browserId;
      }
    }
    return bcookie;
  }

  /**
   * Compares toString(), so any object whose text is "CRAWLER" matches.
   */
  public static boolean isSuspectedCrawler(Object browserId)
  {
    if (browserId != null && CRAWLER_BROWSER_ID.equals(browserId.toString()))
    {
      return true;
    }
    return false;
  }


  /**
   * Get the browser id from the "bcookie"
   * @param request http request
   * @return browser id part of the bcookie
   */
  public String getBrowserId(HttpServletRequest request)
  {
    // Previously processed?
    String browserId = (String) request.getAttribute(ATTRIBUTE_NAME_BROWSER_ID);
    // Never generates an id or sets a cookie, and does no crawler check. The part after the first
    // '&' is returned without a length check. Returns null when there is no cookie and nothing is
    // cached.
    if (browserId != null)
    {
      return browserId;
    }

    Cookie cookie = HttpUtils.getCookie(request, BROWSER_ID_COOKIE_NAME);
    if (cookie != null)
    {
      browserId = cookie.getValue();

      // Strip the version prefix, if any.
      int pos = browserId.indexOf("&");
      if (pos >= 0)
      {
        browserId = browserId.substring(pos + 1);
      }
    }
    return browserId;
  }

  /**
   * Config class for {@link BrowserIdManager}.
   */
  public static class Config
  {
    private String _webCrawlerUserAgentsPattern;

    public void setWebCrawlerUserAgentsPattern(String webCrawlerUserAgentsPattern)
    {
      _webCrawlerUserAgentsPattern = webCrawlerUserAgentsPattern;
    }

    public String getWebCrawlerUserAgentsPattern()
    {
      return _webCrawlerUserAgentsPattern;
    }
  }
}
