package com.linkedin.util.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Similar to {@link javax.servlet.Filter} but with additional generics type information
 */
public interface Filter<REQ extends ServletRequest, RES extends ServletResponse>
{ 
  /**
   * Initializes the filter before any requests.
   * 
   * Throws a <tt>ServletException</tt> if the filter cannot
   * initialize properly.
   */
  public void init(ServletContext ctx) throws ServletException;
  
  /**
   * <b>Note:</b> The only difference between this and {@link javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain) Filter.doFilter(ServletRequest, ServletResponse, FilterChain)}
   * are generic type parameters.
   * 
   * The <tt>doFilter</tt> method does the actual filtering work, much
   * like a servlet.  It receives the request, response and filter chain;
   * All actual logic goes here.  Passing the request, response, and filter
   * chain further to continue processing.
   *
   */
  public void doFilter(REQ request, RES response, FilterChain chain)
    throws IOException, ServletException;
}
