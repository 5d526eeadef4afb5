/*
 * Builds a Swing radio button from this element's attributes and keeps the owning button group's
 * record of its selected member in step with user clicks. createJComponent applies the attributes
 * in a fixed order and resolves the required "group" reference into buttonGroup. valueChanged, the
 * action listeners and the "value" branch of setParameter all depend on buttonGroup, which stays
 * null until that resolution has run. The group's onchange action fires only when the selection
 * really moves to this button, while this button's own onclick action fires on every action event.
 * getParameter and setParameter read and write the live component by case-insensitive property
 * name, and the SyntaxExportable methods describe the element's attributes and its Maple procedure
 * name.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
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
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * A class representing a radio button in the Maplets Element tree.
 *
 */
public class MRadioButton extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, SyntaxExportable, ButtonGroupAddable {

    /**
     * Logging category shared by createJComponent, getParameter and setParameter for their entry
     * and result messages.
     */
    private static final Category category = new Category("maplets.elements.MRadioButton");
    /**
     * Group this button joined in createJComponent; it is null before the "group" attribute has
     * been resolved, and valueChanged and the "value" setter dereference it.
     */
    private MButtonGroup buttonGroup = null;
    
    
    /**
     * Records this button as the group's selection and returns true if the group last held another
     * button or none, and false if it already held this one. For example, when "value" was true at
     * creation the group already points here, so the first click returns false and no onchange
     * runs.
     */
    private boolean valueChanged() {

		ButtonGroupAddable newSelectedButton = buttonGroup.getSelectedButton();
		if (newSelectedButton == null || newSelectedButton != this) {
			buttonGroup.setSelectedButton(this);
			return true;
		}
		return false;
    }

    
    /**
     * @see com.tallezo.maplets.elements.AbstractMElement#createJComponent()
     */
    public JComponent createJComponent() throws ComponentAccessException {
        JRadioButton radioButton;

        WMILogging.info(category, "Called createJComponent.");

        // Any ExecutionException raised in this block is logged and rethrown as a
        // ComponentAccessException carrying the same localized message.
        try {

            radioButton = new JRadioButton();

            // Set the background color
            String attributeValue = getAttribute("background");
            // Each optional attribute is applied only when non-empty, so an absent attribute
            // leaves the Swing default in place.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                radioButton.setBackground(ElementAttributes.stringToColor(attributeValue));
            }

            // Set whether or not the component is enabled
            attributeValue = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                radioButton.setEnabled(ElementAttributes.stringToBoolean(attributeValue));
            }

