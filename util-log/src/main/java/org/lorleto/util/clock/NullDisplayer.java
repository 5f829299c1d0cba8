/*
 * A Displayer that discards every call and error. It holds no state, so one shared instance is
 * enough.
 */
package org.lorleto.util.clock;

import java.lang.reflect.Method;

/**
 * Displays nothing.
 */
public class NullDisplayer implements Displayer
{
  /**
   * The private constructor keeps this the only instance, so callers can recognise it by identity.
   */
  public static final NullDisplayer INSTANCE = new NullDisplayer();

  private NullDisplayer()
  {
  }

  public void displayCall(Method method, Object[] args, Object result, long time)
  {
  }

  public void displayError(Method method, Object[] args, Throwable error, long time)
  {
  }
}
