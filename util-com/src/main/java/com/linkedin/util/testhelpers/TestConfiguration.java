package com.linkedin.util.testhelpers;

import org.lorleto.util.Config;

/**
 * Configuration of test and development setups, read from the system properties.
 */
public class TestConfiguration
{
  private TestConfiguration()
  {
  }

  /**
   * @param name name of the setup asking for its configuration
   * @return the configuration (the system properties)
   */
  public static Config getConfig(String name)
  {
    return new Config(System.getProperties());
  }

  /**
   * @return the directory of the module: the property <code>&lt;module&gt;.dir</code>, else the working directory
   */
  public static String getModuleDir(Config config, String module)
  {
    // Module "foo" reads property "foo.dir"; when unset, the JVM working directory (user.dir) is
    // used.
    String moduleDir = config.getProperty(module + ".dir");
    return moduleDir != null ? moduleDir : System.getProperty("user.dir");
  }
}
