package org.lorleto.util;

/**
 * An object that holds resources until it is destroyed.
 */
public interface Destroyable
{
  /**
   * Called once the resources the object holds are no longer needed.
   */
  public void destroy();
}
