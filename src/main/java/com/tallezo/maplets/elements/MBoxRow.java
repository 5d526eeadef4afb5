/*
 * Describes a horizontal box layout element for the Maplets tool. The constructor clears the
 * isVert flag inherited from MBoxLayout, and that flag is all that separates this row from its
 * vertical counterpart. getParameter answers only the "reference" and "name" queries, reading them
 * from the element's stored attributes. The static methods describe the element to the rest of the
 * system: its short name, the descriptors of its thirteen attributes and the Maple procedure it
 * stands for.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

/**
 * The <code>MBoxRow</code> class represents a horizontal box layout.
 */
public class MBoxRow extends MBoxLayout implements ParameterGettable {

	private static final String category = "maplets.elements.MBoxRow";

	public MBoxRow() {
		super();
		// The superclass constructor runs first, so this assignment overrides any orientation it
		// set and makes the layout a row.
		this.isVert = false;
	}

        /**
         * Returns this element itself, so callers asking for the layout get the same object.
         */
        public AbstractMLayout getLocalReference() {
            return this;
        }

	/* (non-Javadoc)
	 * @see com.tallezo.maplets.elements.ParameterGettable#getParameter(java.lang.String)
	 */
	public String getParameter(String paramName) throws ParameterNotFoundException, ParameterAccessException {
		// Stays null only when no branch assigns it, and the final branch throws before that can
		// matter.
		String paramValue = null;
		
		assert paramName != null : "Null parameter name";

		// Check for a reference parameter match
		if (paramName.equalsIgnoreCase("reference")) {
			paramValue = this.getAttribute("reference");
		}
		
		// Check for a name parameter match
		else if (paramName.equalsIgnoreCase("name")) {
			paramValue = this.getAttribute("name");
			
			// The name is optional. If it is not present, used the reference.
			if (paramValue == null || paramValue == "") {
				// Example: with no name and reference "row1" the result is "row1". With neither
				// attribute the result is "unknown".
				paramValue = this.getAttribute("reference");
				
				// The element must have a reference. If it doesn't use 'unknown'.
				if (paramValue == null || paramValue == "") {
					paramValue = "unknown";
				}
			}
		}
		
		else {
			// Any other name is rejected, including layout attributes such as "spacing" that are
			// declared in getAttributes.
			throw new ParameterNotFoundException(this, paramName);
		}
		
		assert paramValue != null : "Null parameter value: " + paramName;
		if (paramValue == null) {
			throw new ParameterAccessException(this, paramName);
		}
				
		// Every returned value is escaped for XML, whichever branch produced it.
		return MapletContext.makeStringXMLClean(paramValue);
	}	

	public static String getAbbreviatedName() {
		return "BoxRow";
	}
	
	public static Attribute[] getAttributes() {
		// The array length of 13 must match the slots filled below, at indices 0 to 12 in
		// alphabetical order of attribute name.
		Attribute attr[] = new Attribute[13];
		attr[0] = new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null);
		attr[1] = new Attribute("border", "truefalse", null, 1, null, "false");
		attr[2] = new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null);
		attr[3] = new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null);
		attr[4] = new Attribute("halign", "{identical(left), identical(center), identical(right), identical(none)}", null, 1, null, null);
		attr[5] = new Attribute("hscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never");
		attr[6] = new Attribute("inset", "nonnegint", null, 1, null, "5");
		attr[7] = new Attribute("name", null, null, 1, null, null);
		attr[8] = new Attribute("reference", null, "ID", 1, null, null);
		attr[9] = new Attribute("spacing", "nonnegint", null, 1, null, "5");
		attr[10] = new Attribute("valign", "{identical(top), identical(center), identical(bottom), identical(none)}", null, 1, null, null);
		attr[11] = new Attribute("visible", "truefalse", null, 1, null, "true");
		attr[12] = new Attribute("vscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never");
		return attr;
	}

	public static String getMapleProcedure() {
		return "Maplets:-Tools:-Elements:-BoxRow";
	}

}
