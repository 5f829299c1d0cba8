package org.lorleto.util.config;

/**
 * Helpers for configuration objects.
 */
public class ConfigHelper
{
  private ConfigHelper()
  {
  }

  /**
   * @param value value of a required configuration parameter
   * @return the value
   * @throws MissingConfigParameterException if the value is <code>null</code> (not configured)
   */
  public static <T> T getRequired(T value)
  {
    // Only null counts as missing; an empty string or zero is returned as is.
    if (value == null)
    {
      // Unchecked, so callers need not declare it.
      throw new MissingConfigParameterException("A required configuration parameter has not been set");
    }
    return value;
  }

  /**
   * Thrown when a configuration is incomplete or invalid.
   */
  public static class MissingConfigParameterException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;

    public MissingConfigParameterException(String message)
    {
      super(message);
    }
  }
}
