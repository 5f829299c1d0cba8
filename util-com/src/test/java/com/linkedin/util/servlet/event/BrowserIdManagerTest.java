/*
 * Checks BrowserIdManager with mock servlet requests. A browser with no cookie gets a 36-character
 * id in a versioned "bcookie". A valid cookie is reused without writing a new one, and an
 * unversioned one is rewritten. A crawler user agent, or none at all, gets the crawler id.
 */
package com.linkedin.util.servlet.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.lorleto.util.http.HttpUtils;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BrowserIdManagerTest
{
  private static final String ID = "0123456789abcdef0123456789abcdef0123";

  /**
   * This crawler pattern is what makes "Googlebot/2.1" below be treated as a crawler.
   */
  private final BrowserIdManager _manager = new BrowserIdManager("(?i)bot|crawler");
  private final MockHttpServletRequest _request = new MockHttpServletRequest();
  private final MockHttpServletResponse _response = new MockHttpServletResponse();

  @Test
  public void newBrowserGetsCookie()
  {
    _request.addHeader("User-Agent", "Mozilla/5.0");
    // The cookie domain is taken from this request attribute, as the getDomain assertion shows.
    _request.setAttribute(HttpUtils.SUB_DOMAIN_PATTERN_KEY, ".example.com");
    String browserId = _manager.getBrowserId(_request, _response);

    assertEquals(36, browserId.length());
    Cookie cookie = _response.getCookie("bcookie");
    assertEquals("v=2&" + browserId, cookie.getValue());
    // Two years in seconds: 2 × 365 × 86400 = 63072000.
    assertEquals(2 * 365 * 24 * 60 * 60, cookie.getMaxAge());
    assertEquals(".example.com", cookie.getDomain());
    // Both later reads see the id assigned by the first call on the same request, even with a
    // fresh response.
    assertEquals(browserId, _manager.getBrowserId(_request));
    assertEquals(browserId, _manager.getBrowserId(_request, new MockHttpServletResponse()));
  }

  @Test
  public void validCookieIsKeptAndOldOneRewritten()
  {
    _request.addHeader("User-Agent", "Mozilla/5.0");
    _request.setCookies(new Cookie("bcookie", "v=2&" + ID));
    assertEquals(ID, _manager.getBrowserId(_request));
    assertEquals(ID, _manager.getBrowserId(_request, _response));
    // No cookie is written when the request already holds one in the current format.
    assertNull(_response.getCookie("bcookie"));

    MockHttpServletRequest old = new MockHttpServletRequest();
    old.addHeader("User-Agent", "Mozilla/5.0");
    old.setCookies(new Cookie("bcookie", ID));
    // A bare id without the "v=2&" prefix is accepted and reissued in the current format.
    assertEquals(ID, _manager.getBrowserId(old, _response));
    assertEquals("v=2&" + ID, _response.getCookie("bcookie").getValue());
  }

  @Test
  public void crawlersAndBadCookies()
  {
    // A request with no User-Agent header at all also gets the crawler id.
    assertEquals(BrowserIdManager.CRAWLER_BROWSER_ID, _manager.getBrowserId(_request, _response));
    _request.addHeader("User-Agent", "Googlebot/2.1");
    assertEquals(BrowserIdManager.CRAWLER_BROWSER_ID, _manager.getBrowserId(_request, _response));
    assertNull(_response.getCookie("bcookie"));
    assertTrue(BrowserIdManager.isSuspectedCrawler(BrowserIdManager.CRAWLER_BROWSER_ID));
    assertFalse(BrowserIdManager.isSuspectedCrawler(ID));
    assertFalse(BrowserIdManager.isSuspectedCrawler(null));

    assertEquals(ID, BrowserIdManager.getBrowserId("v=2&" + ID));
    // A versioned value whose id is too short gives null, while an unversioned value is returned
    // as it stands.
    assertNull(BrowserIdManager.getBrowserId("v=2&short"));
    assertEquals("legacy", BrowserIdManager.getBrowserId("legacy"));
  }
}
