/*
 * Builds a Swing radio-button menu item, joins it to the referenced button group and can run the
 * group's change action and the item's own click action. createJComponent requires both "caption"
 * and "group", resolves the group into buttonGroup and then uses it for the "value" and onchange
 * steps. Unlike MRadioButton, a listener that updates the group's selected-member record through
 * valueChanged is added only when the group has an onchange action. getParameter and setParameter
 * cover only caption, enabled, value and visible; the remaining methods export the element's
 * syntax.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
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
import javax.swing.JRadioButtonMenuItem;

/**
 * A class representing a menu radio button in the Maplets Element tree.
 *
 */
public class MRadioButtonMenuItem extends AbstractJComponentGettableMElement implements MenuAddable, ButtonGroupAddable, ParameterGettable, ParameterSettable, SyntaxExportable {

    /**
     * Logging category used by createJComponent, getParameter and setParameter.
     */
    private static final Category category = new Category("maplets.elements.MRadioButtonMenuItem");
    /**
     * Group resolved from the "group" attribute in createJComponent; it stays null until then, and
     * valueChanged and the "value" setter dereference it.
     */
    private MButtonGroup buttonGroup = null;
    
    
    /**
     * Makes this item the group's selection and returns true if the group held another item or
     * none, or false if it already held this one, so a repeat click on the selected item returns
     * false.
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
        JRadioButtonMenuItem menuItem;
        String attributeValue;

        WMILogging.info(category, "Called createJComponent.");

        // ExecutionException raised while resolving attributes is logged and rethrown as
        // ComponentAccessException with its localized message.
        try {

            menuItem = new JRadioButtonMenuItem();

            // Set the caption.
            attributeValue = getAttribute("caption");
            // Here the caption is mandatory, and an empty one throws AttributeRequiredException
            // before any other attribute is applied.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {

                char mnemonic = ElementAttributes.getTextMnemonic(attributeValue);

                menuItem.setText(ElementAttributes.formatTextWithMnemonic(attributeValue));

                // Only set it if there is a valid value
                if (mnemonic != '\0') {
                    menuItem.setMnemonic(mnemonic);
                }

            } else {
                throw new AttributeRequiredException(this, "caption");
            }

            // Set whether or not the component is enabled
            attributeValue = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                menuItem.setEnabled(ElementAttributes.stringToBoolean(attributeValue));
            }

            // Set the image
            attributeValue = getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {

                menuItem.setIcon(ElementAttributes.elementToImage(getMapletContext(), attributeValue));
            }

            // set whether or not it is visible
            attributeValue = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                menuItem.setVisible(ElementAttributes.stringToBoolean(attributeValue));
            }

            // Add the menu item to the button group
            attributeValue = getAttribute("group");
            // A group is required, and the referenced element must be an MButtonGroup; adding the
            // item to the Swing ButtonGroup lets Swing deselect its siblings.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                MapletElement buttonGroupElement = getMapletContext().getElement(attributeValue);
                if (!(buttonGroupElement instanceof MButtonGroup)) {
                    throw new TypeMismatchException(this, "group", "ButtonGroup element");
                }

                // Must be set before the "value" and onchange steps, which read buttonGroup.
                buttonGroup = (MButtonGroup) buttonGroupElement;
                ((ButtonGroup) buttonGroup.getObject()).add(menuItem);

            } else {
                throw new AttributeRequiredException(this, "group");
            }

            // Set the selected Status
            attributeValue = getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                // Only a true value records this item as the group's selection; false just
                // deselects the Swing item.
                menuItem.setSelected(ElementAttributes.stringToBoolean(attributeValue));
                if (menuItem.isSelected()) {
                    buttonGroup.setSelectedButton(this);
                }
            }

			Debug.assert_(buttonGroup != null);
			// The change action comes from the group's onchange attribute. When it is empty no
			// listener is added here, so clicks leave the group's record unchanged.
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
				menuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
                                                        // The group action runs only when the selection
                                                        // actually moved to this item.
                                                        if (valueChanged()) {
                                                            buttonGroupAction2.execute();
                                                        }
						}
					}
				);
			}

            // add the onclick event determine .
            attributeValue = getAttribute("onclick");
            // The item's own onclick action runs on every action event, independent of the group.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {

                // Add the event handler for the element.
                MapletElement action = getMapletContext().getElement(attributeValue);
                if (!(action instanceof MAction)) {
                    throw new TypeMismatchException(this, "onclick", "Action element");
                }

                Debug.assert_(action != null);
                Debug.assert_(action instanceof MAction);
                final MAction menuItemAction = (MAction) action;

                menuItem.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                menuItemAction.execute();
                            }
                        }
                );
            }


        } catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return menuItem;
    }


    /**
     * @see com.tallezo.maplets.elements.ParameterGettable#getParameter(java.lang.String)
     */
    public String getParameter(String name) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String result;

