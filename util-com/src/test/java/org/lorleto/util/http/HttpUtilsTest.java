/*
 * Tests the HTTP helpers: matching Accept headers with quality weights, looking up cookies, the
 * cookie path, the referer and the domain country code, and fetching a URL's content as bytes. The
 * temporary folder supplies a file whose URI stands in for a fetched URL.
 */
package org.lorleto.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class HttpUtilsTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @Test
  public void acceptsMimeTypeWeighsQualities()
  {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // With no Accept header at all, no type is accepted.
    assertFalse(HttpUtils.acceptsMimeType(request, MimeTypes.TEXT_HTML));
    request.addHeader("Accept", "image/gif");
    // Values from several Accept header lines are all taken into account.
    request.addHeader("Accept", "text/html, application/json");
    assertTrue(HttpUtils.acceptsMimeType(request, MimeTypes.APPLICATION_JSON));
    assertFalse(HttpUtils.acceptsMimeType(request, MimeTypes.TEXT_CSS));

    assertTrue(HttpUtils.acceptsMimeType("*/*", MimeTypes.TEXT_CSS));
    assertTrue(HttpUtils.acceptsMimeType("text/html;q=0.9, */*;q=0.1", MimeTypes.TEXT_CSS));
    assertFalse(HttpUtils.acceptsMimeType("application/json;q=0, */*;q=0.5", MimeTypes.APPLICATION_JSON));
    assertTrue(HttpUtils.acceptsMimeType("application/json;q=0, text/html", MimeTypes.TEXT_HTML));
    // A type that is not listed, with no wildcard present, is rejected.
    assertFalse(HttpUtils.acceptsMimeType("text/html;q=0.8", MimeTypes.TEXT_CSS));
  }

  @Test
  public void readsCookiesPathsAndHeaders()
  {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/page");
    assertNull(HttpUtils.getCookie(request, "a"));
    request.setCookies(new Cookie("a", "1"), new Cookie("b", "2"));
    assertEquals("2", HttpUtils.getCookie(request, "b").getValue());
    assertNull(HttpUtils.getCookie(request, "c"));

    // An empty context path gives "/", otherwise the context path itself.
    assertEquals("/", HttpUtils.getCookiePath(request));
    request.setContextPath("/app");
    assertEquals("/app", HttpUtils.getCookiePath(request));

    request.addHeader("Referer", "http://example.com/from");
    assertEquals("http://example.com/from", HttpUtils.getRefererString(request));

    // The mock's default server name "localhost" has no country label, so the result is null.
    assertNull(HttpUtils.getDomainCountryCode(request));
    request.setServerName("fr.example.com");
    assertEquals("fr", HttpUtils.getDomainCountryCode(request));
  }

  @Test
  public void httpGetReadsTheContentOfAUrl() throws Exception
  {
    File file = _folder.newFile("content.bin");
    // 3000 bytes, each set to (byte) i, which wraps every 256 values, so the comparison covers
    // every byte value.
    byte[] content = new byte[3000];
    for (int i = 0; i < content.length; i++)
    {
      content[i] = (byte) i;
    }
    Files.write(file.toPath(), content);
    assertArrayEquals(content, HttpUtils.httpGET(file.toURI().toString()));
  }
}
