/*
 * Tests the aggregate timing log, which collects durations per name and writes a table to a log on
 * each flush interval. It also tests the proxy that times every call of an interface through it.
 * Before each test the log factory is set to log4j, and the "timing" logger writes bare messages
 * into a StringWriter. Afterwards both are reset. Flushing runs on a timer, so rowsOfTable polls
 * that writer until the expected table appears.
 */
package com.linkedin.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linkedin.util.log.log4j.Log4jLogFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorleto.log.Log;
import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper.MissingConfigParameterException;

public class AggregateTimingLogTest
{
  public interface Service
  {
    String echo(String s);

    void fail() throws IOException;
  }

  private final StringWriter _out = new StringWriter();
  private final IOException _error = new IOException("bad");

  @Before
  public void setUp() throws Exception
  {
    Log.setFactory(new Log4jLogFactory(false));
    Logger.getLogger("timing").addAppender(new WriterAppender(new PatternLayout("%m%n"), _out));
  }

  @After
  public void tearDown()
  {
    Logger.getLogger("timing").removeAllAppenders();
    Log.setFactory(null);
  }

  /**
   * Waits for the given number of tables and returns the rows of the last one, as trimmed cells.
   */
  private String rowsOfTable(int tables) throws InterruptedException
  {
    // Waits at most 10 seconds, checking every 20 ms.
    long end = System.currentTimeMillis() + 10000;
    String[] parts;
    // Splitting on the "| TASK |" header gives one more part than there are tables, so the loop
    // waits until there are more than the requested number.
    while ((parts = _out.toString().split("\\| *TASK *\\|")).length <= tables && System.currentTimeMillis() < end)
    {
      Thread.sleep(20);
    }
    assertEquals(tables + 1, parts.length);
    StringBuilder rows = new StringBuilder();
    for (String line : parts[tables].split("\\r?\\n"))
    {
      if (line.startsWith("|"))
      {
        // A row line such as "| get | 3 | 20ms |" becomes "[get, 3, 20ms]".
        rows.append(Arrays.toString(line.substring(1).trim().split(" *\\| *"))).append('\n');
      }
    }
    return rows.toString();
  }

  @Test
  public void flushesOneTableEachInterval() throws Exception
  {
    // Flushes every 300 ms and keeps the two largest and the one smallest time. For get, with 10
    // (p1), 30 (p3) and 20: count 3, average 60/3 = 20ms, maxima "30ms,p3; 20ms" and minimum
    // "10ms,p1". For put, one 5 ms call fills every column with 5ms.
    AggregateTimingLog timingLog = new AggregateTimingLog(Log.getLog("timing"), "calls", Timespan.parse("300ms"), 2, 1);
    timingLog.log("get", 10, "p1");
    timingLog.log("get", 30, "p3");
    timingLog.log("get", 20);
    timingLog.log("put", 5);
    assertTrue(_out.toString().startsWith("Starting aggregate timing log for [calls] flushed every 300ms"));
    assertEquals("[get, 3, 20ms, 30ms,p3; 20ms, 10ms,p1]\n[put, 1, 5ms, 5ms, 5ms]\n", rowsOfTable(1));

    // The second table holds only calls since the last flush, so get shows a count of 1.
    timingLog.log("get", 7);
    assertEquals("[get, 1, 7ms, 7ms, 7ms]\n", rowsOfTable(2));
  }

  @Test
  public void flushesATableWithoutAName() throws Exception
  {
    // A null name is written as "No Name Provided" in the output.
    AggregateTimingLog timingLog = new AggregateTimingLog(Log.getLog("timing"), null, Timespan.parse("100ms"), 1, 1);
    timingLog.log("get", 4);
    assertEquals("[get, 1, 4ms, 4ms, 4ms]\n", rowsOfTable(1));
    assertTrue(_out.toString().contains(" No Name Provided "));
  }

  @Test
  public void proxyTimesEachCall() throws Exception
  {
    AggregateTimingLogProxy.Config config = new AggregateTimingLogProxy.Config();
    // By default the proxy flushes every 30 minutes and keeps 10 maxima and 1 minimum. The object
    // to proxy has no default, so reading it before it is set throws.
    assertEquals(30 * 60 * 1000, config.getFlushInterval().getDurationInMilliseconds());
    assertEquals(10, config.getTopNMaxTimes());
    assertEquals(1, config.getTopNMinTimes());
    try
    {
      config.getObjectToProxy();
      fail();
    }
    catch (MissingConfigParameterException expected)
    {
    }

    Service target = new Service()
    {
      public String echo(String s)
      {
        return s.toUpperCase();
      }

      public void fail() throws IOException
      {
        throw _error;
      }
    };
    config.setProxyInterface(Service.class);
    config.setObjectToProxy(target);
    config.setLogName("timing");
    config.setFlushInterval(Timespan.parse("1s"));
    // With both top-N counts at zero, the max and min columns disappear and each row is only name,
    // count and average.
    config.setTopNMaxTimes(0);
    config.setTopNMinTimes(0);
    Service proxy = (Service) AggregateTimingLogProxy.create(config);
    assertEquals("A", proxy.echo("a"));
    proxy.echo("b");
    try
    {
      proxy.fail();
      fail();
    }
    catch (IOException e)
    {
      // The proxy rethrows the target's exception unchanged, as the same instance.
      assertSame(_error, e);
    }
    // With no name configured, the table is named after the target's class.
    assertTrue(_out.toString().contains("[" + target.getClass().getName() + "] flushed every 1s"));
    String rows = rowsOfTable(1);
    assertTrue(rows, rows.matches("\\[echo, 2, \\d+ms\\]\n\\[fail, 1, \\d+ms\\]\n"));
    assertFalse(rows.contains("ms,"));
  }
}