        WMILogging.info(category, "Called getParameter on parameter \"" + name + "\".");

        // Check the parameters.
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));

        // Get the button menu item element
        JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem) getJComponent();


        result = null;
        // Only these four names are readable; "image" and any other name throw
        // ParameterNotFoundException.
        if (name.equalsIgnoreCase("caption")) {
            result = menuItem.getText();
        } else if (name.equalsIgnoreCase("enabled")) {
            result = String.valueOf(menuItem.isEnabled());
        } else if (name.equalsIgnoreCase("value")) {
            result = String.valueOf(menuItem.isSelected());
        } else if (name.equalsIgnoreCase("visible")) {
            result = String.valueOf(menuItem.isVisible());
        } else {
            throw new ParameterNotFoundException(this, name);
        }

        Debug.postcondition(result != null);
        if (result == null) {
            throw new ParameterAccessException(this, name);
        }
        WMILogging.info(category, "getParameter returned \"" + result + "\".");
        // The value is passed through makeStringXMLClean before it is returned.
        return MapletContext.makeStringXMLClean(result);
    }

    /**
     * @see com.tallezo.maplets.elements.ParameterSettable#setParameter(java.lang.String, java.lang.String)
     */
    public void setParameter(String name, String value) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {

        WMILogging.info(category, "Called setParameter(\"" + name + "\", \"" + value + "\")" + ".");

        // Check the parameters.
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        Debug.precondition(value != null);

        JRadioButtonMenuItem menuItem;
        char mnemonic;

        // get the radio menu item
        menuItem = (JRadioButtonMenuItem) getJComponent();

        if (name.equalsIgnoreCase("caption")) {
            mnemonic = ElementAttributes.getTextMnemonic(value);
            menuItem.setText(ElementAttributes.formatTextWithMnemonic(value));
            if (mnemonic != '\0') {
                menuItem.setMnemonic(mnemonic);
            }

        } else if (name.equalsIgnoreCase("enabled")) {
            menuItem.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (name.equalsIgnoreCase("value")) {
            // A true value also records this item in the group, which needs buttonGroup from
            // createJComponent.
            menuItem.setSelected(ElementAttributes.stringToBoolean(value));
            if (menuItem.isSelected()) {
                buttonGroup.setSelectedButton(this);
            }
        } else if (name.equalsIgnoreCase("visible")) {
            menuItem.setVisible(ElementAttributes.stringToBoolean(value));
        } else {
            throw new ParameterNotFoundException(this ,name);
        }
    }    
    

    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAbbreviatedName()
     */
    public String getAbbreviatedName() {
        return "RadioButtonMenuItem";
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAttributes()
     */
    public Attribute[] getAttributes() {
        // The fourth argument is 0 for "caption" and "group", the two attributes createJComponent
        // requires, and 1 for the rest.
        Attribute[] result = {
            new Attribute("caption", null, null, 0, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("enabled", "truefalse", null, 1, null, "true"),
            new Attribute("group", null, "IDREF", 0, null, null),
            new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),
            new Attribute("onclick", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("value", "truefalse", null, 1, null, "false"),
            new Attribute("visible", "truefalse", null, 1, null, "true")
        };
        return result;
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getContent()
     */
    public Content getContent() {
        // The Content list is null, unlike MReturn, which names MReturnItem as its allowed child.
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
        return "Maplets:-Tools:-Elements:-RadioButtonMenuItem";
    }


    /**
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleCleanUpProcedure()
     */
    public String getMapleCleanUpProcedure() {
        // No clean-up procedure is declared.
        return null;
    }

    public String[] getPresentations(){
        // Swing is the only presentation listed.
        String[] presentations = {"swing"};
        return presentations;
    }

}
