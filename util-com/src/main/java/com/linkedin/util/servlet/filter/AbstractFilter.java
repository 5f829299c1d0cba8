package com.linkedin.util.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Abstract filter
 */
public abstract class AbstractFilter<REQ extends ServletRequest, RES extends ServletResponse> implements Filter<REQ, RES>
{
  /**
   * No-op implementation
   * @see Filter#init(ServletContext)
   */
  @Override
  public void init(ServletContext ctx) throws ServletException {}
  
  /**
   * Does the default implementation call {@link #beforeChain(ServletRequest, ServletResponse)} before continuing with
   * filter chain, then {@link #afterChain(ServletRequest, ServletResponse)}.
   * 
   * If there is already an exception in the request, continue the filter chain
   * 
   * During the call to {@link #beforeChain(ServletRequest, ServletResponse)}, if exceptions are thrown,
   * {@link #handleException(ServletRequest, ServletResponse, Throwable)} is called.
   * 
   * If the call to {@link #beforeChain(ServletRequest, ServletResponse)} returns <code>true</code>, then the filter chain
   * is continued and {@link #afterChain(ServletRequest, ServletResponse)} is called after the chain is completed.
   * If exceptions are thrown from the filter chain, they are wrapped in a ServletException (if necessary)
   * and handled by {@link #handleChainException(ServletRequest, ServletResponse, Throwable)}
   * 
   * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
   */
  @Override
  public void doFilter(REQ request, RES response, FilterChain chain) throws IOException, ServletException
  {
    // If there is already an exception, continue chain
    // regardless
    if (request.getAttribute("javax.servlet.error.exception") != null)
    {
      // With an error already recorded, beforeChain and afterChain are skipped. Chain exceptions
      // then propagate unwrapped.
      chain.doFilter(request, response);
      return;
    }
    
    // If beforeChain returns false, the chain is not continued and afterChain is not called. The
    // outer catch also receives whatever handleChainException or afterChain throws.
    try {
      // Handle pre-chain
      if (beforeChain(request, response))
      {
        try
        {
          chain.doFilter(request, response);
        }
        catch (Throwable t)
        {
          handleChainException(request, response, t);
        }
        finally
        {
          // Runs even when the chain throws. An exception thrown here replaces the one from
          // handleChainException.
          afterChain(request, response);
        }
      }
    }
    catch (Throwable t)
    {
      handleException(request, response, t);
    }
  }
  
  /**
   * Handles exceptions that result from filter chain. Wraps throwables in a ServletException and throws.
   * @throws an IOException or a ServletException
   * @param request
   * @param response
   * @param t
   */
  protected void handleChainException(REQ request, RES response, Throwable t) throws IOException, ServletException
  {
    try {
      // Rethrown to dispatch on type. ServletException and IOException pass through unchanged;
      // anything else, Errors included, is wrapped.
      throw t;
    } catch (ServletException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } catch (Throwable e) {
      ServletException se = new ServletException(e);
      // initCause throws IllegalStateException if a cause is already set, so it is only called
      // when the constructor left it unset.
      if (se.getCause() == null)
      {
        se.initCause(e);
      }
      throw se;
    }
  }
  
  /**
   * Handle an exception. Wraps throwables in a ServletException and throws it.
   * @param request
   * @param response
   * @param t
   * @throws IOException
   * @throws ServletException
   */
  protected void handleException(REQ request, RES response, Throwable t) throws IOException, ServletException
  {
    // Same rules as handleChainException. Chain failures arrive here already wrapped as
    // ServletException.
    try {
      throw t;
    } catch (ServletException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } catch (Throwable e) {
      ServletException se = new ServletException(e);
      if (se.getCause() == null)
      {
        se.initCause(e);
      }
      throw se;
    }
  }
  
  /**
   * Called before the filter chain is executed. If returns <code>true</code>, the chain is continued!
   * @param request
   * @param response
   * @return <code>true</code> to continue the filter chain, <code>false</code> otherwise
   */
  protected abstract boolean beforeChain(REQ request, RES response) throws Exception;
  
  /**
   * Called after the filter chain is executed.
   * @param request
   * @param response
   */
  protected abstract void afterChain(REQ request, RES response) throws Exception;
}
