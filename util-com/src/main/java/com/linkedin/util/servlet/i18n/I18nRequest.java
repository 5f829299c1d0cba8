package com.linkedin.util.servlet.i18n;

/**
 * Interface to abstract different HTTP request implementations. Implementers should use
 * the received (typed) HttpServletRequest and provide, at a minimum, attribute get/set functionality. 
 */
public interface I18nRequest
{
  /**
   * Lets LocaleManager.initRequestLocale serve requests that are not HttpServletRequests.
   */
  public Object getAttribute(String name);

  public void setAttribute(String name, Object o);
  
  public void removeAttribute(String name);
}
