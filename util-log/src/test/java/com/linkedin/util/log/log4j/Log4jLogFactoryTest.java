/*
 * Tests the log4j binding: Log4jLogFactory and Log4jConfigurator load log4j from a path, a URL, a
 * DOM element, a URL list, a config bean or the log4j.configuration property, and logs, MDC and
 * Log4jLifecycle route through log4j. Each test writes to a temporary file whose path reaches the
 * configuration through the test.log.file system property. setUp and tearDown reset log4j, both
 * properties and the installed factory, so no test sees another's settings.
 */
package com.linkedin.util.log.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linkedin.util.log.RemoteCallData;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.Log4jEntityResolver;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorleto.log.ILog;
import org.lorleto.log.IMDC;
import org.lorleto.log.Log;

public class Log4jLogFactoryTest
{
  private static final URL BASE = Log4jLogFactoryTest.class.getResource("/log4j/base.xml");
  private static final URL OVERRIDE = Log4jLogFactoryTest.class.getResource("/log4j/override.xml");

  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  private File _logFile;

  @Before
  public void setUp() throws Exception
  {
    _logFile = _folder.newFile("test.log");
    // This is set before any configuration loads, since the file appender in the test
    // configurations writes to this path, which logged() then reads.
    System.setProperty("test.log.file", _logFile.getAbsolutePath());
    LogManager.resetConfiguration();
  }

  @After
  public void tearDown()
  {
    System.clearProperty("test.log.file");
    System.clearProperty("log4j.configuration");
    Log.setFactory(null);
    LogManager.resetConfiguration();
  }

  private String logged() throws Exception
  {
    return new String(Files.readAllBytes(_logFile.toPath()), StandardCharsets.UTF_8);
  }

  private static Level levelOf(String logger)
  {
    // getLevel returns only a level set on this logger itself, so null means the configuration did
    // not mention it; the reset afterwards lets the next construction in the same test start
    // empty.
    Level level = Logger.getLogger(logger).getLevel();
    LogManager.resetConfiguration();
    return level;
  }

  @Test
  public void configuresLog4jFromEachSource() throws Exception
  {
    new Log4jLogFactory(new File(BASE.toURI()).getPath());
    assertEquals(Level.INFO, levelOf("test.base"));
    new Log4jLogFactory(BASE);
    assertEquals(Level.INFO, levelOf("test.base"));

    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    // Log4jEntityResolver supplies log4j's DTD from the log4j library when the document refers to
    // it.
    builder.setEntityResolver(new Log4jEntityResolver());
    new Log4jLogFactory(builder.parse(BASE.toString()).getDocumentElement());
    assertEquals(Level.INFO, levelOf("test.base"));

    new Log4jLogFactory(Arrays.asList(BASE, OVERRIDE));
    // This is read without levelOf so the configuration is still in place for the test.base check;
    // DEBUG there shows that override.xml, listed last, wins.
    assertEquals(Level.ERROR, Logger.getLogger("test.override").getLevel());
    assertEquals(Level.DEBUG, levelOf("test.base"));

    // With no log4j.configuration property, the no-argument constructor leaves test.base without a
    // level.
    new Log4jLogFactory();
    assertNull(levelOf("test.base"));
    System.setProperty("log4j.configuration", BASE.toString());
    new Log4jLogFactory();
    assertEquals(Level.INFO, levelOf("test.base"));
  }

  @Test
  public void logsThroughLog4j() throws Exception
  {
    ILog log = new Log4jLogFactory(BASE).getLog("test.base");
    assertTrue(log.isEnabled(org.lorleto.log.Level.INFO));
    assertFalse(log.isEnabled(org.lorleto.log.Level.DEBUG));
    assertTrue(log.isInfoEnabled() && log.isWarnEnabled() && log.isErrorEnabled() && log.isFatalEnabled());
    assertFalse(log.isDebugEnabled() || log.isTraceEnabled());

    log.trace("t");
    log.debug("d", new Exception());
    log.info("i");
    log.warn("w");
    log.error("e");
    log.fatal("f");
    log.log(org.lorleto.log.Level.WARN, "l", new IllegalStateException("cause"));
    // base.xml keeps test.base at INFO, so the trace and debug lines are absent; the regex strips
    // stack frames and line separators are normalised so the comparison does not depend on the
    // platform.
    assertEquals("INFO test.base i\nWARN test.base w\nERROR test.base e\nFATAL test.base f\n"
                 + "WARN test.base l\njava.lang.IllegalStateException: cause\n",
                 logged().replaceAll("(?m)^\\s+at .*\n", "").replace(System.getProperty("line.separator"), "\n"));
  }

  @Test
  public void mdcIsLog4js() throws Exception
  {
    IMDC mdc = new Log4jLogFactory(false).getMDC();
    mdc.put("user", 7);
    // The value put through IMDC is stored in log4j's own MDC.
    assertEquals(7, org.apache.log4j.MDC.get("user"));
    assertEquals(7, mdc.get("user"));
    mdc.remove("user");
    assertNull(mdc.get("user"));
  }

  @Test
  public void reducedMessagePatternLayoutDropsArgumentsAndResult() throws Exception
  {
    Logger logger = Logger.getLogger("test.base");
    new Log4jConfigurator(BASE);
    logger.info(new RemoteCallData("echo", "a, 1", "A", 5));
    logger.warn(new RemoteCallData("echo", "b", 6, "java.io.IOException: bad"));
    logger.info("plain message");
    // The arguments and result of each RemoteCallData are left out: a normal call shows its name
    // and duration, a failed one adds the thrown text, and plain string messages print unchanged.
    assertEquals("INFO test.base echo in 5ms\nWARN test.base echo threw java.io.IOException: bad in 6ms\n"
                 + "INFO test.base plain message\n", logged().replace(System.getProperty("line.separator"), "\n"));
  }

  @Test
  public void lifecycleInstallsAndRestoresTheFactory() throws Exception
  {
    Log before = Log.getLog("test.base");
    System.setProperty("log4j.configuration", BASE.toString());
    Log4jLifecycle lifecycle = new Log4jLifecycle();
    // %C{1}.%M prints the calling class and method, so the expected text shows that location info
    // points at this test rather than inside the logging wrapper.
    Logger.getLogger("test.base").getAppender("file").setLayout(new PatternLayout("%p %c %m at %C{1}.%M%n"));
    // A Log obtained before the lifecycle started still logs through log4j once the lifecycle is
    // installed.
    before.info("through log4j");
    Log.getLog("test.base").warn("new log");
    lifecycle.destroy();
    // After destroy, this line does not reach the log file.
    before.info("through java.util.logging");
    assertEquals("INFO test.base through log4j at Log4jLogFactoryTest.lifecycleInstallsAndRestoresTheFactory\n"
                 + "WARN test.base new log at Log4jLogFactoryTest.lifecycleInstallsAndRestoresTheFactory\n",
                 logged().replace(System.getProperty("line.separator"), "\n"));
    // A null result here means destroy left no factory installed, matching the state before the
    // lifecycle began.
    assertNull(Log.setFactory(null));
  }

  @Test
  public void configuratorFromConfig() throws Exception
  {
    Log4jConfigurator.Config config = new Log4jConfigurator.Config();
    config.setConfigurationURL(OVERRIDE);
    new Log4jConfigurator(config);
    assertEquals(Level.ERROR, levelOf("test.override"));
  }
}
