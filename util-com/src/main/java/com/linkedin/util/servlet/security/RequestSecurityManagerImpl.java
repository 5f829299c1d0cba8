/*
 * Trusts the servlet container's own isSecure answer for the request and returns cookies
 * unchanged.
 */
package com.linkedin.util.servlet.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class RequestSecurityManagerImpl implements RequestSecurityManager {
  public boolean isRequestSecure(HttpServletRequest request) {
    return request.isSecure();
  }
  
  public Cookie adjustCookie(Cookie cookie) {
    return cookie;
  }
  
}
