/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

import java.util.List;
import java.util.Map;

/**
 * A parsed pattern: literal texts with arguments between them.
 */
public class Message
{
  private final List<String> _texts;
  private final List<String> _keys;
  private final List<XFormat> _formats;

  /**
   * @param texts the literal texts, one before each argument and one after the last
   * @param keys the keys of the arguments
   * @param formats the format of each argument; <code>null</code> for its plain value
   */
  Message(List<String> texts, List<String> keys, List<XFormat> formats)
  {
    _texts = texts;
    _keys = keys;
    _formats = formats;
  }

  /**
   * Formats the message; a plain argument without a value shows as <code>{key}</code>.
   */
  public void format(Map<String, Object> args, Map<String, Object> env, StringBuilder into)
  {
    for (int i = 0; i < _keys.size(); i++)
    {
      into.append(_texts.get(i));
      String key = _keys.get(i);
      XFormat format = _formats.get(i);
      if (format != null)
      {
        format.format(key, args, env, into);
      }
      else
      {
        Object value = args.get(key);
        into.append(value == null ? "{" + key + "}" : value);
      }
    }
    into.append(_texts.get(_keys.size()));
  }
}
