package com.linkedin.util.xmsg;

import java.util.Map;

/**
 * A link, as {@link com.linkedin.util.xmsg.def.AnchorXFormat} formats it.
 */
public interface Anchor
{
  /**
   * @return the attributes of the &lt;a&gt; element (href included)
   */
  public Map<String,String> getAttributeMap();
}
