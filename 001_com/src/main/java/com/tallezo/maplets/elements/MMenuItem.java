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

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Creates a JMenuItem.
 *
 */
public class MMenuItem extends AbstractJComponentGettableMElement implements MenuAddable,
                                                                             ParameterGettable,
                                                                             ParameterSettable,
                                                                             SyntaxExportable {

    private static final Category category = new Category("maplets.elements.MMenuItem"); // WMI logging

    /**
     * Returns a JMenuItem representation of the element.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        JMenuItem menuItem = null;
        WMILogging.info(category, "Called createJComponent."); // WMI logging

        try {
            // Create the menuItem
            menuItem = new JMenuItem();

            // Get and initialize the attributes
            String attribute = getAttribute("caption");
            char mnemonic = '\0';
            // Caption is required: an empty or absent caption throws AttributeRequiredException,
            // which the catch below turns into ComponentAccessException.
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                mnemonic = ElementAttributes.getTextMnemonic(attribute);
            }
            else {
                throw new AttributeRequiredException(this ,"caption");
            }
            // The mnemonic is read from the raw caption before the text is formatted, because
            // formatting produces the displayed text from which the mnemonic is taken.
            menuItem.setText(ElementAttributes.formatTextWithMnemonic(attribute));
            // A result of '\0' means the caption marks no mnemonic, so the item's existing
            // mnemonic is left as it is.
            if (mnemonic != '\0') {
                menuItem.setMnemonic(mnemonic);
            }

            String enabled = getAttribute("enabled");
            String image = getAttribute("image");
            String visible = getAttribute("visible");

            if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                menuItem.setEnabled(ElementAttributes.stringToBoolean(enabled));
            }

            if (ElementAttributes.isAttributeNonEmpty(image)) {
                MapletContext context = getMapletContext();
                Icon icon = ElementAttributes.elementToImage(context, image);
                menuItem.setIcon(icon);
            }

            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                menuItem.setVisible(ElementAttributes.stringToBoolean(visible));
            }

            // Check to see if the menuItem has an onclick attribute set up.
            String actionRef = getAttribute("onclick");
            if (ElementAttributes.isAttributeNonEmpty(actionRef)) {
                MapletContext context = getMapletContext();
                final MapletElement action = context.getElement(actionRef);
                // The instanceof test also rejects null, so a reference that resolves to nothing
                // fails here with TypeMismatchException.
                if (!(action instanceof MAction)) { // Ensure that the referenced element is an action
                    throw new TypeMismatchException(this, "onclick", "Action element");
                }
                Debug.assert_(action != null);
                Debug.assert_(action instanceof MAction);

                // Add an ActionListener which executes the MAction depending on this MMenuItem
                menuItem.addActionListener(new ActionListener() {
                        // The action is looked up once, when the component is built. If the
                        // element is later redefined under the same reference, clicks still run
                        // the original MAction.
                        public void actionPerformed(ActionEvent e) {
                            ((MAction)action).execute();
                        }
                    });
            }

        }
        catch (ExecutionException e) {
            // Wrap the ExecutionException in a ComponentAccessException
            WMILogging.info(category, e.toString()); // WMI logging
            // Unlike MMenuBar, the failure is logged at info level before it is wrapped.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return menuItem;
    }

    /**
     * Returns the value for valid parameters.
     *
     * Valid parameters are:
     *
     * <ul>
     *   <li>caption</li>
     *   <li>enabled</li>
     *   <li>visible</li>
     * </ul>
     */
    public String getParameter(String name) throws ComponentAccessException,
                                                   ParameterNotFoundException,
                                                   ParameterAccessException {
        String returnVal = null;
        WMILogging.info(category, "Called getParameter on parameter \"" + name + "\"."); // WMI logging
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));

        JMenuItem menuItem = (JMenuItem)getJComponent();

        // "caption" returns the displayed text after mnemonic formatting, not the raw caption
        // string it was set from.
        if (name.equalsIgnoreCase("caption")) {
            returnVal = menuItem.getText();
        }
        else if (name.equalsIgnoreCase("enabled")) {
            returnVal = String.valueOf(menuItem.isEnabled());
        }
        else if (name.equalsIgnoreCase("visible")) {
            returnVal = String.valueOf(menuItem.isVisible());
        }
        else {
            throw new ParameterNotFoundException(this, name);
        }

        // Only "caption" can yield null here, if the item's text is null; then
        // ParameterAccessException is thrown.
        Debug.postcondition(returnVal != null);
        if (returnVal == null) {
            throw new ParameterAccessException(this, name);
        }
        WMILogging.info(category, "getParameter returned \"" + returnVal + "\"."); // WMI logging
        return getMapletContext().makeStringXMLClean(returnVal);
    }

    /**
     * Allows the logic to set the values for valid parameters.
     *
     * Valid parameters are:
     *
     * <ul>
     *   <li>caption</li>
     *   <li>enabled</li>
     *   <li>visible</li>
     * </ul>
     */
    public void setParameter(String name, String value) throws ComponentAccessException,
                                                               ParameterNotFoundException,
                                                               IllegalValueException {
        WMILogging.info(category, "Called setParameter(\"" + name +
                        "\", \"" + value + "\")."); // WMI logging
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        Debug.precondition(value != null);

        JMenuItem menuItem = (JMenuItem)getJComponent();
        char mnemonic;

        // Setting the caption repeats the steps in createJComponent. A new caption with no
        // mnemonic keeps the previous mnemonic, because setMnemonic is skipped on '\0'.
        if (name.equalsIgnoreCase("caption")) {
            mnemonic = ElementAttributes.getTextMnemonic(value);
            menuItem.setText(ElementAttributes.formatTextWithMnemonic(value));
            if (mnemonic != '\0') {
                menuItem.setMnemonic(mnemonic);
            }
        }
        else if (name.equalsIgnoreCase("enabled")) {
            menuItem.setEnabled(ElementAttributes.stringToBoolean(value));
        }
        else if (name.equalsIgnoreCase("visible")) {
            menuItem.setVisible(ElementAttributes.stringToBoolean(value));
        }
        else {
            throw new ParameterNotFoundException(this, name);
        }
    }

    /**
     * Allow us to identify elements by a simple, short name.  This is used for
     * readable error reporting and debugging.
     *
     * @returns an abbreviated name for the element.
     */
    public String getAbbreviatedName() {
        return "MenuItem";
    }

    /**
     * @return the attributes for the menu item.
     * @see Attribute
     */
    public Attribute [] getAttributes() {
        // The numeric field is 0 for caption and onclick and 1 for the rest; caption is the one
        // createJComponent requires.
        Attribute [] attributes = {

            // Attribute: caption
            new Attribute("caption", null, null, 0, "Maplets:-Tools:-Attributes:-string", null),

            // Attribute: enabled
            new Attribute("enabled", "truefalse", null, 1, null, "true"),

            // Attribute: image
            new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),

            // Attribute: onclick
            new Attribute("onclick", null, "IDREF", 0, "Maplets:-Tools:-Attributes:-action", null),

            // Attribute: reference
            new Attribute("reference", null, "ID", 1, null, null),

            // Attribute: visible
            new Attribute("visible", "truefalse", null, 1, null, "true")

        };
        return attributes;
    }

    /**
     * @return a model used to determine which objects are valid content
     *         for a menu item.
     * @see Content
     */
    public Content getContent() {
        return new Content() {
            // The content model is empty, so a menu item cannot contain other elements.
            public String[] getContentList() {
                // MMenuItem doesn't contain any other elements, so the content
                // list is null.
                return null;
            }
        };
    }

    /**
     * @return the name of the procedure in Maple used to create this
     *         element.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MenuItem";
    }

    /**
     * @return the name of the procedure in Maple used to clean up this
     *         element.
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    /**
     * @return the known presentations on this element
     */
    public String[] getPresentations() {
        return new String[] { "swing" };
    }

}
