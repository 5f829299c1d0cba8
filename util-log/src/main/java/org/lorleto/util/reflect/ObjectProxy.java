package org.lorleto.util.reflect;

/**
 * A proxy that gives access to the object it stands for.
 */
public interface ObjectProxy
{
  /**
   * Returns the object that calls are passed on to. The NDC proxy's invocation handler exposes its
   * target through this.
   */
  public Object getProxiedObject();
}
