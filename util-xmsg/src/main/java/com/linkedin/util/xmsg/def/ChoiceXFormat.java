/*
 * Chooses one sub-message for a numeric argument, in the manner of java.text.ChoiceFormat but also
 * by grammatical category. init reads segments of key, terminator and pattern separated by '|'.
 * Each key is a number, an infinity sign or a category name, and the terminator '<' makes the
 * limit strictly greater than the number. Parsed segments are gathered in FormatStyles and then
 * fixed into one MessageLookup: NumberMessageLookup when every key is numeric,
 * CategoryMessageLookup as soon as one category appears. format converts the argument to a double
 * and asks that lookup which message to format.
 */
package com.linkedin.util.xmsg.def;

import com.linkedin.util.xmsg.GrammaConfig;
import com.linkedin.util.xmsg.XmsgUtils;

import java.text.ChoiceFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.java.dev.msg.xmsg.CharIterator;
import net.java.dev.msg.xmsg.Message;
import net.java.dev.msg.xmsg.MessageParser;
import net.java.dev.msg.xmsg.StyleKeyXFormat;
import net.java.dev.msg.xmsg.StyledXFormat;

public class ChoiceXFormat implements StyledXFormat, StyleKeyXFormat
{
	// See java.text.ChoiceFormat
	final static char LESS_OR_EQUALS = '\u2264';
	final static char INFINITY = '\u221e';

	private MessageLookup _messageLookup;

	// MessageLookup is responsible for returning the Message to be
	// formatted
	private static interface MessageLookup
	{
		public Message getMessage(double val);
		public String[] getStyleKeySamples();
	}

	private static class NumberMessageLookup implements MessageLookup
	{
		private double[] _limits;
		private Message[] _messages;

		/**
		 * Copies every numeric entry into parallel arrays in parse order, which init has already
		 * forced to be strictly ascending, so index i of _limits belongs to index i of _messages.
		 */
		public NumberMessageLookup(FormatStyles formatStyles, Locale locale)
		{
			int arraySize = formatStyles._numberEntryList.size();
			_limits = new double[arraySize];
			_messages = new Message[arraySize];
			for (int i = 0; i < arraySize; i++)
			{
				FormatStyleEntry entry = formatStyles._numberEntryList.get(i);
				_limits[i] = entry._number;
				_messages[i] = entry._message;
			}
		}

		/**
		 * Linear search for the Message associated with the given
		 * value (see ChoiceFormat.format)
		 * 
		 * @param val
		 *            the cardinality of the formatted value
		 * @return Message to be formatted
		 */
		@Override
		public Message getMessage(double val)
		{
			int i;
			// Stops at the first i whose next limit is above val, so the message of the highest
			// limit not above val wins. With limits 0, 1, 2 and val 1.5, i=0 continues since 1.5
			// >= 1 and i=1 breaks since 1.5 < 2, giving the message for 1. A val below the first
			// limit, or NaN, keeps i at 0.
			for (i = 0; i < _limits.length - 1; ++i)
			{
				if (!(val >= _limits[i + 1]))
					break;
			}
			return _messages[i];
		}

		@Override
		public String[] getStyleKeySamples()
		{
			// Each limit is rounded up to a whole number, so a key written as 1< (stored as the
			// next double after 1) is sampled as 2.
			String keys[] = new String[_limits.length];
			for(int i=0; i<_limits.length; i++)
				keys[i] = String.valueOf((long)Math.ceil(_limits[i]));
			return keys;
		}

	}

	private static class CategoryMessageLookup implements MessageLookup
	{
		final private static Set<GrammaConfig.Category> REQUIRED_CATEGORIES = Collections.unmodifiableSet(
				new HashSet<GrammaConfig.Category>(
				Arrays.asList( new GrammaConfig.Category[] { GrammaConfig.Category.singular, GrammaConfig.Category.plural } ) ) );
		final private static String REQUIRED_CATEGORY_STRING = GrammaConfig.Category.singular.name() + ", " + GrammaConfig.Category.plural.name();

		private final Locale _locale;
		private final Map<String, Message> _messageMap;
		private final List<FormatStyleEntry> _greaterThanList;

