/*
 * Stand-in for the xmsg message-format library (net.java.dev.msg.xmsg), which no registry serves.
 */
package net.java.dev.msg.xmsg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses patterns of literal text and arguments: <code>{key}</code> is the value of the argument;
 * <code>{key,name}</code> and <code>{key,name,style}</code> format it with a new instance of the format
 * registered under the name, initialised once when the pattern is parsed.
 */
public class MessageParser
{
  private final Locale _locale;
  private final Map<String, Class<?>> _formats;

  /**
   * @param locale locale of the patterns
   * @param formats format name to the class of the format (a StyledXFormat or an UnstyledXFormat)
   */
  public MessageParser(Locale locale, Map<String, Class<?>> formats)
  {
    _locale = locale;
    _formats = formats;
  }

  public Locale getLocale()
  {
    return _locale;
  }

  /**
   * Reads from the current character up to, not past, the first terminator outside nested braces.
   *
   * @return what was read
   */
  public String parseFormatStyle(CharIterator chItr, String terminators)
  {
    StringBuilder style = new StringBuilder();
    int depth = 0;
    for (char c = chItr.current(); c != '\uffff'; c = chItr.next())
    {
      if (depth == 0 && terminators.indexOf(c) >= 0)
      {
        break;
      }
      if (c == '{')
      {
        depth++;
      }
      else if (c == '}')
      {
        depth--;
      }
      style.append(c);
    }
    return style.toString();
  }

  /**
   * @throws ParseException for unbalanced braces, an unknown format name or an invalid style
   */
  public Message parsePattern(String pattern) throws ParseException
  {
    List<String> texts = new ArrayList<String>();
    List<String> keys = new ArrayList<String>();
    List<XFormat> formats = new ArrayList<XFormat>();
    StringBuilder text = new StringBuilder();
    CharIterator chItr = new CharIterator(pattern);
    for (char c = chItr.current(); c != '\uffff'; c = chItr.next())
    {
      if (c == '}')
      {
        throw new ParseException("unmatched '}' in " + pattern, chItr.getIndex());
      }
      if (c != '{')
      {
        text.append(c);
        continue;
      }
      int start = chItr.getIndex();
      chItr.next();
      String argument = parseFormatStyle(chItr, "}");
      if (chItr.current() != '}')
      {
        throw new ParseException("unmatched '{' in " + pattern, start);
      }
      texts.add(text.toString());
      text.setLength(0);

      int nameStart = argument.indexOf(',');
      int styleStart = nameStart < 0 ? -1 : argument.indexOf(',', nameStart + 1);
      keys.add((nameStart < 0 ? argument : argument.substring(0, nameStart)).trim());
      if (nameStart < 0)
      {
        formats.add(null);
      }
      else
      {
        String name = (styleStart < 0 ? argument.substring(nameStart + 1) : argument.substring(nameStart + 1, styleStart)).trim();
        formats.add(createFormat(name, styleStart < 0 ? null : argument.substring(styleStart + 1), start));
      }
    }
    texts.add(text.toString());
    return new Message(texts, keys, formats);
  }

  private XFormat createFormat(String name, String style, int position) throws ParseException
  {
    Class<?> formatClass = _formats.get(name);
    if (formatClass == null)
    {
      throw new ParseException("unknown format '" + name + "'", position);
    }
    Object format;
    try
    {
      format = formatClass.getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("cannot create format " + formatClass.getName(), e);
    }
    if (format instanceof UnstyledXFormat)
    {
      ((UnstyledXFormat) format).init(_locale);
    }
    else
    {
      ((StyledXFormat) format).init(style, this);
    }
    return (XFormat) format;
  }
}
