package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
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
import javax.swing.JRadioButtonMenuItem;

/**
 * Wraps a JRadioButtonMenuItem that must belong to an MButtonGroup named by the required "group"
 * attribute; the group's "onchange" action and this item's "onclick" action are both wired to the
 * Swing item.
 */
public class MRadioButtonMenuItem extends AbstractJComponentGettableMElement implements MenuAddable, ButtonGroupAddable, ParameterGettable, ParameterSettable
{
    

    /**
     * Used as a modifier for tagging errors by their category
     * 
     */
    
    private static final String category = "maplets.elements.MRadioButtonMenuItem";
    
    /**
     * Set only by createJComponent, so valueChanged and setParameter("value", ...) must not run
     * before the component has been created, and dispose sets it back to null.
     */
    private MButtonGroup buttonGroup = null;

    /**
     * Update the underlying ButtonGroup object to show the correct button selected.
     *
     * @return True if the selected button in the ButtonGroup changes,  false otherwise.
     */
    
    protected boolean valueChanged() {
        // The group's recorded selection is compared by identity with this element, not with the
        // Swing item, so every path that selects this item must also call setSelectedButton(this)
        // or the next click is reported as a change.
        ButtonGroupAddable obj = buttonGroup.getSelectedButton();
        if (obj != null && obj == this) {
            // This button is selected and there has been no change.
            return false;
        }
        else{
            // Change the button that is selected
            buttonGroup.setSelectedButton(this);
            // Returning true here is what lets the listener run the group's onchange action;
            // clicking an item that is already selected runs nothing.
            return true;
        }
    }

    /**
     * Method to create the JComponent that we are wrapping.  Create the JComponent a radio button menu item.
     *
     * @return JComponent The JComponent (a JRadioButtonMenuItem) that has been created.
     *
     * @throws ComponentAccessException Any MapleExceptions that are encountered
     * are rethrown as this type.
     */
    
