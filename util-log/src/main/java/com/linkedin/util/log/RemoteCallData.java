package com.linkedin.util.log;

/**
 * Class containing information about a given request. This information consists of the 
 * request method, arguments, return values, and how much time the request takes to fulfill
 * 
 *
 */
public class RemoteCallData
{
  /**
   * When method returns void (and not null)
   */
  public static final String VOID_RETURN_VALUE = new String("VOID RETURN TYPE");

  /**
   * Built with new String so the identity check in getMessage matches only this instance, never an
   * equal string produced by an appender.
   */
  private final String _method;
  private final String _args;
  private final Object _returnValue;
  private final String _thrown;
  
  private final long _duration;

  public RemoteCallData(String method, String args, Object returnValue, long duration)
  {
    _method = method;
    _args = args;
    _returnValue = returnValue;
    _duration = duration;
    _thrown = null;
  }
  
  public RemoteCallData(String method, String args, long duration, String thrown)
  {
    _method = method;
    _args = args;
    _returnValue = null;
    _duration = duration;
    _thrown = thrown;
  }
  
  public String getMessage()
  {
    return getMessage(true);
  }
  
  public String getReducedMessage() 
  {
    return getMessage(false);
  }

  public String getMessage(boolean fullOutput)
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append(_method);
    // Reduced output keeps method, thrown and duration only, e.g. "get(1)=2 in 5ms" becomes "get
    // in 5ms".
    if (fullOutput){
      if (_args != null) {
        builder.append('(').append(_args).append(')');
      }
      
      // Identity comparison on purpose: a void call adds no "=" part.
      if (_returnValue != null && _returnValue != VOID_RETURN_VALUE) {
          builder.append('=').append(_returnValue);
      } 
      // TODO: Should we send a message in the null case ?
    }
    
    if (_thrown != null) {
      builder.append(" threw ").append(_thrown);
    }
    
    builder.append(" in ").append(_duration).append("ms");
    
    return builder.toString();
  }

  @Override
  public String toString()
  {
    return getMessage();
  }
}
