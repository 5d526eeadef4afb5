/*
 * A light tree node for parsed XML: each element keeps its tag name, an attribute map, its parent,
 * an ordered child list and its accumulated text. appendChild records each child's position in the
 * parent's list, and the sibling lookups use it to step left or right without searching. The
 * "reference" attribute can be held in a separate id field instead of the map.
 * getElementsByTagName walks the subtree depth first in document order and leaves out the element
 * itself.
 */
package com.tallezo.maplets.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapletXmlElement
{

    private String                nodeName;

    private Map                   attrs;

    private MapletXmlElement      parent;

    private List                  children;

    private int                   index;

    private StringBuffer          data;

    private String                id    = null;

    public MapletXmlElement(String name, Map attributes,
            MapletXmlElement parent)
    {
        nodeName = name;
        attrs = attributes;
        this.parent = parent;
    }

    public String getAttribute(String name)
    {
        String att = null;
        if (name == "reference" && this.id != null)
        {
            att = this.id;
        }
        else
        {
            att = attrs != null ? (String) attrs.get(name) : null;
            // An absent attribute, or an element with no map at all, yields an empty string rather
            // than null.
            if (att == null)
            {
                att = "";
            }
        }
        return att;
    }

    public void setAttribute(String name, String value)
    {
        if (name == "reference")
        {
            this.id = value;
        }
        else
        {
            if (attrs == null)
            {
                // The map is created lazily, since elements built from tags without attributes
                // start with null.
                attrs = new HashMap();
            }
            attrs.put(name, value);
        }
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public MapletXmlElement getParentNode()
    {
        return parent;
    }

    public MapletXmlElement getFirstChild()
    {
        return children != null && children.size() > 0 ? (MapletXmlElement) children
                .get(0)
                : null;
    }

    public MapletXmlElement getLastChild()
    {
        return children != null && children.size() > 0 ? (MapletXmlElement) children
                .get(children.size() - 1)
                : null;
    }

    public MapletXmlElement getPreviousSibling()
    {
        MapletXmlElement n = null;
        // index is this node's slot in parent.children, set by appendChild; the node at index 0
        // has no previous sibling.
        if (parent != null && index > 0)
        {
            n = (MapletXmlElement) parent.children.get(index - 1);
        }
        return n;
    }

    public MapletXmlElement getNextSibling()
    {
        MapletXmlElement n = null;
        // With 3 children, index 2 is the last: the test 2 < 3-1 fails, so the result is null.
        if (parent != null && index < parent.children.size() - 1)
        {
            n = (MapletXmlElement) parent.children.get(index + 1);
        }
        return n;
    }

    public MapletXmlElement appendChild(MapletXmlElement child)
    {
        if (children == null)
        {
            children = new ArrayList();
        }
        // The position is recorded before the add, so it equals the child's index in the list; for
        // example, the third child appended gets 2.
        child.index = children.size();
        children.add(child);
        return child;
    }

    public MapletXmlElementNodeList getChildNodes()
    {
        // With no children this wraps null, so getLength gives 0 and item gives null.
        return new MapletXmlElementNodeList(children);
    }

    public MapletXmlElementNodeList getElementsByTagName(String name)
    {
        ArrayList result = new ArrayList();
        getElementsByTagName(name, result);
        return new MapletXmlElementNodeList(result);
    }

    private void getElementsByTagName(String name, List result)
    {
        if (children == null)
        {
            return;
        }
        else
        {
            for (int i = 0; i < children.size(); i++)
            {
                MapletXmlElement child = (MapletXmlElement) children.get(i);
                if (child.getNodeName().equals(name))
                {
                    result.add(child);
                }
                // Recursing after the match check gives pre-order, so a matching parent comes
                // before matches nested inside it.
                child.getElementsByTagName(name, result);
            }
        }
    }

    public String getData()
    {
        // An element with no text gives "" rather than null.
        return (data != null) ? data.toString() : "";
    }

    public void appendData(String s)
    {
        if (data == null)
        {
            data = new StringBuffer();
        }
        data.append(s);
    }

    public static final class MapletXmlElementNodeList
    {

        private List list;

        private MapletXmlElementNodeList(List list)
        {
            this.list = list;
        }

        public MapletXmlElement item(int index)
        {
            return list != null ? (MapletXmlElement) this.list.get(index) : null;
        }

        public int getLength()
        {
            return list != null ? this.list.size() : 0;
        }
    }
}
