/*
 * Builds a Swing popup menu from this maplet element's XML and exposes three of its properties as
 * string parameters. createJComponent reads the caption, visible and enabled attributes. It then
 * walks the element's child nodes, resolves each one by its reference attribute through the maplet
 * context, and adds a menu item or a separator. getParameter and setParameter both work on the
 * component returned by getJComponent and match parameter names case-insensitively.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MPopupMenu extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, SyntaxExportable {

    /**
     * Logging category for support and debugging
     */
    private static final Category category = new Category("maplets.elements.MPopupMenu");

    /**
     * Returns the maplets element's swing component.
     */
    public JComponent createJComponent() throws ComponentAccessException {

        WMILogging.info(category, "Called createJComponent.");

        try {

            JPopupMenu popupMenu  = new JPopupMenu();

            // Caption attribute
            String caption = this.getAttribute("caption");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                popupMenu.setLabel(caption);
            }

            // Visiblity attribute
            String visible = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                popupMenu.setVisible(ElementAttributes.stringToBoolean(visible, true));
            }

            // Enabled attribute
            String enabled = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                popupMenu.setEnabled(ElementAttributes.stringToBoolean(enabled, true));
            }


            // Deal with child elements
            WMILogging.info(category, "Begin Traversal looking for MenuAddable elements");
            // Only Element children are processed, so text and whitespace nodes between them are
            // passed over. Children are added in document order, so the menu lists them in the
            // order they appear in the XML.
            for (Node child = this.getElement().getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element){
                    // Look up the child maplets element
                    String id = ((Element)child).getAttribute("reference");
                    MapletElement childElement = this.getMapletContext().getElement(id);
                    Debug.assert_(childElement != null);

                    // Check to ensure that this is a Menuable element
                    if (childElement != null && childElement instanceof MenuAddable){
                        // A separator reaches this test only if it is MenuAddable, and it becomes
                        // a Swing separator instead of having a component added.
                        if (childElement instanceof MMenuSeparator){
                            popupMenu.addSeparator();
                        } else {
                            WMILogging.info(category, "Adding MenuItem " + childElement.getElement().getNodeName() + ".");
                            popupMenu.add(((MenuAddable)childElement).getJComponent());
                        }
                    } else {
                        // An unknown ID or a non-menu element is reported to the user and skipped.
                        // The loop then goes on with the next sibling, so one bad child does not
                        // stop the menu from being built.
                        WMILogging.warn(category, "The element to add to an MPopupMenu must be MenuAddable.  The element is not being added: " + childElement);
                        MapletError.showWarning("Cannot add element \"" + ((Element)child).getAttribute("reference") + "\" to PopupMenu.\nElement skipped.", "PopupMenu");
                    }
                }
            }
            WMILogging.info(category, "End Traversal looking for MenuAddable elements");

            return popupMenu;

        } catch (ExecutionException e) {
            WMILogging.error(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }


    /**
     * Reads the live component rather than the original attributes, so a value changed through
     * setParameter is what comes back. For example, "Visible" matches the visible branch and
     * yields "true" or "false". Any other name raises ParameterNotFoundException.
     */
    public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        WMILogging.info(category, "Called getParameter on parameter \"" + parameter + "\".");
        String res = null;

        Debug.precondition(parameter != null);
        Debug.precondition(!parameter.equals(""));

        JPopupMenu popupMenu = (JPopupMenu)this.getJComponent();

        if (parameter.equalsIgnoreCase("caption")){
            res = popupMenu.getLabel();
        } else if (parameter.equalsIgnoreCase("enabled")){
            res = String.valueOf(popupMenu.isEnabled());
        } else if (parameter.equalsIgnoreCase("visible")){
            res = String.valueOf(popupMenu.isVisible());
        } else {
            throw new ParameterNotFoundException(this, parameter);
        }

        Debug.postcondition(res != null);
        // A popup menu built without a caption has a null label, which ends here as
        // ParameterAccessException instead of being returned.
        if (res == null){
            throw new ParameterAccessException(this, parameter);
        }

        WMILogging.info(category, "getParameter returned \"" + res + "\".");
        return MapletContext.makeStringXMLClean(res);
    }


    /**
     * Writes the value straight to the Swing component: enabled and visible go through
     * stringToBoolean, and caption is set as given. An unknown name raises
     * ParameterNotFoundException.
     */
    public void setParameter(String parameter, String value) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {

        WMILogging.info(category, "Called setParameter(\"" + parameter + "\", \"" + value + "\").");

        Debug.precondition(parameter != null);
        Debug.precondition(!parameter.equals(""));
        Debug.precondition(value != null);

        JPopupMenu popupMenu = (JPopupMenu)this.getJComponent();

        if (parameter.equalsIgnoreCase("caption")){
            popupMenu.setLabel(value);
        } else if (parameter.equalsIgnoreCase("enabled")){
            popupMenu.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (parameter.equalsIgnoreCase("visible")){
            popupMenu.setVisible(ElementAttributes.stringToBoolean(value));
        } else {
            throw new ParameterNotFoundException(this, parameter);
        }

    }


    public String getAbbreviatedName(){
        return "PopupMenu";
    }

    /**
     * Declares the attributes exported for this element's syntax: reference, given the ID kind,
     * and visible, given the truefalse kind with "true" as its last argument.
     */
    public Attribute[] getAttributes() {
        return new Attribute[]{
            new Attribute("reference",          null,           "ID",     1, null, null),
            new Attribute("visible",            "truefalse",    null,     1, null, "true"),
        };
    }

    /**
     * Allows only MenuAddable children, matching the check createJComponent makes when it adds
     * them.
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return new String[] {
                    "com.tallezo.maplets.elements.MenuAddable"
                };
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-PopupMenu";           // The procedure to call in maple
    }

    /**
     * No clean-up procedure is named for a popup menu.
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[]{"swing"};
    }
}
