/*
 * Creates a radio button whose selection is coordinated through a ButtonGroup element named by its
 * required group attribute. createJComponent styles a JRadioButton from attributes, adds it to the
 * group's Swing ButtonGroup so only one member shows as selected, and keeps the MButtonGroup's
 * record of the selected member in step through valueChanged and the value attribute. Clicks run
 * the group's onchange action only when the selection actually moves to this button, while an
 * onclick action runs on every click. The buttonGroup field links creation, the listeners,
 * setParameter and dispose, so createJComponent must set it before the others rely on it.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Implements the MRadioButton element.
 * 
 */
public class MRadioButton extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, ButtonGroupAddable {

    private static final String category = "maplets.elements.MRadioButton";
    /**
     * Set from the group attribute during createJComponent and cleared by dispose; valueChanged
     * and the value parameter both dereference it.
     */
    private MButtonGroup buttonGroup = null;

    public MRadioButton() {
    }

	// Makes this button the group's selection; returns true if it was not already selected
	protected boolean valueChanged() {
		boolean valueChanged = false;
		// Compares by identity: with button A recorded as selected, a click on B returns true and
		// records B, and a second click on B returns false, so the group's onchange action does
		// not run again. A null record also counts as a change.
		ButtonGroupAddable selectedButton = buttonGroup.getSelectedButton();
		if (selectedButton == null || selectedButton != (ButtonGroupAddable)this) {
			valueChanged = true;
			buttonGroup.setSelectedButton(this);
		}
		return valueChanged;
	}
	
