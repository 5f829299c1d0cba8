package com.linkedin.util.servlet.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether a request is secure, and gives a hook to change cookies before they are sent.
 */
public interface RequestSecurityManager
{
  /**
   * Determine if the current request is secure.
   * @param request the current request
   * @return true if secure using whatever mechanism is implemented
   */
  public boolean isRequestSecure(HttpServletRequest request);


  /**
   * Adjust the cookie based on the current request security
   * @param cookie the cookie to adjust
   * @return an adjusted cookie
   */
  public Cookie adjustCookie(Cookie cookie);
}
