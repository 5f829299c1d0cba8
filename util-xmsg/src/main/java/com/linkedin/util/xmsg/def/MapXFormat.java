/*
 * Picks a sub-message by the text of an argument, with an optional fallback entry. init splits the
 * style into key#pattern segments joined by '|' and stores each parsed pattern under its trimmed
 * key. format then looks up the argument's toString() in that map.
 */
package com.linkedin.util.xmsg.def;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.java.dev.msg.xmsg.CharIterator;
import net.java.dev.msg.xmsg.Message;
import net.java.dev.msg.xmsg.MessageParser;
import net.java.dev.msg.xmsg.StyleKeyXFormat;
import net.java.dev.msg.xmsg.StyledXFormat;

public class MapXFormat implements StyledXFormat, StyleKeyXFormat
{
	public static final String DEFAULT_KEY = "DEFAULT_TEXT";
	
	protected MessageParser _messageParser; 
	
	protected Map<String, Message> _lookupMap = null;

	@Override
	public void init(String formatStyle, MessageParser mp)
			throws ParseException
	{
		_messageParser = mp;
		if (formatStyle == null)
		{
			throw new ParseException("Subs function requires arguments", 0);
		}

		_lookupMap = new HashMap<String, Message>();

		String keyStr;

		// terminating character
		char termCh;

		CharIterator chItr = new CharIterator(formatStyle);
		do
		{
			int pos = chItr.getIndex();

			// the pattern uses '#' as a terminating character
			keyStr = mp.parseFormatStyle(chItr, "#");
			termCh = chItr.current();
			if (termCh == '\uffff')
			{
				throw new ParseException("error in map argument: # expected",
						pos);
			}
			chItr.next();

			keyStr = keyStr.trim();
			// Any casing of DEFAULT_TEXT is stored as DEFAULT_KEY so that format can find the
			// fallback; this also makes 'default_text' and 'DEFAULT_TEXT' count as duplicates.
			if (keyStr.equalsIgnoreCase(DEFAULT_KEY))
			{
				keyStr = keyStr.toUpperCase();
			}
			if (_lookupMap.put(keyStr, mp.parsePattern(mp.parseFormatStyle(
					chItr, "|"))) != null)
			{
				throw new ParseException("Found duplicate key '" + keyStr
						+ "'. Keys must be unique! ", pos);
			}

			// if we found a '|' then we are expecting another segment to
			// the pattern
			termCh = chItr.current();
			chItr.next();
		} while (termCh == '|');
	}

	@Override
	public void format(String argKey, Map<String, Object> args,
			Map<String, Object> env, StringBuilder intoBuilder)
	{
		Object v = args.get(argKey);
		Message msg = (v == null) ? null : _lookupMap.get(v.toString());

		// A null argument or an unmatched value uses the DEFAULT_TEXT pattern; if there is none,
		// the placeholder {argKey} is written.
		if (msg == null)
		{
			msg = _lookupMap.get(DEFAULT_KEY);
			if (msg == null)
			{
				intoBuilder.append("{" + argKey + "}");
				return;
			}
		}
		msg.format(args, env, intoBuilder);
	}

	@Override
	public String[] getStyleKeySamples()
	{
		Set<String> keySet = _lookupMap.keySet();
		String keys[] = new String[keySet.size()];
		int index = 0;
		for (String value : keySet)
		{
			// The fallback entry is sampled as the literal value foobar instead of by its key
			// name.
			if (DEFAULT_KEY.equals(value))
			{
				keys[index++] = "foobar";
			}
			else
			{
				keys[index++] = value;
			}
		}
		return keys;
	}

}
