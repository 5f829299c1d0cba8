/*
 * Tests the message formats registered with MessageParser: choice by numeric limits or grammatical
 * categories, gender, boolean, map, anchor, possessive, salutation and suffix, plus the
 * XMessageFormatUtils and XmsgUtils helpers. Each case parses a pattern with FORMATS for a locale
 * and formats it against an argument map and an environment map; assertRefused checks that bad
 * patterns fail at parse time with ParseException.
 */
package com.linkedin.util.xmsg.def;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.linkedin.util.i18n.Locales;
import com.linkedin.util.xmsg.AnchorInfo;
import com.linkedin.util.xmsg.Gender;
import com.linkedin.util.xmsg.GrammaConfig;
import com.linkedin.util.xmsg.XMessageFormatUtils;
import com.linkedin.util.xmsg.XmsgUtils;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.java.dev.msg.xmsg.MessageParser;

import org.junit.Test;
import org.lorleto.util.i18n.I18nUtil;

public class XFormatsTest
{
  private static final Locale TURKEY = new Locale("tr", "TR");
  /**
   * Maps each format type name used in patterns to its class for MessageParser; a type not listed,
   * such as unknown, is refused in choiceErrors.
   */
  private static final Map<String, Class<?>> FORMATS = new HashMap<String, Class<?>>();
  static
  {
    FORMATS.put("choice", ChoiceXFormat.class);
    FORMATS.put("gender", GenderXFormat.class);
    FORMATS.put("boolean", BooleanXFormat.class);
    FORMATS.put("map", MapXFormat.class);
    FORMATS.put("anchor", AnchorXFormat.class);
    FORMATS.put("possessive", PossessiveXFormat.class);
    FORMATS.put("salutation", SalutationXFormat.class);
    FORMATS.put("suffix", SuffixXFormat.class);
  }

