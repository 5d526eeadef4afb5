/*
 * Maps a Maplet CheckBox element onto a Swing JCheckBox and back. createJComponent applies each
 * non-empty attribute to a new JCheckBox, including its checked state from "value", and attaches
 * the onchange MAction as an ActionListener after every other attribute. getParameter and
 * setParameter then read and write the same properties on that checkbox by case-insensitive name,
 * with "value" standing for the checked state. getParameter passes each result through the
 * context's makeStringXMLClean. The remaining methods describe the element's syntax for export:
 * short name, attribute table, content, Maple procedure and the single "swing" presentation.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Unlike MButton it does not implement ButtonGroupAddable, so MButtonGroup.setSelectedButton
 * cannot take it.
 */
public class MCheckBox extends AbstractJComponentGettableMElement
        implements ParameterGettable, ParameterSettable,
                   SyntaxExportable {

    /** Category for log messages */
    private static final Category category =  new Category("maplets.elements.MCheckBox");

    /**
     * Create a piece of the view for this model entity.
     */
    public JComponent createJComponent()
        throws ComponentAccessException {

        WMILogging.info(category, "Called createJComponent.");

        // The checkbox is built and returned inside the try, so an ExecutionException at any step
        // discards it and nothing is returned.
        try {
            final JCheckBox checkbox = new JCheckBox();

            // Here, we take all the attributes that we support and apply them to the checkbox
            String background = this.getAttribute("background");
            // Each attribute is applied only when isAttributeNonEmpty accepts it, otherwise the
            // JCheckBox keeps its Swing default: unchecked, enabled and visible, matching the
            // "false" and "true" defaults in getAttributes.
            if (ElementAttributes.isAttributeNonEmpty(background)) {
                checkbox.setBackground(ElementAttributes.stringToColor(background));
            }

            String caption = this.getAttribute("caption");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                // The mnemonic is read from the raw caption before formatTextWithMnemonic builds
                // the shown text; '\0' means none, and setMnemonic is then skipped.
                char mnemonic = ElementAttributes.getTextMnemonic(caption);
                checkbox.setText(ElementAttributes.formatTextWithMnemonic(caption));
                if (mnemonic != '\0') {
                    checkbox.setMnemonic(mnemonic);
                }
            }

            String enabled = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                checkbox.setEnabled(ElementAttributes.stringToBoolean(enabled));
            }

            String font = this.getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(font)) {
                // font and image name other elements, resolved through the maplet context as their
                // IDREF entries in getAttributes declare.
                checkbox.setFont(ElementAttributes.elementToFont(this.getMapletContext(), font));
            }

            String foreground = this.getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(foreground)) {
                checkbox.setForeground(ElementAttributes.stringToColor(foreground));
            }

            String image = this.getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(image)) {
                checkbox.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), image));
            }

            String tooltip = this.getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(tooltip)) {
                checkbox.setToolTipText(tooltip);
            }

            String value = this.getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                // The initial checked state is set before the onchange listener exists, and
                // setSelected does not fire ActionEvents in any case, so the starting value never
                // runs the action.
                checkbox.setSelected(ElementAttributes.stringToBoolean(value));
            }

            String visible = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                checkbox.setVisible(ElementAttributes.stringToBoolean(visible));
            }

            String onchange = this.getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(onchange)) {
                // onchange holds the ID of another element, looked up once in the maplet context.
                MapletElement m = this.getMapletContext().getElement(onchange);
                // instanceof is false for null, so a lookup that yields nothing and a non-action
                // element both throw TypeMismatchException; the asserts below only restate this
                // check.
                if ( !(m instanceof MAction) ) {
                    throw new TypeMismatchException(this, "onchange", "Action element");
                }
                Debug.assert_(m != null);
                Debug.assert_(m instanceof MAction);
                final MAction action = (MAction)m;
                // An ActionListener fires when the user toggles the box or doClick runs, not on
                // setSelected, so setParameter("value") changes the state without executing the
                // onchange action.
                checkbox.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            action.execute();
                        }
                    });
            }

            // Returned only after every attribute was applied without an ExecutionException.
            return checkbox;
        } catch (ExecutionException ee) {
            // The ExecutionException is logged and rethrown as ComponentAccessException carrying
            // only its localized message.
            WMILogging.info(category, ee.toString());
             throw new ComponentAccessException(ee.getLocalizedMessage());
        }

    }


    /**
     * This returns the value of a parameter. This method is called on the controller, so
     * it needs to pass through to the view.
     */
    public String getParameter(String parameterName)
        throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        WMILogging.info(category, "Called getParameter on parameter \""+parameterName+"\".");
        // Both preconditions must hold; names are compared with equalsIgnoreCase, so "Value" and
        // "value" read the same property.
        Debug.precondition(parameterName != null);
        Debug.precondition(! parameterName.equals(""));

        // Cast the view to the correct type.
        JCheckBox checkbox = (JCheckBox)this.getJComponent();
        // The cast assumes getJComponent yields the JCheckBox from createJComponent. Readable
        // names are background, caption, enabled, font, foreground, tooltip, value and visible;
        // image, onchange and anything else throw ParameterNotFoundException.
        String result = null;
        if (parameterName.equalsIgnoreCase("background")) {
            result = ElementAttributes.colorToString(checkbox.getBackground());
        } else if (parameterName.equalsIgnoreCase("caption")) {
            result = checkbox.getText();
        } else if (parameterName.equalsIgnoreCase("enabled")) {
            result = String.valueOf(checkbox.isEnabled());
        } else if (parameterName.equalsIgnoreCase("font")) {
            // This is java.awt.Font.toString() text describing the font, not the font element ID
            // that setParameter takes.
            result = checkbox.getFont().toString();
        } else if (parameterName.equalsIgnoreCase("foreground")) {
            result = ElementAttributes.colorToString(checkbox.getForeground());
        } else if (parameterName.equalsIgnoreCase("tooltip")) {
            // A null tooltip reads as "", mirroring setParameter storing "" as null, so ""
            // round-trips as "".
            result = (checkbox.getToolTipText() == null) ? "" : checkbox.getToolTipText();
        } else if (parameterName.equalsIgnoreCase("value")) {
            // The checked state always reads back as "true" or "false" through String.valueOf,
            // whatever string stringToBoolean accepted when it was set.
            result = String.valueOf(checkbox.isSelected());
        } else if (parameterName.equalsIgnoreCase("visible")) {
            result = String.valueOf(checkbox.isVisible());
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }
        // A postcondition where MButton uses assert_; the check below still turns a null result
        // into ParameterAccessException instead of passing it on.
        Debug.postcondition(result != null);
        if (result == null) {
            throw new ParameterAccessException(this, parameterName);
        }
        WMILogging.info(category, "getParameter returned \""+result+"\".");
        // The log shows the raw result; the caller receives whatever makeStringXMLClean makes of
        // it.
        return this.getMapletContext().makeStringXMLClean(result);
    }


    /**
     * This sets the value of a parameter. This method is called on the controller, so
     * it needs to pass through to the view.
     */
    public void setParameter(String parameterName, String value)
        throws ComponentAccessException, ParameterNotFoundException,
               ParameterAccessException, IllegalValueException {

        WMILogging.info(category, "Called setParameter(\""+parameterName+"\", \""+value+"\").");
        Debug.precondition(parameterName != null);
        Debug.precondition(! parameterName.equals(""));
        // value must be non-null too; an unknown parameterName throws ParameterNotFoundException
        // and leaves the checkbox unchanged.
        Debug.precondition(value != null);

        // Only ElementNotFoundException is translated, into IllegalValueException, so a value
        // whose element lookup fails is reported as a bad value.
        try {
            // Cast the view to the correct type.
            JCheckBox checkbox = (JCheckBox)this.getJComponent();
            if (parameterName.equalsIgnoreCase("background")) {
                checkbox.setBackground(ElementAttributes.stringToColor(value));
            } else if (parameterName.equalsIgnoreCase("caption")) {
                // A caption with no mnemonic skips setMnemonic, so the checkbox keeps any mnemonic
                // set earlier.
                char mnemonic = ElementAttributes.getTextMnemonic(value);
                checkbox.setText(ElementAttributes.formatTextWithMnemonic(value));
                if (mnemonic != '\0') {
                    checkbox.setMnemonic(mnemonic);
                }
            } else if (parameterName.equalsIgnoreCase("enabled")) {
                checkbox.setEnabled(ElementAttributes.stringToBoolean(value));
            } else if (parameterName.equalsIgnoreCase("font")) {
                checkbox.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
            } else if (parameterName.equalsIgnoreCase("foreground")) {
                checkbox.setForeground(ElementAttributes.stringToColor(value));
            } else if (parameterName.equalsIgnoreCase("image")) {
                // image can be set here but has no branch in getParameter.
                checkbox.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), value));
            } else if (parameterName.equalsIgnoreCase("tooltip")) {
                // An empty value clears the tooltip by storing null, which getParameter reports as
                // "".
                checkbox.setToolTipText(value.equals("") ? null : value);
            } else if (parameterName.equalsIgnoreCase("value")) {
                // Changes the checked state without running the onchange action, as that listener
                // only sees ActionEvents.
                checkbox.setSelected(ElementAttributes.stringToBoolean(value));
            } else if (parameterName.equalsIgnoreCase("visible")) {
                checkbox.setVisible(ElementAttributes.stringToBoolean(value));
            } else {
                throw new ParameterNotFoundException(this, parameterName);
            }
        } catch (ElementNotFoundException e) {
            WMILogging.info(category, e.toString());
            throw new IllegalValueException(e.getLocalizedMessage());
        }
    }

    /** Returns the abbreviated element name. **/
    public String getAbbreviatedName() {
        // Short element name reported for syntax export.
        return "CheckBox";
    }

    /** Returns the list of attributes corresponding to this type of element. **/
    public Attribute[] getAttributes() {
        // Entries follow the labeled order: name, allowed-value list, reference kind, optionality,
        // export name, default. Every entry here has optionality 1, caption included, whereas
        // MButton gives caption 0. value defaults to "false", and font, image and onchange are
        // IDREFs to other elements.
        return new Attribute[] {
            new Attribute ("background",  // name
                           null, // list
                           null, // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-color", // export name
                           null // default
                           ),
            new Attribute ("caption",  // name
                           null, // list
                           null, // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-string", // export name
                           null // default
                           ),
            new Attribute ("enabled",  // name
                           "truefalse", // list
                           null, // reference
                           1, // optionality
                           null, // export name
                           "true" // default
                           ),
            new Attribute ("font",  // name
                           null, // list
                           "IDREF", // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-font", // export name
                           null // default
                           ),
            new Attribute ("foreground",  // name
                           null, // list
                           null, // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-color", // export name
                           null // default
                           ),
            new Attribute ("image",  // name
                           null, // list
                           "IDREF", // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-image", // export name
                           null // default
                           ),
            new Attribute ("onchange",  // name
                           null, // list
                           "IDREF", // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-action", // export name
                           null // default
                           ),
            new Attribute ("reference",  // name
                           null, // list
                           "ID", // reference
                           1, // optionality
                           null, // export name
                           null // default
                           ),
            new Attribute ("tooltip",  // name
                           null, // list
                           null, // reference
                           1, // optionality
                           "Maplets:-Tools:-Attributes:-string", // export name
                           null // default
                           ),
            new Attribute ("value",  // name
                           "truefalse", // list
                           null, // reference
                           1, // optionality
                           null, // export name
                           "false" // default
                           ),
            new Attribute ("visible",  // name
                           "truefalse", // list
                           null, // reference
                           1, // optionality
                           null, // export name
                           "true" // default
                           ),
        };
    }

    /** Returns whether or not this element can have content. **/
    public Content getContent() {
        // The content list is null rather than an empty array.
        return new Content() {
                public String[] getContentList() { return null; }
            };
    }

    /** Returns the Maple procedure for this element. **/
    public String getMapleProcedure() {
        // Maple procedure name exported for this element.
        return "Maplets:-Tools:-Elements:-CheckBox";
    }

    /**
     *  Returns the name of a Maple procedure to run when the file is read,
     *  for cleaning up the Maple-level representation of this element, or NULL
     *  if no such procedure exists.
     **/
    public String getMapleCleanUpProcedure() {
        // null here means no clean-up procedure is named for this element.
        return null;
    }

    /**
     * "swing" is the only presentation listed.
     */
    public String[] getPresentations() {
        return new String[]{ "swing" };
    }


}
