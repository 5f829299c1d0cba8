/*
 * A logging contract with a Level-based log pair plus check and write methods for each severity;
 * Log forwards every call to its current backend unchanged.
 */
package org.lorleto.log;

/**
 * A log. Messages are objects: a backend may format them as it likes.
 */
public interface ILog
{
  public boolean isEnabled(Level level);

  public boolean isDebugEnabled();

  public boolean isErrorEnabled();

  public boolean isFatalEnabled();

  public boolean isInfoEnabled();

  /**
   * Level has no trace constant, so the java.util.logging fallback in Log answers and writes trace
   * calls as DEBUG.
   */
  public boolean isTraceEnabled();

  public boolean isWarnEnabled();

  public void log(Level level, Object message);

  public void log(Level level, Object message, Throwable t);

  public void trace(Object message);

  public void trace(Object message, Throwable t);

  public void debug(Object message);

  public void debug(Object message, Throwable t);

  public void info(Object message);

  public void info(Object message, Throwable t);

  public void warn(Object message);

  public void warn(Object message, Throwable t);

  public void error(Object message);

  public void error(Object message, Throwable t);

  public void fatal(Object message);

  public void fatal(Object message, Throwable t);
}
