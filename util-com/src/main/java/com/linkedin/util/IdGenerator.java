package com.linkedin.util;

import java.util.UUID;

/**
 * Generates unique ids.
 */
public class IdGenerator
{
  private IdGenerator()
  {
  }

  /**
   * @return a new random UUID in its string form (36 characters)
   */
  public static String randomUUID()
  {
    // A type 4 UUID from a cryptographically strong generator, in lower-case hex.
    return UUID.randomUUID().toString();
  }
}
