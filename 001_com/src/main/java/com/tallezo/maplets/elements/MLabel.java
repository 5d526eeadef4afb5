/*
 * Wraps a Swing JLabel as a maplet element: createJComponent builds the label from the element's
 * attributes, and getParameter and setParameter later read and change the same label obtained
 * through getJComponent. Colors, fonts and images pass through ElementAttributes, and alignments
 * through the private helpers, which turn attribute text into Swing values and back. Both
 * accessors match parameter names without regard to case and end in ParameterNotFoundException for
 * unknown names; the remaining methods describe the element's syntax for export.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The swing version of a label.  This is pretty much just a wrapper
 * around <CODE>javax.swing.JLabel</CODE>.
 */
public class MLabel extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, SyntaxExportable {

	private static final Category category = new Category("maplets.elements.MLabel");

	/**
	 * Creates the correct Swing <CODE>JLabel</CODE> for this
	 * <CODE>MLabel</CODE>.
	 */
    public JComponent createJComponent() throws ComponentAccessException {
        WMILogging.info(MLabel.category, "Called createJComponent.");

        // Each attribute is applied only when present, so absent ones leave JLabel's own defaults
        // in place.
        try {
			JLabel result = new JLabel();

			// Get the background.
			String background = this.getAttribute("background");
			if (ElementAttributes.isAttributeNonEmpty(background) == true) {
				// A JLabel is not opaque by default, so without this its background color would
				// not be painted.
				result.setOpaque(true);
				result.setBackground(ElementAttributes.stringToColor(background));
			}

			// Get the caption.
			String caption = this.getAttribute("caption");
			// Only null is skipped here, so an empty caption still sets empty text, while the
			// other attributes also skip empty strings.
			if (caption != null)
				result.setText(caption);

			// Get the enabled status.
	        String enabled = this.getAttribute("enabled");
	        if (ElementAttributes.isAttributeNonEmpty(enabled) == true)
				result.setEnabled(ElementAttributes.stringToBoolean(enabled));

			// Grab the font.
			String font = this.getAttribute("font");
			// The font attribute is a reference resolved against the maplet context, not a font
			// description; image below is resolved the same way.
			if (ElementAttributes.isAttributeNonEmpty(font) == true)
				result.setFont(ElementAttributes.elementToFont(this.getMapletContext(), font));

			// Get the foreground.
			String foreground = this.getAttribute("foreground");
			if (ElementAttributes.isAttributeNonEmpty(foreground) == true)
				result.setForeground(ElementAttributes.stringToColor(foreground));

			// Get the horizontal alignment.
			String halign = this.getAttribute("halign");
			// Accepted values are left, center and right in any case; anything else ends in
			// IllegalValueException from the helper.
			if (ElementAttributes.isAttributeNonEmpty(halign) == true)
				this.setHorizontalAlignment(result, halign); // This could throw an exception

			// Get the image.
			String image = this.getAttribute("image");
			if (ElementAttributes.isAttributeNonEmpty(image) == true)
				result.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), image));

			// Get the tooltip.
			String tooltip = this.getAttribute("tooltip");
			if (ElementAttributes.isAttributeNonEmpty(tooltip) == true)
				result.setToolTipText(tooltip);

			// Get the vertical alignment.
			String valign = this.getAttribute("valign");
			if (ElementAttributes.isAttributeNonEmpty(valign) == true)
				this.setVerticalAlignment(result, valign); // This could throw an exception

			// Get the visibility status.
	    	String visible = this.getAttribute("visible");
	        if (ElementAttributes.isAttributeNonEmpty(visible) == true)
				result.setVisible(ElementAttributes.stringToBoolean(visible));

            return result;
        }
        catch (ExecutionException e) {
            WMILogging.info(MLabel.category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }

    /**
     * Gets a string named "param".
     */
    public String getParameter(String param) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String result = null;

        WMILogging.info(MLabel.category, "Called getParameter on parameter \"" + param + "\".");

        // Check the preconditions.
        Debug.precondition(param != null);
        Debug.precondition(param.equals("") == false);

        // Reads the label built by createJComponent; the cast relies on getJComponent returning
        // that JLabel.
        JLabel label = (JLabel)this.getJComponent();

        // image has no branch here and raises ParameterNotFoundException, though setParameter
        // accepts it. font returns Font.toString(), a description listing family, style and size,
        // not the reference it was set from, so a value read here is not a valid font reference to
        // set back.
        if (param.equalsIgnoreCase("background") == true)
    		result = ElementAttributes.colorToString(label.getBackground());
        else if (param.equalsIgnoreCase("caption") == true)
    		result = label.getText();
        else if (param.equalsIgnoreCase("enabled") == true)
    		result = String.valueOf(label.isEnabled());
        else if (param.equalsIgnoreCase("font") == true)
    		result = label.getFont().toString();
        else if (param.equalsIgnoreCase("foreground") == true)
    		result = ElementAttributes.colorToString(label.getForeground());
        else if (param.equalsIgnoreCase("halign") == true)
			result = this.getHorizontalAlignment(label);
        else if (param.equalsIgnoreCase("tooltip") == true)
    		result = (label.getToolTipText() == null) ? "" : label.getToolTipText();
        else if (param.equalsIgnoreCase("valign") == true)
			result = this.getVerticalAlignment(label);
        else if (param.equalsIgnoreCase("visible") == true)
    		result = String.valueOf(label.isVisible());
        else
			throw new ParameterNotFoundException(this, param);

		// Check the postcondition.
		Debug.postcondition(result != null);
		// The tooltip branch maps a missing tooltip to an empty string so it cannot trip this
		// check; a null from another branch is reported as ParameterAccessException.
		if (result == null)
			throw new ParameterAccessException(this, param);

        WMILogging.info(MLabel.category, "getParameter returned \"" + result + "\".");

		// The text passes through makeStringXMLClean before it is returned.
		return MapletContext.makeStringXMLClean(result);
	}

    /**
     * Sets a string named "param" to "value".
     */
    public void setParameter(String param, String value) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, IllegalValueException {
        WMILogging.info(MLabel.category, "Called setParameter(\"" + param + "\", \"" + value + "\").");

        // Check the preconditions.
        Debug.precondition(param != null);
        Debug.precondition(param.equals("") == false);
        Debug.precondition(value != null);

		// An ElementNotFoundException thrown anywhere in this body is reported to the caller as
		// IllegalValueException with the same message.
		try {
			JLabel label = (JLabel)this.getJComponent();

			// Setting a background also makes the label opaque, as in createJComponent, and it
			// stays opaque afterwards. Further down, an empty tooltip value is passed as null,
			// which removes the tooltip; getParameter then reads it back as an empty string.
			if (param.equalsIgnoreCase("background") == true) {
	    		label.setOpaque(true);
				label.setBackground(ElementAttributes.stringToColor(value));
			}
	        else if (param.equalsIgnoreCase("caption") == true)
	            label.setText(value);
	        else if (param.equalsIgnoreCase("enabled") == true)
	            label.setEnabled(ElementAttributes.stringToBoolean(value));
	        else if (param.equalsIgnoreCase("font") == true)
	            label.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
	        else if (param.equalsIgnoreCase("foreground") == true)
	            label.setForeground(ElementAttributes.stringToColor(value));
	        else if (param.equalsIgnoreCase("halign") == true)
				this.setHorizontalAlignment(label, value); // This could throw an exception
	        else if (param.equalsIgnoreCase("image") == true)
	            label.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), value));
	        else if (param.equalsIgnoreCase("tooltip") == true)
	            label.setToolTipText(value.equals("") == true ? null : value);
	        else if (param.equalsIgnoreCase("valign") == true)
				this.setVerticalAlignment(label, value); // This could throw an exception
	        else if (param.equalsIgnoreCase("visible") == true)
	            label.setVisible(ElementAttributes.stringToBoolean(value));
	        else
				throw new ParameterNotFoundException(this, param);
        }
        catch (ElementNotFoundException e) {
            WMILogging.info(MLabel.category, e.toString());
            throw new IllegalValueException(e.getLocalizedMessage());
        }
	}

	/**
	 * Figures out how to handle the halign attribute/parameter.
	 */
	private String getHorizontalAlignment(JLabel label) {
		// Maps the Swing constant back to attribute text; any other constant is reported as
		// center. A new JLabel is LEADING-aligned, so an unset label reads back as center.
		switch (label.getHorizontalAlignment()) {
			case JLabel.LEFT    : return "left";
			case JLabel.RIGHT   : return "right";
			case JLabel.CENTER  : return "center";
		}

		return "center";
	}

	/**
	 * Figures out how to handle the halign attribute/parameter.
	 */
	private void setHorizontalAlignment(JLabel label, String halign) throws IllegalValueException {
		// Case is ignored on input, so "LEFT" sets SwingConstants.LEFT and getHorizontalAlignment
		// later returns "left".
		if (halign.equalsIgnoreCase("left") == true)
	        label.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		else if (halign.equalsIgnoreCase("center") == true)
	    	label.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
 		else if (halign.equalsIgnoreCase("right") == true)
	    	label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		else
			throw new IllegalValueException("The HALIGN attribute/parameter must be one of LEFT, CENTER, or RIGHT.");
	}

	/**
	 * Figures out how to handle the valign attribute/parameter.
	 */
	private String getVerticalAlignment(JLabel label) {
		// Unmatched vertical constants also fall back to center; a JLabel starts vertically
		// centered, so an unset label reports center.
		switch (label.getVerticalAlignment()) {
			case JLabel.TOP    : return "top";
			case JLabel.BOTTOM : return "bottom";
			case JLabel.CENTER : return "center";
		}

		return "center";
	}

	/**
	 * Figures out how to handle the valign attribute/parameter.
	 */
	private void setVerticalAlignment(JLabel label, String valign) throws IllegalValueException {
		// Accepts top, center or bottom in any case and throws IllegalValueException for anything
		// else.
		if (valign.equalsIgnoreCase("top") == true)
	        label.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		else if (valign.equalsIgnoreCase("center") == true)
	    	label.setVerticalAlignment(javax.swing.SwingConstants.CENTER);
 		else if (valign.equalsIgnoreCase("bottom") == true)
	    	label.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		else
			throw new IllegalValueException("The VALIGN attribute/parameter must be one of TOP, CENTER, or BOTTOM.");
	}

    /**
     * Gets the name of this <CODE>MLabel</CODE>.
     */
    public java.lang.String getAbbreviatedName() {
        return "Label";
    }

    /**
     * Gets an array of <CODE>Attribute</CODE>s.
     */
    public Attribute[] getAttributes() {
        // Declares the names accepted for syntax export; font and image are listed as references,
        // matching how createJComponent resolves them through the context.
        return new Attribute[] {

            new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),

            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),

            new Attribute("enabled", "truefalse", null, 1, null, "true"),

            new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),

            new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),

            new Attribute("halign", "{identical(left), identical(center), " + "identical(right)}", null, 1, null, "center"),

            new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),

            new Attribute("reference", null, "ID", 1, null, null),

            new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),

			new Attribute("valign", "{identical(top), identical(center), identical(bottom)}", null, 1, null, "center"),

            new Attribute("visible", "truefalse", null, 1, null, "true")

        };
    }

    /**
     * Gets an array of the content children of this element.
     */
    public Content getContent() {
        // Returns no content children, so a label holds none.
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
        return "Maplets:-Tools:-Elements:-Label";
    }

    /**
     * Gets the Maple cleanup procedure name associated with this element.
     */
    public String getMapleCleanUpProcedure() {
        // No cleanup procedure is named for a label.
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
