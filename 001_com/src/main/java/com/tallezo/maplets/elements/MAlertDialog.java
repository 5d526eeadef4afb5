/*
 * Builds a Swing warning dialog with OK and Cancel buttons from this element's attributes, and
 * lets callers read or change some of its properties by name. createJDialog reads the title,
 * caption, size and resizability, and looks up the onapprove and oncancel ids in the maplet
 * context as MAction elements. It keeps those actions and the option pane in fields, which a
 * window-closed listener reads to run the matching action before calling releaseDialog.
 * getParameter and setParameter get the dialog through getJDialog(null) and match names without
 * regard to case. The remaining methods describe the element for syntax export.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * An alert element whose dialog is built in createJDialog and whose properties are reached through
 * getParameter and setParameter.
 */
public class MAlertDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable, SyntaxExportable {
    /**
     * Logging category used for the info messages written by this class.
     */
    private static final Category category = new Category("maplets.elements.MAlertDialog");

    /**
     * Set by createJDialog when onapprove names an MAction, and run by the close listener when OK
     * was chosen; while null, choosing OK runs nothing.
     */
    MAction onApproveAction = null;
    /**
     * Set by createJDialog when oncancel names an MAction, and run by the close listener when
     * Cancel was chosen; while null, Cancel runs nothing.
     */
    MAction onCancelAction = null;

    /**
     * Assigned only in createJDialog. getParameter reads its message for "caption", and the close
     * listener reads its value to tell which button was pressed.
     */
    JOptionPane pane;

    /**
     * Any ExecutionException raised while reading attributes is logged and rethrown as a
     * ComponentAccessException that carries only its localized message, so callers see one
     * exception type.
     */
    protected JDialog createJDialog(Component parentComponent) throws ComponentAccessException {
        // The title stays null when the attribute is absent. The caption starts as an empty
        // string, so the pane always has a message.
        String title = null;
        String caption = "";

        WMILogging.info(category, "Called createJDialog.");

        JDialog dialog = null;
        try {
            String titleAtt = getAttribute("title");
            if (titleAtt != null) {
                title = titleAtt;
            }

            String onapproveAtt = getAttribute("onapprove");
            if (ElementAttributes.isAttributeNonEmpty(onapproveAtt)) {
                MapletElement nodeOnapprove = getMapletContext().getElement(onapproveAtt);
                // A lookup that finds no element, or finds an element that is not an MAction,
                // fails here with TypeMismatchException. The dialog is then never built.
                if (nodeOnapprove == null || !(nodeOnapprove instanceof MAction)) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }
                Debug.assert_(nodeOnapprove != null && nodeOnapprove instanceof MAction);
                this.onApproveAction = (MAction)nodeOnapprove;
            }

            String oncancelAtt = getAttribute("oncancel");
            if (ElementAttributes.isAttributeNonEmpty(oncancelAtt)) {
                MapletElement nodeOncancel = getMapletContext().getElement(oncancelAtt);
                if (nodeOncancel == null || !(nodeOncancel instanceof MAction)) {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }
                Debug.assert_(nodeOncancel != null && nodeOncancel instanceof MAction);
                this.onCancelAction = (MAction)nodeOncancel;
            }

            String captionAtt = getAttribute("caption");
            if (captionAtt != null) {
                // substitute any "__newline__" patterns with an actual newline character
                caption = ElementAttributes.replace(captionAtt, "__newline__", "\n");
            }

            // A warning icon with OK_CANCEL_OPTION means a button press leaves an Integer
            // OK_OPTION or CANCEL_OPTION as the pane's value, which the close listener tests.
            this.pane = new JOptionPane(caption, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            // The size that createDialog gives the dialog is kept unless the height or width
            // attribute below overrides it.
            dialog = this.pane.createDialog(parentComponent, title);

            // Set the size of this dialog.
            String heightAtt = this.getAttribute("height");
            // The height must parse as an int and be positive. For example "abc" raises
            // TypeMismatchException, "0" raises IllegalValueException, and "250" sets the height
            // to 250 while keeping the current width.
            if (ElementAttributes.isAttributeNonEmpty(heightAtt)) {
                int height;
                try {
                    height = Integer.parseInt(heightAtt);
                } catch (NumberFormatException n) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                if (height <= 0) {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                } else {
                    // For now, only change the height attribute.
                    dialog.setSize(dialog.getWidth(), height);
                }
            }
            // The width is applied after the height and reads the height already set. So height
            // "200" followed by width "400" gives a 400 by 200 dialog.
            String widthAtt = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(widthAtt)) {
                int width;
                try {
                    width = Integer.parseInt(widthAtt);
                } catch (NumberFormatException n) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (width <= 0) {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                } else {
                    // For now, only change the width attribute.
                    dialog.setSize(width, dialog.getHeight());
                }
            }
            // This runs only for a non-empty attribute. Otherwise the dialog keeps whatever
            // resizability createDialog left it with.
            String resizeableAtt = this.getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(resizeableAtt)) {
                dialog.setResizable(ElementAttributes.stringToBoolean(resizeableAtt, true));
            }

