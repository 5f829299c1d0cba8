/*
 * Tests the displayer that writes each timed remote call, or each error, as one log line at a
 * configured level. The "remote" logger is set to INFO and writes level and message into a
 * StringWriter. A displayer at DEBUG therefore writes nothing, while one at WARN writes
 * everything. Configuration tests check that a null appender yields the shared NullDisplayer and
 * that a missing log name is rejected.
 */
package com.linkedin.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.linkedin.util.log.log4j.Log4jLogFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorleto.log.Level;
import org.lorleto.log.Log;
import org.lorleto.util.clock.Displayer;
import org.lorleto.util.clock.NullDisplayer;
import org.lorleto.util.clock.SimpleDisplayer;
import org.lorleto.util.config.ConfigHelper.MissingConfigParameterException;

public class RemoteCallDataDisplayerTest
{
  private final StringWriter _out = new StringWriter();

  @Before
  public void setUp() throws Exception
  {
    Log.setFactory(new Log4jLogFactory(false));
    Logger logger = Logger.getLogger("remote");
    // Anything below INFO is dropped, which is how the DEBUG call below stays silent.
    logger.setLevel(org.apache.log4j.Level.INFO);
    logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), _out));
  }

  @After
  public void tearDown()
  {
    Logger.getLogger("remote").removeAllAppenders();
    Log.setFactory(null);
  }

  private static Displayer displayer(Level level)
  {
    RemoteCallDataDisplayer.Config config = new RemoteCallDataDisplayer.Config();
    config.setLogName("remote");
    config.setLevel(level);
    return RemoteCallDataDisplayer.create(config);
  }

  @Test
  public void logsCallsAndErrorsAtItsLevel() throws Exception
  {
    Method substring = String.class.getMethod("substring", int.class, int.class);
    Method run = Runnable.class.getMethod("run");
    Displayer displayer = displayer(Level.WARN);
    // Written as "name(args)=result in Nms", for example "substring(1, 3)=bc in 5ms".
    displayer.displayCall(substring, new Object[] {1, 3}, "bc", 5);
    // Null arguments give empty parentheses, and a null result leaves out the "=" part.
    displayer.displayCall(run, null, null, 3);
    // Errors are written as "threw" followed by the throwable's toString.
    displayer.displayError(substring, new Object[] {9, 1}, new IOException("bad"), 7);
    displayer(Level.DEBUG).displayCall(run, null, null, 1);
    // The platform line separator is replaced so the expected text works on any OS.
    assertEquals("WARN substring(1, 3)=bc in 5ms\nWARN run() in 3ms\n"
                 + "WARN substring(9, 1) threw java.io.IOException: bad in 7ms\n",
                 _out.toString().replace(System.getProperty("line.separator"), "\n"));
  }

  @Test
  public void configuration()
  {
    RemoteCallDataDisplayer.Config config = new RemoteCallDataDisplayer.Config();
    config.setAppender(new SimpleDisplayer.NullAppender());
    // A NullAppender yields the shared NullDisplayer, with no log name needed.
    assertSame(NullDisplayer.INSTANCE, RemoteCallDataDisplayer.create(config));
    config.setAppender(new SimpleDisplayer.BaseAppender());
    config.setLevel(Level.INFO);
    try
    {
      // With a real appender and a level but no log name, create throws
      // MissingConfigParameterException.
      RemoteCallDataDisplayer.create(config);
      fail();
    }
    catch (MissingConfigParameterException expected)
    {
    }
  }
}
