package com.linkedin.util.xmsg;

import java.io.Closeable;
import java.io.IOException;

import org.lorleto.log.Log;

public class XmsgUtils
{
  public static final String MODULE = XmsgUtils.class.getName();
  public static final Log log = Log.getLog(MODULE);

  private static final int MAX_TRACING_DEPTH = 15;

  /**
   * The exception is never thrown; it only captures the current stack, whose first frame is this
   * method. At most MAX_TRACING_DEPTH frames are added.
   */
  private static String appendStackTrace(String message)
  {
    StringBuilder messageBuffer = new StringBuilder(message);
    StackTraceElement[] stackTrace = new IllegalArgumentException().getStackTrace();
    for (int i = 0; i < Math.min(MAX_TRACING_DEPTH, stackTrace.length); i++)
    {
      messageBuffer.append("\n\tat ").append(stackTrace[i]);
    }
    return messageBuffer.toString();
  }

  /**
   * Best effort string to number conversion: all non-digit characters are dropped.
   *
   * @param arg the string to convert
   * @return string into double
   */
  public static double doBestEffortNumberConversion(String arg)
  {
    // Also drops signs and decimal points: "-1.5" gives 15, "1,234" gives 1234, and "null" gives
    // 0.
    String num = arg.replaceAll("[^0-9]", "");

    if (num.length() == 0)
    {
      log.error(appendStackTrace("Expected a string containing a number, but found '" + arg + "'. Defaulting to 0 and continue."));
      num = "0";
    }

    try
    {
      return Double.parseDouble(num);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  /**
   * Closes the given stream, if any; an error on closing a stream that was only read is ignored.
   *
   * @param closeable the stream to close, may be null
   */
  public static void closeQuietly(Closeable closeable)
  {
    if (closeable != null)
    {
      try
      {
        closeable.close();
      }
      catch (IOException e)
      {
        // nothing was written, so nothing is lost
      }
    }
  }
}
