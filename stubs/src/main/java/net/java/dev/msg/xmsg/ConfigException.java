/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

/**
 * Thrown when a message-format configuration cannot be loaded.
 */
public class ConfigException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ConfigException(String message)
  {
    super(message);
  }

  public ConfigException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
