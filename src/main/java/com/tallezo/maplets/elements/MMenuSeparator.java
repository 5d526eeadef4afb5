/*
 * Wraps a Swing JSeparator as a maplet element that can be added to a menu. Visibility is its only
 * adjustable state: createJComponent applies the visible attribute when it is non-empty, and
 * setParameter can change it later. getParameter also reports the reference and name attributes.
 * All parameter names are matched without regard to case.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 *
 * The MMenuSeparator class implements an Element that is used to create
 * menu separators.
 *
 */

public class MMenuSeparator extends AbstractJComponentGettableMElement implements MenuAddable, ParameterGettable, ParameterSettable {

    private static final String category = "maplets.elements.MMenuSeparator";

    public static String getAbbreviatedName() {
        return "MenuSeparator";
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MenuSeparator";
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
     *
     * @see com.tallezo.maplets.elements.ParameterGettable#getParameter(java.lang.String)
     */
    public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        assert parameterName != null;

        // Unlike the other menu elements there is no enabled parameter, so asking for it falls
        // through to ParameterNotFoundException.
        String parameterValue = null;
        JSeparator separator = (JSeparator)getJComponent();
        if (parameterName.equalsIgnoreCase("visible")) {
            parameterValue = String.valueOf(separator.isVisible());
        } else if (parameterName.equalsIgnoreCase("reference")) {
            parameterValue = getAttribute("reference");
        } else if (parameterName.equalsIgnoreCase("name")) {
            // Falls back from name to reference to "unknown". For example, name "" and reference
            // "sep2" give "sep2".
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

        assert parameterValue != null;
        // When assertions are off, this check still reports a null value, such as an unset
        // reference, as ParameterAccessException instead of passing it on.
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

        JSeparator separator = (JSeparator)getJComponent();

        // Anything but visible throws ParameterNotFoundException, including reference and name,
        // which getParameter can read.
        if (parameterName.equalsIgnoreCase("visible")) {
            separator.setVisible(ElementAttributes.stringToBoolean(parameterValue));
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }

    }

    public JComponent createJComponent() throws ComponentAccessException {
        JSeparator separator;

        try {
            separator = new JSeparator();

            String attributeValue;

            // When visible is absent or empty the call is skipped, and the separator keeps Swing's
            // default visibility.
            attributeValue = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                separator.setVisible(ElementAttributes.stringToBoolean(attributeValue));
            }

        } catch (ExecutionException exception) {
            // Any ExecutionException raised while reading or converting the attribute becomes
            // ComponentAccessException with the same localized message.
            throw new ComponentAccessException(exception.getLocalizedMessage());
        }

        return separator;
    }

}
