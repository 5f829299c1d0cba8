package org.lorleto.util;

import java.util.Properties;

/**
 * A configuration: a set of named string properties.
 */
public class Config
{
  private final Properties _properties;

  public Config(Properties properties)
  {
    // The properties object is kept as given, not copied, so later changes to it show through.
    _properties = properties;
  }

  /**
   * @return the value of the property; <code>null</code> if it is not set
   */
  public String getProperty(String name)
  {
    return _properties.getProperty(name);
  }
}
