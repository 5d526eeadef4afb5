/*
 * Shows a JColorChooser in a non-modal dialog set up from the element's attributes and reports the
 * colour the user confirmed. createJDialog builds the chooser and dialog, resolves the onapprove
 * and oncancel action elements and gives each dialog button a listener from getActionListener.
 * That listener stores the chooser colour in selectionValue, runs its action if there is one, then
 * disposes and releases the dialog; closing from the window frame disposes and releases without
 * storing a colour. getParameter and setParameter work on the dialog from getJDialog, and value
 * can be read but not set. The remaining methods describe the element for syntax export.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

public class MColorDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable, SyntaxExportable {
    private final static Category category = new Category("maplets.elements.MColorDialog");

    /**
     * Actions resolved from onapprove and oncancel; each stays null when its attribute is absent,
     * and the button listener then runs no action.
     */
    private MAction onApproveAction = null;
    private MAction onCancelAction = null;
    /**
     * Replaced on every createJDialog call and read by the button listeners when they fire, so a
     * listener always sees the chooser of the current dialog.
     */
    private JColorChooser chooser = null;
    /**
     * Colour text from colorToString, written only by the button listeners; null until a button is
     * pressed, which getParameter reports as an empty string.
     */
    String selectionValue;

    /**
     * Dialog from the latest createJDialog; the listeners dispose it through this field.
     */
    JDialog theDialog;

    /**
     * Reads title, onapprove, oncancel and value before the dialog exists, then applies height,
     * width and resizable to the created dialog. Any ExecutionException on the way is logged and
     * rethrown as ComponentAccessException.
     */
    protected JDialog createJDialog(Component parent)
        throws ComponentAccessException {
        String title = "";

        chooser = new JColorChooser();
        Color currentColor = Color.white;

        WMILogging.info(category, "Called createJDialog.");
        try {

            // See if there's a title.
            String titleAttribute = this.getAttribute("title");
            // Only a null attribute falls back to the empty title; an empty string is used as
            // given.
            if (titleAttribute != null) {
                title = titleAttribute;
            }

            // See if onapprove was specified.
            String onApproveID = this.getAttribute("onapprove");
            if (ElementAttributes.isAttributeNonEmpty(onApproveID)) {
                MapletElement mapletElement = this.getMapletContext().getElement(onApproveID);
                // The explicit null check and instanceof reject both an unknown id and a
                // non-action element with TypeMismatchException; oncancel below follows the same
                // rule.
                if (mapletElement != null && mapletElement instanceof MAction) {
                    Debug.assert_(mapletElement != null && mapletElement instanceof MAction);
                    onApproveAction = (MAction)mapletElement;
                } else {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }
            }

            // See if oncancel was specified
            String onCancelID = this.getAttribute("oncancel");
            if (ElementAttributes.isAttributeNonEmpty(onCancelID)) {
                MapletElement mapletElement = this.getMapletContext().getElement(onCancelID);
                if (mapletElement != null && mapletElement instanceof MAction) {
                    Debug.assert_(mapletElement != null && mapletElement instanceof MAction);
                    onCancelAction = (MAction)mapletElement;
                } else {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }
            }

            String theValue = this.getAttribute("value");
            if (theValue != null && theValue != "") {
                // A value stringToColor rejects falls back to white instead of failing the build,
                // the same colour used when value is absent.
                try {
                    currentColor = ElementAttributes.stringToColor(theValue);
                }
                catch (IllegalValueException e) {
                    currentColor = Color.white;                    
                }
            }
            chooser.setColor(currentColor);
            // false makes the dialog non-modal. The chooser's OK button gets the listener carrying
            // onApproveAction and Cancel the one carrying onCancelAction.
            theDialog = JColorChooser.createDialog(parent, title, false, chooser,
                getActionListener(onApproveAction), getActionListener(onCancelAction));

            // See if the height was specified.
            String heightAttribute = this.getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(heightAttribute)) {
                // Height must parse as an int and be positive: "abc" gives TypeMismatchException,
                // "0" or "-5" gives IllegalValueException, and "300" sets the height to 300 while
                // keeping the dialog's current width.
                int height;
                try {
                    height = Integer.parseInt(heightAttribute);
                }
                catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                if (height <= 0) {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                }
                theDialog.setSize(theDialog.getWidth(), height);
            }


            // See if the width was specified.
            String widthAttribute = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(widthAttribute)) {
                int width;
                try {
                    width = Integer.parseInt(widthAttribute);
                }
                catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (width <= 0) {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                }
                // Width is applied after height and keeps the height just set, so giving both
                // attributes yields a width by height dialog.
                theDialog.setSize(width, theDialog.getHeight());
            }

            // See if the dialog is resizable.
            String resizable = this.getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(resizable)) {
                theDialog.setResizable(ElementAttributes.stringToBoolean(resizable, true));
            }


        }
        catch (ExecutionException e) {
            // Wrapping keeps createJDialog's declared failure to ComponentAccessException with the
            // original localized message.
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        // Add a window listener so we know when the dialog has been closed.
        theDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the dialog this way leaves selectionValue unset; it is only set by the buttons.
                theDialog.dispose();
                releaseDialog();
            }
        });

        // Add a Maplet window listener so that we can capture if the user is closing the Maplet window
        // with this dialog still open.
        theDialog.addWindowListener(this.getMapletContext());

        // And that's it... we can return now.
        return theDialog;
    }

    /**
     * Both dialog buttons use this body and differ only in the action passed in, which may be
     * null.
     */
    private ActionListener getActionListener(final MAction theAction) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before the action runs, so an action that reads value through getParameter
                // already sees the new colour. Cancel goes through here too, so it also records
                // the chooser's current colour.
                selectionValue = ElementAttributes.colorToString(chooser.getColor());
                if (theAction != null) {
                    theAction.execute(false);
                }
                // The dialog is disposed and released only after the action has returned.
                theDialog.dispose();
                releaseDialog();
            }
        };
    }

    /**
     * Reads live dialog properties, except value, which is the stored selection rather than the
     * chooser's current colour, so a colour picked in the open dialog shows only after a button is
     * pressed.
     */
    public String getParameter(String attributeName)
        throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String parameterValue = null;
        WMILogging.info(category, new StringBuffer().append("Called getParameter on parameter \"").append(attributeName).append("\".").toString());
        Debug.precondition(attributeName != null);
        Debug.precondition(!attributeName.equals(""));

        // getJDialog is called with a null parent argument.
        JDialog dialog = this.getJDialog(null);
        if (attributeName.equalsIgnoreCase("title")) {
            parameterValue = dialog.getTitle();
        } else if (attributeName.equalsIgnoreCase("enabled")) {
            parameterValue = String.valueOf(dialog.isEnabled());
        } else if (attributeName.equalsIgnoreCase("height")) {
            parameterValue = String.valueOf(dialog.getHeight());
        } else if (attributeName.equalsIgnoreCase("resizable")) {
            parameterValue = String.valueOf(dialog.isResizable());
        } else if (attributeName.equalsIgnoreCase("visible")) {
            parameterValue = String.valueOf(dialog.isVisible());
        } else if (attributeName.equalsIgnoreCase("width")) {
            parameterValue = String.valueOf(dialog.getWidth());
        } else if (attributeName.equalsIgnoreCase("value")) {
            parameterValue = (selectionValue == null) ? "" : selectionValue;
        } else {
            // The unknown name is wrapped in quotes in this exception, while setParameter passes
            // it bare.
            throw new ParameterNotFoundException(this, "\"" + attributeName + "\"");
        }
        Debug.postcondition(parameterValue != null);
        // Debug.postcondition states the rule; the explicit check still turns a null value into
        // ParameterAccessException instead of returning it.
        if (parameterValue == null) {
            throw new ParameterAccessException(this, attributeName);
        }

        WMILogging.info(category, new StringBuffer().append("getParameter returned \"").append(parameterValue).append("\".").toString());
        //Ensure that the result is XML clean.
        parameterValue = this.getMapletContext().makeStringXMLClean(parameterValue);
        return parameterValue;
    }

    /**
     * @param attributeName   The named parameter. Valid names are: title, enabled, height, resizable, visible, width
     * @param attributeValue  Valid values are: For title, any string. For enabled/visible/resizable: true or false.
     *                        For height/width: any integer greater than 0
     * @throws ComponentAccessException
     * @throws ParameterNotFoundException
     * @throws ParameterAccessException
     * @throws TypeMismatchException
     * @throws IllegalValueException
     */
    public void setParameter(String attributeName, String attributeValue)
        throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException {

        WMILogging.info(category, new StringBuffer().append("Called setParameter(\"").append(attributeName).append("\", \"").append(attributeValue).append("\").").toString());
        Debug.precondition(attributeName != null);
        Debug.precondition(!attributeName.equals(""));
        Debug.precondition(attributeValue != null);

        JDialog dialog = this.getJDialog(null);
        if (attributeName.equalsIgnoreCase("title")) {
            dialog.setTitle(attributeValue);
        } else if (attributeName.equalsIgnoreCase("enabled")) {
            dialog.setEnabled(ElementAttributes.stringToBoolean(attributeValue));
        } else if (attributeName.equalsIgnoreCase("height")) {
            int height;
            try {
                height = Integer.parseInt(attributeValue);
            }
            catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }
            if (height <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }
            dialog.setSize(dialog.getWidth(), height);
        } else if (attributeName.equalsIgnoreCase("resizable")) {
            // Uses the one-argument stringToBoolean, while createJDialog uses the two-argument
            // form for the same attribute.
            dialog.setResizable(ElementAttributes.stringToBoolean(attributeValue));
        } else if (attributeName.equalsIgnoreCase("visible")) {
            // Only hiding an open dialog is acted on. WINDOW_CLOSING is dispatched first, so the
            // windowClosing listener disposes and releases the dialog and the maplet context
            // listener also receives the event; setVisible(false) follows. "true", or "false" for
            // a dialog that is already hidden, changes nothing.
            if (dialog.isVisible() && !ElementAttributes.stringToBoolean(attributeValue)) {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                dialog.setVisible(ElementAttributes.stringToBoolean(attributeValue));
            }
        } else if (attributeName.equalsIgnoreCase("width")) {
            int width;
            try {
                width = Integer.parseInt(attributeValue);
            }
            catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }
            if (width <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }
            dialog.setSize(width, dialog.getHeight());
        } else {
            // value, onapprove and oncancel are not settable and end here with
            // ParameterNotFoundException.
            throw new ParameterNotFoundException(this, attributeName);
        }
    }

    public String getAbbreviatedName() {

        return "ColorDialog";

    }

    /**
     * Attribute table for syntax export. Every entry has 1 as its fourth argument, and height and
     * width are the posint entries, matching the positive-integer checks in createJDialog and
     * setParameter.
     */
    public Attribute[] getAttributes() {

        Attribute[] attributes = {
                                     new Attribute("enabled", "truefalse", null, 1, null, "true"),
                                     new Attribute("height", "posint", null, 1, null, null),
                                     new Attribute("onapprove", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                                     new Attribute("oncancel", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                                     new Attribute("reference", null, "ID", 1, null, null),
                                     new Attribute("resizable", "truefalse", null, 1, null, "false"),
                                     new Attribute("title", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Select Color"),
                                     new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-color","#FFFFFF"),
                                     new Attribute("visible", "truefalse", null, 1, null, "true"),
                                     new Attribute("width", "posint", null, 1, null, null)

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

        return "Maplets:-Tools:-Elements:-ColorDialog";

    }

    /**
     * Names a Maple clean-up procedure for this element.
     */
    public String getMapleCleanUpProcedure() {

        return "Maplets:-Tools:-CleanUp:-ColorDialog";

    }

    /**
     * swing is the only presentation listed.
     */
    public String[] getPresentations() {
        String[] pres = {"swing"};
        return pres;
    }
}
