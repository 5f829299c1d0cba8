package org.lorleto.util.url;

import java.util.Map;

/**
 * The parameters of a URL query.
 */
public interface Query
{
  /**
   * @return parameter name to its values, in the order of the query
   */
  public Map<String, String[]> getParameterMap();
}
