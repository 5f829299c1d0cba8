/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

import java.util.Locale;

/**
 * A format used as <code>{key,name}</code>: initialised with the locale of the pattern.
 */
public interface UnstyledXFormat extends XFormat
{
  public void init(Locale locale);
}
