/*
 * Collects query parameters by name in a LinkedHashMap of value lists, hands out copies as a
 * name-to-array map, and renders them URL-encoded in UTF-8.
 */
package org.lorleto.util.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a URL query; {@link #toString()} gives it URL-encoded, as <code>k1=v1&amp;k2=v2</code>.
 */
public class QueryBuilder implements Query
{
  private final Map<String, List<String>> _parameters = new LinkedHashMap<String, List<String>>();

  public void addParameter(String name, String value)
  {
    List<String> values = _parameters.get(name);
    if (values == null)
    {
      values = new ArrayList<String>();
      _parameters.put(name, values);
    }
    // A repeated name appends to its existing list and keeps the position of its first addition.
    values.add(value);
  }

  public Map<String, String[]> getParameterMap()
  {
    Map<String, String[]> parameterMap = new LinkedHashMap<String, String[]>();
    for (Map.Entry<String, List<String>> parameter : _parameters.entrySet())
    {
      // Each value list is copied into a new array, so later additions to the builder do not show
      // in a map already returned.
      parameterMap.put(parameter.getKey(), parameter.getValue().toArray(new String[0]));
    }
    return parameterMap;
  }

  @Override
  public String toString()
  {
    StringBuilder query = new StringBuilder();
    // Output is grouped by name: adding a=1, b=x y, a=2 gives "a=1&a=2&b=x+y", and an empty
    // builder gives "".
    for (Map.Entry<String, List<String>> parameter : _parameters.entrySet())
    {
      for (String value : parameter.getValue())
      {
        // The separator goes only between pairs, so there is no leading or trailing '&'.
        if (query.length() > 0)
        {
          query.append('&');
        }
        query.append(encode(parameter.getKey())).append('=').append(encode(value));
      }
    }
    return query.toString();
  }

  private static String encode(String s)
  {
    try
    {
      return URLEncoder.encode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e); // UTF-8 is always supported
    }
  }
}
