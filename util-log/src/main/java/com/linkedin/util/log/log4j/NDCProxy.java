package com.linkedin.util.log.log4j;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.NDC;
import org.lorleto.util.reflect.ObjectProxy;

/**
 * Dynamic proxy for implementing NDC (Nested Diagnostic Context) logging.
 */
public class NDCProxy implements InvocationHandler, ObjectProxy {
  public static final String MODULE = NDCProxy.class.getName();

  /**
   * Create a new dynamic proxy for the given instance. The supplied message will be used as the NDC push value.
   *
   * @param instance instance to proxy
   * @param interfaces interfaces that the proxied instance implements
   * @param message NDC push value
   * @return dynamic proxy instance
   */
  public static Object createNDCProxy(Object instance, Class[] interfaces, String message) {
    // Interfaces must be visible from the target's class loader and implemented by the instance.
    return Proxy.newProxyInstance(instance.getClass().getClassLoader(), interfaces,
        new NDCProxy(instance, message));
  }

  private NDCProxy(Object proxied, String message) {
    _proxied = proxied;
    _message = message;
  }

  @Override
  public Object getProxiedObject() {
    return _proxied;
  }

  /**
   * Implementation of the {@link InvocationHandler} interface.
   *
   * @param proxy proxy
   * @param method method that was called
   * @param args arguments to the method
   * @return value returned by the proxied method
   */

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Each call runs with the message on this thread's NDC; the pop in finally keeps the stack
    // balanced even when the call throws.
    NDC.push(_message);

    try {
      return method.invoke(_proxied, args);
    } catch (InvocationTargetException e) {
      // Unwrap so callers see the target's own exception, not the reflection wrapper.
      throw e.getTargetException();
    } finally {
      NDC.pop();

      // if the NDC is empty, remove it
      if ("".equals(NDC.peek())) {
        NDC.remove();
      }
    }
  }

  private final Object _proxied;
  private final String _message;
}
