package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** 
 * This class is the MCheckBox definition.  This is a swing JCheckBox.
 */
public class MCheckBox extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable {

    // Category name identifying this element.
    private static final String category = "maplets.elements.MCheckBox";

    /**
     * Called to create the actual JComponent that represents this element.
     *
     * @throws ComponentAccessException
     */
    public JComponent createJComponent() throws ComponentAccessException {
        // Each optional attribute is applied only when non-empty, so an attribute left out of the
        // source keeps the JCheckBox default rather than being forced to a value.
        JCheckBox box = null;
        try {
            box = new JCheckBox();

            String attrVal;

			// All properties that are optional should have a test for null,
            // and should not be set if not set in the source document.
            // By not setting them, the default is used.
            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("background"))) {
                box.setBackground(ElementAttributes.stringToColor(attrVal));
            }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("caption"))) {
                // The mnemonic is read from the raw caption before the text is formatted, since
                // the formatted text is what gets shown; a zero result means no mnemonic, and the
                // existing one is then left in place.
                char mneumonic = ElementAttributes.getTextMnemonic(attrVal);
                box.setText(ElementAttributes.formatTextWithMnemonic(attrVal));
                if (mneumonic != 0) {
                    box.setMnemonic(mneumonic);
                }
            }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("enabled"))) {
                box.setEnabled(ElementAttributes.stringToBoolean(attrVal));
            }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("font"))) {
                box.setFont(ElementAttributes.elementToFont(getMapletContext(), attrVal));
             }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("foreground"))) {
                box.setForeground(ElementAttributes.stringToColor(attrVal));
            }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("image"))) {
                box.setIcon(ElementAttributes.elementToImage(getMapletContext(), attrVal));
            }

            // Only tooltips that contained the newline token are wrapped in html tags; a plain
            // tooltip is passed through unchanged, so text with angle brackets is not turned into
            // markup.
            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("tooltip"))) {
                // First replace the occurrences of the special "__newline__"
                // token with HTML markup for new line (i.e. <br>).
                String newString = ElementAttributes.replace(attrVal,
                                                             "__newline__",
                                                             "<br>");

                // Now, if there are any occurrences of the special token in
                // the attribute value, surround it with HTML tags so that the
                // entire tooltip is considered HTML.
				if (!newString.equals(attrVal)) {
                    attrVal = "<html>" + newString +
							  "</html>";
                }

                // Now set the tooltip.
                box.setToolTipText(attrVal);
            }

			if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("value"))) {
                box.setSelected(ElementAttributes.stringToBoolean(attrVal));
            }

            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("visible"))) {
                box.setVisible(ElementAttributes.stringToBoolean(attrVal));
            }

            // Add the action listener.
            if (ElementAttributes.isAttributeNonEmpty(attrVal = getAttribute("onchange"))) {
                // The onchange value names another element in the same context; anything that is
                // not an MAction, including a missing element, fails here with a type mismatch
                // before any listener is attached.
                MapletElement el = getMapletContext().getElement(attrVal);
                if (!(el instanceof MAction)) {
                    throw new TypeMismatchException(this, "onchange", "Action element");
                }
                assert el != null;
                assert el instanceof MAction;
                // The action is captured once when the component is built, so pointing onchange at
                // another action later has no effect on this box.
                final MAction action = (MAction) el;
                // An action event fires on every user toggle, both checking and unchecking, so the
                // action runs in either direction.
                box.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        action.execute();
                    }
                });
            }

        } catch (ExecutionException ex) {
            // Any execution failure while building the box, such as a bad colour, font or image
            // reference, is reported as a component access failure that carries only the original
            // message.
            throw new ComponentAccessException(ex.getLocalizedMessage());
        }

        return box;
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

        // Reads come from the live component, not the attributes, so values changed by the user or
        // by setParameter are what get reported.
        JCheckBox box = (JCheckBox)getJComponent();

        String sValue = null;
        if (sParameter.equalsIgnoreCase("background")) {
            sValue = ElementAttributes.colorToString(box.getBackground());
        } else if (sParameter.equalsIgnoreCase("caption")) {
            sValue = box.getText();
        } else if (sParameter.equalsIgnoreCase("enabled")) {
            sValue = String.valueOf(box.isEnabled());
        } else if (sParameter.equalsIgnoreCase("font")) {
            // Font is reported with the Font toString form, not the attribute form used to set it,
            // so reading a font back does not yield a value setParameter accepts.
            sValue = box.getFont().toString();
        } else if (sParameter.equalsIgnoreCase("foreground")) {
            sValue = ElementAttributes.colorToString(box.getForeground());
        } else if (sParameter.equalsIgnoreCase("tooltip")) {
            // An unset tooltip reads back as the empty string, which matches setParameter clearing
            // the tooltip when given the empty string.
            sValue = (box.getToolTipText() == null ? "" : box.getToolTipText());
        } else if (sParameter.equalsIgnoreCase("value")) {
            sValue = String.valueOf(box.isSelected());
        } else if (sParameter.equalsIgnoreCase("visible")) {
            sValue = String.valueOf(box.isVisible());
        } else if (sParameter.equalsIgnoreCase("reference")) {
            // Reference and name are not kept on the component, so they come straight from the
            // attributes and cannot be changed through setParameter.
            sValue = getAttribute("reference");
        } else if (sParameter.equalsIgnoreCase("name")) {
            sValue = getAttribute("name");
            // These tests compare references, so an empty string only falls through to the next
            // step when it is the same instance as the literal; a null name falls back to
            // reference and then to "unknown".
            if (sValue == null || sValue == "") {
                sValue = getAttribute("reference");
                if (sValue == null || sValue == "") {
                    sValue = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this, sParameter);
        }
        
        assert sValue != null;
        if (sValue == null) {
            throw new ParameterAccessException(this, sParameter);
        }
        
        // Every value is made XML-clean before return, so a caption such as "a<b" does not come
        // back exactly as it was set.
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
        assert sParameter != null;
        assert sValue != null;

        try {
            JCheckBox box = (JCheckBox)getJComponent();

            // Parameter names match without regard to case, so "Value" and "value" are the same
            // parameter.
            if (sParameter.equalsIgnoreCase("background")) {
                box.setBackground(ElementAttributes.stringToColor(sValue));
            } else if (sParameter.equalsIgnoreCase("caption")) {
                char mneumonic = ElementAttributes.getTextMnemonic(sValue);
                box.setText(ElementAttributes.formatTextWithMnemonic(sValue));
                if (mneumonic != 0) {
                    box.setMnemonic(mneumonic);
                }
            } else if (sParameter.equalsIgnoreCase("enabled")) {
                box.setEnabled(ElementAttributes.stringToBoolean(sValue));
            } else if (sParameter.equalsIgnoreCase("font")) {
            	box.setFont(ElementAttributes.elementToFont(getMapletContext(), sValue));
            } else if (sParameter.equalsIgnoreCase("foreground")) {
                box.setForeground(ElementAttributes.stringToColor(sValue));
            } else if (sParameter.equalsIgnoreCase("image")) {
            	// Image can be set here but is not among the names getParameter reads, so asking
            	// for it there raises ParameterNotFoundException.
            	box.setIcon(ElementAttributes.elementToImage(getMapletContext(), sValue));
            } else if (sParameter.equalsIgnoreCase("tooltip")) {
                // The empty string clears the tooltip, and other text is set as given with no
                // newline-token replacement, unlike the caption handling at creation.
                box.setToolTipText(sValue.equals("") ? null : sValue);
            } else if (sParameter.equalsIgnoreCase("value")) {
               	box.setSelected(ElementAttributes.stringToBoolean(sValue));
            } else if (sParameter.equalsIgnoreCase("visible")) {
               	box.setVisible(ElementAttributes.stringToBoolean(sValue));
            } else {
                throw new ParameterNotFoundException(this, sParameter);
            }
        } catch (ElementNotFoundException ex) {
            // A font or image reference naming an element that does not exist is reported as an
            // illegal value for this parameter.
            throw new IllegalValueException(ex.getLocalizedMessage());
        }
    }

    /**
     * Returns the string name that represents this element.
     *
     * @return the string name that represents this element.
     */
    public static String getAbbreviatedName() {
        return "CheckBox";
    }

    /**
     * Returns a set of valid attributes for this element.
     *
     * @return a set of valid attributes for this element.
     */
    public static Attribute[] getAttributes() {
        // The fourth argument is 1 for every attribute here, and caption is optional for this
        // element.
        return new Attribute[] {
            new Attribute("background", null, null, 1,                 "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("caption", null, null, 1,                    "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("enabled", "truefalse", null, 1,             null, "true"),
            new Attribute("font", null, "IDREF", 1,                    "Maplets:-Tools:-Attributes:-font", null),
            new Attribute("foreground", null, null, 1,                 "Maplets:-Tools:-Attributes:-color", null),
			new Attribute("image", null, "IDREF", 1,					"Maplets:-Tools:-Attributes:-image", null),
			new Attribute("name", null, null, 1,						null, null),
            new Attribute("onchange", null, "IDREF", 1,               "Maplets:-Tools:-Attributes:-action", null),
			new Attribute("reference", null, "ID", 1,                   null, null),
            new Attribute("tooltip", null, null, 1,                    "Maplets:-Tools:-Attributes:-string", null),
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
        return "Maplets:-Tools:-Elements:-CheckBox";
    }
}
