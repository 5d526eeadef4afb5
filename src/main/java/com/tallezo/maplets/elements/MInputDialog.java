/*
 * Builds a Swing input dialog from this element's attributes and lets the maplet read or change
 * its state by parameter name. createJDialog resolves the approve and cancel actions, checks the
 * type, size and other attributes, and wraps a JOptionPane that wants input in a dialog. Its
 * window listener runs one action once the user answers. getParameter and setParameter use the
 * pane field, which only createJDialog assigns, so the dialog must be built before they are
 * called. The static methods describe the attributes and the procedure names for this element.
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

public class MInputDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable {
    //  constants
    private static final String category = "maplets.elements.MInputDialog";

    /**
     * Actions resolved from the onapprove and oncancel references; null means that button runs
     * nothing.
     */
    protected MAction onApproveAction = null;
    protected MAction onCancelAction = null;

    /**
     * Assigned only in createJDialog; the listener, getParameter and setParameter all dereference
     * it.
     */
    protected JOptionPane pane;
    /**
     * Starts as the value attribute, takes the typed text after OK and becomes empty after Cancel.
     */
    protected String inputfieldVaule = "";

    /**
     * Attributes are read and checked before the pane is built, and size settings come after
     * createDialog so they override the packed size. An ExecutionException raised in the try block
     * is rethrown as a ComponentAccessException with the same message.
     */
    protected JDialog createJDialog(Component parent) throws ComponentAccessException {
        //  parameters for the dialog
        String title = null;
        // Defaults used when the attribute is missing: an empty caption and a plain message.
        String caption = "";
        int type = JOptionPane.PLAIN_MESSAGE;

        try {
            //  title
            String titleParam = this.getAttribute("title");

            if (titleParam != null) {
                title = titleParam;
            }

            //  on approve's action
            String onApprove = this.getAttribute("onapprove");

            // A missing or empty reference leaves no action; otherwise the name must resolve in
            // the context to an MAction, else TypeMismatchException.
            if (ElementAttributes.isAttributeNonEmpty(onApprove)) {
                MapletElement me = this.getMapletContext().getElement(onApprove);

                if ((me == null) ||
                        !(me instanceof MAction)) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }

                assert ((me != null) && (me instanceof MAction));
                onApproveAction = (MAction)me;
            }
            
            //  on cancel's action
            String onCancel = this.getAttribute("oncancel");

            if (ElementAttributes.isAttributeNonEmpty(onCancel)) {
                MapletElement me = this.getMapletContext().getElement(onCancel);

                if ((me == null) ||
                        !(me instanceof MAction)) {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }

                assert ((me != null) && (me instanceof MAction));
                onCancelAction = (MAction)me;
            }

            //  type
            String typeParam = this.getAttribute("type");

            // Matched case-insensitively; the backquoted `error` form is accepted because
            // getAttributes lists that spelling among the allowed values.
            if (ElementAttributes.isAttributeNonEmpty(typeParam)) {
                if (typeParam.equalsIgnoreCase("PLAIN")) {
                    type = JOptionPane.PLAIN_MESSAGE;
                } else if (typeParam.equalsIgnoreCase("INFORMATION")) {
                    type = JOptionPane.INFORMATION_MESSAGE;
                } else if (typeParam.equalsIgnoreCase("WARNING")) {
                    type = JOptionPane.WARNING_MESSAGE;
                } else if (typeParam.equalsIgnoreCase("ERROR") || typeParam.equalsIgnoreCase("`ERROR`")) {
                    type = JOptionPane.ERROR_MESSAGE;
                } else {
                    throw new IllegalValueException("TYPE attribute has a bad value \"" + typeParam + "\".");
                }
            }

            //  caption/message
            String captionParam = this.getAttribute("caption");

            if (captionParam != null) {
                // Each literal "__newline__" becomes a line break, so "Name:__newline__first"
                // shows as two lines.
                caption = ElementAttributes.replace(captionParam, "__newline__", "\n");
            }
            
            String value = this.getAttribute("value");
            if (value != null) {
            	inputfieldVaule = value;
            }

            // CANCEL_OPTION has the same value as OK_CANCEL_OPTION, so as the option type it gives
            // the pane both OK and Cancel buttons.
            pane = new JOptionPane(caption, type, JOptionPane.CANCEL_OPTION);
            // setWantsInput adds the text field, and the initial selection value fills it with the
            // starting text.
            pane.setWantsInput(true);
            pane.setInputValue(inputfieldVaule);
            pane.setInitialSelectionValue(inputfieldVaule);
            JDialog jDialog = pane.createDialog(parent, title);

            //  dialog height
            String heightParam = this.getAttribute("height");

            // "abc" fails parsing and gives TypeMismatchException, and "0" or "-5" give
            // IllegalValueException; the packed width is kept.
            if (ElementAttributes.isAttributeNonEmpty(heightParam)) {
                int dialog_height = 0;

                try {
                    dialog_height = Integer.parseInt(heightParam);
                } catch (NumberFormatException nfe) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }

                if (dialog_height <= 0) {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                }

                jDialog.setSize(jDialog.getWidth(), dialog_height);
            }

            //  dialog width
            String widthParam = this.getAttribute("width");

            // Same checks as height; the height set just above is kept.
            if (ElementAttributes.isAttributeNonEmpty(widthParam)) {
                int dialog_width = 0;

                try {
                    dialog_width = Integer.parseInt(widthParam);
                } catch (NumberFormatException nfe) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }

                if (dialog_width <= 0) {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                }

                jDialog.setSize(dialog_width, jDialog.getHeight());
            }

            //  resizable
            String resizableParam = this.getAttribute("resizable");

            if (ElementAttributes.isAttributeNonEmpty(resizableParam)) {
                jDialog.setResizable(ElementAttributes.stringToBoolean(resizableParam, true));
            }

            // Closed, closing and deactivated all run the same handling, though deactivated acts
            // only once the pane holds a value other than its uninitialized one. The isAvailable check,
            // together with releaseDialog at the end, is meant to make the first of these events
            // the only one that acts. On OK the typed text is saved before the approve action
            // runs. On cancel the text is cleared before the cancel action runs. If the pane holds
            // no Integer value, for example when the window is closed without a button, no action
            // runs but the dialog is still released.
            jDialog.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    if (MInputDialog.this.isAvailable()) {
                        Object result = MInputDialog.this.pane.getValue();

                        // A button press leaves an Integer in the pane; any other value skips both
                        // actions.
                        if ((result != null) && (result instanceof Integer)) {
                            int optionType = ((Integer)result).intValue();

                            if ((optionType == JOptionPane.OK_OPTION) && (onApproveAction != null)) {
                            	// Copied before the action runs so the action sees the typed text.
                            	MInputDialog.this.inputfieldVaule = (String)MInputDialog.this.pane.getInputValue();
                                onApproveAction.execute(false);
                            } 
                            // OK_OPTION and CANCEL_OPTION differ, so at most one of the two
                            // actions runs per event.
                            if ((optionType == JOptionPane.CANCEL_OPTION) && (onCancelAction != null)) {
                            	MInputDialog.this.inputfieldVaule = "";
                            	onCancelAction.execute(false);
                            }
                        }

                        MInputDialog.this.releaseDialog();
                    }
                }

                public void windowClosing(WindowEvent e) {
                    if (MInputDialog.this.isAvailable()) {
                        Object result = MInputDialog.this.pane.getValue();

                        if ((result != null) && (result instanceof Integer)) {
                            int optionType = ((Integer)result).intValue();

                            if ((optionType == JOptionPane.OK_OPTION) && (onApproveAction != null)) {
                            	MInputDialog.this.inputfieldVaule = (String)MInputDialog.this.pane.getInputValue();
                                onApproveAction.execute(false);
                            }
                            if ((optionType == JOptionPane.CANCEL_OPTION) && (onCancelAction != null)) {
                            	MInputDialog.this.inputfieldVaule = "";
                            	onCancelAction.execute(false);
                            }
                        }

                        MInputDialog.this.releaseDialog();
                    }
                }
                // Deactivation also fires when focus moves to another window while the user is
                // still typing. The UNINITIALIZED_VALUE guard keeps those events from running an
                // action or releasing the dialog.
                public void windowDeactivated(WindowEvent e) {
                    if (MInputDialog.this.isAvailable()
                            && (MInputDialog.this.pane.getValue() != JOptionPane.UNINITIALIZED_VALUE)) {
                        Object result = MInputDialog.this.pane.getValue();

                        if ((result != null) && (result instanceof Integer)) {
                            int optionType = ((Integer)result).intValue();

                            if ((optionType == JOptionPane.OK_OPTION) && (onApproveAction != null)) {
                            	MInputDialog.this.inputfieldVaule = (String)MInputDialog.this.pane.getInputValue();
                                onApproveAction.execute(false);
                            }
                            if ((optionType == JOptionPane.CANCEL_OPTION) && (onCancelAction != null)) {
                            	MInputDialog.this.inputfieldVaule = "";
                            	onCancelAction.execute(false);
                            }
                        }

                        MInputDialog.this.releaseDialog();
                    }
                }
            }
            );

            // The maplet context also receives this dialog's window events.
            jDialog.addWindowListener(this.getMapletContext());
            return jDialog;
        } catch (ExecutionException e) {
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }

    /**
     * Reads live state from the dialog and pane, not from the attributes, except for name and
     * reference. Names match case-insensitively, and every result passes through
     * makeStringXMLClean. An unknown name throws ParameterNotFoundException with the name in
     * quotes.
     */
    public String getParameter(String name) throws ComponentAccessException, ParameterNotFoundException,
            ParameterAccessException {
        String result = null;

        assert ((name != null));

        JDialog jDialog = this.getJDialog(null);

        if (name.equalsIgnoreCase("caption")) {
            // The message is the String built in createJDialog, so the caption comes back with
            // real line breaks instead of "__newline__".
            result = (String) pane.getMessage();
        } else if (name.equalsIgnoreCase("title")) {
            result = jDialog.getTitle();
        } else if (name.equalsIgnoreCase("enabled")) {
            result = String.valueOf(jDialog.isEnabled());
        } else if (name.equalsIgnoreCase("height")) {
            result = String.valueOf(jDialog.getHeight());
        } else if (name.equalsIgnoreCase("resizable")) {
            result = String.valueOf(jDialog.isResizable());
        } else if (name.equalsIgnoreCase("visible")) {
            result = String.valueOf(jDialog.isVisible());
        } else if (name.equalsIgnoreCase("width")) {
            result = String.valueOf(jDialog.getWidth());
        } else if (name.equalsIgnoreCase("value")) {
            // Returns the pane's current input value, not the inputfieldVaule field.
            result = (String) pane.getInputValue();
        } else if (name.equalsIgnoreCase("reference")) {
            result = this.getAttribute("reference");
        } else if (name.equalsIgnoreCase("name")) {
            result = this.getAttribute("name");
            // Falls back from name to reference, then to "unknown". For example, with no name and
            // reference "dlg1" the result is "dlg1".
            if ((result == null) || (result.length() == 0)) {
                result = this.getAttribute("reference");
                if ((result == null) || (result.length() == 0)) {
                    //  must be something
                    result = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this, "\"" + name + "\"");
        }

        assert (result != null);

        // A null result, such as a missing reference attribute, becomes ParameterAccessException;
        // the assert above fails first only when assertions are enabled.
        if (result == null) {
            throw new ParameterAccessException(this, name);
        }

        return MapletContext.makeStringXMLClean(result);
    }

    /**
     * Only title, enabled, height, resizable, value, visible and width can be set. Caption, name
     * and reference raise ParameterNotFoundException here even though getParameter can read them.
     */
    public void setParameter(String name, String value) throws ComponentAccessException, ParameterNotFoundException,
            TypeMismatchException, IllegalValueException {
        assert ((name != null));
        assert ((value != null));

        JDialog jDialog = this.getJDialog(null);

        if (name.equalsIgnoreCase("title")) {
            jDialog.setTitle(value);
        } else if (name.equalsIgnoreCase("enabled")) {
            jDialog.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (name.equalsIgnoreCase("height")) {
            int dialog_height = 0;

            try {
                dialog_height = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }

            if (dialog_height <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }

            jDialog.setSize(jDialog.getWidth(), dialog_height);
        } else if (name.equalsIgnoreCase("resizable")) {
            jDialog.setResizable(ElementAttributes.stringToBoolean(value));
        } else if (name.equalsIgnoreCase("value")) {
        	// Changes the pane's input value only; inputfieldVaule is not touched.
        	pane.setInputValue(value);
        } else if (name.equalsIgnoreCase("visible")) {
			// Acts only when a shown dialog is set to false. "true", or "false" for a hidden
			// dialog, does nothing. The closing event is dispatched first so the listener handles
			// it and releases the dialog before the window is hidden.
			if (jDialog.isVisible() && !ElementAttributes.stringToBoolean(value)) {
				jDialog.dispatchEvent(new WindowEvent(jDialog, WindowEvent.WINDOW_CLOSING));
				jDialog.setVisible(ElementAttributes.stringToBoolean(value));
			}
        } else if (name.equalsIgnoreCase("width")) {
            // Same parsing and range checks as height, keeping the current height.
            int dialog_width = 0;

            try {
                dialog_width = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }

            if (dialog_width <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }

            jDialog.setSize(dialog_width, jDialog.getHeight());
        } else {
            throw new ParameterNotFoundException(this, name);
        }
    }

    public static String getAbbreviatedName() {
        return "InputDialog";
    }

    /**
     * onapprove and oncancel are marked IDREF and reference is marked ID, matching how
     * createJDialog looks up the actions by name in the context. The type choices list the
     * backquoted `error` spelling that createJDialog also accepts.
     */
    public static Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("caption", null, null,
                        1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("enabled", "truefalse", null,
                        1, null, "true"),
                new Attribute("height", "posint", null,
                        1, null, null),
                new Attribute("name", null, null,
                        1, null, null),
                new Attribute("onapprove", null, "IDREF",
                        1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("oncancel", null, "IDREF",
                        1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("reference", null, "ID",
                        1, null, null),
                new Attribute("resizable", "truefalse", null,
                        1, null, "false"),
                new Attribute("type",
                        "{identical(plain), identical(information), identical(warning), identical(`error`)}",
                        null, 1, null, "plain"),
                new Attribute("title", null, null,
                        1, "Maplets:-Tools:-Attributes:-string", "Input Request"),
                new Attribute("value", null, null,
                        1, null, null),
                new Attribute("visible", "truefalse", null,
                        1, null, "true"),
                new Attribute("width", "posint", null,
                        1, null, null)
        };
    }

    /**
     * Procedure name tied to this element.
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-InputDialog";
    }

    /**
     * Clean-up procedure name tied to this element.
     */
    public static String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-InputDialog";
    }

}
