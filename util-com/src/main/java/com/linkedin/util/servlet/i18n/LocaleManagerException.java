package com.linkedin.util.servlet.i18n;

/**
 * Exception thrown in case of invalid locale manager configuration attempts.
 */
public class LocaleManagerException extends IllegalArgumentException {
  /**
   * Unchecked, since it extends IllegalArgumentException; handlers catching that type also catch
   * this.
   */
  public LocaleManagerException() {
    super();
  }

  public LocaleManagerException(String s) {
    super(s);
  }

  public LocaleManagerException(Throwable cause) {
    super(cause);
  }

  public LocaleManagerException(String message, Throwable cause) {
    super(message, cause);
  }
}
