/*
 * Turns a Button element's attributes into a Swing JButton and exposes that button's live state as
 * named parameters. createJComponent reads each attribute, sets only the ones that are non-empty
 * and links onclick to an MAction found in the MapletContext. After that it registers this element
 * as the context's default button. getParameter reads from, and setParameter writes to, the
 * component returned by getJComponent. Checked lookup failures are rethrown as the exception types
 * these methods declare.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

public class MButton extends AbstractJComponentGettableMElement 
                  implements ParameterGettable, ParameterSettable, ButtonGroupAddable {

	private static final String category = "maplets.elements.MButton";

	/**
	 * Each attribute is applied only when non-empty, so any attribute left unset keeps the
	 * JButton's Swing default.
	 */
	public JComponent createJComponent() throws ComponentAccessException {
		JButton btn = null;
		try {
			// Create the button
			btn = new JButton();
			MapletElement elt = null;
			String value = null;

			// Read the attributes specified by the Maplets implementation
			// and set the respective button characteristics.
			value = getAttribute("background");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				btn.setBackground(ElementAttributes.stringToColor(value));
			}
			
			value = getAttribute("enabled");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				btn.setEnabled(ElementAttributes.stringToBoolean(value));
			}

			value = getAttribute("font");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				btn.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
			}

			value = getAttribute("foreground");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				btn.setForeground(ElementAttributes.stringToColor(value));
			}

			value = getAttribute("image");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				btn.setIcon(ElementAttributes.elementToImage(getMapletContext(), value));
			}

			value = getAttribute("onclick");
			if (ElementAttributes.isAttributeNonEmpty(value)) {

				// Get the onclick Action from the context
				elt = getMapletContext().getElement(value);
				
				// The element MUST be of type Action
				if (!(elt instanceof MAction)) {
					// A lookup that returns null also fails the instanceof test, so a missing
					// element ends here as well.
					throw new TypeMismatchException(this, "onclick", "Action element");
				}

				assert elt != null : "ActionListener for button not found";
				assert elt instanceof MAction : "ActionListener for button not found";
				final MAction action = ((MAction) elt);
				// The anonymous listener captures the final action, and each click calls its
				// execute method.
				btn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						action.execute();						
					}
				});
			}

			value = getAttribute("caption");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				// A mnemonic of 0 means the caption marks no mnemonic character, so the button's
				// mnemonic is left unset.
				char mnemonic = ElementAttributes.getTextMnemonic(value);
				String text = ElementAttributes.formatTextWithMnemonic(value);
				// __newline__ markers become <br>, and the text is wrapped in <html> so Swing
				// draws the breaks. For example, "Run__newline__now" becomes
				// "<html>Run<br>now</html>".
				String full_text = ElementAttributes.replace(text, "__newline__", "<br>");
				if (full_text != text) {
					btn.setText("<html>" + full_text +"</html>");
				} else {
					btn.setText(text);
				}
				if (mnemonic != 0) {
					btn.setMnemonic(mnemonic);
				}
			}

			value = getAttribute("tooltip");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				// Tooltips follow the same newline rule as the caption, and an unchanged string is
				// set as plain text.
				String full_value = ElementAttributes.replace(value, "__newline__", "<br>");
				if (!full_value.equals(value)) {
					value = "<html>" + full_value +"</html>"; 
				}
				btn.setToolTipText(value);
			}

			value = getAttribute("visible");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				btn.setVisible(ElementAttributes.stringToBoolean(value));
			}

			// Set the alignment of the button.
			value = getAttribute("halign");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				// Comparison ignores case. "left" and "right" also shrink the margins to 2 pixels
				// on every side. Any other non-empty value, such as "center" or "none", centers
				// the content.
				if (value.equalsIgnoreCase("left")) {
					btn.setMargin(new java.awt.Insets(2, 2, 2, 2));
					btn.setHorizontalAlignment(AbstractButton.LEFT);
				} else if (value.equalsIgnoreCase("right")) {
					btn.setMargin(new java.awt.Insets(2, 2, 2, 2));
					btn.setHorizontalAlignment(AbstractButton.RIGHT);
				} else {
					btn.setHorizontalAlignment(AbstractButton.CENTER);
				}
			}

			value = getAttribute("valign");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				// "top" and "bottom" are honoured, and any other non-empty value centers
				// vertically.
				if (value.equalsIgnoreCase("top")) {
					btn.setVerticalAlignment(AbstractButton.TOP);
				} else if (value.equalsIgnoreCase("bottom")) {
					btn.setVerticalAlignment(AbstractButton.BOTTOM);
				} else {
					btn.setVerticalAlignment(AbstractButton.CENTER);
				}
			}

			// A value of -1 marks a dimension that was not given. A non-numeric value makes
			// Integer.valueOf throw NumberFormatException, and the catch below does not handle it.
			int width = -1;
			int height = -1;
			value = getAttribute("width");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				width = Integer.valueOf(value);
			}

			value = getAttribute("height");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				height = Integer.valueOf(value);
			}

			if ((width != -1) || (height != -1)) {
				// Starting from the preferred size lets a single given dimension override only its
				// own axis. For example, width 120 with a preferred size of 80x25 gives 120x25.
				Dimension size = btn.getPreferredSize();
				if (width != -1) {
					size.width = width;
				}
				if (height != -1) {
					size.height = height;
				}
				// Setting the preferred, minimum and maximum sizes to the same value keeps layouts
				// from stretching or shrinking the button.
				btn.setPreferredSize(size);
				btn.setMinimumSize(size);
				btn.setMaximumSize(size);
			}
			
		} catch (ExecutionException e) {
            // Only the exception's message is carried over into the ComponentAccessException.
            throw new ComponentAccessException(e.getLocalizedMessage());
		}

		// Register the button as the default button for the dialog
		getMapletContext().setDefaultButton(this);
        
		// The created JButton is returned, and later getParameter and setParameter calls reach it
		// through getJComponent.
		return btn;
	}

	/**
	 * Values come from the live JButton, so they reflect any later setParameter calls rather than
	 * the original attributes.
	 */
	public String getParameter(String paramName)
		throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

		String paramValue = null;
		
		assert paramName != null : "Null parameter name";
		
		JButton btn = (JButton) getJComponent();

		if (paramName.equalsIgnoreCase("background")) {
			paramValue = ElementAttributes.colorToString(btn.getBackground());
		}

		else if (paramName.equalsIgnoreCase("caption")) {
			// Returns the component text as stored. A caption built with __newline__ therefore
			// comes back with its <html> and <br> markup, which is then escaped for XML.
			paramValue = btn.getText();
		}
		
		else if (paramName.equalsIgnoreCase("enabled")) {
			paramValue = String.valueOf(btn.isEnabled());
		}
		
		else if (paramName.equalsIgnoreCase("font")) {
			// Font.toString describes the font itself, not the element id that was used to set it.
			paramValue = btn.getFont().toString();
		}

		else if (paramName.equalsIgnoreCase("foreground")) {
			paramValue = ElementAttributes.colorToString(btn.getForeground());
		}

		else if (paramName.equalsIgnoreCase("tooltip")) {
			// A button with no tooltip reports "", which setParameter turns back into no tooltip.
			paramValue = (btn.getToolTipText() == null) ? "" : btn.getToolTipText();
		}

		else if (paramName.equalsIgnoreCase("visible")) {
			paramValue = String.valueOf(btn.isVisible());
		}

		// Check for a reference parameter match
		else if (paramName.equalsIgnoreCase("reference")) {
			// Name and reference come from the element's attributes, not from the Swing component.
			paramValue = this.getAttribute("reference");
		}
		
		// Check for a name parameter match
		else if (paramName.equalsIgnoreCase("name")) {
			paramValue = this.getAttribute("name");
			
			// The name is optional. If it is not present, used the reference.
			if (paramValue == null || paramValue == "") {
				paramValue = this.getAttribute("reference");
				
				// The element must have a reference. If it doesn't use 'unknown'.
				if (paramValue == null || paramValue == "") {
					paramValue = "unknown";
				}
			}
		}
		
		else {
			// Declared attributes such as "image", "halign" and "width" cannot be read back and
			// are rejected here.
			throw new ParameterNotFoundException(this, paramName);
		}
		
		assert paramValue != null : "Null parameter value: " + paramName;
		if (paramValue == null) {
			throw new ParameterAccessException(this, paramName);
		}
				
		// Every returned value is escaped for XML, whichever branch produced it.
		return MapletContext.makeStringXMLClean(paramValue);
	}

	
	
	public void setParameter(String paramName, String value)
		throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {
		
		assert paramName != null : "Null parameter name";
		assert value != null : "Null parameter value for: " + paramName;

		try {
			// The component is fetched before the name is matched, so every parameter is set on
			// that same component.
			JButton btn = (JButton) getJComponent();

			// Check for a background color parameter match
			if (paramName.equalsIgnoreCase("background")) {
				btn.setBackground(ElementAttributes.stringToColor(value));
			}

			// Check for a caption parameter match
			else if (paramName.equalsIgnoreCase("caption")) {
				char mnemonic = ElementAttributes.getTextMnemonic(value);
				// Unlike createJComponent, this sets the formatted caption directly with no HTML
				// wrapping.
				btn.setText(ElementAttributes.formatTextWithMnemonic(value));
				if (mnemonic != 0) {
					btn.setMnemonic(mnemonic);
				}
			}

			// Check for a enabled parameter match
			else if (paramName.equalsIgnoreCase("enabled")) {
				 btn.setEnabled(ElementAttributes.stringToBoolean(value));
			}

			// Check for a font parameter match
			else if (paramName.equalsIgnoreCase("font")) {
				btn.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
			}

			// Check for a foreground color parameter match
			else if (paramName.equalsIgnoreCase("foreground")) {
				btn.setForeground(ElementAttributes.stringToColor(value));
			}
			
			// Check for an image parameter match
			else if (paramName.equalsIgnoreCase("image")) {
				// The image and font values are element ids resolved through the context. When a
				// lookup fails, its ElementNotFoundException becomes an IllegalValueException.
				btn.setIcon(ElementAttributes.elementToImage(getMapletContext(), value));
			}

			// Check for a tooltip parameter match
			else if (paramName.equalsIgnoreCase("tooltip")) {
				btn.setToolTipText(value.equals("") ? null : value);
			}

			// Check for a visible parameter match
			else if (paramName.equalsIgnoreCase("visible")) {
				btn.setVisible(ElementAttributes.stringToBoolean(value));
			}
			
			else {
				// Layout and size attributes and onclick are not settable after creation and end
				// here.
				throw new ParameterNotFoundException(this, paramName);
			}
			
		} catch (ElementNotFoundException e) {
			throw new IllegalValueException(e.getLocalizedMessage());
		}
	}


	public static String getAbbreviatedName() {
		return "Button";
	}

	public static Attribute[] getAttributes() {
		// The array length of 15 must match the slots filled below, at indices 0 to 14.
		Attribute attr[] = new Attribute[15];
		attr[0] = new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null);
		attr[1] = new Attribute("caption", null, null, 0, "Maplets:-Tools:-Attributes:-string", null);
		attr[2] = new Attribute("enabled", "truefalse", null, 1, null, "true");
		attr[3] = new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null);
		attr[4] = new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null);
		attr[5] = new Attribute("halign", null, "{identical(left), identical(center), identical(right)}", 1, null, "center");
		attr[6] = new Attribute("height", "posint", null, 1, null, null);
		attr[7] = new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null);
		attr[8] = new Attribute("name", null, null, 1, null, null);
		attr[9] = new Attribute("onclick", null, "IDREF", 0, "Maplets:-Tools:-Attributes:-action", null);
		attr[10] = new Attribute("reference", null, "ID", 1, null, null);
		attr[11] = new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null);
		attr[12] = new Attribute("valign", null, "{identical(top), identical(center), identical(bottom)}", 1, null, "center");
		attr[13] = new Attribute("visible", "truefalse", null, 1, null, "true");
		attr[14] = new Attribute("width", "posint", null, 1, null, null);
		return attr;
	}

	
	public static String getMapleProcedure() {
		return "Maplets:-Tools:-Elements:-Button";
	}

}
