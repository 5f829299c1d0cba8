/*
 * Looks up the locale of language "de" through a LocaleManager and parses a German message in it,
 * with count and gender arguments handled by the registered choice and gender formats. It then
 * prints that message for three users through a Function wrapped by AggregateTimingLogProxy. The
 * log4j property is set and the lifecycle created before any logging, and destroy is the last
 * step.
 */
package org.lorleto.example;

import com.linkedin.util.log.AggregateTimingLogProxy;
import com.linkedin.util.log.log4j.Log4jLifecycle;
import com.linkedin.util.servlet.i18n.LocaleManager;
import com.linkedin.util.servlet.i18n.LocaleManagerFactory;
import com.linkedin.util.xmsg.XMessageFormatUtils;
import com.linkedin.util.xmsg.def.ChoiceXFormat;
import com.linkedin.util.xmsg.def.GenderXFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.java.dev.msg.xmsg.Message;
import net.java.dev.msg.xmsg.MessageParser;

import org.lorleto.log.Log;
import org.lorleto.util.clock.Timespan;

/**
 * Uses the three parts together: a LocaleManager picks the locale of a language, a message with a
 * plural choice and a gender is formatted in it, and the work is logged through log4j, with the
 * formatting timed by an AggregateTimingLogProxy.
 */
public class Example
{
  private static final Log _log = Log.getLog(Example.class.getName());

  public static void main(String[] args) throws Exception
  {
    // getResource returns null when example-log4j.xml is not on the classpath, and toString then
    // throws NullPointerException before any logging starts.
    System.setProperty("log4j.configuration", Example.class.getResource("/example-log4j.xml").toString());
    Log4jLifecycle lifecycle = new Log4jLifecycle();

    LocaleManager localeManager = LocaleManagerFactory.getLocaleManagerForTesting("example");
    Locale locale = localeManager.lang2Locale("de");
    _log.info("interface locale of language 'de': " + locale);

    Map<String, Class<?>> formats = new HashMap<String, Class<?>>();
    formats.put("choice", ChoiceXFormat.class);
    formats.put("gender", GenderXFormat.class);
    // Parsing makes one new format instance for each {key,name,...} argument from this map. An
    // argument naming a format missing from it, such as {x,date}, throws ParseException out of
    // main, while {name} stays a plain value.
    final Message message = new MessageParser(locale, formats).parsePattern(
        "{name} hat {count,choice,0#keine neuen Nachrichten|singular#eine neue Nachricht|plural#{count} neue Nachrichten}"
        + " - {gender,gender,male#er|female#sie} antwortet bald.");

    Function<Map<String, Object>, String> formatter = new Function<Map<String, Object>, String>()
    {
      public String apply(Map<String, Object> arguments)
      {
        StringBuilder result = new StringBuilder();
        // The environment map is always empty here, so the formats get only the three arguments.
        message.format(arguments, new HashMap<String, Object>(), result);
        return result.toString();
      }
    };
    // The proxy is built over the raw Function interface, so the cast back to the generic type is
    // unchecked.
    @SuppressWarnings("unchecked")
    Function<Map<String, Object>, String> timedFormatter = (Function<Map<String, Object>, String>)
        AggregateTimingLogProxy.createProxy(Function.class, formatter, "example.timing", "message formatting",
                                            Timespan.parse("300ms"), 1, 1);

    Object[][] users = {{"Anna", 1, "female"}, {"Jan", 0, "male"}, {"Eva", 5, "female"}};
    for (Object[] user : users)
    {
      Map<String, Object> arguments = new HashMap<String, Object>();
      arguments.put("name", user[0]);
      arguments.put("count", user[1]);
      // Name and count go in as they are, while the gender string is converted through toGender
      // first.
      arguments.put("gender", XMessageFormatUtils.toGender(user[2]));
      System.out.println(timedFormatter.apply(arguments));
    }

    Thread.sleep(600); // the timing log writes its table every 300ms
    _log.info("done");
    lifecycle.destroy();
  }
}
