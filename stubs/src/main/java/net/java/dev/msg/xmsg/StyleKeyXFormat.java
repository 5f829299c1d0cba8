/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

/**
 * A format whose style selects among keys, and that gives sample values of those keys (for
 * testing translations).
 */
public interface StyleKeyXFormat
{
  public String[] getStyleKeySamples();
}
