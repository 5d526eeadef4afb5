/*
 * Builds a yes/no question dialog from this element's attributes and runs an approve or decline
 * action once the user answers. createJDialog resolves the onapprove and ondecline references to
 * MAction elements, builds a JOptionPane from the caption, sizes the dialog and attaches window
 * listeners that read the pane's chosen option. The pane field and the two action fields are
 * shared by creation, the listeners and getParameter, so createJDialog must run before anything
 * reads them. getParameter and setParameter then map parameter names onto the live dialog, and the
 * static methods return the attribute list and the Maple procedure names.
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
 * Implements the MQuestionDialog element.
 *
 */
public class MQuestionDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable {

	private static final String category = "maplets.elements.MQuestionDialog";
	/**
	 * Holds the option pane built by createJDialog; the window listeners read the user's answer
	 * from it and getParameter reads the caption back from it.
	 */
	protected JOptionPane pane;
	/**
	 * Action run on a yes answer; it stays null when onapprove is missing or empty, and a yes
	 * answer then runs nothing.
	 */
	protected MAction onApproveAction = null;
	/**
	 * Action run on a no answer; it stays null when ondecline is missing or empty.
	 */
	protected MAction onDeclineAction = null;

	/**
	 * Constructor.
	 */
	public MQuestionDialog() {
	}


	/**
	 * Creates the dialog maplets element.
	 * @return JDialog The dialog.
	 * @throws ComponentAccessException if the dialog could not be created.
	 */
	protected JDialog createJDialog(Component parent) throws ComponentAccessException {

		String height, width, resizable;
		String message = "";
		final String title;
		try {
			title = this.getAttribute("title");
			String actionName = this.getAttribute("onapprove");
			if (ElementAttributes.isAttributeNonEmpty(actionName)) {
				MapletElement action = this.getMapletContext().getElement(actionName);
				// A null lookup result fails this test just as a non-action element does, and both
				// raise TypeMismatchException naming the onapprove attribute.
				if (!(action != null && action instanceof MAction)) {
					throw new TypeMismatchException(this, "onapprove", "Action element");
				}
				assert (action != null && action instanceof MAction);
				onApproveAction = (MAction) action;
			}
			actionName = this.getAttribute("ondecline");
			if (ElementAttributes.isAttributeNonEmpty(actionName)) {
				MapletElement action = this.getMapletContext().getElement(actionName);
				if (!(action != null && action instanceof MAction)) {
					throw new TypeMismatchException(this, "ondecline", "Action element");
				}
				assert (action != null && action instanceof MAction);
				onDeclineAction = (MAction) action;
			}
			String tmpMessage = this.getAttribute("caption");
			// A missing caption leaves the message empty; each __newline__ marker becomes a line
			// break, so "Continue?__newline__Work is lost" shows on two lines.
			if (tmpMessage != null) {
				message = ElementAttributes.replace(tmpMessage, "__newline__", "\n");
			}
			// YES_NO_OPTION gives two buttons whose choices come back from getValue as YES_OPTION
			// (0) or NO_OPTION (1).
			pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			// createDialog packs the dialog to the pane's preferred size, so the height and width
			// steps below change only the dimension they name.
			final JDialog theDialog = pane.createDialog(parent, title);
			height = this.getAttribute("height");
			if (ElementAttributes.isAttributeNonEmpty(height)) {
				int h = 0;
				try {
					h = Integer.parseInt(height);
				}
				catch (NumberFormatException exception) {
					throw new TypeMismatchException(this, "height", "INTEGER");
				}
				// Height is applied before width and each keeps the other current dimension: a
				// packed 300x120 dialog given height 200 and width 400 becomes 300x200 and then
				// 400x200. Zero or negative values are refused rather than ignored.
				if (h > 0) {
					theDialog.setSize(theDialog.getWidth(), h);
				}
				else {
					throw new IllegalValueException("The HEIGHT parameter must be > 0.");
				}
			}
			width = this.getAttribute("width");
			if (ElementAttributes.isAttributeNonEmpty(width)) {
				int w = 0;
				try {
					w = Integer.parseInt(width);
				}
				catch (NumberFormatException exception) {
					throw new TypeMismatchException(this, "width", "INTEGER");
				}
				if (w > 0) {
					theDialog.setSize(w, theDialog.getHeight());
				}
				else {
					throw new IllegalValueException("The WIDTH parameter must be > 0.");
				}
			}
			resizable = this.getAttribute("resizable");
			if (ElementAttributes.isAttributeNonEmpty(resizable)) {
				theDialog.setResizable(ElementAttributes.stringToBoolean(resizable, true));
			}
			// The three handlers repeat one sequence: while the element is still available, an
			// Integer pane value of YES_OPTION runs onApproveAction and NO_OPTION runs
			// onDeclineAction, then releaseDialog is called. Any other value, such as null,
			// JOptionPane.UNINITIALIZED_VALUE or CLOSED_OPTION (-1), runs neither action but still
			// releases the dialog.
			theDialog.addWindowListener(new WindowAdapter() {
						public void windowClosed(WindowEvent e) {
							if (isAvailable()) {
								Object value = pane.getValue();
								if (value != null && value instanceof Integer) {
									int option = ((Integer)value).intValue();
									if (option == JOptionPane.YES_OPTION && onApproveAction != null) {
										onApproveAction.execute(false);
									}
									if (option == JOptionPane.NO_OPTION && onDeclineAction != null) {
										onDeclineAction.execute(false);
									}
								}
								releaseDialog();
							}
						}
						// Also reached when setParameter hides the dialog, since it dispatches a
						// WINDOW_CLOSING event before calling setVisible(false).
						public void windowClosing(WindowEvent e) {
							if (isAvailable()) {
								Object value = pane.getValue();
								if (value != null && value instanceof Integer) {
									int option = ((Integer)value).intValue();
									if (option == JOptionPane.YES_OPTION && onApproveAction != null) {
										onApproveAction.execute(false);
									}
									if (option == JOptionPane.NO_OPTION && onDeclineAction != null) {
										onDeclineAction.execute(false);
									}
								}
								releaseDialog();
							}
						}
						// Deactivation also happens when focus merely moves elsewhere, so the
						// visibility check limits this handler to a dialog that has already been
						// hidden, as after a button press.
						public void windowDeactivated(WindowEvent e) {
							if (isAvailable()) {
								if (!theDialog.isVisible()) {
									Object value = pane.getValue();
									if (value != null && value instanceof Integer) {
										int option = ((Integer)value).intValue();
										if (option == JOptionPane.YES_OPTION && onApproveAction != null) {
											onApproveAction.execute(false);
										}
										if (option == JOptionPane.NO_OPTION && onDeclineAction != null) {
											onDeclineAction.execute(false);
										}
									}
									releaseDialog();
								}
							}
						}
					});
			// The maplet context is registered as a second listener on the same window.
			theDialog.addWindowListener(this.getMapletContext());
			return theDialog;

		}
		catch (ExecutionException e) {
			throw new ComponentAccessException(e.getLocalizedMessage());
		}
	}

