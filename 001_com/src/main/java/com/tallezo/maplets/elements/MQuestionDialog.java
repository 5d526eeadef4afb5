/*
 * Builds a yes/no question dialog around a JOptionPane and runs a chosen maplet action when the
 * dialog closes. createJDialog reads the title, caption and the onapprove/ondecline action
 * references, then creates the option pane and its dialog. It applies optional height, width and
 * resizable values and installs two window listeners. The pane and the two actions are fields
 * shared by createJDialog, the close listener and getParameter, so the dialog has to be created
 * before they are read. getParameter and setParameter work on the dialog from getJDialog and match
 * names case-insensitively.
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

public class MQuestionDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable, SyntaxExportable {

    static final Category category = new Category("maplets.elements.MQuestionDialog" );

    // Option pane backing the JDialog
    JOptionPane pane;

    // Action to be executed when this dialog is approved and declined
    MAction onApproveAction = null;
    MAction onDeclineAction   = null;

    /**
     * parent is passed to JOptionPane.createDialog, which positions the dialog relative to it.
     * title stays null and caption stays empty when those attributes are missing.
     */
    protected JDialog createJDialog(final Component parent) throws ComponentAccessException {

        // Optional attributes
        String title        = null;
        String caption      = "";

        WMILogging.info(category, "Called createJDialog.");

        try {

            String tmp0 = this.getAttribute("title");
            if (tmp0 != null) {
                title = tmp0;
            }

            // A reference that names no element, or names an element that is not an MAction,
            // raises TypeMismatchException for that attribute. A wrong ID is therefore caught
            // while the dialog is built, not when the user answers.
            tmp0 = this.getAttribute("onapprove");
            if (ElementAttributes.isAttributeNonEmpty(tmp0)){
                MapletElement action = this.getMapletContext().getElement(tmp0);
                if (action == null || !(action instanceof MAction)) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }
                Debug.assert_(action != null && action instanceof MAction);
                onApproveAction = (MAction)action;
            }

            tmp0 = this.getAttribute("ondecline");
            if (ElementAttributes.isAttributeNonEmpty(tmp0)){
                MapletElement action = this.getMapletContext().getElement(tmp0);
                if (action == null || !(action instanceof MAction)) {
                    throw new TypeMismatchException(this, "ondecline", "Action element");
                }
                Debug.assert_(action != null && action instanceof MAction);
                onDeclineAction = (MAction)action;
            }

            tmp0 = this.getAttribute("caption");
            if (tmp0 != null) {
                // Lets one attribute string carry line breaks: "Continue?__newline__Data will be
                // lost." becomes a two-line message.
                caption = ElementAttributes.replace(tmp0, "__newline__", "\n");
            }


            // Initialize the new option pane.
            pane = new JOptionPane( caption, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);

            // Get the dialog that the option pane uses
            JDialog dialog = pane.createDialog(parent, title);

            // Height
            tmp0 = this.getAttribute("height");
            // Height is applied before width, and each call keeps the other dimension. For
            // example, height 300 and width 400 give setSize(w, 300) and then setSize(400, 300).
            // "abc" gives TypeMismatchException, "0" or "-5" gives IllegalValueException, and an
            // absent attribute leaves the size chosen by createDialog.
            if (ElementAttributes.isAttributeNonEmpty(tmp0)){
                int intValue = 0;
                try {
                    intValue = Integer.parseInt(tmp0);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                if (intValue <= 0)
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                dialog.setSize(dialog.getWidth(), intValue);
            }

            // Width
            tmp0 = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(tmp0)){
                int intValue = 0;
                try {
                    intValue = Integer.parseInt(tmp0);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (intValue <= 0)
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                dialog.setSize(intValue, dialog.getHeight());
            }

            // Resizable
            tmp0 = this.getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(tmp0)){
                dialog.setResizable(ElementAttributes.stringToBoolean(tmp0, true));
            }

            // After the dialog closes, the button pressed is read from the pane. 0 (YES_OPTION)
            // runs the approve action and 1 (NO_OPTION) runs the decline action. Null or any other
            // value runs neither, and releaseDialog is then called.
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    WMILogging.warn(category, "Called windowClosed");
                    Object value = pane.getValue();
                    if (value != null && value instanceof Integer){
                        int intValue = ((Integer)value).intValue();
                        if (intValue == 0){
                            if (onApproveAction != null){
                                onApproveAction.execute(false);
                            }
                        }
                        if (intValue == 1){
                            if (onDeclineAction != null){
                                onDeclineAction.execute(false);
                            }
                        }
                    }
                    WMILogging.debug(category, "About to release dialog in windowClosed.");
                    releaseDialog();
                }
            });

            // Set the maplets context as a window listener
            dialog.addWindowListener(this.getMapletContext());

            return dialog;

        } catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            // This method only throws ComponentAccessException.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }

    /**
     * Reads current values from the live dialog and pane, so a size set through setParameter is
     * what is returned; for example, "Width" after setting width 400 gives "400".
     */
    public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        WMILogging.info(category, "Called getParameter on parameter \"" + parameter + "\".");
        String res = null;

        Debug.precondition(parameter != null);
        Debug.precondition(!parameter.equals(""));

        // The dialog is fetched before pane is read, because only createJDialog assigns pane.
        JDialog dialog = this.getJDialog(null);

        if (parameter.equalsIgnoreCase("caption")){
            // The message is the caption after newline substitution, so a "__newline__" in the
            // attribute comes back as a real line break.
            res = (String)pane.getMessage();
        } else if (parameter.equalsIgnoreCase("title")){
            res = dialog.getTitle();
        } else if (parameter.equalsIgnoreCase("enabled")){
            res = String.valueOf(dialog.isEnabled());
        } else if (parameter.equalsIgnoreCase("height")){
            res = String.valueOf(dialog.getHeight());
        } else if (parameter.equalsIgnoreCase("resizable")){
            res = String.valueOf(dialog.isResizable());
        } else if (parameter.equalsIgnoreCase("visible")){
            res = String.valueOf(dialog.isVisible());
        } else if (parameter.equalsIgnoreCase("width")){
            res = String.valueOf(dialog.getWidth());
        } else {
            // Unknown names, including onapprove and ondecline, raise ParameterNotFoundException
            // with the name wrapped in quotes.
            throw new ParameterNotFoundException(this, "\"" + parameter + "\"");
        }

        Debug.postcondition(res != null);
        if (res == null){
            throw new ParameterAccessException(this, parameter);
        }

        WMILogging.info(category, "getParameter returned \"" + res + "\".");
        return MapletContext.makeStringXMLClean(res);
    }


    /**
     * Only title, enabled, height, resizable, visible and width can be set here. Caption and the
     * action references are read only at creation, and any other name raises
     * ParameterNotFoundException. Height and width follow the same parsing and bounds as in
     * createJDialog.
     */
    public void setParameter(String parameter, String value) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException {

        WMILogging.info(category, "Called setParameter(\"" + parameter + "\", \"" + value + "\").");

        Debug.precondition(parameter != null);
        Debug.precondition(!parameter.equals(""));
        Debug.precondition(value != null);

        JDialog dialog = this.getJDialog(null);

        if (parameter.equalsIgnoreCase("title")){
            dialog.setTitle(value);
        } else if (parameter.equalsIgnoreCase("enabled")){
            dialog.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (parameter.equalsIgnoreCase("height")){
            int intValue = 0;
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }
            if (intValue <= 0)
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            dialog.setSize(dialog.getWidth(), intValue);
        } else if (parameter.equalsIgnoreCase("resizable")){
            dialog.setResizable(ElementAttributes.stringToBoolean(value));
        } else if (parameter.equalsIgnoreCase("visible")){
            // Only a change from shown to hidden is acted on, and other combinations leave the
            // dialog as it is.
            if (dialog.isVisible()){
                if (!ElementAttributes.stringToBoolean(value)){
                    // Dispatching WINDOW_CLOSING first delivers the event a user's close would
                    // send, so the registered window listeners, among them the maplet context, are
                    // told before setVisible(false) hides the dialog.
                    dialog.dispatchEvent( new WindowEvent( dialog, WindowEvent.WINDOW_CLOSING));
                    dialog.setVisible(ElementAttributes.stringToBoolean(value));
                }
            }
        } else if (parameter.equalsIgnoreCase("width")){
            int intValue = 0;
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }
            if (intValue <= 0)
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            dialog.setSize(intValue, dialog.getHeight());
        } else {
            throw new ParameterNotFoundException(this, parameter);
        }
    }


    public String getAbbreviatedName(){
        return "QuestionDialog";
    }

    /**
     * onapprove and ondecline are declared IDREF because they name action elements by ID. title
     * carries "Question" as its last argument.
     */
    public Attribute[] getAttributes() {
        return new Attribute[]{
            new Attribute("caption",       null,        null,      1,     "Maplets:-Tools:-Attributes:-string",     null),
            new Attribute("enabled",       "truefalse", null,      1,     null,                                     "true"),
            new Attribute("height",        "posint",    null,      1,     null,                                     null),
            new Attribute("onapprove",     null,        "IDREF",   1,     "Maplets:-Tools:-Attributes:-action",     null),
            new Attribute("ondecline",     null,        "IDREF",   1,     "Maplets:-Tools:-Attributes:-action",     null),
            new Attribute("reference",     null,        "ID",      1,     null,                                     null),
            new Attribute("resizable",     "truefalse", null,      1,     null,                                     "false"),
            new Attribute("title",         null,        null,      1,     "Maplets:-Tools:-Attributes:-string",     "Question"),
            new Attribute("visible",       "truefalse", null,      1,     null,                                     "true"),
            new Attribute("width",         "posint",    null,      1,     null,                                     null)
        };
    }

    /**
     * The content list is null, so no child element types are listed for a question dialog.
     */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-QuestionDialog";
    }

    /**
     * Unlike getMapleProcedure, this names the Maple procedure used for clean-up.
     */
    public String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-QuestionDialog";
    }

    public String[] getPresentations() {
        return new String[]{"swing"};
    }
}
