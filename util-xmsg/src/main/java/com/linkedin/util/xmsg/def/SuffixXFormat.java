/*
 * Appends only a suffix for a message argument, never the argument itself, using the suffix rule
 * for the parser's locale. init must run first: it checks the style and fixes the separator flag
 * and rule that format later uses.
 */
package com.linkedin.util.xmsg.def;

import com.linkedin.util.xmsg.SuffixConfig;
import com.linkedin.util.xmsg.SuffixRule;

import java.text.ParseException;
import java.util.Map;

import net.java.dev.msg.xmsg.MessageParser;
import net.java.dev.msg.xmsg.StyledXFormat;

/**
 * Appends a locale-specific suffix for the formatted argument; the format style
 * is either 'sep' or 'nosep'.
 */
public class SuffixXFormat implements StyledXFormat
{
  private boolean _addSeparator;
  private SuffixRule _suffixRule;

  public void init(String formatStyle, MessageParser mp) throws ParseException
  {
    // A null style becomes empty and is rejected, and surrounding blanks are trimmed, so " sep "
    // is accepted.
    formatStyle = formatStyle != null ? formatStyle.trim() : "";
    if (!"sep".equals(formatStyle) && !"nosep".equals(formatStyle))
    {
      throw new ParseException("Expected format style 'sep' or 'nosep'", 0);
    }

    _addSeparator = "sep".equals(formatStyle);
    _suffixRule = SuffixConfig.getInstance().getSuffixRule(mp.getLocale());
  }

  @Override
  public void format(String argKey, Map<String, Object> args, Map<String, Object> env, StringBuilder intoBuilder)
  {
    // If the locale has no rule, or the argument is missing or null, nothing is appended.
    if (_suffixRule == null)
    {
      return;
    }
    Object arg = args.get(argKey);
    if (arg == null)
    {
      return;
    }

    intoBuilder.append(_suffixRule.getSuffix(arg.toString(), _addSeparator));
  }
}
