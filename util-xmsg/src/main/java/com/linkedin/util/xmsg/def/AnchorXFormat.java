package com.linkedin.util.xmsg.def;

import com.linkedin.util.xmsg.Anchor;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import net.java.dev.msg.xmsg.CharIterator;
import net.java.dev.msg.xmsg.Message;
import net.java.dev.msg.xmsg.MessageParser;
import net.java.dev.msg.xmsg.StyledXFormat;

/**
 * Renders an <a> element. The style is "key#pattern" segments separated by "|", e.g.
 * "text#...|title#...". "text" is required, "title" is optional, and each may appear at most once.
 */
public class AnchorXFormat implements StyledXFormat
{
	private final static String KEY_TEXT = "text";
	private final static String KEY_TITLE = "title";
	private Message text_pattern, title_pattern;

	@Override
	public void init(String formatStyle, MessageParser mp)
			throws ParseException
	{
		char termCh;

		CharIterator chItr = new CharIterator(formatStyle);

		do
		{
			// the pattern uses '#' as a terminating character
			String keyStr = mp.parseFormatStyle(chItr, "#");
			termCh = chItr.current();
			if (termCh == '\uffff')
			{
				throw new ParseException(
						"error in anchor argument: #  expected", chItr
								.getIndex());
			}
			chItr.next();

			keyStr = keyStr.trim();

			// determine if this pattern is the text or title definition
			if(KEY_TEXT.equals(keyStr))
			{
				if (this.text_pattern != null)
				{
					throw new ParseException("error in anchor: duplicate key '"+keyStr+"'", chItr.getIndex());
				}
				// The pattern runs up to the next "|" or to the end of the style.
				this.text_pattern = mp.parsePattern(mp.parseFormatStyle(
						chItr, "|"));
			}
			else if(KEY_TITLE.equals(keyStr))
			{
				if (this.title_pattern != null)
				{
					throw new ParseException("error in anchor: duplicate key '"+keyStr+"'", chItr.getIndex());
				}
				this.title_pattern = mp.parsePattern(mp.parseFormatStyle(
						chItr, "|"));
			}
			else
			{
				throw new ParseException(
						"error in anchor argument: unknown key '" + keyStr + "'",
						chItr.getIndex());
			}

			// if we found a '|' then we are expecting another segment to
			// the pattern
			termCh = chItr.current();
			// Steps past the "|". At the end of the style termCh is not '|', so the loop ends.
			chItr.next();
		} while (termCh == '|');

		// Make sure TEXT is defined
		if(this.text_pattern == null)
		{
			throw new ParseException(
					"error in anchor: missing key 'text'",
					-1);
		}
	}

	/**
	 * Encode strings that are to be inserted into attribute values (eg. <a title="encodeAttributeValue"...)
	 * Currently encodes '"' to &quot;, all other characters are untouched
	 * 
	 * @param value
	 * @return encoded value
	 */
	private String encodeAttributeValue(String value)
	{
		if(value == null) return null;
		return value.replaceAll("\"", "&quot;");
	}
	
	@Override
	public void format(String argKey, Map<String, Object> args,
			Map<String, Object> env, StringBuilder intoBuilder)
	{
		Map<String,String> anchorArguments = null;
		// A String is used as the href and a Map as attribute names to values. Any other non-null
		// value must be an Anchor, or the cast fails.
		Object anchor = args.get(argKey);
		if (anchor instanceof String)
		{
			anchorArguments = new HashMap<String,String>();
			anchorArguments.put("href", (String) anchor);
		}
		else if (anchor instanceof Map)
		{
			// Unchecked cast: a non-String value fails only when the loop below reads it.
			anchorArguments = (Map<String,String>) anchor;
		}
		else
		{
			// an absent anchor gives a link with no attributes, so its text still shows
			anchorArguments = (anchor == null) ? new HashMap<String,String>() : ((Anchor) anchor).getAttributeMap();
		}

		// A caller-supplied title overrides the template title.
		boolean skipTemplateTitle = anchorArguments.containsKey("title");

		intoBuilder.append("<a");

		// Attributes come out in the map's iteration order. Only values are encoded; names are
		// written as they are.
		for (Map.Entry<String, String> argument : anchorArguments.entrySet())
		{
			intoBuilder.append(" ");
			intoBuilder.append(argument.getKey());
			intoBuilder.append("=\"");
			intoBuilder.append(encodeAttributeValue(argument.getValue()));
			intoBuilder.append("\"");
		}
		if(!skipTemplateTitle && title_pattern != null)
		{
			intoBuilder.append(" ");
			intoBuilder.append("title=\"");

			// format the title separately so it can be encoded as an attribute value
			StringBuilder tempBuffer = new StringBuilder();

			this.title_pattern.format(args, env, tempBuffer);

			intoBuilder.append(encodeAttributeValue(tempBuffer.toString()));

			intoBuilder.append("\"");
		}
		intoBuilder.append(">");

		// The text goes straight into the output, without attribute encoding.
		this.text_pattern.format(args, env, intoBuilder);
		intoBuilder.append("</a>");
	}

}
