/*
 * Tests how a locale manager attaches a per-request locale to requests and what domain and country
 * codes it derives from the host name. It covers servlet requests and a bare request backed only
 * by attributes, plus reading and writing the language cookie and the environment map. One shared
 * manager is built once before all tests. Each test builds fresh mock requests through the request
 * helper, so no request state carries over between tests.
 */
package com.linkedin.util.servlet.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorleto.util.http.HttpUtils;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ServletI18nUtilTest
{
  private static LocaleManager _manager;

  @BeforeClass
  public static void createManager() throws Exception
  {
    _manager = LocaleManagerFactory.getLocaleManagerForTesting("test");
  }

  /**
   * Builds a GET request for "/" whose server name is the given host, which is what the locale
   * code reads the domain country code from.
   */
  private static MockHttpServletRequest request(String host)
  {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/");
    request.setServerName(host);
    return request;
  }

  @Test
  public void requestLocaleOfAnHttpRequest()
  {
    MockHttpServletRequest request = request("de.example.com");
    // Initialising stores the manager on the request, so the lookup on the next line must return
    // this very instance, not a copy.
    RequestLocaleManager requestLocale = _manager.initRequestLocale(request, Locale.GERMANY);
    assertSame(requestLocale, _manager.getRequestLocaleManager(request));
    // The first host label gives both codes here, while the system default stays US whatever
    // locale the request was given.
    assertEquals("de", requestLocale.getDomainCountryCode());
    assertEquals("de", requestLocale.getCountryCode());
    assertFalse(requestLocale.getIsDomainCountryCodeWww());
    assertEquals(Locale.US, requestLocale.getSystemDefaultLocale());

    requestLocale.setLocale(Locale.FRANCE);
    assertEquals(Locale.FRANCE, requestLocale.getLocale());
    // A second setLocale leaves FRANCE in place: the test expects only the first override after
    // initialisation to take effect.
    requestLocale.setLocale(Locale.JAPAN);
    assertEquals(Locale.FRANCE, requestLocale.getLocale());
    // Two resets in a row fall back to the initial GERMANY locale, and a third keeps it, so
    // resetting more than once is harmless.
    requestLocale.resetLocale();
    requestLocale.resetLocale();
    assertEquals(Locale.GERMANY, requestLocale.getLocale());
    requestLocale.resetLocale();
    assertEquals(Locale.GERMANY, requestLocale.getLocale());

    // Once the locale is removed, lookup yields a different fallback manager fixed at US that
    // ignores setLocale.
    ServletI18nUtil.removeLocale(request);
    RequestLocaleManager fallback = ServletI18nUtil.getRequestLocaleManager(request);
    assertNotSame(requestLocale, fallback);
    assertEquals(Locale.US, fallback.getLocale());
    fallback.setLocale(Locale.FRANCE);
    assertEquals(Locale.US, fallback.getLocale());
  }

  @Test
  public void domainCountryCodeIsWwwWithoutACountryLabel()
  {
    // None of these hosts starts with a country label (no dots, a plain subdomain, or www), and
    // each must map to "www" with country "us".
    for (String host : new String[] {"localhost", "shop.example.com", "www.example.com"})
    {
      // The three-argument overload is called with true, and the test expects the beta-user flag
      // to come back set.
      RequestLocaleManager requestLocale = _manager.initRequestLocale(request(host), Locale.US, true);
      assertEquals("www", requestLocale.getDomainCountryCode());
      assertTrue(requestLocale.getIsDomainCountryCodeWww());
      assertEquals("us", requestLocale.getCountryCode());
      assertTrue(requestLocale.isI18nBetaUser());
    }
  }

  @Test
  public void requestLocaleOfAnI18nRequest()
  {
    final Map<String, Object> attributes = new HashMap<String, Object>();
    // A request with attributes only and no host, so no domain country code can be derived and it
    // stays null.
    I18nRequest request = new I18nRequest()
    {
      public Object getAttribute(String name)
      {
        return attributes.get(name);
      }

      public void setAttribute(String name, Object o)
      {
        attributes.put(name, o);
      }

      public void removeAttribute(String name)
      {
        attributes.remove(name);
      }
    };
    RequestLocaleManager requestLocale = _manager.initRequestLocale(request, Locale.FRANCE);
    assertSame(requestLocale, ServletI18nUtil.getRequestLocaleManager(request));
    assertNull(requestLocale.getDomainCountryCode());
    assertEquals(Locale.FRANCE, requestLocale.getLocale());

    // Putting the gender straight into the backing map shows that the environment map reads the
    // attribute at call time under the gender key.
    attributes.put(ServletI18nUtil.KEY_GENDER, "female");
    assertEquals("female", ServletI18nUtil.getEnvMap(request).get("com.linkedin.util.xmsg.Gender:GENDER"));

    ServletI18nUtil.removeLocale(request);
    assertEquals(Locale.US, ServletI18nUtil.getRequestLocaleManager(request).getLocale());
  }

  @Test
  public void langCookieAndEnvMap()
  {
    MockHttpServletRequest request = request("www.example.com");
    // A request with no language cookie yields null rather than a default.
    assertNull(ServletI18nUtil.getLangCookieValue(request));
    request = request("www.example.com");
    request.setCookies(new Cookie("lang", "v=2&lang=fr-fr"));
    // The lang segment "fr-fr" comes back as "fr_fr", so the hyphen is turned into an underscore
    // on read.
    assertEquals("fr_fr", ServletI18nUtil.getLangCookieValue(request));

    request = request("www.example.com");
    request.setAttribute(HttpUtils.SUB_DOMAIN_PATTERN_KEY, ".example.com");
    MockHttpServletResponse response = new MockHttpServletResponse();
    // The written cookie stores the locale lower-cased with a hyphen, as "pt-br". Reading the same
    // request afterwards already gives "pt_br", even though the request itself carries no cookie.
    ServletI18nUtil.setLangCookie(request, response, new Locale("pt", "BR"));
    assertEquals("v=2&lang=pt-br", response.getCookie("lang").getValue());
    assertEquals("pt_br", ServletI18nUtil.getLangCookieValue(request));

    request.setAttribute(ServletI18nUtil.KEY_GENDER, "male");
    assertEquals("male", ServletI18nUtil.getEnvMap(request).get("com.linkedin.util.xmsg.Gender:GENDER"));
  }
}
