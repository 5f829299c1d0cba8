/*
 * Builds the attributes of an HTML anchor by chained calls: create takes the URL, the setters
 * store named attributes in insertion order, and getAttributeMap merges them with href for the
 * Anchor view. toString renders that same map as a one-line a tag with placeholder text.
 */
package com.linkedin.util.xmsg;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class for defining link names
 *
 */
public class AnchorInfo implements Anchor
{
    protected static final String ATTR_NAME_HREF = "href";
    protected static final String ATTR_NAME_ID = "id";
    protected static final String ATTR_NAME_NAME = "name";
    protected static final String ATTR_NAME_CLASS = "class";
    protected static final String ATTR_NAME_LANG = "lang";
    /**
     * Maps attribute names to values; setting a name again replaces the earlier value.
     */
    protected final Map<String,String> _attributes;
    protected String _stringUrl;

    private AnchorInfo(String url)
    {
        _stringUrl = url;
        _attributes = new LinkedHashMap<String, String>();
    }

    public static AnchorInfo create(String url)
    {
        return new AnchorInfo(url);
    }

    public AnchorInfo id(String value)
    {
        return attr(ATTR_NAME_ID, value);
    }

    public AnchorInfo name(String value)
    {
        return attr(ATTR_NAME_NAME, value);
    }

    public AnchorInfo className(String value)
    {
        return attr(ATTR_NAME_CLASS, value);
    }

    public AnchorInfo lang(String value)
    {
        return attr(ATTR_NAME_LANG, value);
    }

    /**
     * Returns this so calls chain, e.g. create(u).id("x").lang("en").
     */
    public AnchorInfo attr(String name, String value)
    {
        _attributes.put(name, value);
        return this;
    }

    @Override
    public Map<String,String> getAttributeMap()
    {
        // Each call returns a new map, so changing the result leaves this object's attributes as
        // they are; entry order follows HashMap, not insertion order.
        Map<String,String> mapCopy = new HashMap<String, String>(_attributes);
        // href is put last, so it overrides any href set through attr.
        mapCopy.put(ATTR_NAME_HREF, _stringUrl);
        return mapCopy;
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder("<a");
        for(Map.Entry<String,String> entry : getAttributeMap().entrySet())
        {
            buff.append(" ");
            buff.append(entry.getKey());
            buff.append("=\"");
            // Only double quotes are escaped, e.g. a"b is written as a&quot;b inside the quoted
            // value.
            buff.append(entry.getValue().replaceAll("\"", "&quot;"));
            buff.append("\"");
        }
        buff.append(">");
        buff.append("[text]");
        buff.append("</a>");
        return buff.toString();
    }
}
