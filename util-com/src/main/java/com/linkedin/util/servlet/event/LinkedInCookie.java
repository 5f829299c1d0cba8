package com.linkedin.util.servlet.event;

import javax.servlet.http.Cookie;

/**
 * LinkedInCookie extends the standard Cookie class.  Its primary intent
 * is for situations where we need to specify the cookie expiration:
 * the maximum age is capped at a single constant maximum time allowed,
 * so callers do not need to know it.
 */
public class LinkedInCookie extends Cookie
{
  private final static int MAX_COOKIE_AGE_IN_SECONDS = 2 * 365 * 24 * 60 * 60; // 2 years

  /**
   * CTOR
   * @param name name of the cookie
   * @param value value of the cookie
   */
  public LinkedInCookie(String name, String value)
  {
    super(name, value);
  }

  /**
   * 
   * @see javax.servlet.http.Cookie#setMaxAge(int)
   */
  @Override
  public void setMaxAge(int maxAge)
  {
    // Values above 2 * 365 * 24 * 60 * 60 = 63,072,000 seconds are clamped. Smaller, zero and
    // negative values pass through unchanged.
    int effectiveMaxAge = maxAge;
    if (maxAge > MAX_COOKIE_AGE_IN_SECONDS)
    {
      effectiveMaxAge = MAX_COOKIE_AGE_IN_SECONDS;
    }
    super.setMaxAge(effectiveMaxAge);
  }
}