		/**
		 * When category names are used, singular and plural must both be among them; the error
		 * points at the parse position of the last category entry.
		 */
		public CategoryMessageLookup(FormatStyles formatStyles, Locale locale) throws ParseException
		{
			_locale = locale;
			_messageMap = new HashMap<String, Message>();

			if (formatStyles._categorySet.size() > 0)
			{
				if (!formatStyles._categorySet.containsAll(REQUIRED_CATEGORIES))
				{
					int parsePosition = formatStyles._categoryNameEntryList.get(formatStyles._categoryNameEntryList.size() - 1)._parsePosition;
					throw new ParseException("error in choice argument: required categories are " + REQUIRED_CATEGORY_STRING, parsePosition);
				}
			}

			_greaterThanList = formatStyles._greaterThanEntryList;
			// Numeric '#' and '≤' keys are stored under their truncated whole-number text (2.5
			// becomes "2") and category keys under the enum name, all in the one map that
			// getMessage searches first.
			for (FormatStyleEntry entry : formatStyles._categoryNumberEntryList)
				_messageMap.put(String.valueOf((long)entry._number), entry._message);
			for (FormatStyleEntry entry : formatStyles._categoryNameEntryList)
				_messageMap.put(entry._category.name(), entry._message);
		}

		private Message getGreaterThanMessage(double val)
		{
			// If there are not ">" expressions associated with
			// this limits array then bail
			if (_greaterThanList.size() == 0)
				return null;

			Message message = null;

			// The list is ascending because init requires every number to exceed the one before,
			// so the loop keeps the message of the last limit at or below val. With keys 1< and
			// 10<, val 5 gives the first message, while val 1 returns null because 1 is below the
			// next double after 1.
			for (int i = 0; i < _greaterThanList.size(); i++)
			{
				FormatStyleEntry entry = _greaterThanList.get(i);
				if (val < entry._number)
					return message;
				message = entry._message;
			}
			return message;
		}

		/**
		 * Fetch the message for the given value:
		 *
		 *   1. Do a lookup using the value passed in
		 *   2. If not found, look for a greater than expression
		 *   3. If not found, pass this val through the Grammar
		 *      to find the category message for this value.
		 *   4. If not found, return the plural message
		 *
		 * @param val the cardinality of the formatted value
		 * @return Message to be formatted
		 */
		@Override
		public Message getMessage(double val)
		{
			// The cast truncates, so 2.7 is looked up as "2" and -1.5 as "-1".
			String val_asString = String.valueOf((long)val);
			Message message = _messageMap.get(val_asString);
			if (message == null)
			{
				message = getGreaterThanMessage(val);
				if (message == null)
				{
					// getGrammaCategory is given the absolute value
					if (val < 0.0)
						val_asString = String.valueOf((long)(val * -1.0));
					message = _messageMap.get(GrammaConfig.getInstance().getGrammaCategory(val_asString, _locale));
					if (message == null)
					{
						// The constructor insists on a plural entry, so this last fallback finds a
						// message.
						message = _messageMap.get(GrammaConfig.Category.plural.name());
					}
				}
			}

			return message;
		}

		@Override
		public String[] getStyleKeySamples()
		{
			Set<String> keySet = _messageMap.keySet();
			// Samples combine the map keys, category names included, with each greater-than limit
			// rounded up.
			String keys[] = new String[keySet.size() + _greaterThanList.size()];
			int index = 0;
			for(String value : keySet){
					keys[index++] = value;

			}
			for(FormatStyleEntry entry : _greaterThanList)
				keys[index++] = String.valueOf((long)Math.ceil(entry._number));
			return keys;
		}
	}

	private static class FormatStyleEntry
	{
		public final int _parsePosition;
		public final double _number;
		public final GrammaConfig.Category _category;
		public final Message _message;

		public FormatStyleEntry(int parsePosition, double number, Message message)
		{
			this._parsePosition = parsePosition;
			this._number = number;
			this._category = null;
			this._message = message;
		}

		public FormatStyleEntry(int parsePosition, GrammaConfig.Category category, Message message)
		{
			this._parsePosition = parsePosition;
			this._number = 0.0;
			this._category = category;
			this._message = message;
		}
	}

	private static class FormatStyles
	{
		public List<FormatStyleEntry> _numberEntryList = new ArrayList<FormatStyleEntry>();
		public List<FormatStyleEntry> _greaterThanEntryList = new ArrayList<FormatStyleEntry>();
		public List<FormatStyleEntry> _categoryNumberEntryList = new ArrayList<FormatStyleEntry>();
		public List<FormatStyleEntry> _categoryNameEntryList = new ArrayList<FormatStyleEntry>();
		public Set<GrammaConfig.Category> _categorySet = new HashSet<GrammaConfig.Category>();