            // Set the font
            attributeValue = getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                // The font is resolved through the maplet context because the attribute names
                // another element (declared IDREF in getAttributes) rather than holding a literal
                // font.
                radioButton.setFont(ElementAttributes.elementToFont(getMapletContext(),attributeValue));
            }

            // Set the foreground color
            attributeValue = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                radioButton.setForeground(ElementAttributes.stringToColor(attributeValue));
            }

            // Add the RadioButton to its ButtonGroup
            attributeValue = getAttribute("group");
            // A group is mandatory: an empty value throws AttributeRequiredException, and a
            // reference to anything other than an MButtonGroup throws TypeMismatchException.
            // Joining the underlying Swing ButtonGroup makes Swing clear the other members when
            // this one is selected.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                MapletElement e = getMapletContext().getElement(attributeValue);
                if (!(e instanceof MButtonGroup)) {
                    throw new TypeMismatchException(this, "group", "ButtonGroup element");
                }
                // Assigned before the "value" and onchange steps below, both of which use
                // buttonGroup.
                buttonGroup = (MButtonGroup) e;
                ((ButtonGroup) buttonGroup.getObject()).add(radioButton);
            } else {
                throw new AttributeRequiredException(this, "group");
            }


            // Set the icon
            attributeValue = getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                radioButton.setIcon(ElementAttributes.elementToImage(getMapletContext(), attributeValue));
            }

            // Set the text
            attributeValue = getAttribute("caption");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                // The mnemonic is taken from the raw caption before it is reformatted for display;
                // '\0' means none was found, and setMnemonic is then skipped.
                char mnemonic = ElementAttributes.getTextMnemonic(attributeValue);

                radioButton.setText(ElementAttributes.formatTextWithMnemonic(attributeValue));

                // Only set it if there is a valid value
                if (mnemonic != '\0') {
                    radioButton.setMnemonic(mnemonic);
                }
            }

            // Set the tool tip
            attributeValue = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                radioButton.setToolTipText(attributeValue);
            }

            // Set the selected Status
            attributeValue = getAttribute("value");
            // A true value selects the button and records it as the group's selection; a false
            // value only deselects the Swing button and leaves the group's record as it was.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                radioButton.setSelected(ElementAttributes.stringToBoolean(attributeValue));
                if (radioButton.isSelected()) {
                    buttonGroup.setSelectedButton(this);
                }
            }

            // set whether or not it is visible
            attributeValue = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                radioButton.setVisible(ElementAttributes.stringToBoolean(attributeValue));
            }

			Debug.assert_(buttonGroup != null);
			// onchange is read from the group element rather than from this button, so every
			// member of a group runs the same change action, each through its own listener.
			attributeValue = buttonGroup.getAttribute("onchange");
			if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
				// Add the event handler for the element.
				MapletElement action = getMapletContext().getElement(attributeValue);
				if (!(action instanceof MAction)) {
					throw new TypeMismatchException(buttonGroup, "onchange", "Action element");
				}
				Debug.assert_(action != null);
				Debug.assert_(action instanceof MAction);
				final MAction buttonGroupAction2 = (MAction) action;
				radioButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
                                                        // Runs the group action only when valueChanged
                                                        // reports a new selection, so clicking the
                                                        // already-selected button again does not fire
                                                        // onchange.
                                                        if (valueChanged()) {
                                                            buttonGroupAction2.execute();
                                                        }
						}
					}
				);
			} else {
				// Without an onchange action the group's selection is still kept up to date.
				radioButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							valueChanged();
						}
					}
				);
			}

            // add the onclick event determine .
            attributeValue = getAttribute("onclick");
            // onclick is a separate listener that runs on every action event, whether or not the
            // group's selection changed.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {

                // Add the event handler for the element.
                MapletElement action = getMapletContext().getElement(attributeValue);
                if (!(action instanceof MAction)) {
                    throw new TypeMismatchException(this, "onclick", "Action element");
                }

                Debug.assert_(action != null);
                Debug.assert_(action instanceof MAction);
                final MAction radioButtonAction = (MAction) action;

                radioButton.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                radioButtonAction.execute();
                            }
                        }
                );
            }

        } catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return radioButton;
    }


    /**
     * @see com.tallezo.maplets.elements.ParameterGettable#getParameter(java.lang.String)
     */
    public String getParameter(String name) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String result = null;

        WMILogging.info(category, "Called getParameter on parameter \"" + name + "\".");

        // Check the parameters.
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));

        // Get the radio button
        JRadioButton radioButton = (JRadioButton) getJComponent();

        // Names match case-insensitively; "image" and "group" cannot be read here and fall through
        // to ParameterNotFoundException, although setParameter accepts "image".
        if (name.equalsIgnoreCase("background")) {
            result = ElementAttributes.colorToString(radioButton.getBackground());
        } else if (name.equalsIgnoreCase("caption")) {
            result = radioButton.getText();
        } else if (name.equalsIgnoreCase("enabled")) {
            result = String.valueOf(radioButton.isEnabled());
        } else if (name.equalsIgnoreCase("font")) {
            // Returns java.awt.Font's own string form, not the element reference the font was set
            // from.
            result = radioButton.getFont().toString();
        } else if (name.equalsIgnoreCase("foreground")) {
            result = ElementAttributes.colorToString(radioButton.getForeground());
        } else if (name.equalsIgnoreCase("tooltip")) {
            // A missing tooltip is reported as an empty string, which mirrors setParameter turning
            // "" into no tooltip.
            result = (radioButton.getToolTipText() == null) ? "" : radioButton.getToolTipText();
        } else if (name.equalsIgnoreCase("value")) {
            result = String.valueOf(radioButton.isSelected());
        } else if (name.equalsIgnoreCase("visible")) {
            result = String.valueOf(radioButton.isVisible());
        } else {
            throw new ParameterNotFoundException(this, name);
        }

        Debug.postcondition(result != null);
        if (result == null) {
            // Kept in addition to the postcondition so a null result fails with an exception even
            // when Debug checks do not stop execution.
            throw new ParameterAccessException(this, name);
        }
        WMILogging.info(category, "getParameter returned \"" + result + "\".");
        // Every returned value passes through makeStringXMLClean before it leaves.
        return MapletContext.makeStringXMLClean(result);
    }

    /**
     * @see com.tallezo.maplets.elements.ParameterSettable#setParameter(java.lang.String, java.lang.String)
     */
    public void setParameter(String name, String value) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, IllegalValueException {

        WMILogging.info(category, "Called setParameter(\"" + name + "\", \"" + value + "\")" + ".");

        // Check the parameters.
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        Debug.precondition(value != null);

        JRadioButton radioButton;
        // ElementNotFoundException from reference lookups in this block, such as a font or image
        // reference, is reported to the caller as IllegalValueException.
        try {

            radioButton = (JRadioButton) getJComponent();

            if (name.equalsIgnoreCase("background")) {
                radioButton.setBackground(ElementAttributes.stringToColor(value));
            } else if (name.equalsIgnoreCase("caption")) {
                char mnemonic = ElementAttributes.getTextMnemonic(value);
                radioButton.setText(ElementAttributes.formatTextWithMnemonic(value));
                if (mnemonic != '\0') {
                    radioButton.setMnemonic(mnemonic);
                }
            } else if (name.equalsIgnoreCase("enabled")) {
                radioButton.setEnabled(ElementAttributes.stringToBoolean(value));
            } else if (name.equalsIgnoreCase("font")) {
                radioButton.setFont(ElementAttributes.elementToFont(getMapletContext(),value));
            } else if (name.equalsIgnoreCase("foreground")) {
                radioButton.setForeground(ElementAttributes.stringToColor(value));
            } else if (name.equalsIgnoreCase("image")) {
                radioButton.setIcon(ElementAttributes.elementToImage(getMapletContext(), value));
            } else if (name.equalsIgnoreCase("tooltip")) {
                // An empty value clears the tooltip by passing null, so Swing shows none.
                radioButton.setToolTipText(value.equals("") ? null : value);
            } else if (name.equalsIgnoreCase("value")) {
                // As in createJComponent, only a true value updates the group's record; this needs
                // buttonGroup to have been set when the component was created.
                radioButton.setSelected(ElementAttributes.stringToBoolean(value));
                if (radioButton.isSelected()) {
                    buttonGroup.setSelectedButton(this);
                }
            } else if (name.equalsIgnoreCase("visible")) {
                radioButton.setVisible(ElementAttributes.stringToBoolean(value));
            } else {
                throw new ParameterNotFoundException(this ,name);
            }

        } catch (ElementNotFoundException e) {
            WMILogging.info(category, e.toString());
            throw new IllegalValueException(e.getLocalizedMessage());
        }
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAbbreviatedName()
     */
    public String getAbbreviatedName() {
        return "RadioButton";
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAttributes()
     */
    public Attribute[] getAttributes() {
        // Attribute descriptors for syntax export; the fourth argument is 0 only for "group", the
        // one attribute createJComponent requires, and the truefalse attributes carry the defaults
        // "true" or "false" in the last argument.
        Attribute[] result = {
            new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("enabled", "truefalse", null, 1, null, "true"),
            new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
            new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("group", null, "IDREF", 0, null, null),
            new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),
            new Attribute("onclick", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("value", "truefalse", null, 1, null, "false"),
            new Attribute("visible", "truefalse", null, 1, null, "true")
        };
        return result;
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getContent()
     */
    public Content getContent() {
        // Returns a Content whose list is null, whereas MReturn's Content names the child class it
        // accepts.
        return new Content() {

            public String[] getContentList() {
                return null;
            }
        };
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleProcedure()
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-RadioButton";
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleCleanUpProcedure()
     */
    public String getMapleCleanUpProcedure() {
        // No clean-up procedure is declared for this element.
        return null;
    }

    public String[] getPresentations(){
        // Swing is the only presentation listed.
        String[] presentations = {"swing"};
        return presentations;
    }
    

}
