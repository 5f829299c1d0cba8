package org.lorleto.util.i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the environment of message formats.
 */
public class I18nUtil
{
  /**
   * The key of the gender in an env map; the same string as
   * <code>com.linkedin.util.xmsg.Gender.GENDER_KEY</code>, which the xmsg formats read.
   */
  public static final String GENDER_KEY = "com.linkedin.util.xmsg.Gender:GENDER";

  private I18nUtil()
  {
  }

  /**
   * Makes the env map that message formats receive.
   *
   * @param gender the gender of the current user (a <code>com.linkedin.util.xmsg.Gender</code>, as
   *        <code>XMessageFormatUtils.toGender</code> makes one, or <code>null</code>)
   * @return a new map holding the gender under {@link #GENDER_KEY}
   */
  public static Map<String, Object> makeEnvMap(Object gender)
  {
    // A new map on each call, so callers may add entries without affecting other callers.
    Map<String, Object> env = new HashMap<String, Object>();
    // The gender is stored even when it is null, so the key is always present.
    env.put(GENDER_KEY, gender);
    return env;
  }
}
