package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Creates a JSeparator that can be added to a menu.
 *
 */
public class MMenuSeparator extends AbstractJComponentGettableMElement implements MenuAddable,
                                                                                  ParameterGettable,
                                                                                  ParameterSettable,
                                                                                  SyntaxExportable {

    private static final Category category = new Category("maplets.elements.MMenuSeparator"); // WMI logging

    /**
     * Returns a JSeparator representation of the element.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        JSeparator separator = null;
        WMILogging.info(category, "Called createJComponent."); // WMI logging

        try {
            // Create the separator
            separator = new JSeparator();

            // Get and initialize the attributes
            String visible = getAttribute("visible");

            // An absent or empty value leaves the JSeparator visible by default.
            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                separator.setVisible(ElementAttributes.stringToBoolean(visible));
            }
        }
        catch (ExecutionException e) {
            // Log the error, and wrap in a ComponentAccessException
            WMILogging.info(category, e.toString()); // WMI logging
            // The ExecutionException is logged at info level and wrapped, so callers see only
            // ComponentAccessException with its message.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return separator;
    }

    /**
     * Returns the value for valid parameters.
     *
     * Valid parameters are:
     *
     * <ul>
     *   <li>Visible</li>
     * </ul>
     */
    public String getParameter(String name) throws ComponentAccessException,
                                                   ParameterNotFoundException,
                                                   ParameterAccessException {
        String returnVal = null;
        WMILogging.info(category, "Called getParameter on parameter \"" + name + "\"."); // WMI logging
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));

        // Retrieve the current state of the JSeparator
        JSeparator separator = (JSeparator)  getJComponent();

        // Retrieve the visible parameter
        if (name.equalsIgnoreCase("visible")) {
            returnVal = String.valueOf(separator.isVisible());
        }
        else {
            throw new ParameterNotFoundException(this, name);
        }

        // isVisible always gives "true" or "false", so this guard never fires for the one accepted
        // name.
        Debug.postcondition(returnVal != null);
        if (returnVal == null) {
            throw new ParameterAccessException(this, name);
        }
        WMILogging.info(category, "getParameter returned \"" + returnVal + "\"."); // WMI logging
        // The returned value goes through the context's XML cleaning, as in the other menu
        // elements.
        return getMapletContext().makeStringXMLClean(returnVal);
    }

    /**
     * Allows the logic to set the values for valid parameters.
     *
     * Valid parameters are:
     *
     * <ul>
     *   <li>Visible</li>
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

        // Retrieve the current state of the JSeparator
        JSeparator separator = (JSeparator)  getJComponent();

        // Set the visible parameter
        if (name.equalsIgnoreCase("visible")) {
            boolean boolValue = ElementAttributes.stringToBoolean(value);
            separator.setVisible(boolValue);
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
        return "MenuSeparator";
    }

    /**
     * @return the attributes for the MenuSeparator.
     * @see Attribute
     */
    public Attribute[] getAttributes() {
        // Only reference and visible are declared. A separator has no caption, image or enabled
        // attribute.
        Attribute[] attributes = {

            // Attribute: reference
            new Attribute("reference", null, "ID", 1, null, null),

            // Attribute: visible
            new Attribute("visible", "truefalse", null, 1, null, "true")

        };
        return attributes;
    }

    /**
     * @return a model used to determine which objects are valid content
     *         for the MenuSeparator.
     * @see Content
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // Returning null marks the separator as holding no content elements.
                return null;
            }
        };
    }

    /**
     * @return the name of the procedure in Maple used to create this
     *         element.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MenuSeparator";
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
