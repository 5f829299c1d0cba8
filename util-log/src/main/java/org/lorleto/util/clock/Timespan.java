package org.lorleto.util.clock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A duration written as runs of a number and a unit: <code>d</code>, <code>h</code>, <code>m</code>,
 * <code>s</code> or <code>ms</code>, such as <code>100ms</code>, <code>5s</code> or <code>1h30m</code>.
 */
public class Timespan
{
  private static final String[] UNITS = {"d", "h", "m", "s", "ms"};
  private static final long[] UNIT_MILLISECONDS = {24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L, 1L};
  /**
   * "ms" is listed before "m" so that 100ms is not read as 100m followed by a stray "s".
   */
  private static final Pattern RUN = Pattern.compile("(\\d+)(ms|d|h|m|s)");

  private final long _durationInMilliseconds;

  public Timespan(long durationInMilliseconds)
  {
    _durationInMilliseconds = durationInMilliseconds;
  }

  /**
   * @throws IllegalArgumentException if the string is no timespan
   */
  public static Timespan parse(String timespan)
  {
    String s = timespan.trim();
    Matcher matcher = RUN.matcher(s);
    long duration = 0;
    int pos = 0;
    // Runs must follow each other with no separators. Example: 1h30m is 3,600,000 + 1,800,000 =
    // 5,400,000 ms. A blank string fails the first match and throws.
    do
    {
      matcher.region(pos, s.length());
      if (!matcher.lookingAt())
      {
        throw new IllegalArgumentException("Invalid timespan: " + timespan);
      }
      duration += Long.parseLong(matcher.group(1)) * UNIT_MILLISECONDS[indexOfUnit(matcher.group(2))];
      pos = matcher.end();
    }
    while (pos < s.length());
    return new Timespan(duration);
  }

  private static int indexOfUnit(String unit)
  {
    int i = 0;
    // The unit always comes from the pattern, so it is always found.
    while (!UNITS[i].equals(unit))
    {
      i++;
    }
    return i;
  }

  public long getDurationInMilliseconds()
  {
    return _durationInMilliseconds;
  }

  /**
   * @return the duration with the largest units first, such as <code>1h30m</code> (<code>0ms</code> for none)
   */
  public String getCanonicalString()
  {
    StringBuilder s = new StringBuilder();
    long rest = _durationInMilliseconds;
    // Example: 5,400,000 ms gives "1h30m", and 90,000 ms gives "1m30s". A negative duration
    // matches no unit and gives "0ms".
    for (int i = 0; i < UNITS.length; i++)
    {
      long count = rest / UNIT_MILLISECONDS[i];
      if (count > 0)
      {
        s.append(count).append(UNITS[i]);
        rest -= count * UNIT_MILLISECONDS[i];
      }
    }
    return s.length() == 0 ? "0ms" : s.toString();
  }
}
