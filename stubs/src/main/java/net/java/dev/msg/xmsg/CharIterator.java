/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

/**
 * Iterates over the characters of a string.
 */
public class CharIterator
{
  private final String _s;
  private int _index;

  public CharIterator(String s)
  {
    _s = s;
  }

  public int getIndex()
  {
    return _index;
  }

  /**
   * @return the current character; '\uffff' past the end
   */
  public char current()
  {
    return _index < _s.length() ? _s.charAt(_index) : '\uffff';
  }

  /**
   * Moves to the next character.
   *
   * @return the new current character
   */
  public char next()
  {
    if (_index < _s.length())
    {
      _index++;
    }
    return current();
  }
}
