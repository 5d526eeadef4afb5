package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import java.util.Vector;

/**
 * One table row made of TableItem children. Each item's caption becomes a cell.
 */
public class MTableRow extends AbstractMElement
{
    /**
     * Returns a new Vector of caption strings in document order. Its length is not checked against
     * the header's column count.
     */
    public Vector getRowData()
        throws ElementCreationException, ElementNotFoundException
    {
        Vector v = new Vector();
        for (MapletXmlElement child = this.getElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            String nodeType = child.getNodeName();
            // Matched by substring; any non-item child aborts with an exception.
            if (nodeType.lastIndexOf("MTableItem") == -1) {
                throw new ElementCreationException("Invalid element in TableRow: \""+nodeType+"\"\n\n"+
                                                   "TableRow can only contain TableItem elements");
            }
            MapletElement element = getMapletContext().getElement(child.getAttribute("reference"));
            // Without assertions enabled, a reference to any other element type fails at the cast
            // with ClassCastException.
            assert element instanceof MTableItem;
            String caption = ((MTableItem)element).getValue();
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
        return "TableRow";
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
        return "Maplets:-Tools:-Elements:-TableRow";
    }
}
