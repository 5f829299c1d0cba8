/*
 * Appends a locale-specific possessive suffix for an argument, using the PossessiveRule that init
 * looks up for the locale.
 */
package com.linkedin.util.xmsg.def;

import com.linkedin.util.xmsg.PossessiveConfig;
import com.linkedin.util.xmsg.PossessiveRule;

import java.util.Locale;
import java.util.Map;

import net.java.dev.msg.xmsg.UnstyledXFormat;

public class PossessiveXFormat implements UnstyledXFormat
{
	PossessiveRule _possessiveRule;
	
	@Override
    public void init(Locale locale)
    {
		_possessiveRule = PossessiveConfig.getInstance().getPossessiveRule(locale);
    }

	@Override
    public void format(String argKey, Map<String, Object> args, Map<String, Object> env, StringBuilder intoBuilder)
    {
		// Without a rule or an argument nothing is appended, and only the suffix is written, never
		// the argument text itself.
		if (_possessiveRule == null)
		{
			return;
		}
		
	    Object arg = args.get(argKey);
	    
	    if (arg == null)
	    {
	    	return;
	    }
	    
		intoBuilder.append(_possessiveRule.getSuffix(arg.toString()));
    }
}
