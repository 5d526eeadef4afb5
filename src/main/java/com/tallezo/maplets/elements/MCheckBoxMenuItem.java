/*
 * Builds a Swing checkbox menu item from this element's attributes, lets callers read and change
 * some of its properties by name as strings, and supplies static metadata describing the element.
 * createJComponent reads each attribute and applies only those that are non-empty, and it requires
 * a caption. getParameter and setParameter both cast the result of getJComponent to
 * JCheckBoxMenuItem, so they depend on the component being the one createJComponent builds. The
 * static methods return the element's short name, its accepted attributes and the name of its
 * initialization procedure.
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

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

/**
 * This class is the MCheckBoxMenuItem definition.
 */
public class MCheckBoxMenuItem
    extends AbstractJComponentGettableMElement
    implements MenuAddable, ParameterGettable, ParameterSettable {

    // Category name identifying this element.
    private static final String category = "maplets.elements.MCheckBoxMenuItem";

    /**
     * Called to create the actual JComponent that represents this element.
     *
     * @throws ComponentAccessException
     */
    public JComponent createJComponent() throws ComponentAccessException {
        // Declared outside the try block so the item can be returned after it.
        JCheckBoxMenuItem aCheckBoxMenuItem = null;
        try {
            aCheckBoxMenuItem = new JCheckBoxMenuItem();

            String attrVal;

            // Caption is the one required attribute: a null or empty value throws
            // AttributeRequiredException. getTextMnemonic pulls the mnemonic out of the caption,
            // and formatTextWithMnemonic produces the text that is shown.
            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("caption"))) {
                char mneumonic = ElementAttributes.getTextMnemonic(attrVal);
                aCheckBoxMenuItem.setText(ElementAttributes.formatTextWithMnemonic(attrVal));
                // A mnemonic of 0 means none was found, so setMnemonic is skipped and the item
                // keeps its default.
                if (mneumonic != 0) {
                    aCheckBoxMenuItem.setMnemonic(mneumonic);
                }
            } else {
                throw new AttributeRequiredException(this, "caption");
            }

            // Optional attributes are applied only when they are non-empty, so an omitted
            // attribute leaves the Swing default in place.
            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("enabled"))) {
                aCheckBoxMenuItem.setEnabled(ElementAttributes.stringToBoolean(attrVal));
            }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("image"))) {
                aCheckBoxMenuItem.setIcon(ElementAttributes.elementToImage(getMapletContext(), attrVal));
            }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("visible"))) {
                aCheckBoxMenuItem.setVisible(ElementAttributes.stringToBoolean(attrVal));
            }

            // Sets the initial checked state; for example a value that stringToBoolean reads as
            // true starts the item checked.
            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("value"))) {
                aCheckBoxMenuItem.setSelected(ElementAttributes.stringToBoolean(attrVal));
            }

            // Add the action listener.
            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("onclick"))) {
                // Resolves the onclick value as an element reference through the maplet context; a
                // null result also fails the instanceof test below and gives the same
                // TypeMismatchException.
                MapletElement el = getMapletContext().getElement(attrVal);
                if (!(el instanceof MAction)) {
                    throw new TypeMismatchException(this, "onclick", "Action element");
                }
                assert el != null;
                assert el instanceof MAction;
                // Held in a final local so the anonymous listener can capture it; the action runs
                // on each action event the item fires.
                final MAction action = (MAction) el;
                aCheckBoxMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        action.execute();
                    }
                });
            }
        } catch (ExecutionException ex) {
            // Only the message of the ExecutionException is carried over into the
            // ComponentAccessException.
            throw new ComponentAccessException(ex.getLocalizedMessage());
        }

        return aCheckBoxMenuItem;
    }

    /**
     * getParameter()
     *
     * Obtain a parameter value from this element.
     *
     * @param sParameter The name of the paramater desired
     * @return The string value of the parameter
     * @throws ComponentAccessException
     * @throws ParameterNotFoundException
     * @throws ParameterAccessException
     */
    public String getParameter(String sParameter) throws ComponentAccessException,
                                                             ParameterNotFoundException, ParameterAccessException {
        assert sParameter != null;

        JCheckBoxMenuItem aJCheckBoxMenuItem = (JCheckBoxMenuItem)getJComponent();
        String sValue = null;

        // Names are matched ignoring case, so "VALUE" and "value" both return "true" or "false"
        // from the current selection.
        if (sParameter.equalsIgnoreCase("caption")) {
            sValue = aJCheckBoxMenuItem.getText();
        } else if (sParameter.equalsIgnoreCase("enabled")) {
            sValue = String.valueOf(aJCheckBoxMenuItem.isEnabled());
        } else if (sParameter.equalsIgnoreCase("visible")) {
            sValue = String.valueOf(aJCheckBoxMenuItem.isVisible());
        } else if (sParameter.equalsIgnoreCase("value")) {
            sValue = String.valueOf(aJCheckBoxMenuItem.isSelected());
        } else if (sParameter.equalsIgnoreCase("reference")) {
            // Reference and name are read from the element's attributes, not from the Swing
            // component.
            sValue = getAttribute("reference");
        } else if (sParameter.equalsIgnoreCase("name")) {
            // When name is null or the empty literal, falls back to reference and then to
            // "unknown".
            sValue = getAttribute("name");
            if (sValue == null || sValue == "") {
                sValue = getAttribute("reference");
                if (sValue == null || sValue == "") {
                    sValue = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this, sParameter);
        }
        
        // The explicit check still reports a null value as ParameterAccessException when
        // assertions are disabled, for example a caption with null text or a missing reference
        // attribute.
        assert sValue != null;
        if (sValue == null) {
            throw new ParameterAccessException(this, sParameter);
        }
        
        // Every returned value goes through makeStringXMLClean.
        sValue = MapletContext.makeStringXMLClean(sValue);

        return sValue;
    }

    /**
     * setParameter()
     *
     * Set a parameter value in this element.
     *
     * @param sParameter The name of the parameter to set
     * @param sValue The value
     * @throws ComponentAccessException
     * @throws ParameterNotFoundException
     * @throws IllegalValueException
     */
    public void setParameter(String sParameter, String sValue) throws ComponentAccessException,
                                                                 ParameterNotFoundException, IllegalValueException {
        // Only caption, enabled, visible and value can be set; any other name, including image,
        // name, reference and onclick, throws ParameterNotFoundException.
        assert sParameter != null;
        assert sValue != null;

        JCheckBoxMenuItem aJCheckBoxMenuItem = (JCheckBoxMenuItem)getJComponent();

        // A caption with no mnemonic leaves any mnemonic set earlier unchanged, because
        // setMnemonic is called only for a non-zero result.
        if (sParameter.equalsIgnoreCase("caption")) {
            char mneumonic = ElementAttributes.getTextMnemonic(sValue);
            aJCheckBoxMenuItem.setText(ElementAttributes.formatTextWithMnemonic(sValue));
            if (mneumonic != 0) {
                aJCheckBoxMenuItem.setMnemonic(mneumonic);
            }
        } else if (sParameter.equalsIgnoreCase("enabled")) {
            aJCheckBoxMenuItem.setEnabled(ElementAttributes.stringToBoolean(sValue));
        } else if (sParameter.equalsIgnoreCase("visible")) {
               	aJCheckBoxMenuItem.setVisible(ElementAttributes.stringToBoolean(sValue));
        } else if (sParameter.equalsIgnoreCase("value")) {
            aJCheckBoxMenuItem.setSelected(ElementAttributes.stringToBoolean(sValue));
        } else {
            throw new ParameterNotFoundException(this, sParameter);
        }
    }

    /**
     * Returns the string name that represents this element.
     *
     * @return the string name that represents this element
     */
    public static String getAbbreviatedName() {
        // Short element name, distinct from the procedure name returned by getMapleProcedure.
        return "CheckBoxMenuItem";
    }

    /**
     * Returns a set of valid attributes for this element.
     *
     * @return a set of valid attributes for this element.
     */
    public static Attribute[] getAttributes() {
        // Lists every attribute name the element accepts; name and reference are listed but
        // createJComponent does not read them, and getParameter returns them straight from the
        // attributes.
        return new Attribute[] {
            new Attribute("caption", null, null, 0,    "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("enabled", "truefalse", null, 1,             null, "true"),
            new Attribute("image", null, "IDREF", 1,                   "Maplets:-Tools:-Attributes:-image", null),
			new Attribute("name", null, null, 1,                       null, null),
			new Attribute("onclick", null, "IDREF", 1,                 "Maplets:-Tools:-Attributes:-action", null),
			new Attribute("reference", null, "ID", 1,                  null, null),
            new Attribute("value", "truefalse", null, 1,               null, "false"),
            new Attribute("visible", "truefalse", null, 1,             null, "true")
        };
    }

    /**
     * Returns the name of the initialization method for this element.
     *
     * @return the name of the initialization method for this element.
     */
    public static String getMapleProcedure() {
        // Name of the initialization procedure that belongs to this element.
        return "Maplets:-Tools:-Elements:-CheckBoxMenuItem";
    }
}
