/*
 * Applies a log4j XML configuration once, in the constructor, from a URL given directly or held by
 * the Config bean; the instance keeps no state afterwards.
 */
package com.linkedin.util.log.log4j;

import java.net.URL;

import org.apache.log4j.xml.DOMConfigurator;

public class Log4jConfigurator {
  public Log4jConfigurator(Config config) {
    this(config.getConfigurationURL());
  }

  public Log4jConfigurator(URL configurationURL) {
    DOMConfigurator.configure(configurationURL);
  }

  public static class Config {
    private URL _configurationURL;

    public URL getConfigurationURL() {
      return _configurationURL;
    }

    public void setConfigurationURL(URL configurationURL) {
      _configurationURL = configurationURL;
    }
  }
}
