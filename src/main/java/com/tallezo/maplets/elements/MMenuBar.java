/*
 * Wraps a Swing JMenuBar as a maplet element. The static methods give the element's short name,
 * its Maple procedure, the attributes it accepts and the children it allows. createJComponent
 * builds the bar from the XML element: it applies the enabled and visible attributes, then
 * resolves each child through the maplet context and adds that child's component in document
 * order. getParameter and setParameter then read or change the built bar, matching parameter names
 * without regard to case.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import javax.swing.JComponent;
import javax.swing.JMenuBar;

public class MMenuBar extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable {

    public static String getAbbreviatedName() {
        return "MenuBar";
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MenuBar";
    }

    public static Attribute[] getAttributes() {
        Attribute[] attributes = {
                new Attribute("reference", null, "ID", 1, null, null),
                new Attribute("name", null, null, 1, null, null),
                new Attribute("visible", "truefalse", null, 1, null, "true")
        };
        return attributes;
    }

    /**
     * Limits the element's children to MenuBarAddable elements, named by fully qualified type
     * name; createJComponent relies on this when it casts each child.
     */
    public static Content getContent() {
        return new Content() {
            /**
             *
             * @see com.tallezo.maplets.syntax.Content#getContentList()
             */
            public String[] getContentList() {
                String[] contentList = { "com.tallezo.maplets.elements.MenuBarAddable" };
                return contentList;
            }
        };
    }

    /**
     *
     * @see com.tallezo.maplets.elements.ParameterGettable#getParameter(java.lang.String)
     */
    public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        assert parameterName != null;

        JMenuBar menuBar = (JMenuBar)getJComponent();
        String parameterValue = null;

        // Names match case-insensitively, so "Visible" and "VISIBLE" take the same branch. enabled
        // and visible are read live from the component, while reference and name come from the
        // element's attributes.
        if (parameterName.equalsIgnoreCase("enabled")) {
            parameterValue = String.valueOf(menuBar.isEnabled());
        } else if (parameterName.equalsIgnoreCase("visible")) {
            parameterValue = String.valueOf(menuBar.isVisible());
        } else if (parameterName.equalsIgnoreCase("reference")) {
            parameterValue = getAttribute("reference");
        } else if (parameterName.equalsIgnoreCase("name")) {
            // Falls back from name to reference to the literal "unknown". With name empty and
            // reference "mb1" the result is "mb1"; with both absent or empty it is "unknown".
            parameterValue = getAttribute("name");
            if (parameterValue == null || parameterValue.length() == 0) {
                parameterValue = getAttribute("reference");
                if (parameterValue == null || parameterValue.length() == 0) {
                    parameterValue = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }

        // The assertion fires only when assertions are enabled; the explicit check below still
        // turns a null, such as a missing reference attribute, into ParameterAccessException.
        assert parameterValue != null;
        if (parameterValue == null) {
            throw new ParameterAccessException(this, parameterName);
        }

        return MapletContext.makeStringXMLClean(parameterValue);
    }

    /**
     *
     * @see com.tallezo.maplets.elements.ParameterSettable#setParameter(java.lang.String, java.lang.String)
     */
    public void setParameter(String parameterName, String parameterValue) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {

        assert parameterName != null;
        assert parameterValue != null;

        JMenuBar menuBar = (JMenuBar)getJComponent();

        // Only enabled and visible can be changed. reference, name or any other name throws
        // ParameterNotFoundException, even though getParameter can read the first two.
        if (parameterName.equalsIgnoreCase("enabled")) {
            menuBar.setEnabled(ElementAttributes.stringToBoolean(parameterValue));
        } else if (parameterName.equalsIgnoreCase("visible")) {
            menuBar.setVisible(ElementAttributes.stringToBoolean(parameterValue));
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }

    }

    public JComponent createJComponent() throws ComponentAccessException {
        JMenuBar menuBar;

        try {
            menuBar = new JMenuBar();

            String attributeValue;
            MapletElement element;

            // Absent or empty attributes are skipped, so the bar keeps its Swing defaults for
            // them.
            attributeValue = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                menuBar.setEnabled(ElementAttributes.stringToBoolean(attributeValue));
            }

            attributeValue = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                menuBar.setVisible(ElementAttributes.stringToBoolean(attributeValue));
            }

            // Each child XML element names its maplet element through its reference attribute.
            // Menus are added in the order their children appear.
            MapletXmlElement childElement = getElement().getFirstChild();
            while (childElement != null) {
                element = getMapletContext().getElement(childElement.getAttribute("reference"));
                assert element instanceof MenuBarAddable;
                menuBar.add(((MenuBarAddable)element).getJComponent());
                childElement = childElement.getNextSibling();
            }

        } catch (ExecutionException exception) {
            throw new ComponentAccessException(exception.getLocalizedMessage());
        }

        return menuBar;
    }

}
