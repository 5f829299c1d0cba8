/*
 * Tests AbstractFilter's hooks and CCSHackFilter's use of a thread-local during the chain. The
 * recording filter and the chain stub append to one shared list, so the list's order shows which
 * hooks ran and when. The stub can also throw a given exception to test error handling.
 */
package com.linkedin.util.servlet.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.lorleto.util.config.ConfigHelper;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FiltersTest
{
  private final List<String> _calls = new ArrayList<String>();
  private final MockHttpServletRequest _request = new MockHttpServletRequest();
  private final MockHttpServletResponse _response = new MockHttpServletResponse();

  /**
   * The result of beforeChain decides whether the chain and afterChain run.
   */
  private class RecordingFilter extends AbstractFilter<ServletRequest, ServletResponse>
  {
    private final boolean _continue;

    RecordingFilter(boolean continueChain)
    {
      _continue = continueChain;
    }

    @Override
    protected boolean beforeChain(ServletRequest request, ServletResponse response)
    {
      _calls.add("before");
      return _continue;
    }

    @Override
    protected void afterChain(ServletRequest request, ServletResponse response)
    {
      _calls.add("after");
    }
  }

  /**
   * Null gives a chain that only records; otherwise the chain throws after recording.
   */
  private FilterChain chain(final RuntimeException toThrow)
  {
    return new FilterChain()
    {
      public void doFilter(ServletRequest request, ServletResponse response)
      {
        _calls.add("chain");
        if (toThrow != null)
        {
          throw toThrow;
        }
      }
    };
  }

  @Test
  public void abstractFilterRunsAroundTheChain() throws Exception
  {
    new RecordingFilter(true).doFilter(_request, _response, chain(null));
    assertEquals("[before, chain, after]", _calls.toString());

    _calls.clear();
    new RecordingFilter(false).doFilter(_request, _response, chain(null));
    // When beforeChain returns false, neither the chain nor afterChain runs.
    assertEquals("[before]", _calls.toString());

    _calls.clear();
    // With the servlet error-exception attribute set, both hooks are skipped and only the chain
    // runs.
    _request.setAttribute("javax.servlet.error.exception", new Exception());
    new RecordingFilter(true).doFilter(_request, _response, chain(null));
    assertEquals("[chain]", _calls.toString());
  }

  @Test
  public void abstractFilterWrapsChainErrors() throws Exception
  {
    IllegalStateException error = new IllegalStateException("boom");
    // A runtime exception from the chain reaches the caller wrapped in a ServletException with
    // that exception as its cause, and afterChain still runs.
    try
    {
      new RecordingFilter(true).doFilter(_request, _response, chain(error));
      fail();
    }
    catch (ServletException e)
    {
      assertSame(error, e.getCause());
    }
    assertEquals("[before, chain, after]", _calls.toString());
  }

  @Test
  public void ccsHackFilterHoldsTheCanonicalRemoteHostDuringTheChain() throws Exception
  {
    final ThreadLocal<String> threadLocal = new ThreadLocal<String>();
    CCSHackFilter.Config config = new CCSHackFilter.Config();
    config.setThreadLocal(threadLocal);
    _request.setRemoteHost("127.0.0.1");
    final String[] seen = new String[1];
    new CCSHackFilter(config).doFilter(_request, _response, new FilterChain()
    {
      public void doFilter(ServletRequest request, ServletResponse response) throws IOException
      {
        // Read inside the chain, where the filter has stored the canonical host name of the
        // request's remote address.
        seen[0] = threadLocal.get();
      }
    });
    assertEquals(InetAddress.getByName("127.0.0.1").getCanonicalHostName(), seen[0]);
    // The value is cleared once the chain returns, so nothing is left on the thread.
    assertNull(threadLocal.get());
  }

  @Test(expected = ConfigHelper.MissingConfigParameterException.class)
  public void ccsHackFilterConfigRefusesUnsetThreadLocal()
  {
    // The constructor rejects a config whose thread-local was never set.
    new CCSHackFilter(new CCSHackFilter.Config());
  }
}
