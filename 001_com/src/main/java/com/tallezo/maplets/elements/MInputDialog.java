/*
 * Builds and manages a Swing input dialog for a maplet element: createJDialog reads the element's
 * attributes, resolves the approve and cancel action references through the maplet context, and
 * wraps an OK/Cancel JOptionPane with a text field in a JDialog. The pane, the two resolved
 * actions and the current input text live in fields shared by creation, the close listener and the
 * parameter accessors. When the window closes, the listener checks which button was chosen, stores
 * or clears the text, runs the matching action and releases the dialog. getParameter and
 * setParameter then work on the live dialog and pane.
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

public class MInputDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable, SyntaxExportable {

	private static final Category category = new Category("maplets.elements.MInputDialog");
	/**
	 * Actions resolved from the onapprove and oncancel references in createJDialog; each stays
	 * null when its attribute is empty, and the close listener then skips that button's action.
	 */
	MAction onApproveAction = null;
	MAction onCancelAction = null;
	/**
	 * The option pane built in createJDialog and assigned nowhere else in this class, so the
	 * caption and value branches of getParameter and setParameter work on the pane from the last
	 * creation.
	 */
	JOptionPane pane;
	/**
	 * Text put in the input field when the pane is built: starts empty and is replaced by a
	 * non-null value attribute. On close it becomes the typed text after OK, or an empty string
	 * after Cancel, but only when that button has an action.
	 */
	String inputfieldVaule = "";


	protected JDialog createJDialog(Component parentComponent) throws ComponentAccessException {
        String finalTitle = null;
        String finalCaption = "";

        WMILogging.info(MInputDialog.category, "Called createJDialog.");

		try {
			String title = null;
			String caption = null;

			// Get the title.
			title = this.getAttribute("title");
			if (title != null)
				finalTitle = title;

			// Grab the onapprove action.  Note that we obtain the reference ID and
			// resolve it against the tree when the dialog is actually opened.
			String onApproveReference = this.getAttribute("onapprove");
			// A non-empty reference must name an existing MAction in the context; a missing
			// element or one of another kind fails with TypeMismatchException instead of leaving
			// the field null.
			if (ElementAttributes.isAttributeNonEmpty(onApproveReference) == true) {
				MapletElement element = this.getMapletContext().getElement(onApproveReference);
				if (element == null || element instanceof MAction == false)
					throw new TypeMismatchException(this, "onapprove", "Action element");
				Debug.assert_(element != null && element instanceof MAction);
				onApproveAction = (MAction)element;
			}

			// Grab the oncancel action.  Note that we obtain the reference ID and
			// resolve it against the tree when the dialog is actually opened.
			String onCancelReference = this.getAttribute("oncancel");
			if (ElementAttributes.isAttributeNonEmpty(onCancelReference) == true) {
				MapletElement element = this.getMapletContext().getElement(onCancelReference);
				if (element == null || element instanceof MAction == false)
					throw new TypeMismatchException(this, "oncancel", "Action element");
				Debug.assert_(element != null && element instanceof MAction);
				onCancelAction = (MAction)element;
			}

			// Get the type of the dialog.
			int dialogType;
			String type = this.getAttribute("type");
			// Matching ignores case, so "warning" and "WARNING" both select WARNING_MESSAGE; an
			// empty or absent type falls back to PLAIN_MESSAGE, and any other text fails.
			if (ElementAttributes.isAttributeNonEmpty(type) == true) {
				if (type.equalsIgnoreCase("PLAIN") == true)
					dialogType = JOptionPane.PLAIN_MESSAGE;
				else if (type.equalsIgnoreCase("INFORMATION") == true)
					dialogType = JOptionPane.INFORMATION_MESSAGE;
				else if (type.equalsIgnoreCase("WARNING") == true)
					dialogType = JOptionPane.WARNING_MESSAGE;
				else if (type.equalsIgnoreCase("ERROR") == true || type.equalsIgnoreCase("`ERROR`") == true)
					dialogType = JOptionPane.ERROR_MESSAGE;
				else
					throw new IllegalValueException("TYPE attribute has a bad value \"" + type + "\".");
			}
			else
				dialogType = JOptionPane.PLAIN_MESSAGE;

			// Get the caption.
			caption = this.getAttribute("caption");
			// Each __newline__ marker becomes a line break, so "Name:__newline__First" shows on
			// two lines; getParameter later returns the converted text with the real line break.
			if (caption != null)
				finalCaption = ElementAttributes.replace(caption, "__newline__", "\n");

			// get the defalut value for the inputfield.
			String defaultString = this.getAttribute("value");
			if (defaultString!=null)
				inputfieldVaule = defaultString;

			// OK_CANCEL_OPTION gives two buttons whose selected values are JOptionPane.OK_OPTION
			// (0) and CANCEL_OPTION (2), the numbers tested in the close listener.
			pane = new JOptionPane(finalCaption, dialogType, JOptionPane.OK_CANCEL_OPTION);
			// wantsInput adds the text field; setting both the input value and the initial
			// selection value seeds that field with the stored text.
			pane.setWantsInput(true);
			pane.setInputValue(inputfieldVaule);
			pane.setInitialSelectionValue(inputfieldVaule);
			JDialog result = pane.createDialog(parentComponent,finalTitle);


			// Grab the height.
			String height = this.getAttribute("height");
			// Height is applied before width, and each call keeps the dialog's current other
			// dimension, so height 200 then width 300 ends as setSize(300, 200). Text that is not
			// an integer fails with TypeMismatchException, and zero or a negative number with
			// IllegalValueException.
			if (ElementAttributes.isAttributeNonEmpty(height) == true) {
				int value;

				try {
					value = Integer.parseInt(height);
				}
				catch (NumberFormatException e) {
					throw new TypeMismatchException(this, "height", "INTEGER");
				}

				if (value <= 0)
					throw new IllegalValueException("The HEIGHT parameter must be > 0.");
				result.setSize(result.getWidth(), value);
			}

			// Grab the width.
			String width = this.getAttribute("width");
			if (ElementAttributes.isAttributeNonEmpty(width) == true) {
				int value;

				try {
					value = Integer.parseInt(width);
				}
				catch (NumberFormatException e) {
					throw new TypeMismatchException(this, "width", "INTEGER");
				}

				if (value <= 0)
					throw new IllegalValueException("The WIDTH parameter must be > 0.");
				result.setSize(value, result.getHeight());
			}

			// Grab the resizability.
			String resizable = this.getAttribute("resizable");
			if (ElementAttributes.isAttributeNonEmpty(resizable) == true)
				result.setResizable(ElementAttributes.stringToBoolean(resizable, true));

    		// Runs once the dialog window has closed; a null or non-Integer pane value runs
    		// neither action.
    		result.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent ev) {

                        	Object selectedValue = pane.getValue();

                        	if (selectedValue!=null && selectedValue instanceof Integer) {
                                int value = ((Integer) selectedValue).intValue();
                                // 0 is OK: the typed text is copied into the field first, then the
                                // approve action executes.
                                if (value == 0 && onApproveAction!=null) {
                                	inputfieldVaule = (String) pane.getInputValue();
                            	    onApproveAction.execute(false);
                                }
                                // 2 is Cancel: the stored text is cleared, then the cancel action
                                // executes.
                                if (value == 2 && onCancelAction!=null) {
                                	inputfieldVaule = "";
                            	    onCancelAction.execute(false);
                                }
                        	}
                        WMILogging.debug("About to release dialog in windowClosed." + this.toString());
                        // Release happens after any action has executed, whichever way the dialog
                        // was closed.
                        releaseDialog();
                    }
                });

    		result.addWindowListener(this.getMapletContext());

			return result;
		}
		catch (ExecutionException e) {
            WMILogging.info(MInputDialog.category, e.toString());
			throw new ComponentAccessException(e.getLocalizedMessage());
		}
	}

    /**
     * Gets a string named "param".
     */
    public String getParameter(String param) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String result = null;

        WMILogging.info(MInputDialog.category, "Called getParameter on parameter \"" + param + "\".");

        // Check the preconditions.
        Debug.precondition(param != null);
        Debug.precondition(param.equals("") == false);

        // The dialog comes from the superclass, while caption and value are read from the pane
        // field that createJDialog sets.
        JDialog dialog = this.getJDialog(null);

        // Names match without regard to case; names without a branch here, such as type, onapprove
        // or oncancel, raise ParameterNotFoundException.
        if (param.equalsIgnoreCase("caption") == true) {
    		result = (String) pane.getMessage();
        }
        else if (param.equalsIgnoreCase("title") == true)
    		result = dialog.getTitle();
        else if (param.equalsIgnoreCase("enabled") == true)
    		result = String.valueOf(dialog.isEnabled());
        else if (param.equalsIgnoreCase("height") == true)
    		result = String.valueOf(dialog.getHeight());
		else if (param.equalsIgnoreCase("resizable") == true)
    		result = String.valueOf(dialog.isResizable());
        else if (param.equalsIgnoreCase("visible") == true)
    		result = String.valueOf(dialog.isVisible());
        else if (param.equalsIgnoreCase("width") == true)
    		result = String.valueOf(dialog.getWidth());
        else if (param.equalsIgnoreCase("value") == true)
    		result = (String) pane.getInputValue();
        else
			throw new ParameterNotFoundException(this, "\"" + param + "\"");

		// Check the postcondition.
		Debug.postcondition(result != null);
		// A null result from a matched branch is reported as ParameterAccessException rather than
		// returned.
		if (result == null)
			throw new ParameterAccessException(this, param);

        WMILogging.info(MInputDialog.category, "getParameter returned \"" + result + "\".");

		return MapletContext.makeStringXMLClean(result);
	}

    /**
     * Sets a string named "param" to "value".
     */
    public void setParameter(String param, String value) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException {
        WMILogging.info(MInputDialog.category, "Called setParameter(\"" + param + "\", \"" + value + "\").");

        // Check the preconditions.
        Debug.precondition(param != null);
        Debug.precondition(param.equals("") == false);
        Debug.precondition(value != null);

        JDialog dialog = this.getJDialog(null);

        // Names match without regard to case. The value branch changes only the pane's input
        // value, not the stored field text; caption, type and the action references have no branch
        // and raise ParameterNotFoundException.
        if (param.equalsIgnoreCase("title") == true)
        	dialog.setTitle(value);
        else if (param.equalsIgnoreCase("enabled") == true)
        	dialog.setEnabled(ElementAttributes.stringToBoolean(value));
        else if (param.equalsIgnoreCase("height") == true) {
			// Same checks as the height attribute in createJDialog, keeping the current width.
			int h;

			try {
				h = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {
				throw new TypeMismatchException(this, "height", "INTEGER");
			}

        	if (h <= 0)
        		throw new IllegalValueException("The HEIGHT parameter must be > 0.");

			dialog.setSize(dialog.getWidth(), h);
        }
        else if (param.equalsIgnoreCase("resizable") == true)
			dialog.setResizable(ElementAttributes.stringToBoolean(value));
        else if (param.equalsIgnoreCase("value") == true)
			pane.setInputValue(value);
        else if (param.equalsIgnoreCase("visible") == true) {
        	// Only going from shown to hidden is handled: a closing event is
        	// sent first, then the dialog is hidden.
        	if (dialog.isVisible() == true && ElementAttributes.stringToBoolean(value) == false) {
        		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));

        		// The argument here is always false, since this branch is entered only when the
        		// value reads as false.
        		dialog.setVisible(ElementAttributes.stringToBoolean(value));
        	}
        }
        else if (param.equalsIgnoreCase("width") == true) {
			// Same checks as the width attribute in createJDialog, keeping the current height.
			int w;

			try {
				w = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {
				throw new TypeMismatchException(this, "width", "INTEGER");
			}

        	if (w <= 0)
        		throw new IllegalValueException("The WIDTH parameter must be > 0.");

			dialog.setSize(w, dialog.getHeight());
        }
        else
			throw new ParameterNotFoundException(this, param);
	}

    /**
     * Gets the name of this <CODE>MInputDialog</CODE>.
     */
    public java.lang.String getAbbreviatedName() {
        return "InputDialog";
    }

    /**
     * Gets an array of <CODE>Attribute</CODE>s.
     */
    public Attribute[] getAttributes() {
        // Declares the attribute names this element accepts for syntax export; createJDialog reads
        // title, onapprove, oncancel, type, caption, value, height, width and resizable from this
        // set.
        return new Attribute[] {

            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),

            new Attribute("enabled", "truefalse", null, 1, null, "true"),

            new Attribute("height", "posint", null, 1, null, null),

            new Attribute("onapprove", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),

			new Attribute("oncancel", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),

            new Attribute("reference", null, "ID", 1, null, null),

            new Attribute("resizable", "truefalse", null, 1, null, "false"),

            new Attribute("type", "{identical(plain), identical(information), " + "identical(warning), identical(`error`)}", null, 1, null, "plain"),

            new Attribute("title", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Input Request"),

            new Attribute("value", null, null, 1, null, null),

            new Attribute("visible", "truefalse", null, 1, null, "true"),

            new Attribute("width", "posint", null, 1, null, null)

        };
    }

    /**
     * Gets an array of the content children of this element.
     */
    public Content getContent() {
        // Returns no content children, so an input dialog element holds none.
        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };
    }

    /**
     * Gets the Maple procedure name associated with this element.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-InputDialog";
    }

    /**
     * Gets the Maple cleanup procedure name associated with this element.
     */
    public String getMapleCleanUpProcedure() {
        // Unlike the label and item elements, this element names a cleanup procedure.
        return "Maplets:-Tools:-CleanUp:-InputDialog";
    }

    /**
     * Gets the supported presentations for this object.
     */
    public String[] getPresentations() {
        return new String[] {
            "swing"
        };
    }

}
