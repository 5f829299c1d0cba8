package org.lorleto.log;

/**
 * Logging levels understood by {@link ILog}.
 */
public enum Level
{
  /**
   * Order matters: JulLog indexes its level table by ordinal, so adding or moving a constant needs
   * a matching change there.
   */
  OFF, DEBUG, INFO, WARN, ERROR, FATAL, ALL
}
