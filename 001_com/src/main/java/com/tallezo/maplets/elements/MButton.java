/*
 * Maps a Maplet Button element onto a Swing JButton and back. createJComponent reads the element's
 * attributes once and applies each non-empty one to a new JButton. It also wires onclick to an
 * MAction found in the maplet context, then registers this element through the context's
 * setDefaultButton. getParameter and setParameter afterwards read and write the same properties on
 * the live button, matching names case-insensitively, and getParameter passes each result through
 * makeStringXMLClean. The remaining methods describe the element's syntax for export: its short
 * name, attribute table, content, Maple procedure and its one "swing" presentation.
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

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Implementing ButtonGroupAddable lets MButtonGroup.setSelectedButton take this element and report
 * its "reference" attribute as the group's value.
 */
public class MButton extends AbstractJComponentGettableMElement
        implements ParameterGettable, ParameterSettable,
                   SyntaxExportable, ButtonGroupAddable {

    /** Category for log messages */
    private static final Category category =  new Category("maplets.elements.MButton");

    /**
     * Create a piece of the view for this model entity.
     */
    public JComponent createJComponent()
        throws ComponentAccessException {

        WMILogging.info(category, "Called createJComponent.");

        // Declared outside the try because the button is returned after the catch and after the
        // default-button registration that follows it.
        JButton button = null;
        try {
            button = new JButton();

            // Here, we take all the attributes that we support and apply them to the button
            String background = this.getAttribute("background");
            // Each attribute is applied only when isAttributeNonEmpty accepts it, otherwise the
            // JButton keeps its Swing default; an absent enabled or visible therefore leaves the
            // button enabled and visible, which matches the "true" defaults declared in
            // getAttributes.
            if (ElementAttributes.isAttributeNonEmpty(background)) {
                button.setBackground(ElementAttributes.stringToColor(background));
            }

            String enabled = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                button.setEnabled(ElementAttributes.stringToBoolean(enabled));
            }

            String font = this.getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(font)) {
                // font and image hold element references resolved through the maplet context, not
                // literal values, in line with their IDREF entries in getAttributes.
                button.setFont(ElementAttributes.elementToFont(this.getMapletContext(), font));
            }

            String foreground = this.getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(foreground)) {
                button.setForeground(ElementAttributes.stringToColor(foreground));
            }

            String image = this.getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(image)) {
                button.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), image));
            }

            String onclick = this.getAttribute("onclick");
            if (ElementAttributes.isAttributeNonEmpty(onclick)) {
                // The onclick value is the ID of another element, looked up in the maplet context
                // once, while the view is built.
                MapletElement m = this.getMapletContext().getElement(onclick);
                // instanceof is false for null, so a lookup that yields nothing and one that
                // yields a non-action element both end in TypeMismatchException; the two asserts
                // below only restate what this check already guarantees.
                if ( !(m instanceof MAction) ) {
                    throw new TypeMismatchException(this, "onclick", "Action element");
                }
                Debug.assert_(m != null);
                Debug.assert_(m instanceof MAction);
                final MAction action = (MAction)m;
                // The listener keeps the resolved MAction, so each click calls execute on that
                // same element without a new lookup.
                button.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            action.execute();
                        }
                    });
            }

            String caption = this.getAttribute("caption");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                // The mnemonic is taken from the raw caption before formatTextWithMnemonic builds
                // the displayed text; a '\0' result means there is none, and setMnemonic is then
                // skipped.
                char mnemonic = ElementAttributes.getTextMnemonic(caption);
                button.setText(ElementAttributes.formatTextWithMnemonic(caption));
                if (mnemonic != '\0') {
                    button.setMnemonic(mnemonic);
                }
            }

            String tooltip = this.getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(tooltip)) {
                // The tooltip text is used verbatim, with no conversion.
                button.setToolTipText(tooltip);
            }

            String visible = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                button.setVisible(ElementAttributes.stringToBoolean(visible));
            }

        } catch (ExecutionException ee) {
             // An ExecutionException from any conversion or from the onclick lookup is logged and
             // rethrown as ComponentAccessException carrying only its localized message, so no
             // button is returned and the default-button registration is skipped.
             WMILogging.info(category, ee.toString());
             throw new ComponentAccessException(ee.getLocalizedMessage());
        }

        // Make this the default button
        this.getMapletContext().setDefaultButton(this);

        // Reached only when every attribute applied without an ExecutionException, after this
        // element was passed to the context's setDefaultButton; every MButton built this way makes
        // that call.
        return button;
    }


    /**
     * This returns the value of a parameter. This method is called on the controller, so
     * it needs to pass through to the view.
     */
    public String getParameter(String parameterName)
        throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        WMILogging.info(category, "Called getParameter on parameter \""+parameterName+"\".");
        // Both preconditions must hold; names are then compared with equalsIgnoreCase, so
        // "Caption" and "caption" read the same property.
        Debug.precondition(parameterName != null);
        Debug.precondition(! parameterName.equals(""));

        // Cast the view to the correct type.
        JButton button = (JButton)this.getJComponent();
        // The cast assumes getJComponent yields the JButton from createJComponent. Readable names
        // are background, caption, enabled, font, foreground, tooltip and visible; any other name,
        // image and onclick included, throws ParameterNotFoundException.
        String result = null;
        if (parameterName.equalsIgnoreCase("background")) {
            result = ElementAttributes.colorToString(button.getBackground());
        } else if (parameterName.equalsIgnoreCase("caption")) {
            result = button.getText();
        } else if (parameterName.equalsIgnoreCase("enabled")) {
            result = String.valueOf(button.isEnabled());
        } else if (parameterName.equalsIgnoreCase("font")) {
            // This is java.awt.Font.toString() text describing the font itself, not the font
            // element ID that the font attribute and setParameter take.
            result = button.getFont().toString();
        } else if (parameterName.equalsIgnoreCase("foreground")) {
            result = ElementAttributes.colorToString(button.getForeground());
        } else if (parameterName.equalsIgnoreCase("tooltip")) {
            // A null tooltip reads as "", mirroring setParameter, which stores "" as null; setting
            // tooltip to "" and reading it back gives "".
            result = (button.getToolTipText() == null) ? "" : button.getToolTipText();
        } else if (parameterName.equalsIgnoreCase("visible")) {
            result = String.valueOf(button.isVisible());
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }
        Debug.assert_(result != null);
        // Backs the assertion with an exception so a null from any branch, such as getText, is
        // never handed to makeStringXMLClean.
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
        // value must also be non-null; an unknown parameterName throws ParameterNotFoundException
        // and leaves the button unchanged.
        Debug.precondition(value != null);

        // Only ElementNotFoundException is translated, into IllegalValueException, so a value
        // whose element lookup fails is reported as a bad value; the other declared exceptions
        // pass through unchanged.
        try {
            // Cast the view to the correct type.
            JButton button = (JButton)this.getJComponent();
            if (parameterName.equalsIgnoreCase("background")) {
                button.setBackground(ElementAttributes.stringToColor(value));
            } else if (parameterName.equalsIgnoreCase("caption")) {
                // As in createJComponent, a caption with no mnemonic skips setMnemonic, so the
                // button keeps whatever mnemonic it had before.
                char mnemonic = ElementAttributes.getTextMnemonic(value);
                button.setText(ElementAttributes.formatTextWithMnemonic(value));
                if (mnemonic != '\0') {
                    button.setMnemonic(mnemonic);
                }
            } else if (parameterName.equalsIgnoreCase("enabled")) {
                button.setEnabled(ElementAttributes.stringToBoolean(value));
            } else if (parameterName.equalsIgnoreCase("font")) {
                button.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
            } else if (parameterName.equalsIgnoreCase("foreground")) {
                button.setForeground(ElementAttributes.stringToColor(value));

            } else if (parameterName.equalsIgnoreCase("image")) {
                // image can be set here, although getParameter has no branch to read it back.
                button.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), value));
            } else if (parameterName.equalsIgnoreCase("tooltip")) {
                // An empty value clears the tooltip by storing null, which getParameter reports as
                // "".
                button.setToolTipText(value.equals("") ? null : value);
            } else if (parameterName.equalsIgnoreCase("visible")) {
                button.setVisible(ElementAttributes.stringToBoolean(value));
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
        return "Button";
    }

    /** Returns the list of attributes corresponding to this type of element. **/
    public Attribute[] getAttributes() {
        // Each entry gives name, allowed-value list, reference kind, optionality, export name and
        // default, in the order labeled. caption and onclick are the only entries with optionality
        // 0. font, image and onclick are IDREFs to other elements, while reference is this
        // element's own ID, the string MButtonGroup reports as its value.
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
                           0, // optionality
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
            new Attribute ("onclick",  // name
                           null, // list
                           "IDREF", // reference
                           0, // optionality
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
        return "Maplets:-Tools:-Elements:-Button";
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
