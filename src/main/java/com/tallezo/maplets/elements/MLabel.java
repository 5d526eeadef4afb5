/*
 * Builds a Swing JLabel from a maplet element's attributes, then reads and writes the label's
 * properties by name. createJComponent pulls each attribute through getAttribute, converts it with
 * ElementAttributes helpers, and turns any ExecutionException into a ComponentAccessException.
 * getParameter and setParameter match names case-insensitively against the label returned by
 * getJComponent, and getParameter passes every result through makeStringXMLClean. Two private
 * pairs of alignment helpers translate between words and Swing constants; creation and
 * setParameter both use the setters. The static methods describe the element type: its short name,
 * its attribute table and its Maple procedure.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The readable and writable names differ: reference and name can only be read, and image can only
 * be written.
 */
public class MLabel
	extends AbstractJComponentGettableMElement
	implements ParameterGettable, ParameterSettable
/* Concrete implementation of MElement for a Label. 					*/
{ 
	private static final String category = "maplets.elements.MLabel";
	
	/**
	 * A new label is built on each call. Width and height are applied last, so they start from a
	 * preferred size that already reflects the text, font and icon.
	 */
	public JComponent createJComponent()
		throws ComponentAccessException
	{
		JLabel 	jLabel = null;
		String	str = null;
		// -1 marks a dimension as not given; a given size is expected to be a positive integer per
		// the posint entry in getAttributes.
		int 	width = -1;
		int 	height = -1;
		
		try
		{
			// creates a new label and sets the various properties
			jLabel = new JLabel();

			// Cache for reuse
			str = null;
	
			// BACKGROUND -- if a background color is specified, set the background color and
			// opaque to true
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("background")))
			{
				// JLabel is not opaque by default, so without this the background colour would not
				// be painted.
				jLabel.setOpaque(true);
				jLabel.setBackground(ElementAttributes.stringToColor(str));
			}
	
			// CAPTION
			if ((str = getAttribute("caption")) != null)
			{
				// "a__newline__b" becomes "<html>a<br>b</html>". A caption with no marker stays
				// plain text, so characters like "<" show literally. The caption is only tested
				// for null, not emptiness, so an empty caption still sets the text to "".
				String processedString = ElementAttributes.replace(str, "__newline__", "<br>");
				
				if (!processedString.equals(str)) {
					str = "<html>" + processedString + "</html>";
				}
				
				jLabel.setText(str);
			}
	
			// ENABLED
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("enabled")))
			{
				jLabel.setEnabled(ElementAttributes.stringToBoolean(str));
			}
	
			// FONT
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("font")))
			{
				// The font value is resolved through the maplet context, matching its IDREF entry
				// in getAttributes.
				jLabel.setFont(ElementAttributes.elementToFont(getMapletContext(), str));
			}
	
			// FOREGROUND
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("foreground")))
			{
				jLabel.setForeground(ElementAttributes.stringToColor(str));
			}
	
			// HALIGN
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("halign")))
			{
				// Matching is case-insensitive; any word other than left, center or right raises
				// IllegalValueException.
				this.setHorizontalAlignment(jLabel, str);
			}
	
			// IMAGE
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("image")))
			{			
                // Like the font, the image value is resolved through the maplet context.
                jLabel.setIcon(ElementAttributes.elementToImage(getMapletContext(), str));
            }
			
			// TOOLTIP
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("tooltip")))
			{
				String processedString = ElementAttributes.replace(str, "__newline__", "<br>");
				
				if (!processedString.equals(str)) {
					str = "<html>" + processedString + "</html>";
				}

				jLabel.setToolTipText(str);
			}
	
			// VALIGN
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("valign")))
			{
				this.setVerticalAlignment(jLabel, str);
			}
	
			// VISIBLE
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("visible")))
			{
				jLabel.setVisible(ElementAttributes.stringToBoolean(str));
			}
	
			// WIDTH
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("width")))
			{
				// A non-numeric value raises NumberFormatException, which is not an
				// ExecutionException and so propagates uncaught from this method.
				width = Integer.valueOf(str);
			}
	
			// HEIGHT
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("height")))
			{
				height = Integer.valueOf(str);
			}
			
			// Example: width "200" with no height and a natural size of 80x16 gives 200x16. That
			// size becomes the preferred, minimum and maximum size, so layouts can neither stretch
			// nor shrink the label.
			if (width != -1 || height != -1) {
				Dimension size = jLabel.getPreferredSize();			
				
				if (width != -1) {
					size.width = width;
				}
				
				if (height != -1) {
					size.height = height;
				}
				
				jLabel.setPreferredSize(size);
				jLabel.setMinimumSize(size);
				jLabel.setMaximumSize(size);
			}

			return jLabel;
		}
		catch (ExecutionException ex)
		{
			throw new ComponentAccessException(ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Most values are read live from the label, so they reflect later setParameter calls rather
	 * than the original attributes.
	 */
	public String getParameter(String name)
		throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException
	/* Retrieves the specific parameter requested from the associated	*/
	/* JLabel and returns the parameter as a Maple string. 				*/
	/*																	*/
	/* The following parameters are processed: 							*/
	/*	background -- color 											*/
	/*	caption -- string 												*/
	/*	enabled -- truefalse 											*/
	/*	font -- font_id 												*/
	/*	foreground -- color 											*/
	/*	halign -- {left, center, right} 								*/
	/*	tooltip -- string 												*/
	/*	valign -- {top, center, bottom} 								*/
	/*	visible -- truefalse 											*/
	/*	reference -- ID 												*/
	/*	name -- Str[...] 												*/
	{
		String retVal = null;
	
		assert(name != null);
		
		// The cast relies on getJComponent returning the component that createJComponent built.
		JLabel jLabel = (JLabel)this.getJComponent();
	
		if (name.equalsIgnoreCase("background"))
		{
			retVal = ElementAttributes.colorToString(jLabel.getBackground());
		}
		else if (name.equalsIgnoreCase("caption"))
		{
			// A caption that was wrapped in html at creation is returned with its html tags and
			// <br> markers.
			retVal = jLabel.getText();
		}
		else if (name.equalsIgnoreCase("enabled"))
		{
			retVal = String.valueOf(jLabel.isEnabled());
		}
		else if (name.equalsIgnoreCase("font"))
		{
			// Returns Font.toString output, which is not the font reference form that setParameter
			// expects.
			retVal = jLabel.getFont().toString();
		}
		else if (name.equalsIgnoreCase("foreground"))
		{
			retVal = ElementAttributes.colorToString(jLabel.getForeground());
		}
		else if (name.equalsIgnoreCase("halign"))
		{
			retVal = this.getHorizontalAlignment(jLabel);
		}
		else if (name.equalsIgnoreCase("tooltip"))
		{
			// A missing tooltip reads as "", matching setParameter, which turns "" into no
			// tooltip.
			retVal = (jLabel.getToolTipText() == null) ? "" : jLabel.getToolTipText();
		}
		else if (name.equalsIgnoreCase("valign"))
		{
			retVal = this.getVerticalAlignment(jLabel);
		}
		else if (name.equalsIgnoreCase("visible"))
		{
			retVal = String.valueOf(jLabel.isVisible());
		}
		else if (name.equalsIgnoreCase("reference"))
		{
			// reference and name are read from the element's attributes, not from the label.
			retVal = this.getAttribute("reference");
		}
		else if (name.equalsIgnoreCase("name"))
		{
			retVal = this.getAttribute("name");
	
			// Falls back from name to reference and then to the literal "unknown".
			if ((retVal == null) || (retVal == ""))
			{
				retVal = this.getAttribute("reference");
	
				if ((retVal == null) || (retVal == ""))
				{
					retVal = "unknown";
				}
			}
		}
		else
		{
			throw new ParameterNotFoundException(this, name);
		}
		
		assert (retVal != null);
		
		// This runs when assertions are disabled, so a null value still gives callers
		// ParameterAccessException.
		if (retVal == null)
		{
			throw new ParameterAccessException(this, name);
		}
	
		// Every returned value is cleaned for XML, including the fixed words from the alignment
		// helpers.
		return MapletContext.makeStringXMLClean(retVal);
	}

	/**
	 * Only ElementNotFoundException is converted into IllegalValueException here; exceptions from
	 * the alignment setters and the converters propagate unchanged.
	 */
	public void setParameter(String name, String value)
		throws ComponentAccessException, ParameterNotFoundException, IllegalValueException
	/* Sets the various parameters of the JLabel to the value passed to	*/
	/* this method. In the event that an error occurs during execution,	*/
	/* an appropriate class extending <code>Exception</code> is thrown.	*/
	{
		assert(name != null);
		assert(value != null);
	
		try
		{
			JLabel jLabel = (JLabel)this.getJComponent();
	
			if (name.equalsIgnoreCase("background"))
			{
				// Setting a background always makes the label opaque, as creation does.
				jLabel.setOpaque(true);
				jLabel.setBackground(ElementAttributes.stringToColor(value));
			}
			else if (name.equalsIgnoreCase("caption"))
			{
				// Unlike creation, the value is set as given, with no __newline__ conversion or
				// html wrapping.
				jLabel.setText(value);
			}
			else if (name.equalsIgnoreCase("enabled"))
			{
				jLabel.setEnabled(ElementAttributes.stringToBoolean(value));
			}
			else if (name.equalsIgnoreCase("font"))
			{
				jLabel.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
			}
			else if (name.equalsIgnoreCase("foreground"))
			{
				jLabel.setForeground(ElementAttributes.stringToColor(value));
			}
			else if (name.equalsIgnoreCase("halign"))
			{
				this.setHorizontalAlignment(jLabel, value);
			}
			else if (name.equalsIgnoreCase("image"))
			{
                jLabel.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), value));
            }
			else if (name.equalsIgnoreCase("tooltip"))
			{
				// An empty string clears the tooltip by passing null to Swing.
				jLabel.setToolTipText(value.equals("") ? null : value);
			}
			else if (name.equalsIgnoreCase("valign"))
			{
				this.setVerticalAlignment(jLabel, value);
			}
			else if (name.equalsIgnoreCase("visible"))
			{
				jLabel.setVisible(ElementAttributes.stringToBoolean(value));
			}
			else
			{
				throw new ParameterNotFoundException(this, name);
			}
		}
		catch (ElementNotFoundException e)
		{
			throw new IllegalValueException(e.getLocalizedMessage());
		}
	}

	/**
	 * Any constant other than LEFT, CENTER or RIGHT reports "center". For example, a label whose
	 * alignment was never set keeps JLabel's default of LEADING and so reads as "center".
	 */
	private String getHorizontalAlignment(JLabel jLabel) {
		String retVal = "center";
		int alignment = jLabel.getHorizontalAlignment();
	
		switch (alignment) {
			// The AbstractButton constants come from SwingConstants, the same values that JLabel
			// uses.
			case AbstractButton.LEFT:
				retVal = "left"; break;
			case AbstractButton.CENTER:
				retVal = "center"; break;
			case AbstractButton.RIGHT:
				retVal = "right"; break;
		}
	
		return retVal;
	}

	/**
	 * Shared by createJComponent and setParameter, so both accept the same three words in any
	 * letter case.
	 */
	private void setHorizontalAlignment(JLabel jLabel, String value)
		throws IllegalValueException
	{
		if (value.equalsIgnoreCase("left")) {
			jLabel.setHorizontalAlignment(AbstractButton.LEFT);
		} else if (value.equalsIgnoreCase("center")) {
			jLabel.setHorizontalAlignment(AbstractButton.CENTER);
		} else if (value.equalsIgnoreCase("right")) {
			jLabel.setHorizontalAlignment(AbstractButton.RIGHT);
		} else {
			throw new IllegalValueException("The HALIGN attribute/parameter must be one of LEFT, CENTER, or RIGHT.");
		}
	}

	/**
	 * Unmatched constants fall back to "center", which is also JLabel's default vertical
	 * alignment.
	 */
	private String getVerticalAlignment(JLabel jLabel) {
		String retVal = "center";
		int alignment = jLabel.getVerticalAlignment();
	
		switch (alignment) {
			case AbstractButton.TOP:
				retVal = "top"; break;
			case AbstractButton.CENTER:
				retVal = "center"; break;
			case AbstractButton.BOTTOM:
				retVal = "bottom"; break;
		}
	
		return retVal;
	}
	
	/**
	 * Mirrors setHorizontalAlignment for top, center and bottom, and throws for any other word.
	 */
	private void setVerticalAlignment(JLabel jLabel, String alignment)
		throws IllegalValueException
	{
		if (alignment.equalsIgnoreCase("top")) {
			jLabel.setVerticalAlignment(AbstractButton.TOP);
		} else if (alignment.equalsIgnoreCase("center")) {
			jLabel.setVerticalAlignment(AbstractButton.CENTER);
		} else if (alignment.equalsIgnoreCase("bottom")) {
			jLabel.setVerticalAlignment(AbstractButton.BOTTOM);
		} else {
			throw new IllegalValueException("The VALIGN attribute/parameter must be one of TOP, CENTER, or BOTTOM.");
		}
	}
	
	public static String getAbbreviatedName()
	/* Returns the MEMonic label for the element type as a string.		*/
	{
		// Used as the element's short display name.
		return "Label";
	}

	public static Attribute[] getAttributes()
	/* Returns the complete list of attributes available to the label	*/
	/* element. Each attribute is an object describing the attribute 	*/
	/* name, the type, and the possible range of the attribute values. 	*/
	{
		// Each row follows the column header above it. Every entry has REQUIRED set to 1, and
		// halign, valign, enabled and visible are the only entries with defaults.
		Attribute[] attributes =
		{
			//					NAME		DATA		REFERENCE	REQUIRED	FILTER			DEFAULT
			new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
			new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("enabled", "truefalse", null, 1, null, "true"),
			new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
			new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
			new Attribute("halign", "{identical(left), identical(center), identical(right)}", null, 1, null, "center"),
			new Attribute("height", "posint", null, 1, null, null),
			new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),
			new Attribute("name", null, null, 1, null, null),
			new Attribute("reference", null, "ID", 1, null, null),
			new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("valign", "{identical(top), identical(center), identical(bottom)}", null, 1, null, "center"),
			new Attribute("visible", "truefalse", null, 1, null, "true"),
			new Attribute("width", "posint", null, 1, null, null),
		};
	
		return attributes;
	}

	public static String getMapleProcedure()
	/* Returns a Maple SGC command used to create an instance of the	*/
	/* element. 														*/
	{
		// Names the Maple procedure that constructs this element.
		return "Maplets:-Tools:-Elements:-Label";
	}
}
