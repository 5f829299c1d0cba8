/*
 * Selects a sub-message by the gender carried in a Gender object. init reads key#pattern segments
 * separated by '|' into _lookupMap and rejects duplicates and names that Gender.Type does not
 * know. It requires female and male entries, while undefined stays optional. format finds the
 * Gender in the arguments, or in the environment when the argument key is "-1", reduces it to a
 * type name and formats the matching pattern.
 */
package com.linkedin.util.xmsg.def;

import com.linkedin.util.xmsg.Gender;
import com.linkedin.util.xmsg.Gender.Type;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.java.dev.msg.xmsg.CharIterator;
import net.java.dev.msg.xmsg.Message;
import net.java.dev.msg.xmsg.MessageParser;
import net.java.dev.msg.xmsg.StyleKeyXFormat;
import net.java.dev.msg.xmsg.StyledXFormat;

public class GenderXFormat implements StyledXFormat, StyleKeyXFormat {

    private Map<String, Message> _lookupMap = null;
    /**
     * Set by init when an undefined key is given; format then uses that entry for missing or
     * undefined genders instead of falling back to male.
     */
    private boolean _isUndefinedPresent = false;
    
    @Override
    public void init(String formatStyle, MessageParser mp) throws ParseException {

        if (formatStyle == null) {
            throw new ParseException("gender function requires a format style", 0);
        }

        _lookupMap = new HashMap<String, Message>();

        CharIterator chItr = new CharIterator(formatStyle);
        char termCh;

        do {
            int pos = chItr.getIndex();
            // '#' is termination character for key segment
            String keyStr = mp.parseFormatStyle(chItr, "#");
            termCh = chItr.current();
            if (termCh == '\uffff')
                throw new ParseException("error in gender argument: # expected", pos);
            chItr.next(); // past '#' char

            keyStr = keyStr.trim();

            // Duplicates are compared after trimming and with case, so giving 'male' twice fails
            // here.
            if (_lookupMap.put(keyStr, mp.parsePattern(mp.parseFormatStyle(chItr, "|"))) != null) {
                throw new ParseException("Found duplicate key '" + keyStr + "'. Keys must be unique! ", pos);
            }

            if (Type.getValueOf(keyStr) == null) {
                throw new ParseException("Found invalid gender '" + keyStr + "'! Supported genders are " + Gender.Type.getAsString(), pos);
            }
            if (keyStr.equalsIgnoreCase(Type.undefined.name())) {
                _isUndefinedPresent = true;
            }

            // a '|' means another segment follows
            termCh = chItr.current();
            chItr.next(); // past terminating char

        } while (termCh == '|');

        // make sure we have required genders in the definition
        if (!(_lookupMap.containsKey(Type.female.name()) && _lookupMap.containsKey(Type.male.name()))) {
            // Both female and male must appear under their exact enum names. Position 0 is
            // reported because the check covers the whole style.
            throw new ParseException("gender requires at least " + Type.female.name() + " and " + Type.male.name() + ". " + Type.undefined.name() + " is optional.", 0);
        }
    }

    @Override
    public void format(String argKey, Map<String, Object> args, Map<String, Object> env, StringBuilder intoBuilder)
    {
    	Object genderInstance = null;
    	String genderString = null;
    	
        // The key "-1" means the gender is read from env under Gender.GENDER_KEY rather than from
        // args.
        if(!argKey.equals("-1")) {
        	genderInstance = args.get(argKey);
        } else {
        	genderInstance = env.get(Gender.GENDER_KEY);
        }
        
        // Get the gender type string
        if(genderInstance != null && genderInstance instanceof Gender) {
        	Type type = ((Gender) genderInstance).getType();
        	if(type != null) {
        		// A Gender of type undefined is written with the male pattern unless the style
        		// defines undefined itself.
        		if(type == Gender.Type.undefined && !_isUndefinedPresent) {
        			genderString = Type.male.name();
        		} else {
        			genderString = type.name();
        		}
        	}
        }
        
        // Reached when the value is absent, is not a Gender, or has no type.
        if(genderString == null) {
        	// Default to male unless "undefined" is explicitly defined
        	genderString = _isUndefinedPresent ? Type.undefined.name() : Type.male.name();
        }
        
        // Get the message for this gender
        Message msg = _lookupMap.get(genderString);
        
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
		Set<String> keySet = _lookupMap.keySet();
		String[] keys = new String[keySet.size()];
		int index = 0;
		for(String value : keySet){
				keys[index++] = value;
				
		}
		return keys;
	}
}
