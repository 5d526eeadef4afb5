/*
 * Holds one caption string, read from the backing DOM element's caption attribute. MTableRow calls
 * getValue for each cell, while MTableHeader reads the same attribute directly; the syntax export
 * declares two attributes, no child content and only a swing presentation.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

/**
 * TableItem element, for use with a TableHeader element
 *
 */
public class MTableItem extends AbstractMElement implements SyntaxExportable {
    /**
     * This returns the value of a caption.
     * public String getValue()
     *
     * @return caption assigned to a TableItem element
     */
    public String getValue() {
	// Each call yields one cell of MTableRow.getRowData, so a row holds strings in document order.
	return getElement().getAttribute("caption").toString();
    }

    //------------------------------------------------------------------------
    //--
    //-- SyntaxExportable
    //--
    //------------------------------------------------------------------------
    public String getAbbreviatedName() {
        return "TableItem";
    }

    public Attribute[] getAttributes() {
        Attribute caption = new Attribute("caption", null, null, 1,
					  "Maplets:-Tools:-Attributes:-string", null);
        // Parent TableRow and TableHeader nodes carry this ID and resolve it through the maplet
        // context.
        Attribute reference = new Attribute("reference", null, "ID", 1, null, null);

	return new Attribute[] {caption, reference};
    }

    public Content getContent() {
        return new Content() {
                public String[] getContentList() {
                    // Null declares no child element types, unlike TableHeader and TableRow, whose
                    // lists name this class.
                    return null;
                }
            };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-TableItem";
    }

    public String getMapleCleanUpProcedure() { return null; }

    public String[] getPresentations() {
        return new String[] {"swing"};
    }
}
