/*
 * Builds and manages a Swing password field for a Maplet element. createJComponent reads the
 * element's attributes onto a new JPasswordField and wires focus, key and mouse listeners that run
 * linked actions or show a popup. getParameter and setParameter later read and change the same
 * properties by name, and setMathObject sends a MapleObject's expression to setParameter.
 * valueLastSynced holds the text at the last sync, so the onchange action runs only when focus
 * leaves with different text. isValueChanged and syncUnchangedValue need thePasswordField, which
 * createJComponent sets and dispose clears along with the popup.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * MPasswordField represents a password text field Maplet element.
 *
 */

public class MPasswordField extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, MathObjectSettable, MouseListener, ActionListener {

	private static final String category = "maplets.elements.MPasswordField";

	/**
	 * Holds the component made by createJComponent; it is null before that call and after dispose.
	 */
	JPasswordField thePasswordField = null;
        /**
         * Right-click menu, set only through makePopupMenu; while null, right-clicks show nothing.
         */
        private JPopupMenu defPopup;       

	/**
	 * Text as of the last sync; it starts empty, like a newly created field with no value
	 * attribute.
	 */
	private String valueLastSynced = "";

	/**
	 * Compare the current value of the field with what it was when last synced.
	 */
	protected boolean isValueChanged() {
		assert this.thePasswordField != null;
		// getPassword returns a char array, so it is turned into a String for the equals test; for
		// example, synced "abc" and current "abd" give true.
		return !this.valueLastSynced.equals(new String(this.thePasswordField.getPassword()));
	}

	/**
	 * Once we have decided to act on a value change, update valueLastSynced.
	 */
	protected void syncUnchangedValue() {
		assert this.thePasswordField != null;
		// Called when focus arrives, when the value attribute is applied, and after the append and
		// value parameters, so text set by code is not later reported as a user change.
		this.valueLastSynced = new String(this.thePasswordField.getPassword());
	}

	public JComponent createJComponent() throws ComponentAccessException {
		try {
			// Declared final so the anonymous onchange focus listener can capture it.
			final MAction changeAction;

			this.thePasswordField = new JPasswordField();

			thePasswordField.addFocusListener(new FocusAdapter(){
				public void focusGained(FocusEvent e) {
					String now = new String(thePasswordField.getPassword());
					// The caret goes to the end first, so a field that is read-only or disabled
					// still ends with the caret after the text; for "abc" the caret is at 3, and
					// only an editable, enabled field then has all its text selected.
					thePasswordField.setCaretPosition((now != null) ? now.length() : 0);
					if (thePasswordField.isEditable() && thePasswordField.isEnabled()){
						thePasswordField.selectAll();
					}
				}
			});

			// Reused for the onchange, onkeystroke and popupmenu lookups in the context.
			MapletElement ourElement;

			// Reassigned inside each condition below, so each test sees only its own attribute.
			String attrString = null;

			// BACKGROUND
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("background"))) {
				this.thePasswordField.setBackground(ElementAttributes.stringToColor(attrString));
			}