            /* Ensure this dialog gets cleaned up. */
            dialog.addWindowListener(new WindowAdapter() {
                // The pane's value is an Integer only when a button set it. Any other value, such
                // as null, skips both actions, but the dialog is still released.
                public void windowClosed(WindowEvent e) {
                    // Check if the user clicked the Ok or Cancel button.
                    Object selectedValue = pane.getValue();
                    if (selectedValue != null && selectedValue instanceof Integer) {
                        int value = ((Integer) selectedValue).intValue();
                        // OK runs the approve action and Cancel runs the cancel action. Each runs
                        // only when its field was set in createJDialog.
                        if (value == JOptionPane.OK_OPTION && onApproveAction != null) {
                            // Execute the actions queue.
                            onApproveAction.execute(false);
                        } else if (value == JOptionPane.CANCEL_OPTION && onCancelAction != null) {
                            // Execute the actions queue.
                            onCancelAction.execute(false);
                        }
                    }
                    // Inside the anonymous adapter, this refers to the listener itself, so the log
                    // shows the adapter and not the MAlertDialog.
                    WMILogging.debug("About to release dialog in windowClosed." + this.toString());
                    // Perform dialog cleanup.
                    releaseDialog();
                }
            });
        } catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        // This is registered outside the try block, so it is reached only after every attribute
        // has been applied without an exception.
        dialog.addWindowListener(this.getMapletContext());
        return dialog;
    }

    /**
     * The dialog is fetched first, even for "caption", which comes from the pane's message. Each
     * result is passed through the context's makeStringXMLClean before it is returned.
     */
    public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String param = null;

        WMILogging.info(category, "Called getParameter on parameter \"" + parameterName + "\".");

        Debug.precondition(parameterName != null);
        Debug.precondition(!parameterName.equals(""));

        JDialog dialog = getJDialog(null);

        // Names are compared ignoring case. For example "Width" takes the width branch and returns
        // the width as text, such as "400".
        if (parameterName.equalsIgnoreCase("caption")) {
            param = (String)this.pane.getMessage();
        } else if (parameterName.equalsIgnoreCase("title")) {
            param = dialog.getTitle();
        } else if (parameterName.equalsIgnoreCase("enabled")) {
            param = String.valueOf(dialog.isEnabled());
        } else if (parameterName.equalsIgnoreCase("height")) {
            param = String.valueOf(dialog.getHeight());
        } else if (parameterName.equalsIgnoreCase("resizable")) {
            param = String.valueOf(dialog.isResizable());
        } else if (parameterName.equalsIgnoreCase("visible")) {
            param = String.valueOf(dialog.isVisible());
        } else if (parameterName.equalsIgnoreCase("width")) {
            param = String.valueOf(dialog.getWidth());
        } else {
            // Any other name, for example "foo", raises ParameterNotFoundException with the name
            // in quotes.
            throw new ParameterNotFoundException(this, "\"" + parameterName + "\"");
        }

        Debug.postcondition(param != null);
        // Only the caption branch can produce null, namely when the pane's message is null. That
        // case becomes a ParameterAccessException.
        if (param == null) {
            throw new ParameterAccessException(this, parameterName);
        }

        WMILogging.info(category, "getParameter returned \"" + param + "\".");

        MapletContext context = this.getMapletContext();
        return context.makeStringXMLClean(param);
    }

    /**
     * Accepts title, enabled, height, resizable, visible and width, ignoring case. Any other name,
     * including "caption", raises ParameterNotFoundException.
     */
    public void setParameter(String parameterName, String value) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException {
        WMILogging.info(category, "Called setParameter(\"" + parameterName + "\", \"" + value + "\").");

        Debug.precondition(parameterName != null);
        Debug.precondition(!parameterName.equals(""));

        Debug.precondition(value != null);

        JDialog dialog = getJDialog(null);

        if (parameterName.equalsIgnoreCase("title")) {
            dialog.setTitle(value);
        } else if (parameterName.equalsIgnoreCase("enabled")) {
            // Converts the value text with ElementAttributes.stringToBoolean, the same helper the
            // resizable and visible branches use.
            dialog.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (parameterName.equalsIgnoreCase("height")) {
            // Height uses the same rules as in createJDialog: the value must be an int and
            // positive, and the current width is kept.
            int height;
            try {
                height = Integer.parseInt(value);
            } catch (NumberFormatException n) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }
            if (height <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            } else {
                dialog.setSize(dialog.getWidth(), height);
            }
        } else if (parameterName.equalsIgnoreCase("resizable")) {
            dialog.setResizable(ElementAttributes.stringToBoolean(value));
        } else if (parameterName.equalsIgnoreCase("visible")) {
            // Only hiding a dialog that is showing does anything. Setting "visible" to true, or to
            // false while the dialog is already hidden, has no effect.
            if (dialog.isVisible() && !ElementAttributes.stringToBoolean(value)) {
                // If we want to make the dialog non-visible that has notationally already been made
                // visible, then fire off a windowClosing event to the dialog. This will take care of
                // cleaning up the dialog. (Resources, actions, etc.)
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                // Once the window has been disposed of, call setVisible() on the dialog
                dialog.setVisible(ElementAttributes.stringToBoolean(value));
            }
        } else if (parameterName.equalsIgnoreCase("width")) {
            // Width uses the same rules as in createJDialog: the value must be an int and
            // positive, and the current height is kept.
            int width;
            try {
                width = Integer.parseInt(value);
            } catch (NumberFormatException n) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }
            if (width <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            } else {
                dialog.setSize(width, dialog.getHeight());
            }
        } else {
            throw new ParameterNotFoundException(this, parameterName);
        }
    }

    public String getAbbreviatedName() {
        return "AlertDialog";
    }

    /**
     * Descriptors for the ten attributes this element accepts. onapprove and oncancel are marked
     * IDREF, which matches createJDialog looking them up by id in the context, and reference is
     * marked ID.
     */
    public Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("enabled", "truefalse", null, 1, null, "true"),
                new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("height", "posint", null, 1, null, null),
                new Attribute("onapprove", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("oncancel", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("reference", null, "ID", 1, null, null),
                new Attribute("resizable", "truefalse", null, 1, null, "false"),
                new Attribute("title", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Alert"),
                new Attribute("visible", "truefalse", null, 1, null, "true"),
                new Attribute("width", "posint", null, 1, null, null)
        };
    }

    /**
     * The content list is null, so an alert dialog declares no child elements.
     */
    public Content getContent() {
        Content ret = new Content() {
            public String[] getContentList() {
                return null;
            }
        };
        return ret;
    }

    /**
     * Names of the Maple procedures that create this element and clean it up.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-AlertDialog";
    }

    public String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-AlertDialog";
    }

    /**
     * Swing is the only presentation listed.
     */
    public String[] getPresentations() {
        return new String[] { "swing" };
    }
}
