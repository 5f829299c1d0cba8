package org.lorleto.log;

/**
 * Mapped diagnostic context: values attached to the current thread for logging.
 */
public interface IMDC
{
  /**
   * Values are held for the calling thread only; get and remove act on that thread's values.
   */
  public void put(String key, Object value);

  public Object get(String key);

  public void remove(String key);
}
