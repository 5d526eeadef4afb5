/*
 * Builds a Swing check-box menu item from the element's attribute strings and then lets the maplet
 * runtime read or change the item's live state by name. createJComponent reads caption, enabled,
 * image, visible, value and onclick once and wires any onclick action to the item. getParameter
 * and setParameter then work on the item returned by getJComponent, covering only caption,
 * enabled, value and visible. The remaining methods describe the element for syntax export: its
 * attribute table, empty content, procedure names and the swing presentation.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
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

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

public class MCheckBoxMenuItem extends AbstractJComponentGettableMElement implements MenuAddable, ParameterGettable, ParameterSettable, SyntaxExportable {
    /**
     * Static, so every instance logs to one category; createJComponent, getParameter and
     * setParameter each log their call through it.
     */
    private final static Category category = new Category("maplets.elements.MCheckBoxMenuItem");

    /**
     * Builds a new item on each call. A missing or empty attribute leaves the Swing default in
     * place, except caption, whose absence raises AttributeRequiredException.
     */
    public JComponent createJComponent()
        throws ComponentAccessException {

        WMILogging.info(category, "Called createJComponent.");
        try {

            // Create the new component.
            JCheckBoxMenuItem theItem = new JCheckBoxMenuItem();

            // See if there's a caption.
            String caption = this.getAttribute("caption");
            if (ElementAttributes.isAttributeNonEmpty(caption)) {
                // A mnemonic of 0 is treated as none, so setMnemonic is skipped for it; the shown
                // text comes from formatTextWithMnemonic, not from the raw caption.
                char mnemonic = ElementAttributes.getTextMnemonic(caption);
                theItem.setText(ElementAttributes.formatTextWithMnemonic(caption));
                if (mnemonic != 0) {
                    theItem.setMnemonic(mnemonic);
                }
            } else {
                throw new AttributeRequiredException(this, "caption");
            }


            // See if the component is enabled.
            String enabled = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabled)) {
                theItem.setEnabled(ElementAttributes.stringToBoolean(enabled));
            }

            // See if an image is specified.
            String image = this.getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(image)) {
                // The image attribute names another element, which elementToImage resolves through
                // the maplet context.
                theItem.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), image));
            }

            // See if the visibility is specified.
            String visible = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(visible)) {
                theItem.setVisible(ElementAttributes.stringToBoolean(visible));
            }

            // See if the initial state is specified.
            String value = this.getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                theItem.setSelected(ElementAttributes.stringToBoolean(value));
            }

            // See if an action is going to be run.
            String action = this.getAttribute("onclick");
            if (ElementAttributes.isAttributeNonEmpty(action)) {
                // instanceof is false for null as well, so both an id that getElement cannot find
                // and an element that is not an MAction give TypeMismatchException.
                MapletElement element = this.getMapletContext().getElement(action);
                if (element instanceof MAction == false) {
                    throw new TypeMismatchException(this, "onclick", "Action element");
                } else {
                    Debug.assert_(element != null);
                    Debug.assert_(element instanceof MAction);
                    final MAction theAction = (MAction)element;
                    // The listener holds the action resolved here, so every click runs that same
                    // MAction through execute().
                    theItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            theAction.execute();
                        }
                    });
                }

            }

            // That's it, everything has happened.
            return theItem;

        }
        catch (ExecutionException e) {
            // Any ExecutionException raised while building is logged and rethrown as
            // ComponentAccessException carrying only its localized message.
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }


    }

    /**
     * Reads the live item, so value follows the user's toggling and booleans come back as "true"
     * or "false". Names match case-insensitively, so "Value" works too; image and onclick are read
     * only at creation and give ParameterNotFoundException here.
     */
    public String getParameter(String attributeName)
        throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        WMILogging.info(category, new StringBuffer().append("Called getParameter on parameter \"").append(attributeName).append("\".").toString());
        Debug.precondition(attributeName != null);
        Debug.precondition(!attributeName.equals(""));

        // The cast holds as long as getJComponent returns the JCheckBoxMenuItem built by
        // createJComponent.
        JCheckBoxMenuItem ccb = (JCheckBoxMenuItem)this.getJComponent();
        String parameterValue = null;
        if (attributeName.equalsIgnoreCase("caption")) {
            parameterValue = ccb.getText();
        } else if (attributeName.equalsIgnoreCase("enabled")) {
            parameterValue = String.valueOf(ccb.isEnabled());
        } else if (attributeName.equalsIgnoreCase("value")) {
            parameterValue = String.valueOf(ccb.isSelected());
        } else if (attributeName.equalsIgnoreCase("visible")) {
            parameterValue = String.valueOf(ccb.isVisible());
        } else {
            throw new ParameterNotFoundException(this, attributeName);
        }

        Debug.postcondition(parameterValue != null);
        // Debug.postcondition states the rule; this explicit check still turns a null value into
        // ParameterAccessException instead of returning it.
        if (parameterValue == null) {
            throw new ParameterAccessException(this, attributeName);
        }
        WMILogging.info(category, new StringBuffer().append("getParameter returned \"").append(parameterValue).append("\".").toString());

        //Ensure that the string returned is XML clean.
        parameterValue = this.getMapletContext().makeStringXMLClean(parameterValue);
        return parameterValue;
    }

    /**
     * Uses the same case-insensitive names as getParameter. Caption gets the same mnemonic
     * handling as at creation, so a caption without a mnemonic leaves any mnemonic set earlier on
     * the item.
     */
    public void setParameter(String attributeName, String attributeValue)
        throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {

        WMILogging.info(category, new StringBuffer().append("Called setParameter(\"").append(attributeName).append("\", \"").append(attributeValue).append("\").").toString());
        Debug.precondition(attributeName != null);
        Debug.precondition(!attributeName.equals(""));
        Debug.precondition(attributeValue != null);

        JCheckBoxMenuItem ccb = (JCheckBoxMenuItem)this.getJComponent();
        if (attributeName.equalsIgnoreCase("caption")) {
            char mnemonic = ElementAttributes.getTextMnemonic(attributeValue);
            ccb.setText(ElementAttributes.formatTextWithMnemonic(attributeValue));
            if (mnemonic != 0) {
                ccb.setMnemonic(mnemonic);
            }
        } else if (attributeName.equalsIgnoreCase("enabled")) {
            ccb.setEnabled(ElementAttributes.stringToBoolean(attributeValue));
        } else if (attributeName.equalsIgnoreCase("value")) {
            ccb.setSelected(ElementAttributes.stringToBoolean(attributeValue));
        } else if (attributeName.equalsIgnoreCase("visible")) {
            ccb.setVisible(ElementAttributes.stringToBoolean(attributeValue));
        } else {
            throw new ParameterNotFoundException(this, attributeName);
        }
    }

    public String getAbbreviatedName() {

        return "CheckBoxMenuItem";

    }

    /**
     * Alphabetical attribute table for syntax export. caption is the only entry with 0 as its
     * fourth argument, and it is the one attribute createJComponent refuses to build without.
     */
    public Attribute[] getAttributes() {

        Attribute[] attributes = {
                                     new Attribute("caption", null, null, 0, "Maplets:-Tools:-Attributes:-string", null),
                                     new Attribute("enabled", "truefalse", null, 1, null, "true"),
                                     new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),
                                     new Attribute("onclick", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                                     new Attribute("reference", null, "ID", 1, null, null),
                                     new Attribute("value", "truefalse", null, 1, null, "false"),
                                     new Attribute("visible", "truefalse", null, 1, null, "true")
                                 };
        return attributes;
    }

    /**
     * The returned Content lists null, so the element declares no nested content.
     */
    public Content getContent() {

        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };

    }

    public String getMapleProcedure() {

        return "Maplets:-Tools:-Elements:-CheckBoxMenuItem";

    }

    /**
     * No clean-up procedure is named for this element.
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    /**
     * swing is the only presentation listed.
     */
    public String[] getPresentations() {
        String[] pres = {"swing"};
        return pres;
    }

}
