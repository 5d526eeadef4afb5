package com.tallezo.maplets.elements;

import com.tallezo.debug.Debug;
import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * TableRow element, for use with a Table element
 *
 */
public class MTableRow extends AbstractMElement implements SyntaxExportable {
    /**
     * This creates a vector containing all the row data.
     * public Vector getRowData() throws ElementCreationException, ElementNotFoundException
     *
     * @return Vector containing the value of each item in the row (as a string)
     */
    public Vector getRowData() throws ElementCreationException, ElementNotFoundException {
        MapletElement parsedElement; //parsed element
	Vector rowData = new Vector(); //data for a particular row.

	for (Node node = getElement().getFirstChild(); node != null; node = node.getNextSibling()) {
	    String nodeName = node.getNodeName(); //name of an element

	    //ensure that an element is a TableItem
	    if (nodeName.lastIndexOf("MTableItem") == -1) {
		throw new ElementCreationException("Invalid element in TableRow: \"" + nodeName + 					   "\"\n\nTableRow can only contain TableItem elements");
	    }

	    parsedElement = getMapletContext().getElement(((Element)node).getAttribute("reference"));
	    // If assertions are off and the reference is not a TableItem, the cast below throws
	    // ClassCastException.
	    Debug.assert_(parsedElement instanceof MTableItem);

	    // Cells are stored as caption strings in child order; their count is not checked against
	    // the header's column count.
	    rowData.add(((MTableItem)parsedElement).getValue());
	}
	return rowData;
    }

    //------------------------------------------------------------------------
    //--
    //-- SyntaxExportable
    //--
    //------------------------------------------------------------------------

    public String getAbbreviatedName() {
        return "TableRow";
    }

    public Attribute[] getAttributes() {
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
        return "Maplets:-Tools:-Elements:-TableRow";
    }

    public String getMapleCleanUpProcedure() {return null;}

    public String[] getPresentations() {
        return new String[] {"swing"};
    }
}
