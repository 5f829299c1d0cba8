package org.lorleto.util.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.lorleto.log.Log;
import org.lorleto.util.url.URLBuilder;

public class HttpUtils {
  private static final Log log = Log.getLog(HttpUtils.class.getName());
  /**
   * This cookie path is what we use for all our internal cookies
   */
  public static final String COOKIE_PATH_ROOT = "/";

  /**
   * Captures the weight of a q parameter: one digit, optionally a dot and one more digit, as "0.8"
   * in "q=0.8". Only one decimal digit is captured.
   */
  private static final String ACCEPT_QUALITY_REGEX = "q=(\\d(?:\\.\\d)?)";
  private static final Pattern ACCEPT_QUALITY_PATTERN = Pattern.compile(ACCEPT_QUALITY_REGEX);

  /**
   * Name of the request attribute holding the cookie domain. It is prefixed with this class's name
   * so it does not clash with other attributes.
   */
  public static final String SUB_DOMAIN_PATTERN_KEY =  HttpUtils.class.getCanonicalName() + ":commonCookieDomainPattern";

  private HttpUtils() {
  }
  
  /**
    Get the content of one HTTP URL and return the byte result as an array
    of byte (such usage should be avoid if possible)
  */
  public static byte[] httpGET(String urlString) throws IOException {
    // Reads the whole body into memory. The stream is closed even if reading fails.
    URL url = new URL(urlString);
    InputStream is = new BufferedInputStream(url.openStream());
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int n = 0;
      while ((n = is.read(buf)) != -1) {
        baos.write(buf, 0, n);
      }
      return baos.toByteArray();
    } finally {
      is.close();
    }
  }

  /**
   * Gets the cookie with the given name from the http servlet request. If
   * there's no such cookie, then null will be returned.
   */
  public static Cookie getCookie(HttpServletRequest request, String name) {
    Cookie[] cookies = request.getCookies();
    // The servlet API returns null, not an empty array, when the request has no cookies.
    if (cookies == null) return null;
    for (int i = 0; i < cookies.length; i++) {
      Cookie cookie = cookies[i];
      // The first cookie with the name wins. Names are compared case-sensitively.
      if (cookie.getName().equals(name)) {
        return cookie;
      }
    }
    return null;
  }

  /**
   * Gets the context path for this request that should be used in creating cookies
   * and other pieces of information related to this <code>request</code>
   * @param request the http request
   */
  public static String getCookiePath(HttpServletRequest request) {
    String cookiePath = request.getContextPath();
    // The root context has an empty context path, which is not a valid cookie path, so "/" is used
    // instead.
    if (cookiePath.equals("")) cookiePath = "/";
    return cookiePath;
  }

  public static String getRefererString(HttpServletRequest request) {
    return request.getHeader("Referer");
  }
  
  public static String getDomainCountryCode(HttpServletRequest request) {
    String requestUrl = request.getRequestURL().toString();
    try {
      URLBuilder urlBuilder = URLBuilder.createFromURL(requestUrl);
      String host = urlBuilder.getHost();
      // The first host label is returned, e.g. "fr" for "fr.example.com". A single-label host such
      // as "localhost" gives null.
      String[] labels = host.split("\\.");
      if (labels.length < 2)
        return null;
      return labels[0];
    }
    catch (Exception e) {
      // A malformed URL, or one with no host, ends up here and gives null.
      return null;
    }
  }

  /**
   * Checks whether the request's "Accept" header indicates a desire to return
   * the given mime type, Accept headers with a higher weight specified will
   * override a lower weighted header.
   *
   * @param request  HttpServletRequest
   * @param mimeType the mime type to check for
   * @return whether the request's "Accept" header indicates a desire to return the given mime type
   */
  public static boolean acceptsMimeType(HttpServletRequest request, String mimeType) {
    // A request may carry several Accept headers. It is enough for any one of them to accept the
    // type.
    Enumeration<String> acceptHeaders = request.getHeaders("Accept");
    while (acceptHeaders.hasMoreElements()) {
      if (acceptsMimeType(acceptHeaders.nextElement(), mimeType)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks a single Accept header value for the given mime type.
   *
   * @param acceptHeader the Accept header to parse
   * @param mimeType     the mime type to check for
   * @return true if the request's Accept request header indicates a desire to return the provided mime
   *         type, and false if not
   */
  public static boolean acceptsMimeType(String acceptHeader, String mimeType) {
    // Here only the presence of some q weight is tested. The matcher is reset below and scanned
    // again in step with the groups.
    Matcher m = ACCEPT_QUALITY_PATTERN.matcher(acceptHeader);
    if (!m.find()) {
      // if there is no q in the entire accept header, then just accept if this Accept header contains mimetype
      // (as there will be no higher/lower precedence)
      return acceptHeader.contains(mimeType)
          || acceptHeader.contains(MimeTypes.WILDCARD);
    } else {
      // Rewinds so that the i-th find below pairs with the i-th group.
      m.reset();
      // split the accept header into "quality groups", which will correspond to accepted Accept header pieces
      String[] qualityGroups = acceptHeader.split(ACCEPT_QUALITY_REGEX);
      // a wildcard with a positive quality accepts, unless a later group gives this mimetype quality 0
      boolean wildcard = false;
      for (int i = 0; i < qualityGroups.length; ++i) {
        String qualityGroup = qualityGroups[i];
        // A trailing group with no q after it keeps weight 1. For example, ", text/plain" in
        // "a;q=0.5, text/plain" has weight 1.
        float quality = 1;
        if (m.find()) {
          // The captured group is digits with at most one dot, so parsing cannot fail.
          quality = Float.parseFloat(m.group(1));
        }

        if(quality > 0) {
          if(qualityGroup.contains(mimeType)) {
            return true;
          }
          wildcard |= qualityGroup.contains(MimeTypes.WILDCARD);
        } else {
          // short circuit if this group matches the request mimetype and also has quality 0 -- since there is not
          // a more specific group with higher precedence that affects this request-mimetype, then it should be
          // rejected.
          if(qualityGroup.contains(mimeType)) {
            return false;
          }
        }
      }

      // return true if, although no q was specified for this request-mimetype, there was a mention of this
      // mimetype in the header.
      return wildcard || acceptHeader.contains(mimeType);
    }
  }
}
