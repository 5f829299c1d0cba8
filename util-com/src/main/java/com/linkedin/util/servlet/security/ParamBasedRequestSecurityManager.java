/*
 * Treats a request as secure only when the named request parameter holds a value equal to the
 * parameter name itself, for example "isRequestSecure=isRequestSecure" with the default name.
 * Cookies pass through unchanged. The Config bean lets the name be set by a setter before it is
 * passed to the constructor.
 */
package com.linkedin.util.servlet.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class ParamBasedRequestSecurityManager implements RequestSecurityManager
{
    public static final String DEFAULT_PARAM_NAME = "isRequestSecure";

    private final String _paramName;

    public ParamBasedRequestSecurityManager()
    {
        this(DEFAULT_PARAM_NAME);
    }

    public ParamBasedRequestSecurityManager(String paramName)
    {
        _paramName = paramName;
    }

    public boolean isRequestSecure(HttpServletRequest request)
    {
        String isRequestSecureParam = request.getParameter(_paramName);
        // Calling equals on the name makes a missing parameter, which getParameter returns as
        // null, come out false.
        return _paramName.equals(isRequestSecureParam);
    }

    public Cookie adjustCookie(Cookie cookie)
    {
        return cookie;
    }

    public static class Config
    {
        private String _paramName = DEFAULT_PARAM_NAME;

        public String getParamName()
        {
            return _paramName;
        }

        public void setParamName(String paramName)
        {
            _paramName = paramName;
        }
    }

    public ParamBasedRequestSecurityManager(Config config)
    {
        this(config.getParamName());
    }
}