		public FormatStyles()
		{
		}

		/**
		 * Every number goes into _numberEntryList. '<' entries also go to the greater-than list,
		 * and '#' or '≤' entries go to the exact-match list, which only the category lookup uses.
		 */
		public void addNumberStyle(int index, double number, char termCh, Message message)
		{
			FormatStyleEntry entry = new FormatStyleEntry(index, number, message);
			_numberEntryList.add(entry);

			if (termCh == '<')
				_greaterThanEntryList.add(entry);
			else
				_categoryNumberEntryList.add(entry);
		}

		public void addCategoryStyle(int index, GrammaConfig.Category category, Message message)
		{
			_categorySet.add(category);
			_categoryNameEntryList.add(new FormatStyleEntry(index, category, message));
		}
	}

	@Override
	public void init(String formatStyle, MessageParser mp)
			throws ParseException
	{
		// keyStr must be a number OR a category
		String keyStr;
		char termCh; // terminating character
		double number, previous = 0d;
		int numCount = 0;
		GrammaConfig.Category category;
		Message message;
		boolean categoryPresent = false;

		CharIterator chItr = new CharIterator(formatStyle);
		FormatStyles formatStyles = new FormatStyles();

		do
		{
			// Save the start position for all following
			// exceptions around seeing an invalid number
			int numStart = chItr.getIndex();

			// valid terminating characters for keys are '#',
			// LESS_OR_EQUALS and '<' (strictly greater than the number)
			keyStr = mp.parseFormatStyle(chItr, "<#" + LESS_OR_EQUALS);
			termCh = chItr.current();
			if (termCh == '\uffff')
				throw new ParseException(
						"error in choice argument: one of <, # or " + LESS_OR_EQUALS + " expected", chItr.getIndex());
			chItr.next();

			category = null;
			keyStr = keyStr.trim();
			if (keyStr.equals(String.valueOf(INFINITY)))
				number = Double.POSITIVE_INFINITY;
			else if (keyStr.equals("-" + INFINITY))
				number = Double.NEGATIVE_INFINITY;
			else
			{
				try
				{
					number = Double.parseDouble(keyStr);
					// ChoiceFormat.nextDouble gives the smallest double above number, so 'n<'
					// becomes an inclusive limit just past n.
					if (termCh == '<')
						number = ChoiceFormat.nextDouble(number);
				}
				catch (NumberFormatException nfe)
				{
					// A key that is neither a number nor an infinity sign must be a category name;
					// it sets categoryPresent, which later selects CategoryMessageLookup.
					category = GrammaConfig.Category.getValueOf(keyStr);
					if (category == null)
						throw new ParseException(
								"error in choice argument: invalid number or category", numStart);
					number = 0.0;
					categoryPresent = true;
				}
			}
			if (category == null)
			{
				// Only numeric keys take part in the ordering check. The first may have any value,
				// and categories can sit anywhere between the numbers.
				if (numCount == 0 || number > previous)
				{
					previous = number;
					++numCount;
				}
				else
				{
					throw new ParseException(
							"error in choice argument: higher number expected", numStart);
				}
			}

			message = mp.parsePattern(mp.parseFormatStyle(chItr, "|"));

			if (category == null)
				formatStyles.addNumberStyle(chItr.getIndex(), number, termCh, message);
			else
				formatStyles.addCategoryStyle(chItr.getIndex(), category, message);

			termCh = chItr.current();
			chItr.next();
		}
		while (termCh == '|');

		// Assign the appropriate lookup class based on
		// whether plain numbers were used or category
		_messageLookup = (categoryPresent) ? new CategoryMessageLookup(formatStyles, mp.getLocale()) : new NumberMessageLookup(
				formatStyles, mp.getLocale());
	}

	@Override
	public void format(String argKey, Map<String, Object> args,
			Map<String, Object> env, StringBuilder intoBuilder)
	{
		Object arg = args.get(argKey);
		double val;
		if (arg instanceof Number)
		{
			val = ((Number) arg).doubleValue();
		}
		else
		{
			// Non-numeric arguments go through their string form, so a null argument is passed on
			// as the text "null".
			val = XmsgUtils.doBestEffortNumberConversion (String.valueOf(arg));
		}
		_messageLookup.getMessage(val).format(args, env, intoBuilder);
	}

   	@Override
	public String[] getStyleKeySamples(){
		return _messageLookup.getStyleKeySamples();
	}

}
