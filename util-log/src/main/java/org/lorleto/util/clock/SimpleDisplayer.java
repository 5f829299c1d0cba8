package org.lorleto.util.clock;

import java.lang.reflect.Method;

/**
 * Plain-text display of method calls: the {@link Appender}s that write their parts.
 */
public class SimpleDisplayer
{
  /**
   * Only a holder for the nested appender types.
   */
  private SimpleDisplayer()
  {
  }

  /**
   * Writes the parts of a method call into a StringBuilder.
   */
  public interface Appender
  {
    public void appendMethod(StringBuilder sb, Method method);

    public void appendMethodArguments(StringBuilder sb, Method method, Object[] args);

    public void appendObject(StringBuilder sb, Object o);

    public void appendThrowable(StringBuilder sb, Throwable t);
  }

  /**
   * Writes the method name, the arguments separated by ", ", values as {@link String#valueOf(Object)}
   * and throwables as their toString().
   */
  public static class BaseAppender implements Appender
  {
    public void appendMethod(StringBuilder sb, Method method)
    {
      sb.append(method.getName());
    }

    public void appendMethodArguments(StringBuilder sb, Method method, Object[] args)
    {
      // No arguments (null) writes nothing at all.
      if (args == null)
      {
        return;
      }
      for (int i = 0; i < args.length; i++)
      {
        if (i > 0)
        {
          sb.append(", ");
        }
        // Goes through appendObject, so a subclass that overrides it changes how arguments are
        // formatted too.
        appendObject(sb, args[i]);
      }
    }

    public void appendObject(StringBuilder sb, Object o)
    {
      // A null value is written as "null".
      sb.append(String.valueOf(o));
    }

    public void appendThrowable(StringBuilder sb, Throwable t)
    {
      sb.append(t);
    }
  }

  /**
   * Writes nothing.
   */
  public static class NullAppender implements Appender
  {
    public void appendMethod(StringBuilder sb, Method method)
    {
    }

    public void appendMethodArguments(StringBuilder sb, Method method, Object[] args)
    {
    }

    public void appendObject(StringBuilder sb, Object o)
    {
    }

    public void appendThrowable(StringBuilder sb, Throwable t)
    {
    }
  }
}
