/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

import java.text.ParseException;

/**
 * A format used as <code>{key,name,style}</code>: initialised with its style.
 */
public interface StyledXFormat extends XFormat
{
  /**
   * @param formatStyle the style; <code>null</code> when the pattern gives none
   * @param mp the parser of the pattern, to parse nested patterns
   */
  public void init(String formatStyle, MessageParser mp) throws ParseException;
}
