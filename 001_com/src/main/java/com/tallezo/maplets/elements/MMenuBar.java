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
import javax.swing.JMenuBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates a menu bar that is fillable with menus.  The menu bar is meant to
 * be a container for JMenus.
 */
public class MMenuBar extends AbstractJComponentGettableMElement implements ParameterGettable,
                                                                            ParameterSettable,
                                                                            SyntaxExportable {

    private static final Category category = new Category("maplets.elements.MMenuBar"); // WMI logging

    /**
     * Returns a JMenuBar representation of the element.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        JMenuBar menuBar = null;
        WMILogging.info(category, "Called createJComponent."); // WMI logging

        try {
            // Create the menuBar
            menuBar = new JMenuBar();
            MapletElement menu;

            // Get and initialize the attributes
            String enabled = getAttribute("enabled");
            String visible = getAttribute("visible");

            // An absent or empty attribute leaves the Swing default in place, so a new bar starts
            // enabled.
            if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                menuBar.setEnabled(ElementAttributes.stringToBoolean(enabled));
            }

            // As with enabled, an empty value keeps the JMenuBar's own visibility default.
            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                menuBar.setVisible(ElementAttributes.stringToBoolean(visible));
            }

            // Traverse the children of this element
            WMILogging.info(category, "Begin Traversal looking for MenuBarAddable elements");
            // Only element children are followed; text and comment nodes between them are skipped.
            // Each child names its menu through its "reference" attribute, which is looked up in
            // the maplet context rather than built from the child node itself.
            for (Node childNode = getElement().getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
                if (childNode instanceof Element) {
                    MapletContext context = getMapletContext();
                    Element child = (Element)childNode;
                    String reference = child.getAttribute("reference");
                    menu = context.getElement(reference);

                    // Retrieve the element associated with the reference, and add it to the
                    // collection.
                    Debug.assert_(menu != null);
                    Debug.assert_(menu instanceof MenuBarAddable);
                    // A reference that resolves to nothing, or to an element that is not
                    // MenuBarAddable, is logged and skipped instead of aborting the whole menu
                    // bar, so the remaining menus are still added.
                    if (menu != null && menu instanceof MenuBarAddable) {
                        // Menus are added in document order, so the order of the children decides
                        // the left-to-right order on the bar.
                        menuBar.add(((MenuBarAddable)menu).getJComponent());
                    }
                    else {
                        WMILogging.warn(category, "The element to add to an " +
                                        "MenuBar must be MenuBarAddable" +
                                        ".  The element is not being added: " + menu);
                    }
                }
            }
            WMILogging.info(category, "End Traversal looking for MenuBarAddable elements");

        }
        catch (ExecutionException e) {
            // Log the error, and wrap in a ComponentAccessException
            WMILogging.error(category, e.toString()); // WMI logging
            // Callers only see ComponentAccessException; the original exception type is lost and
            // only its localized message is kept.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
        return menuBar;
    }

    /**
     * Returns the value for valid parameters.
     *
     * Valid parameters are:
     *
     * <ul>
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

        // Retrieve the current state of the JMenuBar
        JMenuBar menuBar = (JMenuBar)getJComponent();

        // Names are matched without regard to case, so "Enabled" and "ENABLED" both work here.
        if (name.equalsIgnoreCase("enabled")) {
            returnVal = String.valueOf(menuBar.isEnabled());
        }
        else if (name.equalsIgnoreCase("visible")) {
            returnVal = String.valueOf(menuBar.isVisible());
        }
        else {
            throw new ParameterNotFoundException(this, name);
        }

        // Both branches produce "true" or "false", so this check and the exception below act only
        // as a guard.
        Debug.postcondition(returnVal != null);
        if (returnVal == null) {
            throw new ParameterAccessException(this, name);
        }
        WMILogging.info(category, "getParameter returned \"" + returnVal + "\"."); // WMI logging
        // The value is passed through the context's XML cleaning before it is returned, so callers
        // get text fit for XML.
        return getMapletContext().makeStringXMLClean(returnVal);
    }

    /**
     * Allows the logic to set the values for valid parameters.
     *
     * Valid parameters are:
     *
     * <ul>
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

        // Retrieve the current state of the JMenuBar
        JMenuBar menuBar = (JMenuBar)getJComponent();

        boolean boolValue;
        // As in getParameter, name matching ignores case; any other name is rejected with
        // ParameterNotFoundException.
        if (name.equalsIgnoreCase("enabled")) {
            boolValue = ElementAttributes.stringToBoolean(value);
            menuBar.setEnabled(boolValue);
        }
        else if (name.equalsIgnoreCase("visible")) {
            boolValue = ElementAttributes.stringToBoolean(value);
            menuBar.setVisible(boolValue);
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
        return "MenuBar";
    }

    /**
     * @return the attributes for the menu bar  Note that menus and other elements
     *         can be added to the menu bar via its content.
     * @see #getContent
     * @see Attribute
     */
    public Attribute[] getAttributes() {
        // "enabled" is accepted by createJComponent and the parameter methods but is not declared
        // here, so it is left out of the exported syntax.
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
     *         for a menu bar.
     * @see Content
     */
    public Content getContent() {
        // Only MenuBarAddable elements are listed as valid content, which matches the check made
        // while building the bar.
        return new Content() {
            public String[] getContentList() {
                return new String[]{"com.tallezo.maplets.elements.MenuBarAddable"};
            }
        };
    }

    /**
     * @return the name of the procedure in Maple used to create this
     *         element.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MenuBar";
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