    public JComponent createJComponent() throws ComponentAccessException{
        // Reused first for the group lookup and then for each action lookup, so each instanceof
        // check applies only to the lookup just before it.
        MapletElement element = null;
        try {
            final JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem();

            // read in and set the caption of the radion button menu item.
            String caption = getAttribute("caption");
            // The caption is required; an empty or missing caption stops creation with
            // AttributeRequiredException, which is wrapped below as a ComponentAccessException.
            if ( !ElementAttributes.isAttributeNonEmpty(caption) )
                throw new AttributeRequiredException(this, "caption");
            // The mnemonic is read from the raw caption before formatting strips its marker; a
            // result of '\0' means the caption has no mnemonic, and the item keeps Swing's
            // default.
            char mnemonic = ElementAttributes.getTextMnemonic(caption);
            rbMenuItem.setText(ElementAttributes.formatTextWithMnemonic(caption));
            if(mnemonic != '\0'){
                rbMenuItem.setMnemonic(mnemonic);
            }

            // read in and set whether the radio button menu item is enabled
            String enabled = getAttribute("enabled");
            if ( ElementAttributes.isAttributeNonEmpty(enabled) ) {
                rbMenuItem.setEnabled(ElementAttributes.stringToBoolean(enabled));
            }

            // read in and set the image
            String image = getAttribute("image");
            if ( ElementAttributes.isAttributeNonEmpty(image) ) {
                rbMenuItem.setIcon(ElementAttributes.elementToImage(getMapletContext(), image));
            }

            // read in and handle whether  the element is visible or not.
            String visibility = getAttribute("visible");
            if ( ElementAttributes.isAttributeNonEmpty(visibility) ) {
                rbMenuItem.setVisible(ElementAttributes.stringToBoolean(visibility));
            }

            // Both the text and the group are read before any listener is added, so a bad group
            // reference fails creation without leaving a half-wired item.
            final String group = getAttribute("group");
            if ( !ElementAttributes.isAttributeNonEmpty( group ) )
                throw new AttributeRequiredException(this, "group" );
            element = getMapletContext().getElement(group);
            // A missing group reference does not reach here as null; an element that is not a
            // button group is reported against this element's "group" attribute.
            if(! ( element instanceof MButtonGroup ))
                throw new TypeMismatchException(this, "group", "ButtonGroup element" );
            buttonGroup = (MButtonGroup)element;
            ButtonGroup obj = (ButtonGroup)((MButtonGroup)element).getObject();
            // Joining the Swing ButtonGroup before applying "value" lets Swing deselect the other
            // members when this item starts selected.
            obj.add( rbMenuItem );
            String selectedVal = getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty( selectedVal )){
                rbMenuItem.setSelected( ElementAttributes.stringToBoolean( selectedVal ) );
                // If this is the selected button, add the button to the button group.
                if (rbMenuItem.isSelected()) {
                    // Records this element as the group's selection so that the first click on it
                    // is not treated as a change.
                    buttonGroup.setSelectedButton(this);
                }
            }
            // Add an ActionListener to this object that will execute the Action
            // listed in the buttonGroup's "onchange" element.
            // Tag errors with the button group as the concerned element
            assert buttonGroup != null;
            // The onchange action is read from the button group, so each radio item in the group
            // adds its own listener, and that listener fires only when its own item becomes the
            // new selection.
            final String actionRef = buttonGroup.getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(actionRef)) {
                element = getMapletContext().getElement(actionRef);
                if (!(element instanceof MAction)) {
                    // This error is tagged with the button group, because the bad reference is in
                    // the group's attribute and not in this item's.
                    throw new TypeMismatchException(buttonGroup, "onchange", "Action element");
                }
                assert element != null;
                assert element instanceof MAction;
                final MAction buttonGroupAction = (MAction) element;

                // Added before the onclick listener; the order in which Swing calls the two
                // listeners is not guaranteed here.
                rbMenuItem.addActionListener
                        ( new ActionListener() {
                            public void actionPerformed( ActionEvent ae ) {
                                if (valueChanged()){
                                    buttonGroupAction.execute();
                                }
                            }
                        } );
            }
            // Add an ActionListener to this object that will execute the Action
            // listed in the button's "onclick" element.
            // Tag errors with this element as the concerned element
            final String clickActionRef = getAttribute("onclick");
            if (ElementAttributes.isAttributeNonEmpty(clickActionRef)) {
                element = getMapletContext().getElement(clickActionRef);
                if (!(element instanceof MAction)) {
                    throw new TypeMismatchException(this, "onclick", "Action element");
                }
                assert element != null;
                assert element instanceof MAction;
                final MAction action = (MAction) element;

                rbMenuItem.addActionListener
                        ( new ActionListener() {
                            public void actionPerformed( ActionEvent ae ) {
                                // Runs on every click, including a click on an item that is
                                // already selected, unlike the onchange action.
                                action.execute();
                            }
                        } );
            }
            return rbMenuItem;
        } catch (ExecutionException e) {
            // Only the localized message is kept, so the original exception type and stack trace
            // are lost.
            throw new ComponentAccessException(e.getLocalizedMessage() );
        }
    }

    /**
     * Take name of parameter that will be sent as a string and return the string
     * value of the corresponding parameter.
     *
     * @param parameter  The name of the parameter to return.
     *
     * @return String The value of the given parameter as a string.
     *
     * @throws ComponentAccessException if an error occurs when accessing an element.
     * @throws ParameterNotFoundException if parameter is not found.
     * @throws ParameterAccessException if an error occurs when accessing a parameter of the element.
     */
    
    public String getParameter(String parameter) throws ComponentAccessException,ParameterNotFoundException, ParameterAccessException {
        assert parameter != null;

        JRadioButtonMenuItem rbMenuItem = (JRadioButtonMenuItem) getJComponent();

        String theAnswer = null;
        // make it not case sensitive
        if ( parameter.equalsIgnoreCase("caption") ){
            // Returns the text after mnemonic formatting, not the caption attribute as it was
            // given.
            theAnswer = rbMenuItem.getText();
        } else if( parameter.equalsIgnoreCase("enabled") ){
            theAnswer = String.valueOf( rbMenuItem.isEnabled() );
        } else if( parameter.equalsIgnoreCase("value") ){
            theAnswer = String.valueOf( rbMenuItem.isSelected() );
        } else if( parameter.equalsIgnoreCase("visible") ){
            theAnswer = String.valueOf( rbMenuItem.isVisible() );
        } else if ( parameter.equalsIgnoreCase("reference") ) {
            // Read from the attributes and not from the Swing item; a missing reference leaves
            // null, which is reported as ParameterAccessException below.
            theAnswer = getAttribute("reference");
        } else if ( parameter.equalsIgnoreCase("name") ) {
            theAnswer = getAttribute("name");
            // The name falls back to the reference and then to "unknown", so this branch never
            // returns null.
            if ( theAnswer == null || "".equals(theAnswer) ) {
                theAnswer = getAttribute("reference");
                if ( theAnswer == null || "".equals(theAnswer) ) {
                    theAnswer = "unknown";
                }
            }
        } else {
            // Could not find requested parameter
            throw new ParameterNotFoundException(this, parameter);
        }

        // If theAnswer is still null at this point then it would mean that
        // the parameter was accepted AND found but the value could not be
        // found.
        assert theAnswer != null;
        if (theAnswer == null){
            throw new ParameterAccessException(this, parameter);
        }
        // Every value is escaped for XML because it may be put into reply markup.
        return MapletContext.makeStringXMLClean(theAnswer);
    }

    /**
     *
     * Used to change certain properties of a radio button.
     *
     * @param parameter The name of the property to change.
     * @param newValue the new value of the property.
     *
     * @throws ComponentAccessException if an error occurs when generating an element
     * @throws ParameterNotFoundException if the element was not found
     * @throws IllegalValueException if the element value was not legal
     */

    public void setParameter(String parameter, String newValue) throws ComponentAccessException,ParameterNotFoundException, IllegalValueException{
        assert parameter != null;
        assert newValue != null;
        JRadioButtonMenuItem rbMenuItem = (JRadioButtonMenuItem) getJComponent();

        if ( parameter.equalsIgnoreCase("caption") ){
            char mnemonic = ElementAttributes.getTextMnemonic(newValue);
            rbMenuItem.setText(ElementAttributes.formatTextWithMnemonic(newValue));
            if(mnemonic != '\0'){
                rbMenuItem.setMnemonic(mnemonic);
            }
        } else if( parameter.equalsIgnoreCase("enabled") ){
            rbMenuItem.setEnabled(ElementAttributes.stringToBoolean(newValue));
        } else if( parameter.equalsIgnoreCase("value") ){
            // Just selecting the value does not update the ButtonGroup, so the
            // selected button is also recorded in the ButtonGroup.
            if (ElementAttributes.stringToBoolean(newValue)){
                // Inside this branch newValue is already known to be true, so the item is always
                // set to selected.
                rbMenuItem.setSelected(ElementAttributes.stringToBoolean(newValue));
                // If this is the selected button, add the button to the button group.
                if (rbMenuItem.isSelected()) {
                    buttonGroup.setSelectedButton(this);
                }

            }
            // If the value has been set to false and this button is selected,
            // clear the ButtonGroup's selection.
            else {
              if (rbMenuItem.isSelected()){
                 // Swing will not deselect one member of a ButtonGroup on its own, so only the
                 // recorded group selection is cleared here; the Swing item stays checked.
                 buttonGroup.setSelectedButton(null);
              }
            }
        } else if( parameter.equalsIgnoreCase("visible") ){
            rbMenuItem.setVisible(ElementAttributes.stringToBoolean(newValue));
        }
        else {
            // Could not find requested parameter
            throw new ParameterNotFoundException(this, parameter);
        }
    }

    /**
     * Static method to return the abbreviated name of the element
     * @return The abbreviated name of the element
     *
     * @see com.tallezo.maplets.elements.MElement#getAbbreviatedName
     */

    public static String getAbbreviatedName() {
        return "RadioButtonMenuItem";
    }

    /**
     * Static method to return the attributes that this element supports.
     *
     * @return Attribute[] An array of objects that describe each
     * of the attributes which can be set
     * on this element.
     *
     * @see com.tallezo.maplets.elements.MElement#getAttributes
     */

    public static Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("caption", null, null, 0,"Maplets:-Tools:-Attributes:-string",null),
            new Attribute("enabled", "truefalse", null, 1,null,"true"),
            new Attribute("group", null, "IDREF", 0,null,null),
            new Attribute("image", null, "IDREF", 1,"Maplets:-Tools:-Attributes:-image",null),
            new Attribute("name", null, null, 1,null,null),
            new Attribute("onclick", null, "IDREF", 1,"Maplets:-Tools:-Attributes:-action",null),
            new Attribute("reference", null, "ID", 1,null,null),
            new Attribute("value", "truefalse", null, 1,null,"false"),
            new Attribute("visible", "truefalse", null, 1,null,"true")
            };
    }

    /**
     * Static method to return the procedure that will generate this element.
     *
     * @return String The maple procedure that will generate this element.
     *
     * @see com.tallezo.maplets.elements.MElement#getMapleProcedure
     */

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-RadioButtonMenuItem";
    }

    public void dispose()  {
        // Drops the group link before the parent releases the component; valueChanged and setting
        // "value" will fail after this.
        buttonGroup = null;

        super.dispose();
    }
}