    /**
     * Creates the button maplets element.
     * 
     * @exception ComponentAccessException The button could not be created.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        JRadioButton component = null;
        // '\0' stands for no mnemonic and is the value tested before setMnemonic is called.
        char mnemonic = '\0';
        String str;
        
        try {
        	component = new JRadioButton();

			// set the background color
			str = this.getAttribute("background");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				component.setBackground(ElementAttributes.stringToColor(str));
			}

			// set the enable flag
			str = this.getAttribute("enabled");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				component.setEnabled(ElementAttributes.stringToBoolean(str));
			}

			// set the font
			str = this.getAttribute("font");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				// The font attribute names another element, which is resolved through the maplet
				// context.
				component.setFont(ElementAttributes.elementToFont(this.getMapletContext(), str));
			}
			
			// set the foreground color
			str = this.getAttribute("foreground");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				component.setForeground(ElementAttributes.stringToColor(str));
			}
			
			// connect to the button group
			String groupRef = this.getAttribute("group");
			// group is mandatory: a missing or empty value raises AttributeRequiredException
			// before any lookup.
			if (!ElementAttributes.isAttributeNonEmpty(groupRef)) {
				throw new AttributeRequiredException(this, "group");
			}
			MapletElement btngroup = this.getMapletContext().getElement(groupRef);
			// instanceof is false for null, so a reference to no element and one to a non-group
			// element both raise TypeMismatchException.
			if (!(btngroup instanceof MButtonGroup)) {
				throw new TypeMismatchException(this, "group", "ButtonGroup element");
			}
			buttonGroup = (MButtonGroup)btngroup;
			ButtonGroup bg = (ButtonGroup)buttonGroup.getObject();
			// Joining the Swing group is what makes selecting this button deselect the other
			// members on screen; the MButtonGroup record is kept separately.
			bg.add(component);
			
			// connect to the image icon
			str = this.getAttribute("image");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				component.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), str));
			}

			// set the button's caption
			// check for mnemonic and place caption
			str = this.getAttribute("caption");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				// The mnemonic is taken from the raw caption, while formatTextWithMnemonic
				// produces the text that is displayed.
				mnemonic = ElementAttributes.getTextMnemonic(str);
				component.setText(ElementAttributes.formatTextWithMnemonic(str));
				if (mnemonic != '\0') {
					component.setMnemonic(mnemonic);
				}
			}

			// set the tooltip text for the button
			str = this.getAttribute("tooltip");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
					// HTML wrapping happens only when a __newline__ marker was replaced, so "Line
					// one__newline__Line two" becomes "<html>Line one<br>Line two</html>" and
					// plain text stays plain.
					String tmp = ElementAttributes.replace(str, "__newline__", "<br>");
					if (!tmp.equals(str)) {
						str = "<html>" + tmp + "</html>";
					}
					component.setToolTipText(str);
            }

			// set the selected value
			str = this.getAttribute("value");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				// A true value selects the button, which also clears other members of the Swing
				// group, and records it as the group's selection so a later click on it does not
				// count as a change.
				component.setSelected(ElementAttributes.stringToBoolean(str));
				if (component.isSelected()) {
					buttonGroup.setSelectedButton(this);
				}
			}
			
			// make visible
			str = this.getAttribute("visible");
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				component.setVisible(ElementAttributes.stringToBoolean(str));
			}
			
			// Register onchange action for button group
			assert(buttonGroup != null);
			// onchange is read from the group element, not from this button: each radio button
			// built here attaches its own listener with the same action, so the action follows
			// whichever member becomes selected.
			str = buttonGroup.getAttribute("onchange");
			MAction groupAction = null;
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				MapletElement action = this.getMapletContext().getElement(str);

				if (!(action != null && action instanceof MAction)) {
					throw new TypeMismatchException(buttonGroup, "onchange", "Action element");
				}
				assert( action != null);
				assert ( action instanceof MAction);
				groupAction = (MAction) action;
			}
			// Copied into a final local so the anonymous listener can capture it.
			final MAction buttonGroupAction = groupAction;
			component.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						// valueChanged is evaluated first, so the group's record is updated on
						// every click even when the group has no onchange action; swapping the
						// operands would leave the record stale in that case.
						if (valueChanged() && buttonGroupAction != null) {
							buttonGroupAction.execute();
						}
					}
				}
			);

			// set the onclick action for the button
			str = this.getAttribute("onclick");
			// onclick runs on every action event, including a click on a button that is already
			// selected, unlike the group action above.
			if (ElementAttributes.isAttributeNonEmpty(str)) {
				MapletElement action = this.getMapletContext().getElement(str);
				
				if (!(action != null && action instanceof MAction)) {
					throw new TypeMismatchException(this, "onclick", "Action element");
				}
				assert( action != null);
				assert ( action instanceof MAction);
				final MAction buttonAction = (MAction) action;
				component.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent actionEvent) {
    						buttonAction.execute();
						}
					}
				);
			}
			
			// return the created button
			return component;
			
        }
        catch (ExecutionException e) {
            // Lookup and attribute failures of the ExecutionException kind surface as
            // ComponentAccessException carrying the same message.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }

	/**
	 * Returns the value of a parameter.
	 * 
	 * @param parameter the name of the parameter.
	 * 
	 * @return String the value of the parameter.
	 * 
	 * @exception ComponentAccessException if the component does not exist
	 */
	public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
		String result = null;
		JRadioButton component = null;
		assert(parameter != null);
		// The cast relies on createJComponent having produced a JRadioButton.
		component = (JRadioButton)this.getJComponent();
		if (parameter.equalsIgnoreCase("background")) {
			result = ElementAttributes.colorToString(component.getBackground());
		}
		else if (parameter.equalsIgnoreCase("caption")) {
			result = component.getText();
		}
		else if (parameter.equalsIgnoreCase("enabled")) {
			result = String.valueOf(component.isEnabled());
		}
		else if (parameter.equalsIgnoreCase("font")) {
			// The font is returned as Font.toString text, which lists family, name, style and
			// size.
			result = component.getFont().toString();
		}
		else if (parameter.equalsIgnoreCase("foreground")) {
			result = ElementAttributes.colorToString(component.getForeground());
		}
		else if (parameter.equalsIgnoreCase("tooltip")) {
			// A button without a tooltip reports an empty string instead of null.
			result = (component.getToolTipText() == null) ? "" : component.getToolTipText();
		}
		else if (parameter.equalsIgnoreCase("value")) {
			result = String.valueOf(component.isSelected());
		}
		else if (parameter.equalsIgnoreCase("visible")) {
			result = String.valueOf(component.isVisible());
		}
		else if (parameter.equalsIgnoreCase("reference")) {
			result = this.getAttribute("reference");
		}
		else if (parameter.equalsIgnoreCase("name")) {
			// When name is unset the reference attribute stands in, and "unknown" is the last
			// fallback, so this branch cannot give null.
			result = this.getAttribute("name");
			if (result == null || result == "" ) {
				// if name is not defined, use reference
				result = this.getAttribute("reference");
				if (result == null || result == "" ) {
					result = "unknown";
				}				
			}
		}
		else {
			// Any unlisted name raises ParameterNotFoundException.
			throw new ParameterNotFoundException(this, parameter);
		}
		assert(result != null);
		if (result == null) {
			throw new ParameterAccessException(this, parameter);
		}
		// Every result passes through makeStringXMLClean before it is returned.
		return MapletContext.makeStringXMLClean(result);
	}

	/**
	 * Sets the value of a parameter.
	 * 
     * @param parameter String the name of the parameter.
     * @param value String the new value of the parameter.
     * 
     * @exception ComponentAccessException if the component does not exist
     * @exception ParameterNotFoundException the parameter does not exist
     * @exception IllegalValueException the value is not acceptable
	 */
	public void setParameter(String parameter, String value) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {
		assert(parameter != null);
		assert(value != null);
        try {
            JRadioButton component = (JRadioButton)this.getJComponent();
        	// image is settable here although getParameter does not report it, while name and
        	// reference can be read but not set.
        	if (parameter.equalsIgnoreCase("background")) {
        		component.setBackground(ElementAttributes.stringToColor(value));
        	}
        	else if (parameter.equalsIgnoreCase("caption")) {
        		// A caption without a mnemonic marker leaves any earlier mnemonic in place, since
        		// setMnemonic is called only for a non-'\0' result.
        		char mnemonic = ElementAttributes.getTextMnemonic(value);
        		component.setText(ElementAttributes.formatTextWithMnemonic(value));
				if (mnemonic != '\0') {
					component.setMnemonic(mnemonic);
				}
        	}
        	else if (parameter.equalsIgnoreCase("enabled")) {
        		component.setEnabled(ElementAttributes.stringToBoolean(value));
        	}
        	else if (parameter.equalsIgnoreCase("font")) {
        		component.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
        	}
        	else if (parameter.equalsIgnoreCase("foreground")) {
        		component.setForeground(ElementAttributes.stringToColor(value));
        	}
        	else if (parameter.equalsIgnoreCase("image")) {
        		component.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), value));
        	}
			else if (parameter.equalsIgnoreCase("tooltip")) {            
				// An empty string removes the tooltip; other text is set as given, without the
				// __newline__ conversion done at creation.
				component.setToolTipText((value.equals(""))?null:value);   
            }
        	else if (parameter.equalsIgnoreCase("value")) {
        		// True selects and records this button; false only clears the group's record, and
        		// only when this button is the one currently selected.
        		if (ElementAttributes.stringToBoolean(value)) {
        			component.setSelected(ElementAttributes.stringToBoolean(value));
        			if (component.isSelected()) {
            			buttonGroup.setSelectedButton(this);
        			}
        		}
        		else {
        			if (component.isSelected()) {
        				buttonGroup.setSelectedButton(null);
        			}
        		}
        	}
        	else if (parameter.equalsIgnoreCase("visible")) {
        		component.setVisible(ElementAttributes.stringToBoolean(value));
        	}
        	else {
        		throw new ParameterNotFoundException(this, parameter);
            }  
        }
        catch (ElementNotFoundException e) {
            // A failed element lookup while applying a value is reported as an
            // IllegalValueException with the same message.
            throw new IllegalValueException(e.getLocalizedMessage());
        }
	}
	
	/** @see MapletElement#getAbbreviatedName */
	public static String getAbbreviatedName() {
	    return "RadioButton";
	}
	
    /** @see MapletElement#getAttributes */
    public static Attribute[] getAttributes() {
        // group is the one attribute createJComponent insists on; the others are read there only
        // when non-empty.
        Attribute[] list = {
            new Attribute("background",
                        	null,
							null,
							1,
							"Maplets:-Tools:-Attributes:-color",
							null),
            new Attribute("caption",
            				null,
                        	null,
                            1,
                            "Maplets:-Tools:-Attributes:-string",
                            null),
            new Attribute("enabled",
                            "truefalse",
                            null,
                            1,
                            null,
                            "true"), 
			new Attribute("font",
							null,
							"IDREF",
							1,
							"Maplets:-Tools:-Attributes:-font",
							null),
			new Attribute("foreground",
               	null,
               	null,
               	1,
               	"Maplets:-Tools:-Attributes:-color",
               	null),
			new Attribute("group",
						null,
                       	"IDREF",
                       	0,
                       	null,
                       	null), 
			new Attribute("image",
               	null,
               	"IDREF",
               	1,
               	"Maplets:-Tools:-Attributes:-image",
               	null),
			new Attribute("name",
						null,
						null,
						1,
						"Maplets:-Tools:-Attributes:-action",
						null),
	        new Attribute("reference",
								null,
								"ID",
								1,
								null,
								null),
			new Attribute("onclick",
		    	                 null,
		    	                 "IDREF",
		    	                 1,
		    	                 "Maplets:-Tools:-Attributes:-action",
		    	                 null),
			new Attribute("reference",
		    	                null,
		        	            "ID",
		        	            1,
		        	            null,
		        	            null),
			new Attribute("tooltip",
		                    	null,
				                null,
				                1,
				                "Maplets:-Tools:-Attributes:-string",
				                null),
			new Attribute("value",
						"truefalse",
						null,
						1,
						null,
						"false"), 
			new Attribute("visible",
                     	"truefalse",
                       	null,
                       	1,
                       	null,
                       	"true")
        };
        return list;
    }

    /** @see MapletElement#getMapleProcedure */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-RadioButton";
    }

    public void dispose() {

        // Drops the link to the group element before the superclass disposes the rest;
        // valueChanged and the value parameter dereference this link, so they depend on it still
        // being set.
        if (buttonGroup != null) {
           buttonGroup = null;
        }

        super.dispose();
    }

}
