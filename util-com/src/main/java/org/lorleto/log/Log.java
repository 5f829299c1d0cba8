/*
 * Each Log holds only a name and resolves its backend log on every call. getDelegate compares the
 * factory of the cached Delegate with the static _factory and, when they differ, asks the factory
 * for a log of that name, or builds a JulLog when the factory is null. Each public method forwards
 * through getDelegate, so setFactory takes effect on a log's next call, not when the log is made.
 * JulLog maps Level constants to java.util.logging levels by ordinal.
 */
package org.lorleto.log;

/**
 * The log that code of this project holds (usually in a static field). It writes through the
 * {@link LogFactory} set with {@link #setFactory(LogFactory)}, also when the factory is set after the
 * log was made, and hands each message object on unchanged. Until a factory is set, it writes
 * through java.util.logging.
 */
public class Log implements ILog
{
  /**
   * Shared by every Log; volatile so the unsynchronized reads in getDelegate see the latest
   * setFactory.
   */
  private static volatile LogFactory _factory;

  private final String _name;
  /**
   * Per-instance cache of the backend log, rebuilt whenever _factory no longer matches the factory
   * it was made from.
   */
  private volatile Delegate _delegate;

  private Log(String name)
  {
    _name = name;
  }

  /**
   * @param logName name of the log
   * @return the log of that name
   */
  public static Log getLog(String logName)
  {
    // Nothing is cached by name: each call makes a new Log, so two logs of the same name share no
    // delegate and each asks the factory for its own backend log.
    return new Log(logName);
  }

  /**
   * Sets the factory that all logs write through from now on.
   *
   * @param factory the new factory; <code>null</code> for java.util.logging
   * @return the previous factory (<code>null</code> if there was none)
   */
  public static synchronized LogFactory setFactory(LogFactory factory)
  {
    LogFactory previousFactory = _factory;
    _factory = factory;
    return previousFactory;
  }

  /**
   * Both volatile fields are read once into locals, so the comparison and the new Delegate use the
   * same factory. For example, a log used before any setFactory call builds a JulLog while
   * _factory is null; after setFactory(f), its next call sees null != f and stores f.getLog(name).
   * Concurrent callers may each build a Delegate; the one stored last stays.
   */
  private ILog getDelegate()
  {
    LogFactory factory = _factory;
    Delegate delegate = _delegate;
    if (delegate == null || delegate._factory != factory)
    {
      delegate = new Delegate(factory, factory == null ? new JulLog(_name) : factory.getLog(_name));
      _delegate = delegate;
    }
    return delegate._log;
  }

  @Override
  public boolean isEnabled(Level level)
  {
    return getDelegate().isEnabled(level);
  }

  @Override
  public boolean isDebugEnabled()
  {
    return getDelegate().isDebugEnabled();
  }

  @Override
  public boolean isErrorEnabled()
  {
    return getDelegate().isErrorEnabled();
  }

  @Override
  public boolean isFatalEnabled()
  {
    return getDelegate().isFatalEnabled();
  }

  @Override
  public boolean isInfoEnabled()
  {
    return getDelegate().isInfoEnabled();
  }

  @Override
  public boolean isTraceEnabled()
  {
    return getDelegate().isTraceEnabled();
  }

  @Override
  public boolean isWarnEnabled()
  {
    return getDelegate().isWarnEnabled();
  }

  @Override
  public void log(Level level, Object message)
  {
    getDelegate().log(level, message);
  }

  @Override
  public void log(Level level, Object message, Throwable t)
  {
    getDelegate().log(level, message, t);
  }

  @Override
  public void trace(Object message)
  {
    getDelegate().trace(message);
  }

  @Override
  public void trace(Object message, Throwable t)
  {
    getDelegate().trace(message, t);
  }

  @Override
  public void debug(Object message)
  {
    getDelegate().debug(message);
  }

  @Override
  public void debug(Object message, Throwable t)
  {
    getDelegate().debug(message, t);
  }

  @Override
  public void info(Object message)
  {
    getDelegate().info(message);
  }

  @Override
  public void info(Object message, Throwable t)
  {
    getDelegate().info(message, t);
  }

  @Override
  public void warn(Object message)
  {
    getDelegate().warn(message);
  }

