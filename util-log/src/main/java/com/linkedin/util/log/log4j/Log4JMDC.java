/*
 * Forwards each call of the logging facade's MDC interface straight to log4j's static MDC, so
 * values are held per thread.
 */
package com.linkedin.util.log.log4j;

import org.apache.log4j.MDC;
import org.lorleto.log.IMDC;

/**
 * The mapped diagnostic context of log4j.
 */
public class Log4JMDC implements IMDC {
  @Override
  public void put(String key, Object value) {
    MDC.put(key, value);
  }

  @Override
  public Object get(String key) {
    return MDC.get(key);
  }

  @Override
  public void remove(String key) {
    MDC.remove(key);
  }
}
