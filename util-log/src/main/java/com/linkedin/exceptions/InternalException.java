package com.linkedin.exceptions;

/**
 * A checked exception for failures inside a service.
 */
public class InternalException extends Exception
{
  /**
   * Fixed so that serialized instances stay compatible as long as this class is unchanged.
   */
  private static final long serialVersionUID = 1L;
}
