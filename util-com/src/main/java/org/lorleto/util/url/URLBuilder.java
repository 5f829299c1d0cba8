package org.lorleto.util.url;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Holds the parts of a URL: its host and its query.
 */
public class URLBuilder
{
  private String _host;
  private final QueryBuilder _query = new QueryBuilder();

  /**
   * @param url the URL to read
   * @return a builder holding the host and the query of the URL
   * @throws URISyntaxException if the URL is malformed
   */
  public static URLBuilder createFromURL(String url) throws URISyntaxException
  {
    // Throws URISyntaxException for a malformed URL. getHost can be null, e.g. for a relative URL.
    URI uri = new URI(url);
    URLBuilder builder = new URLBuilder();
    builder._host = uri.getHost();
    // The raw query is used so that an encoded '&' or '=' is not taken as a separator; decoding
    // happens after splitting.
    builder.addQuery(uri.getRawQuery());
    return builder;
  }

  public String getHost()
  {
    return _host;
  }

  /**
   * Adds the parameters of a URL-encoded query (<code>k1=v1&amp;k2=v2</code>).
   *
   * @param query the query; nothing is added for <code>null</code>
   * @throws URISyntaxException if the query is not properly encoded
   */
  public void addQuery(String query) throws URISyntaxException
  {
    if (query == null || query.length() == 0)
    {
      return;
    }
    for (String parameter : query.split("&"))
    {
      int pos = parameter.indexOf('=');
      // A parameter without '=' gets the empty value: "a&b=1" gives a="" and b="1".
      String name = pos < 0 ? parameter : parameter.substring(0, pos);
      String value = pos < 0 ? "" : parameter.substring(pos + 1);
      _query.addParameter(decode(name, query), decode(value, query));
    }
  }

  public Query getQuery()
  {
    return _query;
  }

  private static String decode(String s, String query) throws URISyntaxException
  {
    try
    {
      return URLDecoder.decode(s, "UTF-8");
    }
    catch (IllegalArgumentException e)
    {
      // URLDecoder rejects a bad '%' escape with IllegalArgumentException. It is rethrown as
      // URISyntaxException naming the whole query.
      throw new URISyntaxException(query, e.getMessage());
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e); // UTF-8 is always supported
    }
  }
}