  @Override
  public void warn(Object message, Throwable t)
  {
    getDelegate().warn(message, t);
  }

  @Override
  public void error(Object message)
  {
    getDelegate().error(message);
  }

  @Override
  public void error(Object message, Throwable t)
  {
    getDelegate().error(message, t);
  }

  @Override
  public void fatal(Object message)
  {
    getDelegate().fatal(message);
  }

  @Override
  public void fatal(Object message, Throwable t)
  {
    getDelegate().fatal(message, t);
  }

  /**
   * The log of one factory, kept until the factory changes.
   */
  private static class Delegate
  {
    /**
     * Pairs a backend log with the factory it came from, so getDelegate finds a change by
     * reference comparison; a null factory marks a JulLog.
     */
    private final LogFactory _factory;
    private final ILog _log;

    private Delegate(LogFactory factory, ILog log)
    {
      _factory = factory;
      _log = log;
    }
  }

  /**
   * Writes through java.util.logging (used while no factory is set).
   */
  private static class JulLog implements ILog
  {
    // indexed by Level.ordinal(): OFF, DEBUG, INFO, WARN, ERROR, FATAL, ALL
    private static final java.util.logging.Level[] JUL_LEVELS = {
      java.util.logging.Level.OFF, java.util.logging.Level.FINE, java.util.logging.Level.INFO,
      java.util.logging.Level.WARNING, java.util.logging.Level.SEVERE, java.util.logging.Level.SEVERE,
      java.util.logging.Level.ALL
    };

    private final java.util.logging.Logger _logger;

    private JulLog(String name)
    {
      _logger = java.util.logging.Logger.getLogger(name);
    }

    @Override
    public boolean isEnabled(Level level)
    {
      // JUL_LEVELS needs one entry per Level constant in declaration order; a constant added to
      // Level without an entry makes this index throw ArrayIndexOutOfBoundsException.
      return _logger.isLoggable(JUL_LEVELS[level.ordinal()]);
    }

    @Override
    public boolean isDebugEnabled()
    {
      return isEnabled(Level.DEBUG);
    }

    @Override
    public boolean isErrorEnabled()
    {
      return isEnabled(Level.ERROR);
    }

    @Override
    public boolean isFatalEnabled()
    {
      return isEnabled(Level.FATAL);
    }

    @Override
    public boolean isInfoEnabled()
    {
      return isEnabled(Level.INFO);
    }

    @Override
    public boolean isTraceEnabled()
    {
      // With no TRACE in Level, trace checks and writes share DEBUG, which maps to FINE.
      return isEnabled(Level.DEBUG);
    }

    @Override
    public boolean isWarnEnabled()
    {
      return isEnabled(Level.WARN);
    }

    @Override
    public void log(Level level, Object message)
    {
      log(level, message, null);
    }

    @Override
    public void log(Level level, Object message, Throwable t)
    {
      // String.valueOf turns a null message into "null" and any other object into its toString
      // result; ERROR and FATAL both land on SEVERE.
      _logger.log(JUL_LEVELS[level.ordinal()], String.valueOf(message), t);
    }

    @Override
    public void trace(Object message)
    {
      log(Level.DEBUG, message, null);
    }

    @Override
    public void trace(Object message, Throwable t)
    {
      log(Level.DEBUG, message, t);
    }

    @Override
    public void debug(Object message)
    {
      log(Level.DEBUG, message, null);
    }

    @Override
    public void debug(Object message, Throwable t)
    {
      log(Level.DEBUG, message, t);
    }

    @Override
    public void info(Object message)
    {
      log(Level.INFO, message, null);
    }

    @Override
    public void info(Object message, Throwable t)
    {
      log(Level.INFO, message, t);
    }

    @Override
    public void warn(Object message)
    {
      log(Level.WARN, message, null);
    }

    @Override
    public void warn(Object message, Throwable t)
    {
      log(Level.WARN, message, t);
    }

    @Override
    public void error(Object message)
    {
      log(Level.ERROR, message, null);
    }

    @Override
    public void error(Object message, Throwable t)
    {
      log(Level.ERROR, message, t);
    }

    @Override
    public void fatal(Object message)
    {
      log(Level.FATAL, message, null);
    }

    @Override
    public void fatal(Object message, Throwable t)
    {
      log(Level.FATAL, message, t);
    }
  }
}
