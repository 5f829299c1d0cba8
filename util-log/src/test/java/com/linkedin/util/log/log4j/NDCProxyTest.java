/*
 * Tests NDCProxy.createNDCProxy, which wraps a target in a dynamic proxy that pushes a message
 * onto log4j's NDC for each call and pops it afterwards, even when the call throws.
 */
package com.linkedin.util.log.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.apache.log4j.NDC;
import org.junit.After;
import org.junit.Test;
import org.lorleto.util.reflect.ObjectProxy;

public class NDCProxyTest
{
  private final IOException _error = new IOException("bad");
  private boolean _fail;

  private final Callable<String> _target = new Callable<String>()
  {
    public String call() throws IOException
    {
      if (_fail)
      {
        throw _error;
      }
      return NDC.get();
    }
  };

  /**
   * Field initializers run in order, so _target must be declared above this one or the proxy would
   * wrap null.
   */
  @SuppressWarnings("unchecked")
  private final Callable<String> _proxy =
      (Callable<String>) NDCProxy.createNDCProxy(_target, new Class[] {Callable.class}, "request-1");

  @After
  public void tearDown()
  {
    // Clears this thread's NDC so that the "outer" entry cannot leak into another test.
    NDC.remove();
  }

  @Test
  public void ndcHoldsTheMessageDuringTheCall() throws Exception
  {
    assertEquals("request-1", _proxy.call());
    assertEquals(0, NDC.getDepth());

    NDC.push("outer");
    // NDC.get joins the whole stack with spaces, so the message nests under the existing entry,
    // and the depth returns to 1 afterwards.
    assertEquals("outer request-1", _proxy.call());
    assertEquals(1, NDC.getDepth());
    assertSame(_target, ((ObjectProxy) Proxy.getInvocationHandler(_proxy)).getProxiedObject());
  }

  @Test
  public void exceptionsPassThroughUnchanged() throws Exception
  {
    _fail = true;
    try
    {
      _proxy.call();
      fail();
    }
    catch (IOException e)
    {
      // The checked exception reaches the caller as the same instance, not wrapped by the proxy,
      // and the NDC is still popped.
      assertSame(_error, e);
    }
    assertEquals(0, NDC.getDepth());
  }
}
