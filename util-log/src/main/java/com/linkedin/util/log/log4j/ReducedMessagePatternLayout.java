package com.linkedin.util.log.log4j;

import com.linkedin.util.log.RemoteCallData;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4J layout based on a PatternLayout, but uses the reduced message of a {@link RemoteCallData}.
 *
 */
public class ReducedMessagePatternLayout extends Layout {
  /**
   * {@link PatternLayout#getConversionPattern()} equivalent implementation.
   *
   * @return conversion pattern
   */
  public String getConversionPattern() {
    return _patternLayout.getConversionPattern();
  }

  /**
   * {@link PatternLayout#setConversionPattern(String)} equivalent implementation.
   *
   * @param conversionPattern conversion pattern to set
   */
  public void setConversionPattern(String conversionPattern) {
    _patternLayout.setConversionPattern(conversionPattern);
  }

  /**
   * Implementation of the Layout {@link Layout#format(org.apache.log4j.spi.LoggingEvent)} interface.
   *
   * If the message of the logging event is a {@link RemoteCallData} instance, then the logging event
   * is reconstructed by using the reduced message instead and formatted. Otherwise the underlying
   * PatternLayout will be used directly using the original event.
   *
   * @param event event to format
   * @return formatted event
   */
  public String format(LoggingEvent event) {
    Object message = event.getMessage();

    if (message instanceof RemoteCallData) {
      String reducedMessage = ((RemoteCallData) message).getReducedMessage();
      // LoggingEvent offers no way to swap its message, so a copy is built with every other field
      // carried over and only the message changed.
      LoggingEvent reducedEvent = new LoggingEvent(event.getFQNOfLoggerClass(),
          event.getLogger(),
          event.getTimeStamp(),
          event.getLevel(),
          reducedMessage,
          event.getThreadName(),
          event.getThrowableInformation(),
          event.getNDC(),
          event.locationInformationExists() ? event.getLocationInformation() : null,
          event.getProperties());
      return _patternLayout.format(reducedEvent);
    } else {
      return _patternLayout.format(event);
    }
  }

  /**
   * Delegates to the underlying PatternLayout.
   *
   * @return whether the underlying PatternLayout ignores throwables
   */
  public boolean ignoresThrowable() {
    // Same answer as the delegate, so appenders print throwables as they would for a plain
    // PatternLayout.
    return _patternLayout.ignoresThrowable();
  }

  /**
   * Delegates to the underlying PatternLayout.
   */
  @Override
  public void activateOptions() {
    _patternLayout.activateOptions();
  }

  /**
   * All pattern settings live in this delegate; this class keeps no pattern of its own.
   */
  private final PatternLayout _patternLayout = new PatternLayout();
}
