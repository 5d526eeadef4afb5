/*
 * Wraps a Swing JMenuItem as a maplet element that can be placed in a menu. createJComponent
 * builds the item from its attributes. The caption is required and may set a keyboard mnemonic,
 * image is resolved to an icon through the maplet context, and onclick must name an MAction whose
 * execute method then runs on each click. Afterwards getParameter and setParameter read or change
 * the caption, enabled and visible state by case-insensitive name. reference and name can be read
 * but not set.
 */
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

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class MMenuItem extends AbstractJComponentGettableMElement implements MenuAddable, ParameterGettable, ParameterSettable {

    private static final String category = "maplets.elements.MMenuItem";

    public static String getAbbreviatedName() {
        return "MenuItem";
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MenuItem";
    }

    /**
     * image and onclick hold IDREF values that name other elements of the same maplet;
     * createJComponent resolves both through the context.
     */
    public static Attribute[] getAttributes() {
        Attribute[] attributes = {
                new Attribute("caption", null, null, 0, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("enabled", "truefalse", null, 1, null, "true"),
                new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),
                new Attribute("name", null, null, 1, null, null),
                new Attribute("onclick", null, "IDREF", 0, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("reference", null, "ID", 1, null, null),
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

        JMenuItem menuItem = (JMenuItem)getJComponent();
        String parameterValue = null;

        // Returns the item's current text as stored by setText, that is, after
        // formatTextWithMnemonic, so it may differ from the caption string first supplied.
        if (parameterName.equalsIgnoreCase("caption")) {
            parameterValue = menuItem.getText();
        } else if (parameterName.equalsIgnoreCase("enabled")) {
            parameterValue = String.valueOf(menuItem.isEnabled());
        } else if (parameterName.equalsIgnoreCase("visible")) {
            parameterValue = String.valueOf(menuItem.isVisible());
        } else if (parameterName.equalsIgnoreCase("reference")) {
            parameterValue = getAttribute("reference");
        } else if (parameterName.equalsIgnoreCase("name")) {
            // The same fallback as the other menu elements applies: name, then reference, then
            // "unknown".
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
        // Guards against a null value reaching makeStringXMLClean when assertions are disabled,
        // for example an unset reference attribute.
        if (parameterValue == null) {
            throw new ParameterAccessException(this, parameterName);
        }

        return MapletContext.makeStringXMLClean(parameterValue);
    }

    /**
     *
     * @see com.tallezo.maplets.elements.ParameterSettable#setParameter(java.lang.String,
     *      java.lang.String)
     */
    public void setParameter(String parameterName, String parameterValue) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {
        assert parameterName != null;
        assert parameterValue != null;

        JMenuItem menuItem = (JMenuItem)getJComponent();
        char mnemonic;
        // A caption update recomputes both text and mnemonic. A mnemonic of 0 is treated as none,
        // and the item's previous mnemonic then stays in place because setMnemonic is not called.
        if (parameterName.equalsIgnoreCase("caption")) {
            mnemonic = ElementAttributes.getTextMnemonic(parameterValue);
            menuItem.setText(ElementAttributes.formatTextWithMnemonic(parameterValue));
            if (mnemonic != 0) {
                menuItem.setMnemonic(mnemonic);
            }
        } else if (parameterName.equalsIgnoreCase("enabled")) {
            menuItem.setEnabled(ElementAttributes.stringToBoolean(parameterValue));
        } else if (parameterName.equalsIgnoreCase("visible")) {
            menuItem.setVisible(ElementAttributes.stringToBoolean(parameterValue));
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }
    }

    public JComponent createJComponent() throws ComponentAccessException {
        JMenuItem menuItem;

        try {
            menuItem = new JMenuItem();

            String attributeValue;
            char mnemonic;
            MapletElement element;

            // Set the caption
            attributeValue = getAttribute("caption");
            // An absent or empty caption stops construction with AttributeRequiredException, so
            // every item built here has text.
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                mnemonic = ElementAttributes.getTextMnemonic(attributeValue);
                menuItem.setText(ElementAttributes.formatTextWithMnemonic(attributeValue));
                if (mnemonic != 0) {
                    menuItem.setMnemonic(mnemonic);
                }
            } else {
                AttributeRequiredException required = new AttributeRequiredException(this, "caption");
                throw required;
            }

            attributeValue = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                menuItem.setEnabled(ElementAttributes.stringToBoolean(attributeValue));
            }

            // The image value is a reference to another element; ElementAttributes.elementToImage
            // turns it into the icon with the help of the maplet context.
            attributeValue = getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                menuItem.setIcon(ElementAttributes.elementToImage(getMapletContext(), attributeValue));
            }

            attributeValue = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                menuItem.setVisible(ElementAttributes.stringToBoolean(attributeValue));
            }

            // The onclick reference is looked up in the context. Anything that is not an MAction
            // raises TypeMismatchException, including a null lookup result, because instanceof is
            // false for null.
            attributeValue = getAttribute("onclick");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                element = getMapletContext().getElement(attributeValue);
                // Declared final so that the anonymous listener below can capture it.
                final MAction action;
                if (!(element instanceof MAction)) {
                    throw new TypeMismatchException(this, "onclick", "Action element");
                } else {
                    assert element != null;
                    assert element instanceof MAction;
                    action = (MAction)element;
                    // Every click calls execute on this same MAction instance, on the Swing event
                    // dispatch thread that delivers action events.
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            action.execute();
                        }
                    });
                }
            }

        } catch (ExecutionException exception) {
            throw new ComponentAccessException(exception.getLocalizedMessage());
        }

        return menuItem;
    }

}
