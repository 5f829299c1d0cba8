package com.linkedin.util.xmsg;

/**
 * Common interface for suffix rules.
 */
public interface SuffixRule
{
  /**
   * Returns the suffix of the given name.
   */
  public String getSuffix(String value, boolean addSeparator);
}
