/*
 * Merges one or more log4j XML configurations, read in list order, into one DOM element that
 * log4j's DOMConfigurator can apply. The first URL's document is the base. For each later
 * document, every appender and logger replaces the base entry with the same name attribute or is
 * added beside its kind, and its root replaces the base root. Tags are found with "//" XPath
 * queries, so matches anywhere in a document count, not only direct children.
 */
package com.linkedin.util.log.log4j;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.log4j.xml.Log4jEntityResolver;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.xpath.XPath;
import org.w3c.dom.Element;

public class Log4jConfiguration {
  /**
   * Top-level layout order; insertContent puts a new kind of tag after the last present tag at or
   * before its own place here.
   */
  private static final String[] ORDERED_TAGS = new String[] { "appender", "logger", "root" };

  private final List<URL> _configURLs;

  /**
   * The list is stored as given, not copied; an empty list is rejected so parse always has a first
   * document to start from.
   */
  public Log4jConfiguration(List<URL> configURLs) {
    if (configURLs.isEmpty()) {
      throw new IllegalArgumentException("List of configuration URLs cannot be empty");
    }
    _configURLs = configURLs;
  }

  public Element parse() throws Exception {
    org.jdom.Element mergedConfiguration = null;

    for (URL configURL : _configURLs) {
      if (mergedConfiguration == null) {
        mergedConfiguration = parse(configURL);
      } else {
        mergeElements(parse(configURL), mergedConfiguration);
      }
    }

    if (mergedConfiguration != null) {
      DOMOutputter outputter = new DOMOutputter();
      // Converts the JDOM tree to a W3C DOM document and returns its root element, the form
      // DOMConfigurator.configure takes.
      return outputter.output(mergedConfiguration.getDocument()).getDocumentElement();
    } else {
      return null;
    }
  }

  private org.jdom.Element parse(URL url) throws IOException, JDOMException {
    InputStream inputStream = null;
    try {
      inputStream = url.openStream();

      final SAXBuilder builder = new SAXBuilder(true);

      builder.setEntityResolver(new Log4jEntityResolver());
      builder.setIgnoringElementContentWhitespace(true);

      Document document = builder.build(inputStream);
      return document.getRootElement();
    } finally {
      if (inputStream != null) {
        inputStream.close();
      }
    }
  }

  private void mergeElements(org.jdom.Element updatedConfig, org.jdom.Element mergedConfig) throws JDOMException {
    mergeContent("appender", updatedConfig, mergedConfig);
    mergeContent("logger", updatedConfig, mergedConfig);
    // Root is matched by tag alone, not by name, and swapped wholesale.
    replaceContent("root", updatedConfig, mergedConfig);
  }

  private void mergeContent(String tagName, org.jdom.Element updateElement, org.jdom.Element configElement) throws JDOMException {
    List<org.jdom.Element> updatedTags = XPath.selectNodes(updateElement, "//" + tagName);
    for (org.jdom.Element updatedTag : updatedTags) {
      String name = updatedTag.getAttributeValue("name");
      // bind the name as a variable so quotes in it cannot break the expression
      XPath nameQuery = XPath.newInstance("//" + tagName + "[@name=$name]");
      // A tag without a name attribute is looked up as the text "null" by way of String.valueOf.
      nameQuery.setVariable("name", String.valueOf(name));
      org.jdom.Element existingTag = (org.jdom.Element) nameQuery.selectSingleNode(configElement);
      if (existingTag != null) {
        replaceContent(existingTag, updatedTag);
      } else {
        insertContent(tagName, configElement, updatedTag);
      }
    }
  }

  private void replaceContent(String tagName, org.jdom.Element updatedElement, org.jdom.Element configElement) throws JDOMException {
    org.jdom.Element updatedTag = (org.jdom.Element) XPath.selectSingleNode(updatedElement, "//" + tagName);
    if (updatedTag != null) {
      org.jdom.Element existingTag = (org.jdom.Element) XPath.selectSingleNode(configElement, "//" + tagName);
      if (existingTag != null) {
        replaceContent(existingTag, updatedTag);
      } else {
        insertContent(tagName, configElement, updatedTag);
      }
    }
  }

  /**
   * Adds a copy of content after the last existing tagName element, else after the last element of
   * the nearest earlier kind in ORDERED_TAGS, else at the end of configElement.
   */
  private void insertContent(String tagName, org.jdom.Element configElement, Content content) throws JDOMException {
    List<org.jdom.Element> existingTags = XPath.selectNodes(configElement, "//" + tagName);
    if (existingTags.isEmpty()) {
      // tag doesn't exist, look it up from ordered tags
      List<org.jdom.Element> previousInsertionPoint = null;
      for (String insertionTag : ORDERED_TAGS) {
        List<org.jdom.Element> existingElements = XPath.selectNodes(configElement, "//" + insertionTag);
        if (!existingElements.isEmpty()) {
          previousInsertionPoint = existingElements;
        }
        // Example: adding the first logger to a config that has appenders but no loggers records
        // the appenders, finds no loggers, stops at logger, and inserts after the last appender.
        if (insertionTag.equals(tagName)) {
          break;
        }
      }
      // Null when no kind up to tagName exists, as when adding an appender to a config that has
      // none.
      if (previousInsertionPoint != null) {
        // insert it after this tag
        appendContent(previousInsertionPoint, content);
      } else {
        // no preceding ordered tag exists, just add it at the end
        configElement.addContent((Content) content.clone());
      }
    } else {
      // append to existing tag
      appendContent(existingTags, content);
    }
  }

  /**
   * Detaches existingTag and puts a copy of content at its old index, keeping order; the copy is
   * needed because JDOM rejects content that still has a parent.
   */
  private void replaceContent(org.jdom.Element existingTag, Content content) {
    org.jdom.Element parent = existingTag.getParentElement();
    int index = parent.indexOf(existingTag);
    existingTag.detach();
    parent.addContent(index, (Content) content.clone());
  }

  private void appendContent(List<org.jdom.Element> existingTags, Content content) {
    org.jdom.Element lastTag = existingTags.get(existingTags.size() - 1);
    org.jdom.Element parent = lastTag.getParentElement();
    int index = parent.indexOf(lastTag);
    parent.addContent(index + 1, (Content) content.clone());
  }
}
