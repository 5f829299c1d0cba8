/*
 * Adapts the ILog interface to a log4j Logger: level checks and log calls are forwarded, with the
 * generic Level translated through a fixed table and the named methods using log4j levels
 * directly. Trace has no separate log4j level here and is both logged and checked as DEBUG.
 */
package com.linkedin.util.log.log4j;

import java.util.EnumMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.lorleto.log.ILog;
import org.lorleto.log.Level;
import org.lorleto.log.Log;

/**
 * Log4J wrapper.
 */
public class Log4jLog implements ILog {

  /**
   * Log4J wrapper constructor.
   *
   * @param logger Logger instance
   */
  public Log4jLog(Logger logger) {
    _logger = logger;
  }

  /**
   * Looks up the table built in the static block; a Level not put there yields null.
   */
  private static org.apache.log4j.Level toLog4jLevel(Level level) {
    return _log4jLevels.get(level);
  }

  @Override
  public boolean isEnabled(Level level) {
    return _logger.isEnabledFor(toLog4jLevel(level));
  }

  @Override
  public boolean isDebugEnabled() {
    return _logger.isDebugEnabled();
  }

  @Override
  public boolean isErrorEnabled() {
    return _logger.isEnabledFor(org.apache.log4j.Level.ERROR);
  }

  @Override
  public boolean isFatalEnabled() {
    return _logger.isEnabledFor(org.apache.log4j.Level.FATAL);
  }

  @Override
  public boolean isInfoEnabled() {
    return _logger.isEnabledFor(org.apache.log4j.Level.INFO);
  }

  @Override
  public boolean isTraceEnabled() {
    // Trace counts as enabled whenever debug is, matching trace() logging at DEBUG.
    return _logger.isDebugEnabled();
  }

  @Override
  public boolean isWarnEnabled() {
    return _logger.isEnabledFor(org.apache.log4j.Level.WARN);
  }

  @Override
  public void log(Level level, Object message) {
    // The four-argument form carries FQCN so location lookup skips the wrapper frames; no
    // throwable is attached.
    _logger.log(FQCN, toLog4jLevel(level), message, null);
  }

  @Override
  public void log(Level level, Object message, Throwable t) {
    _logger.log(FQCN, toLog4jLevel(level), message, t);
  }

  @Override
  public void trace(Object message) {
    // Trace goes out at DEBUG, so the debug threshold filters it.
    _logger.log(FQCN, org.apache.log4j.Level.DEBUG, message, null);
  }

  @Override
  public void trace(Object message, Throwable t) {
    _logger.log(FQCN, org.apache.log4j.Level.DEBUG, message, t);
  }

  @Override
  public void debug(Object message) {
    _logger.log(FQCN, org.apache.log4j.Level.DEBUG, message, null);
  }

  @Override
  public void debug(Object message, Throwable t) {
    _logger.log(FQCN, org.apache.log4j.Level.DEBUG, message, t);
  }

  @Override
  public void info(Object message) {
    _logger.log(FQCN, org.apache.log4j.Level.INFO, message, null);
  }

  @Override
  public void info(Object message, Throwable t) {
    _logger.log(FQCN, org.apache.log4j.Level.INFO, message, t);
  }

  @Override
  public void warn(Object message) {
    _logger.log(FQCN, org.apache.log4j.Level.WARN, message, null);
  }

  @Override
  public void warn(Object message, Throwable t) {
    _logger.log(FQCN, org.apache.log4j.Level.WARN, message, t);
  }

  @Override
  public void error(Object message) {
    _logger.log(FQCN, org.apache.log4j.Level.ERROR, message, null);
  }

  @Override
  public void error(Object message, Throwable t) {
    _logger.log(FQCN, org.apache.log4j.Level.ERROR, message, t);
  }

  @Override
  public void fatal(Object message) {
    _logger.log(FQCN, org.apache.log4j.Level.FATAL, message, null);
  }

  @Override
  public void fatal(Object message, Throwable t) {
    _logger.log(FQCN, org.apache.log4j.Level.FATAL, message, t);
  }

  // callers reach this class through Log, so log4j finds the caller as the frame below Log
  private static final String FQCN = Log.class.getName();

  /**
   * EnumMap keyed by this library's Level, filled once in the static block and only read
   * afterwards.
   */
  private static final Map<Level, org.apache.log4j.Level> _log4jLevels =
      new EnumMap<Level, org.apache.log4j.Level>(Level.class);

  static {
    // Only these seven levels are mapped; any other Level value translates to null.
    _log4jLevels.put(Level.OFF, org.apache.log4j.Level.OFF);
    _log4jLevels.put(Level.DEBUG, org.apache.log4j.Level.DEBUG);
    _log4jLevels.put(Level.INFO, org.apache.log4j.Level.INFO);
    _log4jLevels.put(Level.WARN, org.apache.log4j.Level.WARN);
    _log4jLevels.put(Level.ERROR, org.apache.log4j.Level.ERROR);
    _log4jLevels.put(Level.FATAL, org.apache.log4j.Level.FATAL);
    _log4jLevels.put(Level.ALL, org.apache.log4j.Level.ALL);
  }

  /**
   * Target logger supplied at construction; every method delegates to it.
   */
  private final Logger _logger;
}
