package org.lorleto.util.clock;

import java.lang.reflect.Method;

/**
 * Displays timed method calls.
 */
public interface Displayer
{
  /**
   * @param method the method called
   * @param args its arguments (<code>null</code> for none)
   * @param result what it returned
   * @param time how long it took, in milliseconds
   */
  public void displayCall(Method method, Object[] args, Object result, long time);

  /**
   * @param method the method called
   * @param args its arguments (<code>null</code> for none)
   * @param error what it threw
   * @param time how long it took, in milliseconds
   */
  public void displayError(Method method, Object[] args, Throwable error, long time);
}
