/*
 * Tests how the user-parameters cookie is read from and written to requests. With several "lang"
 * cookies, the one with the highest version is used. A value without a version is read as version
 * 0. An old-version cookie is rewritten as a deletion plus a new version-2 cookie on the
 * configured domain.
 */
package org.lorleto.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.lorleto.util.http.UserParamsCookie.UserParamsSegment;
import org.springframework.mock.web.MockHttpServletRequest;

public class UserParamsCookieTest
{
  @Test
  public void highestVersionWins()
  {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // Two "lang" cookies plus an unrelated one. The v=2 cookie wins over v=1, and its unknown
    // segment is ignored.
    request.setCookies(new Cookie("lang", "v=1&lang=de-de"), new Cookie("other", "x"),
                       new Cookie("lang", "v=2&lang=fr-fr&sid=7&unknown=1"));
    UserParamsCookie cookie = UserParamsCookie.getCookieInRequest(request);
    assertEquals(2, cookie.getVersion());
    assertEquals("fr-fr", cookie.getValue(UserParamsSegment.LANG));
    assertEquals("7", UserParamsCookie.getValue(request, UserParamsSegment.SEARCH_ID));
    // The parsed cookie is kept on the request, so a second lookup returns the same instance.
    assertSame(cookie, UserParamsCookie.getCookieInRequest(request));
  }

  @Test
  public void legacyValueIsVersionZeroLanguage()
  {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // A value without "v=" is a legacy version-0 cookie whose whole trimmed value is the language.
    request.setCookies(new Cookie("lang", " en-us "));
    UserParamsCookie cookie = UserParamsCookie.getCookieInRequest(request);
    assertEquals(0, cookie.getVersion());
    assertEquals("en-us", cookie.getValue(UserParamsSegment.LANG));
  }

  @Test
  public void oldVersionWithDomainPatternIsReplaced()
  {
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.setAttribute(HttpUtils.SUB_DOMAIN_PATTERN_KEY, ".example.com");
    request.setCookies(new Cookie("lang", "de-de"));
    UserParamsCookie cookie = UserParamsCookie.getCookieInRequest(request);
    // TREATMENT is set as "A/B" and SEARCH_ID is set and then removed, so only LANG and TREATMENT
    // should be written out.
    cookie.setValue(UserParamsSegment.TREATMENT, "A/B");
    cookie.setValue(UserParamsSegment.SEARCH_ID, "1");
    cookie.removeValue(UserParamsSegment.SEARCH_ID);

    // The first cookie has max age 0, which deletes the old one. The second is the new cookie on
    // the pattern's domain with path "/" and max age -1, a browser-session cookie.
    Cookie[] cookies = cookie.toCookies();
    assertEquals(2, cookies.length);
    assertEquals(0, cookies[0].getMaxAge());
    assertEquals("lang", cookies[1].getName());
    assertEquals(".example.com", cookies[1].getDomain());
    assertEquals("/", cookies[1].getPath());
    assertEquals(-1, cookies[1].getMaxAge());

    MockHttpServletRequest next = new MockHttpServletRequest();
    next.setCookies(cookies[1]);
    UserParamsCookie readBack = UserParamsCookie.getCookieInRequest(next);
    assertEquals(2, readBack.getVersion());
    assertEquals("de-de", readBack.getValue(UserParamsSegment.LANG));
    // TREATMENT comes back lower-cased, "a/b".
    assertEquals("a/b", readBack.getValue(UserParamsSegment.TREATMENT));
    assertNull(readBack.getValue(UserParamsSegment.SEARCH_ID));
    // Once the cookie is already version 2, only one cookie is written.
    assertEquals(1, readBack.toCookies().length);
  }
}
