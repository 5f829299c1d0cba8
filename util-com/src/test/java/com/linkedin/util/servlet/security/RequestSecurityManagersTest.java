/*
 * Tests four request security managers. One always reports secure, one reads a request parameter,
 * one compares the server port with configured ports, and one follows the request's own secure
 * flag. JUnit makes a new instance for each test, so parameters set on the mock request in one
 * test never reach another.
 */
package com.linkedin.util.servlet.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestSecurityManagersTest
{
  private final MockHttpServletRequest _request = new MockHttpServletRequest();

  @Test
  public void alwaysTrueIsSecureButClearsSecureCookies()
  {
    Cookie cookie = new Cookie("a", "1");
    cookie.setSecure(true);
    AlwaysTrueRequestSecurityManager manager = new AlwaysTrueRequestSecurityManager();
    assertTrue(manager.isRequestSecure(_request));
    // The manager also turns the secure flag off on any cookie it adjusts.
    assertFalse(manager.adjustCookie(cookie).getSecure());
  }

  @Test
  public void paramBasedChecksItsParameter()
  {
    RequestSecurityManager byDefault = new ParamBasedRequestSecurityManager();
    ParamBasedRequestSecurityManager.Config config = new ParamBasedRequestSecurityManager.Config();
    config.setParamName("secure");
    RequestSecurityManager custom = new ParamBasedRequestSecurityManager(config);

    // The default parameter is named "isRequestSecure". A request counts as secure only when the
    // value equals that name: "yes" fails, while "isRequestSecure" passes.
    assertFalse(byDefault.isRequestSecure(_request));
    _request.setParameter("isRequestSecure", "yes");
    assertFalse(byDefault.isRequestSecure(_request));
    _request.setParameter("isRequestSecure", "isRequestSecure");
    assertTrue(byDefault.isRequestSecure(_request));
    // The custom manager reads only its own "secure" parameter, so the default one set above has
    // no effect on it.
    assertFalse(custom.isRequestSecure(_request));
    _request.setParameter("secure", "secure");
    assertTrue(custom.isRequestSecure(_request));
  }

  @Test
  public void portBasedChecksTheServerPort()
  {
    PortBasedRequestSecurityManager manager = new PortBasedRequestSecurityManager();
    _request.setServerPort(8443);
    // With no ports configured, 8443 is not secure. After configuring "443, 8443", a list with
    // comma and space, it is, while port 80 stays insecure.
    assertFalse(manager.isRequestSecure(_request));
    manager.setSecurePort("443, 8443");
    assertTrue(manager.isRequestSecure(_request));
    _request.setServerPort(80);
    assertFalse(manager.isRequestSecure(_request));
  }

  @Test
  public void implFollowsTheRequest()
  {
    RequestSecurityManager manager = new RequestSecurityManagerImpl();
    assertFalse(manager.isRequestSecure(_request));
    _request.setSecure(true);
    assertTrue(manager.isRequestSecure(_request));
  }
}
