package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * TableHeader element, for use with a Table element
 *
 */
public class MTableHeader extends AbstractMElement implements SyntaxExportable {
    /**
     * This creates a vector containing all the column names.
     * public Vector getColumnNames() throws ElementCreationException, ElementNotFoundException
     *
     * @return Vector containing all the column names (as a string)
     */
    public Vector getColumnNames() throws ElementCreationException, ElementNotFoundException {
        MapletElement parsedElement; //parsed element
	Vector columnNames = new Vector(); //captions of the columns.

        // Captions are collected in child order, so column order follows TableItem order in the
        // header.
        for (Node node = getElement().getFirstChild(); node != null; node = node.getNextSibling()) {
	    String nodeName = node.getNodeName(); //name of a particular element

	    //ensure that this is a TableItem element.
	    if (nodeName.lastIndexOf("MTableItem") == -1) {
                throw new ElementCreationException("Invalid element in TableHeader: \"" + nodeName +
                                                   "\"\n\nTableHeader may only contain TableItem elements.");
            }

	    parsedElement = getMapletContext().getElement(((Element)node).getAttribute("reference"));
	    // Reads the caption attribute of the referenced element directly and does not check that
	    // it is a TableItem.
	    columnNames.add(parsedElement.getAttribute("caption").toString());
	}

	return columnNames;
    }

    //------------------------------------------------------------------------
    //--
    //-- SyntaxExportable
    //--
    //------------------------------------------------------------------------

    public String getAbbreviatedName() {
        return "TableHeader";
    }

    public Attribute[] getAttributes() {
        // Takes no attributes; all of its content comes from child TableItems.
        return new Attribute[] { };
    }

    public Content getContent() {
        return new Content() {
                public String[] getContentList() {
                    String[] contentList = {"com.tallezo.maplets.elements.MTableItem"};
                    return contentList;
                }
            };
    }
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-TableHeader";
    }

    public String getMapleCleanUpProcedure() {return null;}

    public String[] getPresentations() {
        return new String[] {"swing"};
    }
}
