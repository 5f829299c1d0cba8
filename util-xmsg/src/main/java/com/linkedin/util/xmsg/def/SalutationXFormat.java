/*
 * Rewrites an argument for a salutation through the SalutationRule that init looks up for the
 * locale.
 */
package com.linkedin.util.xmsg.def;

import com.linkedin.util.xmsg.SalutationConfig;
import com.linkedin.util.xmsg.SalutationRule;

import java.util.Locale;
import java.util.Map;

import net.java.dev.msg.xmsg.UnstyledXFormat;

public class SalutationXFormat implements UnstyledXFormat
{
	SalutationRule _salutationRule;
	
	@Override
    public void init(Locale locale)
    {
		_salutationRule = SalutationConfig.getInstance().getSalutationRule(locale);
    }

	@Override
    public void format(String argKey, Map<String, Object> args, Map<String, Object> env, StringBuilder intoBuilder)
    {
	    // A missing argument becomes the placeholder {argKey}. Without a rule for the locale the
	    // argument text is written unchanged; otherwise the rule's replacement is written.
	    Object arg = args.get(argKey);
	    
	    if (arg == null)
	    {
	        intoBuilder.append("{" + argKey + "}");
	    }
	    else if (_salutationRule == null)
	    {
	    	intoBuilder.append(arg.toString());
	    }
	    else 
	    {
	    	intoBuilder.append(_salutationRule.getReplacement(arg.toString()));
	    }
    }

}
