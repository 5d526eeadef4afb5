/*
 * Shows a warning-style OK/Cancel alert as a JDialog built around a JOptionPane. createJDialog
 * reads the element's attributes once: title, caption with __newline__ turned into line breaks,
 * size and resizable settings, and the onapprove and oncancel references, which must resolve to
 * Action elements. A window listener then maps the pressed button to the matching action, runs it
 * inline and releases the dialog, and the maplet context is added as a second listener.
 * getParameter and setParameter read and change the live dialog fetched through getJDialog, while
 * the static methods describe the accepted attributes and Maple procedures.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The alertdialog is an element in the layout of a maplet that implements the
 * behaviour of a regular Alert Dialog.
 * 
 *
 */
public class MAlertDialog
        extends AbstractMDialog
        implements ParameterGettable, ParameterSettable {

    @SuppressWarnings("unused")
	private static final String category = "maplets.elements.MAlertDialog";
    /**
     * Set only by createJDialog from onapprove; stays null when that attribute is empty, and then
     * OK runs nothing.
     */
    protected MAction onApproveAction = null;
    /**
     * Same rule for oncancel and the Cancel button.
     */
    protected MAction onCancelAction = null;
    /**
     * Kept after creation so the window handlers can read the pressed button and getParameter can
     * read the caption.
     */
    protected JOptionPane pane;

    protected JDialog createJDialog( Component parentComponent )
            throws ComponentAccessException {

        JDialog dialog;
        // An absent caption leaves an empty message; an absent title stays null and is passed as
        // such to createDialog.
        String alertCaption = "";
        String alertTitle = null;
        String attributeValue;

        // Any ExecutionException raised while reading attributes becomes a
        // ComponentAccessException, so the context listener after this block is added only when
        // creation succeeds.
        try {

            // Attribute Title (if set)
            if ((attributeValue = this.getAttribute("title")) != null) {
                alertTitle = attributeValue;
            }
            // Attribute OnApprove (if set)
            if (ElementAttributes.isAttributeNonEmpty((attributeValue = this.getAttribute("onapprove")))) {
                // A reference that resolves to nothing or to a non-Action element is rejected as a
                // type mismatch naming the onapprove attribute.
                MapletElement element = this.getMapletContext().getElement(attributeValue);
                if (element == null || !(element instanceof MAction)) {
                    throw new TypeMismatchException(this,
                            "onapprove", "Action element");
                }
                assert element != null && element instanceof MAction;
                onApproveAction = (MAction) element;
            }
            // Attribute OnCancel (if set)
            if (ElementAttributes.isAttributeNonEmpty((attributeValue = this.getAttribute("oncancel")))) {
                // Resolved and checked exactly like onapprove, but reporting the oncancel
                // attribute.
                MapletElement element = this.getMapletContext().getElement(attributeValue);
                if (element == null || !(element instanceof MAction)) {
                    throw new TypeMismatchException(this,
                            "oncancel", "Action element");
                }
                assert element != null && element instanceof MAction;
                onCancelAction = (MAction) element;
            }
            // Attribute Caption (if set)
            if ((attributeValue = getAttribute("caption")) != null) {
                // For example, Save changes?__newline__All edits are lost becomes a two-line
                // message.
                alertCaption = ElementAttributes.replace(attributeValue, "__newline__", "\n");
            }
            // Performing action 
            //     Note: The Options ("Cancel" and "OK") need to be localized
            pane = new JOptionPane(alertCaption,
                    JOptionPane.WARNING_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION);

            dialog = pane.createDialog(parentComponent, alertTitle);

            // Attribute height (if set)
            if (ElementAttributes.isAttributeNonEmpty((attributeValue = this.getAttribute("height")))) {
                // Height must parse as an int: abc gives a type mismatch, 0 or -5 an illegal
                // value, and 250 sets the height while keeping the current width.
                int number = 0;
                try {
                    number = Integer.parseInt(attributeValue);
                }
                catch (java.lang.NumberFormatException e) {
                    throw new TypeMismatchException(this,
                            "height", "INTEGER");
                }
                if (number <= 0) {
                    throw new IllegalValueException(
                            "The HEIGHT parameter must be > 0.");
                }
                dialog.setSize(dialog.getWidth(), number);
            }
            // Attribute width (if set)
            if (ElementAttributes.isAttributeNonEmpty((attributeValue = this.getAttribute("width")))) {
                int number = 0;
                try {
                    number = Integer.parseInt(attributeValue);
                }
                catch (java.lang.NumberFormatException e) {
                    throw new TypeMismatchException(this,
                            "width", "INTEGER");
                }
                if (number <= 0) {
                    throw new IllegalValueException(
                            "The WIDTH parameter must be > 0.");
                }
                // Width is applied after height and reads the height already set, so height 250
                // with width 400 yields a 400 by 250 dialog.
                dialog.setSize(number, dialog.getHeight());
            }
            // Attribute resizable (if set)
            if (ElementAttributes.isAttributeNonEmpty((attributeValue = this.getAttribute("resizable")))) {
                dialog.setResizable( 
                        ElementAttributes.stringToBoolean(attributeValue, true));
            }

            // When the dialog is closed or deactivated, run the action that
            // matches the chosen option and release the dialog.
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                // An Integer value from the pane is matched against OK_OPTION and CANCEL_OPTION;
                // any other value, null included, runs no action but the dialog is still released.
                public void windowClosed(java.awt.event.WindowEvent evt) {

                    if (isAvailable()) {

                        Object keyValue = pane.getValue();

                        if ( keyValue != null &&
                             keyValue instanceof Integer ) {

                            int value = ((Integer)keyValue).intValue();
                            // Actions run with execute(false), so they finish on the thread
                            // delivering this window event before the dialog is released.
                            if (value == JOptionPane.OK_OPTION && 
                                onApproveAction != null) {
                                // Perform the action
                                onApproveAction.execute(false);
                            }
                            if (value == JOptionPane.CANCEL_OPTION &&
                                onCancelAction != null) {
                                // Perform the action
                                onCancelAction.execute(false);
                            }
                        }

                        // Release the latch
                        releaseDialog();
                    }
                }

                // Handles a close request, such as the one setParameter sends for visible false,
                // with the same button-to-action mapping.
                public void windowClosing(java.awt.event.WindowEvent evt) {

                    if (isAvailable()) {

                        Object keyValue = pane.getValue();

                        if ( keyValue != null &&
                             keyValue instanceof Integer ) {

                            int value = ((Integer)keyValue).intValue();
                            if (value == JOptionPane.OK_OPTION && 
                                onApproveAction != null) {
                                // Perform the action
                                onApproveAction.execute(false);
                            }
                            if (value == JOptionPane.CANCEL_OPTION &&
                                onCancelAction != null) {
                                // Perform the action
                                onCancelAction.execute(false);
                            }
                        }

                        // Release the latch
                        releaseDialog();
                    }
                }

                // Losing focus once an option was chosen counts as a close and runs the same handling.
                public void windowDeactivated( WindowEvent e ) {

                    // Until a button is pressed the pane holds UNINITIALIZED_VALUE, so losing
                    // focus to another window while the alert waits does nothing.
                    if (isAvailable() && pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {

                        Object keyValue = pane.getValue();

                        if ( keyValue != null &&
                             keyValue instanceof Integer ) {

                            int value = ((Integer)keyValue).intValue();
                            if (value == JOptionPane.OK_OPTION && 
                                onApproveAction != null) {
                                // Perform the action
                                onApproveAction.execute(false);
                            }
                            if (value == JOptionPane.CANCEL_OPTION &&
                                onCancelAction != null) {
                                // Perform the action
                                onCancelAction.execute(false);
                            }
                        }

                        // Release the latch
                        releaseDialog();
                    }
                }
            });
        }
        catch (ExecutionException e) {
            // Convert to component access
            throw new ComponentAccessException(e.getLocalizedMessage());
        }


        // Let the maplet context listen to the dialog's window events
        dialog.addWindowListener(this.getMapletContext());

        return (dialog);
    }

    /**
     * Every value except reference and name comes from the live dialog or pane, converted with
     * String.valueOf, so a height of 250 is returned as 250; all results pass through
     * makeStringXMLClean.
     */
    public String getParameter( String parameterName )
            throws ComponentAccessException, ParameterNotFoundException,
                   ParameterAccessException {

        assert (parameterName != null);

        // Fetched before the parameter name is checked, so an unknown name still goes through
        // getJDialog first.
        JDialog mLayoutDialog = getJDialog( null );

        String parameterValue = null;

        if (parameterName.equalsIgnoreCase("caption")) {

            // The message was created from a String, so the cast holds, and any __newline__
            // markers were already turned into line breaks.
            parameterValue = (String) (pane.getMessage());
        }
        else if (parameterName.equalsIgnoreCase("title")) {

            parameterValue = mLayoutDialog.getTitle();
        }
        else if (parameterName.equalsIgnoreCase("enabled")) {

            parameterValue = String.valueOf(mLayoutDialog.isEnabled());
        }
        else if (parameterName.equalsIgnoreCase("height")) {

            parameterValue = String.valueOf(mLayoutDialog.getHeight());
        }
        else if (parameterName.equalsIgnoreCase("resizable")) {

            parameterValue = String.valueOf(mLayoutDialog.isResizable());
        }
        else if (parameterName.equalsIgnoreCase("visible")) {

            parameterValue = String.valueOf(mLayoutDialog.isVisible());
        }
        else if (parameterName.equalsIgnoreCase("width")) {

            parameterValue = String.valueOf(mLayoutDialog.getWidth());
        }
        else if (parameterName.equalsIgnoreCase("reference")) {
            
            parameterValue = this.getAttribute("reference");
        }
        else if (parameterName.equalsIgnoreCase("name")) {
            
            // Fall back to the reference attribute when no name is set.
            parameterValue = this.getAttribute("name");
            // Same fallback as the Action element: name, then reference, then unknown.
            if (parameterValue == null || "".equals(parameterValue)) {
                parameterValue = this.getAttribute("reference");
                if (parameterValue == null || "".equals(parameterValue)) {
                    parameterValue = "unknown";
                }
            }
        }
        else {

            // We fail here as the requested parameter does not exist.
            throw new ParameterNotFoundException(this,
                    "\"" + parameterName + "\"");
        }

        assert parameterValue != null;

        // Catches a null value when assertions are disabled.
        if (parameterValue == null) {

            throw new ParameterAccessException(this, parameterName);
        }

        return (MapletContext.makeStringXMLClean(parameterValue));
    }

    /**
     * Only title, enabled, height, resizable, visible and width can be changed; caption, name,
     * reference and any other name give ParameterNotFoundException.
     */
    public void setParameter( String parameterName, String parameterValue )
            throws ComponentAccessException, ParameterNotFoundException,
                   TypeMismatchException, IllegalValueException {

        assert parameterName != null;
        assert parameterValue != null;

        JDialog mLayoutDialog = getJDialog( null );

        if (parameterName.equalsIgnoreCase("title")) {
            
            mLayoutDialog.setTitle(parameterValue);
        }
        else if (parameterName.equalsIgnoreCase("enabled")) {
            
            mLayoutDialog.setEnabled(ElementAttributes.stringToBoolean(parameterValue));
        }
        else if (parameterName.equalsIgnoreCase("height")) {
            
            int number = 0;
            try {
                number = Integer.parseInt(parameterValue);
            }
            catch (java.lang.NumberFormatException e) {
                throw new TypeMismatchException(this,
                        "height", "INTEGER");
            }
            if (number <= 0) {
                throw new IllegalValueException(
                        "The HEIGHT parameter must be > 0.");
            }
            // Same validation as the height attribute at creation; the current width is kept.
            mLayoutDialog.setSize(mLayoutDialog.getWidth(), number);
        }
        else if (parameterName.equalsIgnoreCase("resizable")) {
            
            mLayoutDialog.setResizable(ElementAttributes.stringToBoolean(parameterValue));
        }
        else if (parameterName.equalsIgnoreCase("visible")) {
            
            // Acts only when hiding a visible dialog; setting visible to true, or to false on a
            // dialog already hidden, changes nothing.
            if (mLayoutDialog.isVisible() && !ElementAttributes.stringToBoolean(parameterValue)) {
                // Hiding the dialog closes it first so the Alert is released.
                mLayoutDialog.dispatchEvent( new WindowEvent(mLayoutDialog,
                                                        WindowEvent.WINDOW_CLOSING));
                // Reached only when the value is false, so this hides the dialog once the
                // synchronous close handling has run.
                mLayoutDialog.setVisible(ElementAttributes.stringToBoolean(parameterValue));
            }
        }
        else if (parameterName.equalsIgnoreCase("width")) {
            
            int number = 0;
            try {
                number = Integer.parseInt(parameterValue);
            }
            catch (java.lang.NumberFormatException e) {
                throw new TypeMismatchException(this,
                        "width", "INTEGER");
            }
            if (number <= 0) {
                throw new IllegalValueException(
                        "The WIDTH parameter must be > 0.");
            }
            // Same validation as the width attribute at creation; the current height is kept.
            mLayoutDialog.setSize(number, mLayoutDialog.getHeight());
        }
        else {

            // We fail here as the requested parameter does not exist.
            throw new ParameterNotFoundException(this, parameterName);
        }
    }

    public static String getAbbreviatedName() {

        return "AlertDialog";
    }

    /**
     * Declares eleven attributes; caption and title name a string procedure, onapprove and
     * oncancel an action procedure, and height and width are typed posint.
     */
    public static Attribute[] getAttributes() {

        Attribute acceptableAttributes[];

        String captionProcedure = "Maplets:-Tools:-Attributes:-string";
        String titleProcedure = "Maplets:-Tools:-Attributes:-string";
        String onApproveActionProcedure = "Maplets:-Tools:-Attributes:-action";
        String onCancelActionProcedure = 
            "Maplets:-Tools:-Attributes:-action";
        
        acceptableAttributes = new Attribute[] {
            new Attribute("enabled",    "truefalse", null,  1, null, "true"),
            new Attribute("caption",    null,        null,  1, 
                          captionProcedure, null),
            new Attribute("height",     "posint",    null,  1, null, null),
            new Attribute("name",       null,        null,  1, null, null),
            new Attribute("onapprove",  null,    "IDREF",   1,
                          onApproveActionProcedure, null),
            new Attribute("oncancel",   null,    "IDREF",   1, 
                          onCancelActionProcedure, null),
            new Attribute("reference",  null,     "ID",     1, null, null),
            new Attribute("resizable",  "truefalse", null,  1, null, "false"),
            new Attribute("title",      null,        null,  1,
                          titleProcedure, "Alert"),
            new Attribute("visible",    "truefalse", null,  1, null, "true"),
            new Attribute("width",      "posint",       null,  1, null, null),
        };

        return acceptableAttributes;
    }

    /**
     * Maple procedure names for creating and for cleaning up the AlertDialog element.
     */
    public static String getMapleProcedure() {

        return "Maplets:-Tools:-Elements:-AlertDialog";
    }

    public static String getMapleCleanUpProcedure() {

        return "Maplets:-Tools:-CleanUp:-AlertDialog";
    }


}
