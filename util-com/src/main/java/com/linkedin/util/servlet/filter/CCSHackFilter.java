package com.linkedin.util.servlet.filter;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorleto.log.Log;
import org.lorleto.util.config.ConfigHelper;

/**
 * The CCSHackFilter resolves the remoteHost at the servlet-level to its canonical hostname and
 * stores it in a thread local for code downstream; the thread local is cleared after the chain.
 */
public class CCSHackFilter extends AbstractFilter<HttpServletRequest, HttpServletResponse>
{
  private static final Log _log = Log.getLog(CCSHackFilter.class.getName());

  private final ThreadLocal<String> _threadLocal;

  /**
   * Constructs a CCSHackFilter with the required config options.
   * @param config
   */
  public CCSHackFilter(Config config)
  {
    this(config.getThreadLocal());
  }

  /**
   * Constructs a CCSHackFilter with the required config options.
   * @param threadLocal
   */
  public CCSHackFilter(ThreadLocal<String> threadLocal)
  {
    _threadLocal = threadLocal;
  }

  /**
   * Always returns true, so the chain runs even when the name cannot be resolved; this request
   * then sets nothing in the thread local.
   */
  @Override
  protected boolean beforeChain(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    String remoteHost = request.getRemoteHost();

    try
    {
      // getCanonicalHostName does a reverse lookup and falls back to the textual IP address when
      // no name is found.
      _threadLocal.set(InetAddress.getByName(remoteHost).getCanonicalHostName());
    }
    catch (UnknownHostException exc)
    {
      _log.error("Failed to resolve remoteHost as a hostname: " + remoteHost, exc);
    }
    return true;
  }

  @Override
  protected void afterChain(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    // Removed rather than set to null, so a pooled thread carries no host name into its next
    // request.
    _threadLocal.remove();
  }

  /**
   * Configuration options for the CCSHackFilter.
   */
  public static class Config
  {
    private ThreadLocal<String> _threadLocal;

    /**
     * Gets the config instance {@link java.lang.ThreadLocal}.
     * @return the {@link java.lang.ThreadLocal} or an exception if not configured.
     */
    public ThreadLocal<String> getThreadLocal()
    {
      return ConfigHelper.getRequired(_threadLocal);
    }

    /**
     * Sets the {@link java.lang.ThreadLocal} instance to use.
     * @param threadLocal The {@link java.lang.ThreadLocal}instance to use.
     */
    public void setThreadLocal(ThreadLocal<String> threadLocal)
    {
      _threadLocal = threadLocal;
    }

  }

}