  private static String formatIn(Map<String, Object> env, Locale locale, String pattern, Object... keysAndValues)
      throws ParseException
  {
    Map<String, Object> args = new HashMap<String, Object>();
    // keysAndValues alternates name and value, so an odd count would throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keysAndValues.length; i += 2)
    {
      args.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    StringBuilder result = new StringBuilder();
    new MessageParser(locale, FORMATS).parsePattern(pattern).format(args, env, result);
    return result.toString();
  }

  private static String format(Locale locale, String pattern, Object... keysAndValues) throws ParseException
  {
    return formatIn(new HashMap<String, Object>(), locale, pattern, keysAndValues);
  }

  private static void assertRefused(Locale locale, String... patterns)
  {
    for (String pattern : patterns)
    {
      try
      {
        new MessageParser(locale, FORMATS).parsePattern(pattern);
        // fail throws an AssertionError that the catch below does not take, naming the pattern
        // that parsed when it should not have.
        fail(pattern);
      }
      catch (ParseException expected)
      {
      }
    }
  }

  @Test
  public void choiceByLimits() throws ParseException
  {
    // 0# matches values from 0 up, 1# matches from 1, and 1< matches anything above 1; a value
    // below the first limit, such as -1, falls back to the first choice.
    String files = "{n,choice,0#no files|1#one file|1<{n} files}";
    assertEquals("no files", format(Locale.US, files, "n", 0));
    assertEquals("one file", format(Locale.US, files, "n", 1));
    assertEquals("1.5 files", format(Locale.US, files, "n", 1.5));
    assertEquals("no files", format(Locale.US, files, "n", -1));
    // Strings go through best-effort number conversion: "1,234" becomes 1234 and prints with
    // grouping, while "abc" becomes 0.
    assertEquals("1,234 files", format(Locale.US, files, "n", "1,234"));
    assertEquals("no files", format(Locale.US, files, "n", "abc"));

    String signs = "{n,choice,-\u221e<negative|0\u2264zero|0<positive|\u221e#infinite}";
    assertEquals("negative", format(Locale.US, signs, "n", -3));
    assertEquals("zero", format(Locale.US, signs, "n", 0));
    assertEquals("positive", format(Locale.US, signs, "n", 5));
    assertEquals("infinite", format(Locale.US, signs, "n", Double.POSITIVE_INFINITY));

    ChoiceXFormat choice = new ChoiceXFormat();
    choice.init("0#none|1#one|1<many", new MessageParser(Locale.US, FORMATS));
    // Samples take a # limit as it is and the next integer above a < limit, so 1< gives 2, and
    // 100< gives 101 below.
    assertArrayEquals(new String[] {"0", "1", "2"}, choice.getStyleKeySamples());
  }

  @Test
  public void choiceByCategories() throws ParseException
  {
    // 0 and 101 match the numeric branches, while other Polish values go by category: 22 and -3 to
    // dual, 12 and 5 to plural; in US English 2 falls to plural.
    String files = "{n,choice,0#no files|singular#{n} file|dual#{n} files (2-4)|plural#{n} files|100<lots}";
    assertEquals("no files", format(Locales.POLAND, files, "n", 0));
    assertEquals("1 file", format(Locales.POLAND, files, "n", 1));
    assertEquals("22 files (2-4)", format(Locales.POLAND, files, "n", 22));
    assertEquals("-3 files (2-4)", format(Locales.POLAND, files, "n", -3));
    assertEquals("12 files", format(Locales.POLAND, files, "n", 12));
    assertEquals("5 files", format(Locales.POLAND, files, "n", 5));
    assertEquals("lots", format(Locales.POLAND, files, "n", 101));
    assertEquals("1 file", format(Locale.US, files, "n", 1));
    assertEquals("2 files", format(Locale.US, files, "n", 2));

    ChoiceXFormat choice = new ChoiceXFormat();
    choice.init("0#none|singular#one|plural#many|100<lots", new MessageParser(Locales.POLAND, FORMATS));
    // Category branches sample as their names; GrammaConfig holds one sample number per category
    // and locale, with none for dual in US English.
    assertEquals(new HashSet<String>(Arrays.asList("0", "singular", "plural", "101")),
                 new HashSet<String>(Arrays.asList(choice.getStyleKeySamples())));
    assertEquals("1", GrammaConfig.getInstance().getSampleData("singular", Locales.POLAND));
    assertEquals("4", GrammaConfig.getInstance().getSampleData("dual", Locales.POLAND));
    assertEquals("14", GrammaConfig.getInstance().getSampleData("plural", Locales.POLAND));
    assertNull(GrammaConfig.getInstance().getSampleData("dual", Locale.US));
  }

  @Test
  public void choiceErrors()
  {
    // These are refused in turn: a choice without #, limits out of order, a repeated limit, a set
    // using few, category sets lacking plural or singular, an unclosed nested argument, and an
    // unknown format type.
    assertRefused(Locale.US, "{n,choice,one file}", "{n,choice,1#a|0#b}", "{n,choice,1#a|1#b}", "{n,choice,few#a|plural#b}",
                  "{n,choice,singular#a|dual#b}", "{n,choice,dual#a|plural#b}", "{n,choice,0#{n}", "{n,unknown,x}");
  }

  @Test
  public void gender() throws ParseException
  {
    String wrote = "{g,gender,male#He|female#She} wrote";
    // toGender ignores case, and an undefined or missing gender uses the male branch when the
    // pattern has no undefined branch.
    assertEquals("She wrote", format(Locale.US, wrote, "g", XMessageFormatUtils.toGender("FEMALE")));
    assertEquals("He wrote", format(Locale.US, wrote, "g", XMessageFormatUtils.toGender("male")));
    assertEquals("He wrote", format(Locale.US, wrote, "g", Gender.GENDER_UNDEFINED));
    assertEquals("He wrote", format(Locale.US, wrote));

    String withUndefined = "{g,gender,male#He|female#She|undefined#They}";
    // An unrecognised string such as robot becomes the undefined gender.
    assertEquals("They", format(Locale.US, withUndefined, "g", XMessageFormatUtils.toGender("robot")));
    assertEquals("They", format(Locale.US, withUndefined));
    assertEquals("She", format(Locale.US, withUndefined, "g", XMessageFormatUtils.toGender("female")));

    // Both the male and female branches are required, each with #, and unknown or repeated keys
    // are refused.
    assertRefused(Locale.US, "{g,gender}", "{g,gender,male}", "{g,gender,male#a}", "{g,gender,female#a}",
                  "{g,gender,male#a|female#b|other#c}", "{g,gender,male#a|male#b|female#c}");
  }

  @Test
  public void booleanAndMap() throws ParseException
  {
    // Keys match without regard to case, so FALSE serves false; a missing argument leaves the
    // placeholder {b} in the output.
    String online = "{b,boolean,true#online|FALSE#offline}";
    assertEquals("online", format(Locale.US, online, "b", true));
    assertEquals("offline", format(Locale.US, online, "b", false));
    assertEquals("{b}", format(Locale.US, online));

    String fruit = "{k,map,a#Apple|b#Banana|default_text#Other: {k}}";
    assertEquals("Banana", format(Locale.US, fruit, "k", "b"));
    // default_text catches any key not listed and may contain arguments itself; without it, an
    // unmatched key prints the placeholder.
    assertEquals("Other: z", format(Locale.US, fruit, "k", "z"));
    assertEquals("{k}", format(Locale.US, "{k,map,a#Apple}", "k", "z"));

    // These are refused: keys other than true and false, true repeated in another case, entries
    // without #, and repeated map keys.
    assertRefused(Locale.US, "{b,boolean,yes#x}", "{b,boolean,true#a|TRUE#b}", "{b,boolean,true}",
                  "{k,map,a#x|a#y}", "{k,map,a}");
  }

  @Test
  public void anchor() throws ParseException
  {
    String link = "{a,anchor,text#Profile of {name}|title#See \"{name}\"}";
    String title = " title=\"See &quot;Ann&quot;\">Profile of Ann</a>";
    // The argument may be an AnchorInfo, a bare href string or an attribute map; the text entry
    // becomes the link body and title becomes an attribute, with quotes escaped as &quot;.
    assertEquals("<a href=\"/p?id=1\"" + title, format(Locale.US, link, "a", AnchorInfo.create("/p?id=1"), "name", "Ann"));
    assertEquals("<a href=\"/q\"" + title, format(Locale.US, link, "a", "/q", "name", "Ann"));
    Map<String, String> attributes = new LinkedHashMap<String, String>();
    attributes.put("href", "/r");
    attributes.put("title", "Own \"title\"");
    // A title in the argument's attribute map wins over the pattern's title entry.
    assertEquals("<a href=\"/r\" title=\"Own &quot;title&quot;\">Profile of Ann</a>",
                 format(Locale.US, link, "a", attributes, "name", "Ann"));
    assertEquals("<a href=\"/s\">Go</a>", format(Locale.US, "{a,anchor,text#Go}", "a", "/s"));

    // text is required, rel is not an accepted key, and text may not repeat.
    assertRefused(Locale.US, "{a,anchor,title#t}", "{a,anchor,text#t|rel#x}", "{a,anchor,text#a|text#b}");
  }

  @Test
  public void possessive() throws ParseException
  {
    String car = "{n}{n,possessive} car";
    // In US English a name ending in s takes a bare apostrophe and other names take 's; French
    // adds nothing.
    assertEquals("James' car", format(Locale.US, car, "n", "James"));
    assertEquals("Anna's car", format(Locale.US, car, "n", "Anna"));
    assertEquals("Anna car", format(Locale.FRANCE, car, "n", "Anna"));
  }

  @Test
  public void salutation() throws ParseException
  {
    String dear = "Dear {n,salutation},";
    // In Czech the given name takes its vocative form while the surname stays as it is;
    // all-capital names keep their case, each part of a hyphenated given name changes, and markup
    // around the name is passed over.
    assertEquals("Dear Pet\u0159e Nov\u00e1k,", format(Locales.CZECHOSLOVAKIA, dear, "n", "Petr Nov\u00e1k"));
    assertEquals("Dear Jano Nov\u00e1kov\u00e1,", format(Locales.CZECHOSLOVAKIA, dear, "n", "Jana Nov\u00e1kov\u00e1"));
    assertEquals("Dear JANO,", format(Locales.CZECHOSLOVAKIA, dear, "n", "JANA"));
    assertEquals("Dear Jane-Pet\u0159e Nov\u00e1k,", format(Locales.CZECHOSLOVAKIA, dear, "n", "Jan-Petr Nov\u00e1k"));
    assertEquals("Dear <b class=x>Tom\u00e1\u0161i</b>,",
                 format(Locales.CZECHOSLOVAKIA, dear, "n", "<b class=x>Tom\u00e1\u0161</b>"));
    assertEquals("Dear Anno Nowak,", format(Locales.POLAND, dear, "n", "Anna Nowak"));
    // In Polish both given names change and the double surname stays; Jana is left as it is,
    // French leaves the name unchanged, and a missing argument prints the placeholder.
    assertEquals("Dear Anno Mario Nowak,", format(Locales.POLAND, dear, "n", "Anna Maria Nowak"));
    assertEquals("Dear Katarzyno Kowalska-Nowak,", format(Locales.POLAND, dear, "n", "Katarzyna Kowalska-Nowak"));
    assertEquals("Dear PIOTRZE,", format(Locales.POLAND, dear, "n", "PIOTR"));
    assertEquals("Dear Jana,", format(Locales.POLAND, dear, "n", "Jana"));
    assertEquals("Dear Petr Nov\u00e1k,", format(Locale.FRANCE, dear, "n", "Petr Nov\u00e1k"));
    assertEquals("Dear {n},", format(Locales.POLAND, dear));
  }

  @Test
  public void suffix() throws ParseException
  {
    String to = "{n}{n,suffix,sep}";
    // The ending follows the last vowel, e after Ahmet and a after Ozan, with a buffer y after a
    // final vowel; in a multi-word name the ending attaches after the last word.
    assertEquals("Ahmet\u2019e", format(TURKEY, to, "n", "Ahmet"));
    assertEquals("Ozan\u2019a", format(TURKEY, to, "n", "Ozan"));
    assertEquals("Ay\u015fe\u2019ye", format(TURKEY, to, "n", "Ay\u015fe"));
    assertEquals("Burcu\u2019ya", format(TURKEY, to, "n", "Burcu"));
    assertEquals("Ali Bey\u2019e", format(TURKEY, to, "n", "Ali Bey"));
    assertEquals("Ozan Mr\u2019ye", format(TURKEY, to, "n", "Ozan Mr"));
    assertEquals("BMX\u2019e", format(TURKEY, to, "n", "BMX"));
    // sep puts a typographic apostrophe before the ending and nosep joins it directly; spaces
    // around the style are ignored, and US English adds nothing.
    assertEquals("Ozana", format(TURKEY, "{n}{n, suffix, nosep }", "n", "Ozan"));
    assertEquals("Ozan", format(Locale.US, to, "n", "Ozan"));

    assertRefused(TURKEY, "{n,suffix,other}", "{n,suffix}");
  }

  @Test
  public void utilities() throws ParseException
  {
    Map<String, Object> env = I18nUtil.makeEnvMap(null);
    XMessageFormatUtils.putLocale(Locales.POLAND, env);
    // putGender accepts a string and ignores its case, as toGender does.
    XMessageFormatUtils.putGender((Object) "Female", env);
    assertEquals(Locales.POLAND, XMessageFormatUtils.getLocale(env));
    assertEquals(Gender.Type.female, XMessageFormatUtils.getGender(env).getType());
    // Argument -1 reads the gender from the environment rather than the argument map, so the
    // female gender in env gives She even though the parser locale is US English.
    assertEquals("She", formatIn(env, Locale.US, "{-1,gender,male#He|female#She}"));

    Gender male = XMessageFormatUtils.toGender("male");
    XMessageFormatUtils.putGender(male, env);
    assertSame(male, XMessageFormatUtils.getGender(env));
    assertSame(male, XMessageFormatUtils.toGender(male));
    assertSame(Gender.GENDER_UNDEFINED, XMessageFormatUtils.toGender(null));
    assertSame(Gender.GENDER_UNDEFINED, XMessageFormatUtils.toGender("robot"));

    // The third argument is the delta; these are the conversions that choiceByLimits relies on.
    assertEquals(1234, XmsgUtils.doBestEffortNumberConversion("1,234"), 0);
    assertEquals(0, XmsgUtils.doBestEffortNumberConversion("abc"), 0);
  }
}
