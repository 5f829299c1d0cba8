/*
 * Treats a request as secure when its server port is one of a configured list of ports; until
 * setSecurePort is called no request counts as secure. Cookies pass through unchanged.
 */
package com.linkedin.util.servlet.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.lorleto.util.Utils;

public class PortBasedRequestSecurityManager implements RequestSecurityManager
{
    private int[] _securePorts = null;

    public void setSecurePort(String securePortsStr)
    {
        // Splits on commas with optional whitespace around them, so "443, 8443" becomes {443,
        // 8443}; each call replaces the previous list.
        _securePorts = Utils.toIntArray(Utils.parseIntegerList(securePortsStr, "\\s*,\\s*"));
    }

    public boolean isRequestSecure(HttpServletRequest request)
    {
        if (_securePorts == null)
        {
            // cannot be secure if no secured port has been set
            return false;
        }
        // A linear scan; the first matching port returns true.
        for (int securePort : _securePorts)
        {
            if (request.getServerPort() == securePort)
            {
                return true;
            }
        }
        return false;
    }

    public Cookie adjustCookie(Cookie cookie)
    {
        return cookie;
    }
}
