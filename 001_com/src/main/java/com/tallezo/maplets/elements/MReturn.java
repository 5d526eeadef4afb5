/*
 * Joins the values of the items inside a Return element into one string. getReturnValue walks the
 * element's DOM children, looks each one up in the maplet context by its "reference" attribute,
 * and appends that MReturnItem's value in document order. The remaining methods describe the
 * element's attributes and its allowed child class for syntax export.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A class representing the <code>Return</code> element in the Maplets Element tree.
 *
 */
public class MReturn extends AbstractMElement implements SyntaxExportable {

    /**
     * Gets the concatenated return values of this element's return items.
     * 
     */
	public String getReturnValue(){
	    NodeList returnSubItems = this.getElement().getChildNodes();
	    // Starts empty, so a Return with no children yields "".
	    String ret = "";
	    Element returnItem = null;
	    MapletElement e = null;
	    List<MapletElement> children = new ArrayList<MapletElement>();

	    if(returnSubItems != null && returnSubItems.getLength() > 0) {

	        for(int i = 0; i < returnSubItems.getLength() ; i++){
	            //get the children of the return
	            try {
	                returnItem = (org.w3c.dom.Element) returnSubItems.item(i);
	                String reference = returnItem.getAttribute("reference");
	                // The child's "reference" attribute is the key used to find its element object
	                // in the maplet context.
	                e = this.getMapletContext().getElement(reference);

	            } catch (ElementNotFoundException ex) {
	                // A reference that the context cannot find is skipped, so for three children
	                // whose second is unregistered the result is the first value followed by the
	                // third.
	                continue;
	            }
	            // Values are appended with no separator; items returning "a" and "b" give "ab".
	            ret = ret + ((MReturnItem)e).getReturnValue();
	        }
	    }

	    return ret;
	}
	
    /**
     * (overrides superclass)
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAbbreviatedName()
     */
    public String getAbbreviatedName() {
        return "Return";
    }


    /**
     * (overrides superclass)
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAttributes()
     */
    public Attribute[] getAttributes() {
        Attribute[] result = {
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("parse", "truefalse", null, 1, null, "false")
        };
        return result;
    }


    /**
     * (overrides superclass)
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getContent()
     */
    public Content getContent() {
        return new Content() {

            public String[] getContentList() {
                // MReturnItem is the only child class listed.
                String[] result = {"com.tallezo.maplets.elements.MReturnItem"};
                return result;
            }
        };
    }


    /**
     * (overrides superclass)
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleProcedure()
     */
    public String getMapleProcedure() {
        // No Maple procedure is declared for this element.
        return null;
    }


    /**
     * (overrides superclass)
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleCleanUpProcedure()
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations(){
        String[] presentations = {"swing"};
        return presentations;
    }
}