			// EDITABLE
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("editable"))) {
				this.thePasswordField.setEditable(ElementAttributes.stringToBoolean(attrString));
			}

			// ENABLED
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("enabled"))) {
				this.thePasswordField.setEnabled(ElementAttributes.stringToBoolean(attrString));
			}

			// FONT
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("font"))) {
				this.thePasswordField.setFont(ElementAttributes.elementToFont(this.getMapletContext(), attrString));
			}

			// FOREGROUND
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("foreground"))) {
				this.thePasswordField.setForeground(ElementAttributes.stringToColor(attrString));
			}

			// HALIGN
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("halign"))) {
				// Matching ignores case; any value other than left, center or right throws
				// IllegalValueException.
				if (attrString.equalsIgnoreCase("left")) {
					this.thePasswordField.setHorizontalAlignment(JTextField.LEFT);
				} else if (attrString.equalsIgnoreCase("center")) {
					this.thePasswordField.setHorizontalAlignment(JTextField.CENTER);
				} else if (attrString.equalsIgnoreCase("right")) {
					this.thePasswordField.setHorizontalAlignment(JTextField.RIGHT);
				} else {
					throw new IllegalValueException("HALIGN attribute has a bad value \"" + attrString + "\".");
				}
			}

			// TOOLTIP
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("tooltip"))) {
				// Each "__newline__" marker becomes "<br>", and the text is wrapped in html only
				// when a replacement happened, so Swing shows line breaks; "a__newline__b" becomes
				// "<html>a<br>b</html>" while "ab" stays plain.
				String tooltipString = ElementAttributes.replace(attrString, "__newline__", "<br>");
				if (!tooltipString.equals(attrString)) {
					attrString = "<html>" + tooltipString + "</html>";
				}
				this.thePasswordField.setToolTipText(attrString);
			}

			// VALUE
			if ( (attrString = getAttribute("value")) != null) {
				// Only null is skipped here, so an empty value is still applied; newline markers
				// become real line breaks.
				attrString = ElementAttributes.replace(attrString, "__newline__", "\n");
				this.thePasswordField.setText(attrString);
				// Syncing after setting the initial text keeps that text from counting as a change
				// on the first focus loss.
				syncUnchangedValue();
			}

			// CURSOR
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("cursor"))) {
				// Integer.valueOf throws NumberFormatException for non-numeric text.
				int cursorInt = (Integer.valueOf(attrString)).intValue();
				String fieldString = new String(this.thePasswordField.getPassword());
				// The caret is clamped to the range 0 to length; with text "abc", a cursor of 10
				// becomes 3 and -2 becomes 0.
				if (cursorInt > fieldString.length()) {
					cursorInt = fieldString.length();
				}
				if (cursorInt < 0) {
					cursorInt = 0;
				}
				this.thePasswordField.setCaretPosition(cursorInt);
			}

			//VISIBLE
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("visible"))) {
				this.thePasswordField.setVisible(ElementAttributes.stringToBoolean(attrString));
			}

			//WIDTH
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("width"))) {
				// Sets the column count straight from the attribute, with no lower bound check
				// here.
				this.thePasswordField.setColumns(Integer.valueOf(attrString).intValue());
			}

			// ONCHANGE
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("onchange"))) {
				ourElement = this.getMapletContext().getElement(attrString);

				// A referenced element that is not an MAction stops creation with
				// TypeMismatchException.
				if (!(ourElement instanceof MAction)) {
		                   	throw new TypeMismatchException(this, "onchange", "Action element");
				}

				assert ourElement != null : "Problem creating onchange object";
				assert ourElement instanceof MAction : "Unexpected type";

				changeAction = (MAction)ourElement;

				// Sync on focus gain and compare on focus loss, so the action runs only when the
				// text differs from what it was when focus arrived or when code last set it.
				this.thePasswordField.addFocusListener(new FocusAdapter(){
					public void focusGained(FocusEvent e){
						syncUnchangedValue();
					}
					public void focusLost(FocusEvent e) {
					   	if (isValueChanged()) {
					      		changeAction.execute();
					   	}
					}
				});
			}

			// ONKEYSTROKE
			if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("onkeystroke"))) {
				ourElement = this.getMapletContext().getElement(attrString);

				assert (ourElement instanceof MAction) : "Unexpected type";
				// The action is captured once here and runs for every keyTyped event.
				final MAction keystrokeAction = (MAction)ourElement;
				this.thePasswordField.addKeyListener(
					new KeyAdapter() {
			        		public void keyTyped(KeyEvent e) {
          		        			// invokeLater queues the action behind the current key event
          		        			// instead of running it inside the listener.
          		        			SwingUtilities.invokeLater(new Runnable() { // after the character is in the text
          		        				public void run() {
          		        					keystrokeAction.execute();
          		        				}
          		        			});
			      			}
				    	}
				);
			}

			// Explicitely enforce a not taller than normal field
			thePasswordField.setMaximumSize(new Dimension(2048, 21));

                        // POPUPMENU
                        if (ElementAttributes.isAttributeNonEmpty(attrString = getAttribute("popupmenu"))) {
                            ourElement = this.getMapletContext().getElement(attrString);
                            // Only an MPopupMenu element supplies a menu. Anything else shows an
                            // error dialog and passes null, which leaves defPopup null, so
                            // right-clicks show nothing.
                            if (ourElement instanceof MPopupMenu) {
                                makePopupMenu((JPopupMenu)((JComponentGettable)ourElement).getJComponent(), thePasswordField.isEditable());
                            } else {
                                MapletError.showError("'" + attrString + "'" + " is not a PopupMenu element.\n\n" +
                                "Creating default popup menu.", "Error encountered while creating Popup menu");
                                makePopupMenu(null, thePasswordField.isEditable());
                            }
                        } else {
                            makePopupMenu(null, thePasswordField.isEditable());
                        }

                        // This element is its own mouse listener, which shows defPopup on
                        // right-click.
                        this.thePasswordField.addMouseListener(this);
                
			// end of trying for specific exceptions
		} catch (ExecutionException ee) {
			// Any ExecutionException raised while configuring is rethrown as
			// ComponentAccessException, with only its message kept.
			throw new ComponentAccessException(ee.getLocalizedMessage());
		}

		return this.thePasswordField;
	}

        private void makePopupMenu(JPopupMenu popup, boolean editable) {
            // Stores the given menu as the right-click popup; null turns the popup off.
            defPopup = popup;
        }
    
        public void actionPerformed(ActionEvent event){
        }
    
        public void mouseClicked(MouseEvent e){
            // The modifiers must equal BUTTON3_MASK exactly, so a right-click made with Shift or
            // Ctrl held down does not open the menu.
            if (defPopup != null && e.getModifiers() == MouseEvent.BUTTON3_MASK){ 
                defPopup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        public void mousePressed(MouseEvent e) {    
            // Delegating lets the popup open on a right-button press, not only on a full click.
            mouseClicked(e);
        }
        public void mouseReleased(MouseEvent e){  
        }
        public void mouseEntered(MouseEvent e){
        }
        public void mouseExited(MouseEvent e){
        }


	/*
	 * This private function gets a text representation of the horizontal
	 * text alignment of a JTextField
	 */
	private String getHorizontalAlignment(JPasswordField textField) {
		String alignment;

		// Maps the Swing constant to the attribute word; any other constant, such as LEADING or
		// TRAILING, is reported as "center".
		switch (textField.getHorizontalAlignment()) {
		case JTextField.LEFT:
			alignment = "left";
			break;
		case JTextField.CENTER:
			alignment = "center";
			break;
		case JTextField.RIGHT:
			alignment = "right";
			break;
		default:
			alignment = "center";
		}

		return alignment;
	}

	/**
	 * Reads live values from the component, so it reflects user edits and setParameter calls;
	 * parameter names ignore case, and unknown names throw ParameterNotFoundException.
	 */
	public String getParameter(String param)
					throws ComponentAccessException,
						   ParameterNotFoundException,
						   ParameterAccessException {
		String returnValue = null;
		String attr = null;
		JPasswordField textField = null;

		assert param != null;

		textField = (JPasswordField) this.getJComponent();

		if (param.equalsIgnoreCase("background")) {
			returnValue = ElementAttributes.colorToString(textField.getBackground());
		} else if (param.equalsIgnoreCase("editable")) {
			returnValue = String.valueOf(textField.isEditable());
		} else if (param.equalsIgnoreCase("enabled")) {
			returnValue = String.valueOf(textField.isEnabled());
		} else if (param.equalsIgnoreCase("font")) {
			returnValue = textField.getFont().toString();
		} else if (param.equalsIgnoreCase("foreground")) {
			returnValue = ElementAttributes.colorToString(textField.getForeground());
		} else if (param.equalsIgnoreCase("halign")) {
			returnValue = getHorizontalAlignment(textField);
		} else if (param.equalsIgnoreCase("tooltip")) {
			// A missing tooltip is reported as an empty string, not null.
			returnValue = (textField.getToolTipText() == null ? "" : textField
					.getToolTipText());
		} else if (param.equalsIgnoreCase("value")) {
			// Returns the field's content as plain text.
			returnValue = new String(textField.getPassword());
		} else if (param.equalsIgnoreCase("visible")) {
			returnValue = String.valueOf(textField.isVisible());
		} else if (param.equalsIgnoreCase("width")) {
			returnValue = Integer.toString(textField.getColumns());
		} else if (param.equalsIgnoreCase("cursor")) {
			returnValue = Integer.toString(textField.getCaretPosition());
		} else if (param.equalsIgnoreCase("reference")) {
			returnValue = getAttribute("reference");
		} else if (param.equalsIgnoreCase("name")) {
			// Falls back to the reference attribute and then to "unknown" when both are null or
			// empty.
			returnValue = getAttribute("name");
			if ((returnValue == null) || returnValue.equals("")) {
				returnValue = getAttribute("reference");
				if ((returnValue == null) || returnValue.equals("")) {
					returnValue = "unknown";
				}
			}
		} else {
			throw new ParameterNotFoundException(this, param);
		}

		assert returnValue != null;
		// Reached when the reference attribute is absent; with assertions off, this throws
		// ParameterAccessException instead of returning null.
		if (returnValue == null) {
			throw new ParameterAccessException(this, param);
		}

		// Every result passes through makeStringXMLClean before it is returned.
		return MapletContext.makeStringXMLClean(returnValue);
	}

	/**
	 * Changes one property of the live component by name, ignoring case; unknown names throw
	 * ParameterNotFoundException.
	 */
	public void setParameter(String param, String value)
			throws ComponentAccessException, ParameterNotFoundException,
			TypeMismatchException, IllegalValueException {

		assert param != null;
		assert value != null;

		try {

			JPasswordField textField = (JPasswordField) this.getJComponent();

			if (param.equalsIgnoreCase("append")) {
				// Adds the value to the end of the current text, so "ab" with "c" gives "abc"; the
				// sync that follows keeps onchange from firing.
				textField.setText(new String(textField.getPassword()) + value);
				syncUnchangedValue();
			} else if (param.equalsIgnoreCase("background")) {
				textField.setBackground(ElementAttributes.stringToColor(value));
			} else if (param.equalsIgnoreCase("editable")) {
				textField.setEditable(ElementAttributes.stringToBoolean(value));
			} else if (param.equalsIgnoreCase("enabled")) {
				textField.setEnabled(ElementAttributes.stringToBoolean(value));
			} else if (param.equalsIgnoreCase("font")) {
				textField.setFont(ElementAttributes.elementToFont(this
						.getMapletContext(), value));
			} else if (param.equalsIgnoreCase("foreground")) {
				textField.setForeground(ElementAttributes.stringToColor(value));
			} else if (param.equalsIgnoreCase("halign")) {
				if (value.equalsIgnoreCase("left")) {
					textField.setHorizontalAlignment(JTextField.LEFT);
				} else if (value.equalsIgnoreCase("center")) {
					textField.setHorizontalAlignment(JTextField.CENTER);
				} else if (value.equalsIgnoreCase("right")) {
					textField.setHorizontalAlignment(JTextField.RIGHT);
				} else {
					throw new IllegalValueException(
							"HALIGN attribute has a bad value \"" + value
									+ "\".");
				}
			} else if (param.equalsIgnoreCase("tooltip")) {
				// An empty string clears the tooltip. Unlike at creation, newline markers are not
				// turned into html here.
				textField.setToolTipText(value.equals("") ? null : value);
			} else if (param.equalsIgnoreCase("value")) {
				// The text is set as given, with no newline marker replacement, then synced so
				// onchange does not fire.
				textField.setText(value);
				syncUnchangedValue();
			} else if (param.equalsIgnoreCase("visible")) {
				textField.setVisible(ElementAttributes.stringToBoolean(value));
			} else if (param.equalsIgnoreCase("width")) {
				// A non-integer width throws TypeMismatchException and a width below 1 throws
				// IllegalValueException, so "abc" and "0" are both rejected.
				int width = 0;
				try {
					width = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					throw new TypeMismatchException(
							"InputField WIDTH was expected to be an integer.");
				}

				if (width < 1) {
					throw new IllegalValueException(
							"InputField WIDTH must be > 0.");
				} else {
					textField.setColumns(width);
				}
			} else if (param.equalsIgnoreCase("focus")) {
			        // Only "true", in any case, requests focus; every other value is ignored.
			        if (value.equalsIgnoreCase("true")) {
			                textField.requestFocus();
				}
			} else if (param.equalsIgnoreCase("cursor")) {
				// Clamped like the cursor attribute at creation; a non-numeric value throws
				// NumberFormatException, which this method does not catch.
				int cursorInt = (Integer.valueOf(value)).intValue();
				String fieldString = new String(textField.getPassword());

				if (cursorInt > fieldString.length()) {
					cursorInt = fieldString.length();
				}
				if (cursorInt < 0) {
					cursorInt = 0;
				}
				textField.setCaretPosition(cursorInt);
			} else {
				throw new ParameterNotFoundException(this, param);
			}
			// end of trying for specific exceptions
		} catch (ElementNotFoundException enfe) {
			// ElementNotFoundException raised in this block is rethrown as IllegalValueException
			// with the same message.
			throw new IllegalValueException(enfe.getLocalizedMessage());
		}
	}

	/**
	 * Only a MapleObject supplies text, its expression, which goes to setParameter under the same
	 * name; the four checked exceptions are caught and only trip an assertion.
	 */
	public void setMathObject(String param, MathObject mathObjectValue) {
		assert param != null;
		assert mathObjectValue != null;

		String stringValue = null;

		// we only know how to handle MapleObjects at this point
		if (mathObjectValue instanceof MapleObject) {
			stringValue = ((MapleObject)mathObjectValue).getExpression();
		} else {
			assert false : "setMathObject received an unexpected MathObject type.";

		}

		assert stringValue != null;

		try {
			setParameter(param, stringValue);
		} catch (ComponentAccessException cae) {
			assert false : "This shouldn't happen";
		} catch (ParameterNotFoundException pnfe) {
			assert false : "This shouldn't happen";
		} catch (TypeMismatchException tme) {
			assert false : "This shouldn't happen";
		} catch (IllegalValueException ive) {
			assert false : "This shouldn't happen";
		}
	}

  	/**
	 * Return abbreviated Maplet Element name.
	 */
	public static String getAbbreviatedName() {
		// Short element name without package or prefix.
		return "PasswordField";
	}

	/**
	 * Builds a new array on each call that describes every attribute this element accepts. Each
	 * entry gives its value pattern, ID or IDREF type, quantity 1, Maple attribute type and
	 * default, for example "20" for width and "left" for halign.
	 */
	public static Attribute[] getAttributes() {
		/* Attribute(String name, String pattern, String type,
		 * int quantity, String extra, String defValue) */
		Attribute attributes[] = {
			new Attribute("append", null, null,
						1,
						"Maplets:-Tools:-Attributes:-string",
						null),
			new Attribute("background", null, null,
						1,
						"Maplets:-Tools:-Attributes:-color",
						null),
			new Attribute("cursor", "nonnegint", null,
						1,
						null,
						null),
			new Attribute("editable", "truefalse", null,
						1,
						null,
						"true"),
			new Attribute("enabled", "truefalse", null,
						1,
						null,
						"true"),
			new Attribute("focus", "truefalse", null,
						1,
						null,
						"false"),
			new Attribute("font", null, "IDREF",
						1,
						"Maplets:-Tools:-Attributes:-font",
						null),
			new Attribute("foreground", null, null,
						1,
						"Maplets:-Tools:-Attributes:-color",
						null),
			new Attribute("halign",
						"{identical(left), identical(center), identical(right)}", null,
						1,
						null,
						"left"),
			new Attribute("name", null, null,
						1,
						null,
						null),
			new Attribute("onchange", null, "IDREF",
						1,
						"Maplets:-Tools:-Attributes:-action",
						null),
			new Attribute("onkeystroke", null, "IDREF",
						1,
						"Maplets:-Tools:-Attributes:-action",
						null),
                        new Attribute("popupmenu", null, "IDREF",
                                      1,
                                      "Maplets:-Tools:-Attributes:-popupmenu",
                                      null),
			new Attribute("reference", null, "ID",
						1,
						null,
						null),
			new Attribute("tooltip", null, null,
						1,
						"Maplets:-Tools:-Attributes:-string",
						null),
			new Attribute("value", null, null,
						1,
						"Maplets:-Tools:-Attributes:-string",
						null),
			new Attribute("visible", "truefalse", null,
						1,
						null,
						"true"),
			new Attribute("width", "posint", null,
						1,
						null,
						"20")
		};

		return attributes;
	}

	public static String getMapleProcedure() {
		// Maple procedure that builds this element.
		return "Maplets:-Tools:-Elements:-PasswordField";
	}

        public void dispose() {
            // The popup is disposed before the references are cleared; the superclass cleanup runs
            // last.
            ComponentDisposal.dispose(defPopup);
            defPopup = null;
            thePasswordField = null;
            valueLastSynced = null;
            super.dispose();
        }

}
