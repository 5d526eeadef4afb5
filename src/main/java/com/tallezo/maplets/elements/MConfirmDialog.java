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
 * Confirmation Dialog Box
 */
public class MConfirmDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable
{
    
    static final Category category = new Category("maplets.elements.MConfirmDialog");

    /**
     * Each action stays null unless its attribute names an existing MAction; the window listener
     * skips any null action, so a missing attribute means that button does nothing extra.
     */
    MAction onApproveAction = null;
    MAction onDeclineAction = null;
    MAction onCancelAction = null;

    JOptionPane pane;

    /**
     * Create the Java component for this element.
     *
     */
    protected JDialog createJDialog(final Component parent) throws ComponentAccessException 
    {
        // A null title is passed through to createDialog as it stands, and a missing caption
        // leaves an empty message string.
        String theTitle = null;
        String theCaption = "";
        int confirmDlgType = -1;

        WMILogging.info(category, "Called createJDialog.");
        try {
            String value = getAttribute("title");
            if (value != null) {
                theTitle = value;
            }

            //
            //  on approve action
            //
            value = getAttribute("onapprove");
            // The three action lookups run before the pane is built, so a bad IDREF aborts
            // creation with a TypeMismatchException and no dialog is made.
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                MapletElement oneactiontocallTmp = getMapletContext().getElement(value);
                if (oneactiontocallTmp == null || !(oneactiontocallTmp instanceof MAction)) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }

                Debug.assert_(oneactiontocallTmp != null && oneactiontocallTmp instanceof MAction);
                onApproveAction = (MAction) oneactiontocallTmp;
            }

            //
            //  on decline action
            //
            value = getAttribute("ondecline");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                MapletElement oneactiontocallTmp = getMapletContext().getElement(value);
                if (oneactiontocallTmp == null || !(oneactiontocallTmp instanceof MAction)) {
                    throw new TypeMismatchException(this, "ondecline", "Action element");
                }

