package com.linkedin.util.servlet.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * A request security manager that always considers the current request as secure
 */
public class AlwaysTrueRequestSecurityManager implements RequestSecurityManager
{
    /**
     * @see RequestSecurityManager#isRequestSecure(javax.servlet.http.HttpServletRequest)
     */
    public boolean isRequestSecure(HttpServletRequest request)
    {
        // Every request counts as secure, whatever the transport or port.
        return true;
    }

    /**
     * Always set the secure flag to false.
     * @see RequestSecurityManager#adjustCookie(javax.servlet.http.Cookie)
     */
    public Cookie adjustCookie(Cookie cookie) {
        // The passed cookie is changed in place and the same object is returned.
        cookie.setSecure(false);
        return cookie;
    }
}
