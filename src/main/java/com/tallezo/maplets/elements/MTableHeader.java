package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import java.util.Vector;

/**
 * Holds the TableItem children whose captions become the column names of an MTable.
 */
public class MTableHeader extends AbstractMElement
{
    /**
     * Builds a new Vector on each call, one caption string per TableItem child, in document order.
     * An empty header gives zero columns.
     */
    public Vector getColumnNames()
        throws ElementCreationException, ElementNotFoundException
    {
        Vector v = new Vector();
        for (MapletXmlElement child = this.getElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            String nodeType = child.getNodeName();
            // Matched by substring; any other child aborts with an exception instead of being
            // skipped.
            if (nodeType.lastIndexOf("MTableItem") == -1) {
                throw new ElementCreationException("Invalid element in TableHeader: \""+nodeType+"\"\n\n"+
                                                   "TableHeader may only contain TableItem elements.");
            }
            MapletElement element = getMapletContext().getElement(child.getAttribute("reference"));
            // The referenced element is not checked to be a TableItem, and a missing caption
            // attribute throws NullPointerException here.
            String caption = element.getAttribute("caption").toString();
            v.add(caption);
        }
        return v;
    }

    /**
     * Returns the name of this element
     *
     * @return the name of this element
     */
    public static String getAbbreviatedName()
    {
        return "TableHeader";
    }

    /**
     * Returns the attributes of this element
     *
     * @return the attributes of this element
     */
    public static Attribute[] getAttributes()
    {
        return new Attribute[] {
        };
    }

    /**
     * Returns a String[] of the types of elements which this element can contain
     *
     * @return an array of the types of elements which this element can contain
     * @see Content
     */
    public static Content getContent()
    {
        return new Content() {
            public String[] getContentList()
            {
                String[] list = {
                    "com.tallezo.maplets.elements.MTableItem"
                };
                return list;
            }
        };
    }

    /**
     * Return the maple procedure tied to this Maplet element
     */
    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-TableHeader";
    }
}
