/*
 * Installs a log4j-backed factory into Log on construction and remembers the factory it replaced,
 * which destroy puts back.
 */
package com.linkedin.util.log.log4j;

import java.net.MalformedURLException;

import org.lorleto.log.Log;
import org.lorleto.log.LogFactory;
import org.lorleto.util.Destroyable;

public class Log4jLifecycle implements Destroyable {
  public Log4jLifecycle() throws MalformedURLException {
    _previousFactory = Log.setFactory(new Log4jLogFactory());
  }

  @Override
  public void destroy() {
    Log.setFactory(_previousFactory);
  }

  private final LogFactory _previousFactory;
}
