package com.linkedin.util.log;

import com.linkedin.exceptions.InternalException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.log.Log;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;

/**
 * Invocation handler to capture logging for aggregate timing
 * backed by a AggregateTimingLog
 * 
 *
 */
public class AggregateTimingLogProxy implements InvocationHandler
{
  private final AggregateTimingLog _timingLog;
  private final Object _objectToProxy;
  
  /**
   * Constructs the {@code AggregateTimingLogProxy}
   * @param objectToProxy the object to generate a proxy for 
   * @param timingLog to which the task-calltimes of the {@code timingLog} should go
   */
  public AggregateTimingLogProxy(Object objectToProxy, AggregateTimingLog timingLog)
  {
	_objectToProxy = objectToProxy;
    _timingLog = timingLog;
  }
  
  /**
   * Every call through the proxy is timed under its method name alone, including toString, equals
   * and hashCode, so overloads share one row.
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args)
		  throws Throwable 
  {
    Object returnValue = null;
    // Wall-clock milliseconds, so a clock change during a call skews its recorded time.
    long startTime = System.currentTimeMillis();
    try
    {
      returnValue = method.invoke(_objectToProxy,args);
    } 
    catch (InvocationTargetException e) 
    {
      // Rethrows what the target itself threw instead of the reflection wrapper.
      throw e.getTargetException();
    } catch (Exception e){
      throw e;
    } 
    finally 
    {
      // Inside finally so failed calls are counted too. log() swallows its own errors, so it
      // cannot replace the call's outcome.
      _timingLog.log(method.getName(), System.currentTimeMillis() - startTime);
    }
    return returnValue;
  }
  
  /**
   * Creates and configures a proxy using the given parameters
   * 
   * @param proxyInterface the class which this is proxying for 
   * @param objectToProxy the object to generate a proxy for 
   * @param logName the name of the Log used
   * @param logTitle the title of the task being logged 
   * @param flushInterval the period with which the logged info should be flushed
   * @param topNMaxTimes the number N of the max tasks information the given request should contain
   * @param topNMinTimes the number N of the min task information the given request should contain
   * 
   * @return the proxy as {@code Object}
   * @throws InternalException 
   */
  public static Object createProxy(Class<?> proxyInterface, 
      Object objectToProxy, String logName, String logTitle, 
      Timespan flushInterval, int topNMaxTimes, int topNMinTimes)
  throws InternalException 
  {
    // Each call creates its own timing log, with its own flush thread and header line.
    AggregateTimingLog timingLog = new AggregateTimingLog(Log.getLog(logName), logTitle, flushInterval, topNMaxTimes, topNMinTimes);
    AggregateTimingLogProxy proxy = new AggregateTimingLogProxy(objectToProxy, timingLog);
    // proxyInterface must be an interface, and objectToProxy must implement it, or method.invoke
    // rejects the target.
    return proxyInterface.cast(Proxy.newProxyInstance(proxyInterface.getClassLoader(),new Class[]{proxyInterface},proxy));
  }

  /**
   * Configured proxy factory method
   * @param config - the configuration used
   * @return proxy object
   * @throws InternalException 
   */
  public static Object create(Config config) throws InternalException
  {
    // The title comes from the class name of the proxied object; the config has no setter for it.
    return createProxy(
        config.getProxyInterface(),
        config.getObjectToProxy(),
        config.getLogName(),
        config.getLogTitle(),
        config.getFlushInterval(),
        config.getTopNMaxTimes(),
        config.getTopNMinTimes());
  }
  
  // Ensures that every argument required by the proxy factory has been given a value
  public static final class Config
  {
    private Class<?> _proxyInterface;
    private Object _objectToProxy;
    private String _logName;
    private Timespan _flushInterval;
    private int _topNMaxTimes;
    private int _topNMinTimes;
    
    public Config()
    {
      // Defaults are a flush every 30 minutes, the 10 slowest times and the single fastest.
      _flushInterval = Timespan.parse("30m");
      _topNMaxTimes = 10;
      _topNMinTimes = 1;
    }
    
    public Class<?> getProxyInterface()
    {
      return ConfigHelper.getRequired(_proxyInterface);
    }
    public void setProxyInterface(Class<?> proxyInterface)
    {
      _proxyInterface = proxyInterface;
    }
    public Object getObjectToProxy()
    {
      return ConfigHelper.getRequired(_objectToProxy);
    }
    public void setObjectToProxy(Object objectToProxy)
    {
      _objectToProxy = objectToProxy;
    }
    public String getLogName()
    {
      return ConfigHelper.getRequired(_logName);
    }
    public void setLogName(String logName)
    {
      _logName = logName;
    }
    public String getLogTitle()
    {
      // Always the runtime class name of the object to proxy.
      return ConfigHelper.getRequired(_objectToProxy.getClass().getName());
    }
    public Timespan getFlushInterval()
    {
      return ConfigHelper.getRequired(_flushInterval);
    }
    public void setFlushInterval(Timespan flushInterval)
    {
      _flushInterval = flushInterval;
    }
    public int getTopNMaxTimes()
    {
      return ConfigHelper.getRequired(_topNMaxTimes);
    }
    public void setTopNMaxTimes(int topNMaxTimes)
    {
      _topNMaxTimes = topNMaxTimes;
    }
    public int getTopNMinTimes()
    {
      return ConfigHelper.getRequired(_topNMinTimes);
    }
    public void setTopNMinTimes(int topNMinTimes)
    {
      _topNMinTimes = topNMinTimes;
    }
  }
}
