package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

/**
 * Wrapper object for selectable items.  This is a document tree object
 * that does not create a <CODE>JComponent</CODE>.
 */
public class MItem extends AbstractMElement implements Selectable, SyntaxExportable {

	/**
	 * MItem only carries a value string for its Selectable container. It never creates a Swing
	 * component.
	 */
	private static final Category category = new Category("maplets.elements.MItem");

	public Object getObject() throws ComponentAccessException {

		String value = this.getAttribute("value");
		WMILogging.info(MItem.category, "Called getObject.");

		// The value attribute is declared with flag 0 in getAttributes, unlike the optional
		// attributes elsewhere. A missing value is therefore treated as an error: it is asserted
		// and then raised as ComponentAccessException.
		Debug.assert_(value != null);
		if (value == null)
			throw new ComponentAccessException();

		// The raw attribute string is returned unchanged, not XML-cleaned and not converted to any
		// other type.
		return value;
	}

    public java.lang.String getAbbreviatedName() {
        return "Item";
    }

    public Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("value", null, null, 0, "Maplets:-Tools:-Attributes:-string", null)
        };
    }

    /**
     * Gets an array of the content children of this element.
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };
    }

    /**
     * Gets the Maple procedure name associated with this element.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Item";
    }

    /**
     * Gets the Maple cleanup procedure name associated with this element.
     */
    public String getMapleCleanUpProcedure() {
        // Null means no Maple cleanup procedure runs for items.
        return null;
    }

    /**
     * Gets the supported presentations for this object.
     */
    public String[] getPresentations() {
        return new String[] {
            "swing"
        };
    }

}
