package com.linkedin.util.log;

import java.lang.reflect.Method;

import org.lorleto.log.Level;
import org.lorleto.log.Log;
import org.lorleto.util.clock.Displayer;
import org.lorleto.util.clock.NullDisplayer;
import org.lorleto.util.clock.SimpleDisplayer;
import org.lorleto.util.config.ConfigHelper;

/**
 * Displayer that logs the remote call to a given log formatted with the appended provided 
 * by the given appender
 * 
 *
 */
public class RemoteCallDataDisplayer implements Displayer
{
  private final Log _log;
  private final Level _level;
  private final SimpleDisplayer.Appender _appender;
  
  /**
   * Constructs the displayer using the given {@code Config}
   */
  public RemoteCallDataDisplayer(Config config)
  {
    this(
        config.getLogName(),
        config.getLevel(),
        config.getAppender());
  }

  /**
   * Constructs the displayer
   * @param logName the name of the log this displayer is for
   * @param level to log at
   * @param appender to use to format data
   */
  public RemoteCallDataDisplayer(String logName, Level level, SimpleDisplayer.Appender appender)
  {
    // The log is resolved once by name, at construction.
    _log = Log.getLog(logName);
    _level = level;
    _appender = appender;
  }

  @Override
  public void displayCall(Method method, Object[] objects, Object result, long time)
  {
    // Skips all appender formatting when the level is disabled.
    if (shouldLog())
    {
      StringBuilder builder = new StringBuilder();
      
      _appender.appendMethod(builder, method);
      String methodName = builder.toString();
      
      // One builder is reused; clearing it keeps each part from carrying the previous part's text.
      builder.setLength(0);
      _appender.appendMethodArguments(builder, method, objects);
      String args = builder.toString();
      
      String returnValue;
      
      // Look if there ever is a return value 
      if (method.getReturnType() == void.class && result == null) {
        // Only a void method with a null result gets the marker, so getMessage omits "="; any
        // other result, null included, is formatted by the appender.
        returnValue = RemoteCallData.VOID_RETURN_VALUE;
      } else {
        builder.setLength(0);
        _appender.appendObject(builder, result);
        returnValue = builder.toString();  
      }

      RemoteCallData data = new RemoteCallData(methodName, args, returnValue, time);
      
      _log.log(_level, data);
    }
  }

  @Override
  public void displayError(Method method, Object[] objects, Throwable error, long time)
  {
    if (shouldLog())
    {
      StringBuilder builder = new StringBuilder();
      
      _appender.appendMethod(builder, method);
      String methodName = builder.toString();
      
      builder.setLength(0);
      _appender.appendMethodArguments(builder, method, objects);
      String args = builder.toString();
      
      builder.setLength(0);
      _appender.appendThrowable(builder, error);
      String thrown = builder.toString();
      
      RemoteCallData data = new RemoteCallData(methodName, args, time, thrown);
      
      _log.log(_level, data);
    }
  }
  
  private boolean shouldLog()
  {
    return _log.isEnabled(_level);
  }

  public static Displayer create(Config config)
  {
    // A NullAppender yields the shared NullDisplayer, so no log is looked up.
    if(config.getAppender() instanceof SimpleDisplayer.NullAppender)
    {
      return NullDisplayer.INSTANCE;
    }
    return new RemoteCallDataDisplayer(config);
  }
  // Ensures that every argument required by the log factory has been given a value
  public static class Config
  {
    private String _logName;
    private Level _level;
    private SimpleDisplayer.Appender _appender;
  
    public Config()
    {
      // The appender defaults to BaseAppender; level and log name have no default.
      _appender = new SimpleDisplayer.BaseAppender();
    }
    
    public Level getLevel()
    {
      // Read through ConfigHelper.getRequired, so level and log name must be set before the
      // displayer is built.
      return ConfigHelper.getRequired(_level);
    }
  
    public void setLevel(Level level)
    {
      _level = level;
    }

    public String getLogName()
    {
      return ConfigHelper.getRequired(_logName);
    }

    public void setLogName(String logName)
    {
      _logName = logName;
    }

    public SimpleDisplayer.Appender getAppender()
    {
      return _appender;
    }

    public void setAppender(SimpleDisplayer.Appender appender)
    {
      _appender = appender;
    }
  }
}
