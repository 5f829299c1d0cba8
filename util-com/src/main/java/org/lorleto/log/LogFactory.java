package org.lorleto.log;

/**
 * A logging backend: creates the logs and hands out its mapped diagnostic context.
 */
public interface LogFactory
{
  /**
   * Creates or returns the log with the given name.
   */
  public ILog getLog(String logName);

  public IMDC getMDC();
}