	/**
	 * Gets the current value of a parameter's in this dialog.
	 *
	 * @param parameter The name of the parameter.
	 * @return String The current value of the parameter.
	 * @throws ComponentAccessException if the component associated
	 *                                  with the parameter does not exist.
	 */
	public String getParameter(String parameter)
		 throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

		String value = null;
		assert (parameter != null);
		// null is passed as the parent; the returned dialog supplies title, size and state, while
		// the caption is read from pane.
		JDialog component = this.getJDialog(null);
		// Names match case-insensitively, so "Caption" and "CAPTION" both read the message. Height
		// and width report the dialog's current size, which differs from the attributes once the
		// user resizes it.
		if (parameter.equalsIgnoreCase("caption")) {
			value = (String) pane.getMessage();
		}
		else if (parameter.equalsIgnoreCase("title")) {
			value = component.getTitle();
		}
		else if (parameter.equalsIgnoreCase("enabled")) {
			value = String.valueOf(component.isEnabled());
		}
		else if (parameter.equalsIgnoreCase("height")) {
			value = String.valueOf(component.getHeight());
		}
		else if (parameter.equalsIgnoreCase("resizable")) {
			value = String.valueOf(component.isResizable());
		}
		else if (parameter.equalsIgnoreCase("visible")) {
			value = String.valueOf(component.isVisible());
		}
		else if (parameter.equalsIgnoreCase("width")) {
			value = String.valueOf(component.getWidth());
		}
		else if (parameter.equalsIgnoreCase("reference")) {
			value = this.getAttribute("reference");
		}
		else if (parameter.equalsIgnoreCase("name")) {
			value = this.getAttribute("name");
			if (value == null || value == "") {
				// if name is not defined, use reference
				value = this.getAttribute("reference");
				if (value == null || value == "") {
					value = "unknown";
				}
			}
		}
		else {
			// Any unlisted name raises ParameterNotFoundException with the name wrapped in quotes.
			throw new ParameterNotFoundException(this, "\"" + parameter + "\"");
		}
		assert (value != null);
		if (value == null) {
			throw new ParameterAccessException(this, parameter);
		}
		// Every value, including numbers rendered by String.valueOf, passes through
		// makeStringXMLClean before it is returned.
		return MapletContext.makeStringXMLClean(value);
	}

    /**
     * Sets the current value of a parameter in this dialog.
     *
     * @param parameter The name of the parameter.
     * @param value The new value of the parameter.
     * @throws ComponentAccessException if the component associated
     *                                  with the parameter does not exist.
	 * @throws ParameterNotFoundException if the parameter
	 *                                    does not exist.
	 * @throws TypeMismatchException if the value is of the wrong type.
	 * @throws IllegalValueException if the value is not acceptable.
     */
    public void setParameter(String parameter, String value) throws ComponentAccessException, ParameterNotFoundException, TypeMismatchException, IllegalValueException {
		assert (parameter != null);
		assert (value != null);
        JDialog dialog = this.getJDialog(null);
		// caption, name and reference are readable but not settable here; like any unlisted name
		// they end in ParameterNotFoundException.
		if (parameter.equalsIgnoreCase("title")) {
	        dialog.setTitle(value);
		}
		else if (parameter.equalsIgnoreCase("enabled")) {
	        dialog.setEnabled(ElementAttributes.stringToBoolean(value));
		}
		else if (parameter.equalsIgnoreCase("height")) {
			int h = 0;
			try {
				h = Integer.parseInt(value);
			}
			catch (NumberFormatException exception) {
				throw new TypeMismatchException(this, "height", "INTEGER");
			}
			// Same rule as at creation: a positive height keeps the current width, and zero or
			// less is refused.
			if (h > 0) {
				dialog.setSize(dialog.getWidth(), h);
			}
			else {
				throw new IllegalValueException("The HEIGHT parameter must be > 0.");
			}
		}
		else if (parameter.equalsIgnoreCase("resizable")) {
			dialog.setResizable(ElementAttributes.stringToBoolean(value));
		}
		else if (parameter.equalsIgnoreCase("visible")) {
			// A false value on a visible dialog first dispatches WINDOW_CLOSING, so the
			// windowClosing handler runs the chosen action and releaseDialog, and only then hides
			// the window.
			if (dialog.isVisible() && !ElementAttributes.stringToBoolean(value)) {
				WindowEvent windowClosing = new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING);
				dialog.dispatchEvent(windowClosing);
				dialog.setVisible(ElementAttributes.stringToBoolean(value));
			}
		}
		else if (parameter.equalsIgnoreCase("width")) {
			int w = 0;
			try {
				w = Integer.parseInt(value);
			}
			catch (NumberFormatException exception) {
				throw new TypeMismatchException(this, "width", "INTEGER");
			}
			if (w > 0) {
				dialog.setSize(w, dialog.getHeight());
			}
			else {
				throw new IllegalValueException("The WIDTH parameter must be > 0.");
			}
		}
		else {
			throw new ParameterNotFoundException(this,parameter);
		}
	}

	/** @see MapletElement#getAbbreviatedName */
	public static String getAbbreviatedName() {
		return "QuestionDialog";
	}

	/** @see MapletElement#getAttributes */
	public static Attribute[] getAttributes() {
		// onapprove and ondecline are declared as IDREF entries, matching createJDialog's lookup
		// of them as references to action elements.
		Attribute[] list = {
			new Attribute("caption",
						null,
						null,
						1,
						"Maplets:-Tools:-Attributes:-string",
						null),
			new Attribute("enabled",
						"truefalse",
						null,
						1,
						null,
						"true"),
			new Attribute("height",
							"posint",
							null,
							1,
							null,
							null),
			new Attribute("name",
							null,
							null,
							1,
							null,
							null),
			new Attribute("onapprove",
	                   null,
	                   "IDREF",
	                   1,
	                   "Maplets:-Tools:-Attributes:-action",
	                   null),
			new Attribute("ondecline",
	                   null,
	                   "IDREF",
	                   1,
	                   "Maplets:-Tools:-Attributes:-action",
	                   null),
			new Attribute("reference",
							null,
							"ID",
							1,
							null,
							null),
			new Attribute("resizable",
					"truefalse",
					null,
					1,
					null,
					"false"),
			new Attribute("title",
								null,
                                null,
                                1,
                                "Maplets:-Tools:-Attributes:-string",
                                "Question"),
			new Attribute("visible",
						"truefalse",
						null,
						1,
						null,
						"true"),
			new Attribute("width",
					"posint",
					null,
					1,
					null,
					null)
		};
		return list;
	}

	/** @see MapletElement#getMapleProcedure */
	public static String getMapleProcedure() {
		return "Maplets:-Tools:-Elements:-QuestionDialog";
	}

	/**
	 * Returns the associated Maple procedure to clean up Maplets resources.
	 */
	public static String getMapleCleanUpProcedure() {
		// Names the Maple clean-up procedure for this element, next to getMapleProcedure, which
		// names the procedure that builds it.
		return "Maplets:-Tools:-CleanUp:-QuestionDialog";
	}

}
