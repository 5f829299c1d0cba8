/*
 * Checks that Log4jConfiguration combines several log4j XML sources into one configuration
 * element, and that it rejects an empty source list. describe flattens the merged element into
 * short strings so that whole results can be compared as lists.
 */
package com.linkedin.util.log.log4j;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Log4jConfigurationTest
{
  private static URL resource(String name)
  {
    return Log4jConfigurationTest.class.getResource("/log4j/" + name);
  }

  /**
   * @return the children of the configuration as "tag name level" strings
   */
  private static List<String> describe(Element configuration)
  {
    List<String> children = new ArrayList<String>();
    // Only element children count, so whitespace text nodes between them are skipped.
    for (Node node = configuration.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node instanceof Element)
      {
        Element child = (Element) node;
        // getElementsByTagName searches all descendants, so an appender with no level gets no
        // level suffix, and root, having no name attribute, is trimmed to "root" before its level
        // is added, as in "root warn".
        Node level = child.getElementsByTagName("level").item(0);
        children.add((child.getTagName() + " " + child.getAttribute("name")).trim()
                     + (level == null ? "" : " " + ((Element) level).getAttribute("value")));
      }
    }
    return children;
  }

  @Test
  public void mergesByNameAndTagOrder() throws Exception
  {
    Element merged = new Log4jConfiguration(Arrays.asList(resource("base.xml"), resource("override.xml"))).parse();
    // With override.xml listed last, its levels win for a shared name (test.base becomes debug,
    // root becomes error), while appenders keep the order in which they were first met; reversing
    // the list flips both.
    assertEquals(Arrays.asList("appender file", "appender console", "logger test.base debug",
                               "logger test.override error", "root error"), describe(merged));

    Element reversed = new Log4jConfiguration(Arrays.asList(resource("override.xml"), resource("base.xml"))).parse();
    assertEquals(Arrays.asList("appender console", "appender file", "logger test.base info",
                               "logger test.override error", "root warn"), describe(reversed));
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesAnEmptyList()
  {
    new Log4jConfiguration(Collections.<URL>emptyList());
  }
}
