/*
 * Selects one of two sub-messages by a Boolean argument. init splits the style into key#pattern
 * segments joined by '|' and accepts only true or false as keys. It stores each parsed pattern in
 * _lookupMap. format reads the argument, picks the matching pattern and formats it, and
 * getStyleKeySamples lists the keys that were defined. init must run before either of the other
 * methods, because the map is only created there.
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

/**
 * Implements {@link StyledXFormat} for BOOLEAN style substitution.
 *
 * Keys of the format style must be either 'true' or 'false'.
 *
 */
public class BooleanXFormat implements StyledXFormat, StyleKeyXFormat
{

	private Map<Boolean, Message> _lookupMap = null;

	@Override
	public void init(String formatStyle, MessageParser mp)
			throws ParseException
	{
		if (formatStyle == null)
		{
			throw new ParseException("Subs function requires arguments", 0);
		}

		_lookupMap = new HashMap<Boolean, Message>();

		char termCh;

		CharIterator chItr = new CharIterator(formatStyle);
		do
		{
			int pos = chItr.getIndex();

			// the pattern uses '#' as a terminating character
			String keyStr = mp.parseFormatStyle(chItr, "#");
			termCh = chItr.current();
			if (termCh == '\uffff')
			{
				throw new ParseException("error in map argument: # expected",
						pos);
			}
			chItr.next();

			keyStr = keyStr.trim();

			// The test ignores case, and so does Boolean.parseBoolean below, so 'TRUE' and 'true'
			// both become true and the second one is rejected as a duplicate.
			if (!(Boolean.TRUE.toString().equalsIgnoreCase(keyStr)) && !(Boolean.FALSE.toString().equalsIgnoreCase(keyStr)))
			{
				throw new ParseException("Found invalid key '" + keyStr + "' in pattern definition. Key must be either 'true' or 'false'! ", pos);
			}

			boolean keyBoolean = Boolean.parseBoolean(keyStr);			
			if (_lookupMap.put(keyBoolean, mp.parsePattern(mp.parseFormatStyle(
					chItr, "|"))) != null)
			{
				throw new ParseException("Found duplicate key '" + keyBoolean + "'. Keys must be unique! ", pos);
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
		// A null or absent argument finds no entry in the HashMap, so the placeholder {argKey} is
		// written; the same happens when only the other key was defined.
		Boolean v = (Boolean) args.get(argKey);
		Message msg = _lookupMap.get(v);

		if (msg == null)
		{
			intoBuilder.append("{" + argKey + "}");
		}
		else
		{
			msg.format(args, env, intoBuilder);
		}
	}

   	@Override
	public String[] getStyleKeySamples(){
		Set<Boolean> keySet = _lookupMap.keySet();
		String[] keys = new String[keySet.size()];
		int index = 0;
		for(Boolean value : keySet){
				keys[index++] = value.toString();
		}
		return keys;
	}
   	
}
