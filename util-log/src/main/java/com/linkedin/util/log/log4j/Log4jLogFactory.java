package com.linkedin.util.log.log4j;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Element;
import org.lorleto.log.ILog;
import org.lorleto.log.IMDC;
import org.lorleto.log.LogFactory;

/**
 * Creates instances of {@link Log4jLog}.
 *
 */
public class Log4jLogFactory implements LogFactory {
  /**
   * Constructor that uses configuration file.
   *
   * @param configFilename configuration filename
   */
  public Log4jLogFactory(String configFilename) {
    // Every constructor configures log4j for the whole process, not just for loggers from this
    // factory.
    DOMConfigurator.configure(configFilename);
  }

  /**
   * Constructor that uses configuration URL.
   *
   * @param configURL configuration file URL
   */
  public Log4jLogFactory(URL configURL) {
    DOMConfigurator.configure(configURL);
  }

  public Log4jLogFactory(List<URL> configURLs) throws Exception {
    DOMConfigurator.configure(new Log4jConfiguration(configURLs).parse());
  }

  public Log4jLogFactory(Element element) {
    DOMConfigurator.configure(element);
  }

  /**
   * Use log4j.configuration property if present.
   * @throws MalformedURLException
   */
  public Log4jLogFactory() throws MalformedURLException {
    this(true);
  }

  /**
   * Use log4j.configuration property if present.
   *
   * @param useConfigurationProperty log4j.configuration property will be used if present
   * @throws MalformedURLException
   */
  public Log4jLogFactory(boolean useConfigurationProperty) throws MalformedURLException {
    // The property is parsed as a URL, so a plain file path throws MalformedURLException.
    String log4jConfiguration = System.getProperty("log4j.configuration");
    if (log4jConfiguration != null) {
      URL url = new URL(log4jConfiguration);
      DOMConfigurator.configure(url);
    } else if (useConfigurationProperty) {
      System.err.println("No logging configuration (no property log4j.configuration found)");
    }
  }

  @Override
  public ILog getLog(String logName) {
    // A new wrapper is made per call, but log4j returns the same Logger for the same name.
    return new Log4jLog(Logger.getLogger(logName));
  }

  @Override
  public IMDC getMDC() {
    return _mdc;
  }

  private final IMDC _mdc = new Log4JMDC();
}