                Debug.assert_(oneactiontocallTmp != null && oneactiontocallTmp instanceof MAction);
                onDeclineAction = (MAction) oneactiontocallTmp;
            }

            //
            //  on cancel action
            //
            value = getAttribute("oncancel");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                MapletElement oneactiontocallTmp = getMapletContext().getElement(value);
                if (oneactiontocallTmp == null || !(oneactiontocallTmp instanceof MAction)) {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }

                Debug.assert_(oneactiontocallTmp != null && oneactiontocallTmp instanceof MAction);
                onCancelAction = (MAction) oneactiontocallTmp;
            }

            //
            //  type (i.e.;  error, warning, etc;  affects the icon displayed)
            //
            value = getAttribute("type");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                // Matching ignores case; the error type matches both the plain name and the
                // backquoted form that the "type" attribute definition lists.
                if (value.equalsIgnoreCase("PLAIN")) {
                    confirmDlgType = JOptionPane.PLAIN_MESSAGE;
                }
                else if (value.equalsIgnoreCase("WARNING")) {
                    confirmDlgType = JOptionPane.WARNING_MESSAGE;
                }
                else if (value.equalsIgnoreCase("QUESTION")) {
                    confirmDlgType = JOptionPane.QUESTION_MESSAGE;
                }
                else if (value.equalsIgnoreCase("ERROR") || value.equalsIgnoreCase("`ERROR`")) {
                    confirmDlgType = JOptionPane.ERROR_MESSAGE;
                }
                else {
                    // Any other non-empty type is rejected rather than defaulted; only an absent
                    // or empty type falls back to PLAIN_MESSAGE.
                    throw new IllegalValueException("TYPE attribute has a bad value \"" + value + "\".");
                }
            } else {
                //
                //  the default
                //
                confirmDlgType = JOptionPane.PLAIN_MESSAGE;
            }

            //
            //  caption
            //
            value = getAttribute("caption");
            if (value != null) {
                // The caption carries line breaks as the literal token __newline__; each one
                // becomes a real "\n", so "a__newline__b" shows on two lines.
                theCaption = ElementAttributes.replace(value, "__newline__", "\n");
            }

            // The pane is kept in a field because the close listener and getParameter("caption")
            // read it after this method returns.
            pane = new JOptionPane(theCaption, confirmDlgType, JOptionPane.YES_NO_CANCEL_OPTION);

            final JDialog dialog = pane.createDialog(parent, theTitle);

            // The outcome is read in windowClosed, not in a button handler, so it runs only once
            // the dialog has actually closed, whichever way that happened.
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent windowevent) {

                    WMILogging.warn(category, "Called windowClosed");

                    Object valueTmp = pane.getValue();
                    if (valueTmp != null && valueTmp instanceof Integer) {
                        int valueTmpInt = ((Integer) valueTmp).intValue();
                        // OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so pressing
                        // Yes on this YES_NO_CANCEL pane runs the approve action.
                        if (valueTmpInt == JOptionPane.OK_OPTION) {
                            if (onApproveAction != null) {
                                onApproveAction.execute(false);
                            }
                        } else if (valueTmpInt == JOptionPane.NO_OPTION) {
                            if (onDeclineAction != null) {
                                onDeclineAction.execute(false);
                            }
                        } else {
                            if (valueTmpInt == JOptionPane.CANCEL_OPTION) {
                                if (onCancelAction != null) {
                                    onCancelAction.execute(false);
                                }
                            }
                        }
                    }

                    WMILogging.debug(category, "About to release dialog in windowClosed.");
                    // The dialog is released on every close, including when no action ran.
                    releaseDialog();
                }
            });

            //
            //  height
            //
            value = getAttribute("height");
            // Height and width are applied after createDialog has packed the dialog, so each one
            // overrides only its own dimension and keeps the packed size of the other.
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                int tmp = -1;
                try {
                    tmp = Integer.parseInt(value);
                } catch (java.lang.NumberFormatException e) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                // Zero or a negative size is rejected; a non-numeric size gives a
                // TypeMismatchException instead.
                if (tmp > 0) {
                    dialog.setSize(dialog.getWidth(), tmp);
                } else {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                }
            }

            //
            //  width
            //
            value = getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                int tmp = -1;
                try {
                    tmp = Integer.parseInt(value);
                } catch (java.lang.NumberFormatException e) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (tmp > 0) {
                    dialog.setSize(tmp, dialog.getHeight());
                } else {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                }
            }

            //
            //  resizable
            //
            value = getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                dialog.setResizable(ElementAttributes.stringToBoolean(value, true));
            }

            //
            //  listen for element exit events
            //
            dialog.addWindowListener(getMapletContext());

            return dialog;
        } catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            // Every ExecutionException subtype thrown above (type mismatch, illegal value) reaches
            // callers as a ComponentAccessException that keeps only the message.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Get the value of the specified parameter.
     *
     * @param parameterName A non-null String specifying the name of the parameter
     * to be retrieved.
     */
    public String getParameter(String parameterName) throws 
            ComponentAccessException, 
            ParameterNotFoundException, 
            ParameterAccessException 
    {
        String value = null;

        WMILogging.info(category, "Called getParameter on parameter \"" + parameterName + "\".");

        Debug.precondition(parameterName != null);
        Debug.precondition(!parameterName.equals(""));

        // Every parameter read goes through getJDialog(null); the caption is read from the pane
        // field, which only createJDialog sets.
        JDialog dialog = getJDialog(null);

        if (parameterName.equalsIgnoreCase("caption")) {
            // The cast holds because the pane was only ever built with the String caption.
            value = (String) pane.getMessage();
        }
        else if (parameterName.equalsIgnoreCase("title")) {
            value = dialog.getTitle();
        }
        else if (parameterName.equalsIgnoreCase("enabled")) {
            value = String.valueOf(dialog.isEnabled());
        }
        else if (parameterName.equalsIgnoreCase("height")) {
            value = String.valueOf(dialog.getHeight());
        }
        else if (parameterName.equalsIgnoreCase("resizable")) {
            value = String.valueOf(dialog.isResizable());
        }
        else if (parameterName.equalsIgnoreCase("visible")) {
            value = String.valueOf(dialog.isVisible());
        }
        else if (parameterName.equalsIgnoreCase("width")) {
            value = String.valueOf(dialog.getWidth());
        }
        else {
            throw new ParameterNotFoundException(this, "\"" + parameterName + "\"");
        }

        Debug.postcondition(value != null);

        // This repeats the postcondition at run time so a null value still fails with an exception
        // when debug checks are off.
        if (value == null) {
            throw new ParameterAccessException(this, parameterName);
        }

        WMILogging.info(category, "getParameter returned \"" + value + "\".");
        getMapletContext();
        // Every value returned is passed through makeStringXMLClean before it goes back to the
        // caller.
        value = MapletContext.makeStringXMLClean(value);
        return value;
    }

    /**
     * Set the value of the specified parameter.
     *
     * @param parameterName A non-null String specifying the name of the parameter
     * to set.
     * @param value A non-null String specifying the new value for the parameter.
     */
    public void setParameter(String parameterName, String value) throws 
            ComponentAccessException, 
            ParameterNotFoundException, 
            ParameterAccessException, 
            TypeMismatchException, 
            IllegalValueException 
    {
        WMILogging.info(category, "Called setParameter(\"" + parameterName + "\", \"" + value + "\").");

        Debug.precondition(parameterName != null);
        Debug.precondition(!parameterName.equals(""));
        Debug.precondition(value != null);

        // The caption, type and button actions cannot be set here; those names fall to
        // ParameterNotFoundException.
        JDialog dialog = getJDialog(null);

        if (parameterName.equalsIgnoreCase("title")) {
            dialog.setTitle(value);
        }
        else if (parameterName.equalsIgnoreCase("enabled")) {
            dialog.setEnabled(ElementAttributes.stringToBoolean(value));
        }
        else if (parameterName.equalsIgnoreCase("height")) {
            int valueInt = -1;
            try {
                valueInt = Integer.parseInt(value);
            } catch (java.lang.NumberFormatException e) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }

            if (valueInt > 0) {
                dialog.setSize(dialog.getWidth(), valueInt);
            }
            else {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }
         }
        else if (parameterName.equalsIgnoreCase("resizable")) {
            dialog.setResizable(ElementAttributes.stringToBoolean(value));
        }
        else if (parameterName.equalsIgnoreCase("visible")) {				
           // Only a change from shown to hidden is handled: a WINDOW_CLOSING event is sent first
           // so the dialog goes through its normal close handling, then it is hidden. Setting
           // visible to true, or false while already hidden, does nothing.
           if (dialog.isVisible() && !ElementAttributes.stringToBoolean(value)) {
               dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
               dialog.setVisible(ElementAttributes.stringToBoolean(value));
           }
        }
        else if (parameterName.equalsIgnoreCase("width")) {
            int valueInt = -1;
            try {
                valueInt = Integer.parseInt(value);
            } catch (java.lang.NumberFormatException e) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }

            if (valueInt > 0) {
                dialog.setSize(valueInt, dialog.getHeight());
            }
         else {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }
        }
       else {
            throw new ParameterNotFoundException(this, parameterName);
        }
    }
    
    /**
     * Return the abbreviated name of the element for the WorksheetSyntax.
     * This name is used within the syntax to identify the element.
     *
     * @return A non-null String containing the abbreviated name used in
     * the worksheet syntax for this element.
     */
    public static String getAbbreviatedName() 
    {
        return "ConfirmDialog";
    }
    
    /**
     * Return the Attributes for the ConfirmDialog element.
     *
     * @return A non-null array of non-null Attribute instances.
     */
    public static Attribute[] getAttributes() 
    {
        return new Attribute[] {
                new Attribute("enabled", "truefalse", null, 1, null, "true"),
                new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("height", "posint", null, 1, null, null),
                new Attribute("onapprove", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("ondecline", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("oncancel", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("reference", null, "ID", 1, null, null),
                new Attribute("resizable", "truefalse", null, 1, null, "false"),
                new Attribute("type", "{identical(plain), identical(question), identical(warning), identical(`error`)}", null, 1, null, "plain"),
                new Attribute("title", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Confirmation"),
                new Attribute("visible", "truefalse", null, 1, null, "true"),
                new Attribute("width", "posint", null, 1, null, null)};
    }
    
    /**
     * Return the content definition for the ConfirmDialog element.
     *
     * @return A non-null Content instance.
     */
    public static Content getContent() 
    {
        return new Content() {
            public String[] getContentList() 
            {
                return null;
            }
        };
    }

    /**
     * If this element should be instantiated using a Maple procedure call, this method should
     * return the name of the procedure to use, as a String. If this method returns null, then
     * the element was not created using a Maple procedure call.
     *
     * @return A String containing the name of the Maple procedure used to instantiate this element.
     */
    public static String getMapleProcedure() 
    {
        return "Maplets:-Tools:-Elements:-ConfirmDialog";
    }
    
    /**
     * Return the name of the procedure to call when this element is being cleaned up by the
     * worksheet syntax. If this method returns null, then no Maple procedure is called
     * during the cleanup process.
     *
     * @return A String, or null.
     */
    public static String getMapleCleanUpProcedure() 
    {
        return "Maplets:-Tools:-CleanUp:-ConfirmDialog";
    }
    
    /**
     * Elements can exist and function in different presentations.  A presentation is a 
     * different type of user interface that uses a Maple element. Most operation is 
     * general across presentations, but some presentations may need specialized code 
     * This method allows you to specialize your control of the element depending on 
     * what presentation is being rendered.
     *
     * @return A non-null array of Strings.
     */
    public static String[] getPresentations() 
    {
        return new String[] { "swing" };
    }
}
