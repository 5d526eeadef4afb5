/*
 * Builds a Swing message dialog for a maplet element from its attributes, and exposes some of the
 * dialog's properties as string parameters. createJDialog reads title, onapprove, type, caption,
 * height, width and resizable, wraps a JOptionPane in a JDialog, and adds a close listener that
 * runs the onapprove action when OK was chosen. getParameter reads the caption from the pane field
 * that createJDialog sets, so it depends on that method having run. The remaining methods describe
 * the element's syntax, its Maple procedure names and its Swing presentation for export.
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

public class MMessageDialog extends AbstractMDialog implements
		ParameterGettable, ParameterSettable, SyntaxExportable
{
	/**
	 * One logging category is shared by every instance, and each method logs its calls through it.
	 */
	final static Category category = new Category(
			"maplets.elements.MMessageDialog");

	/**
	 * The option pane is created in createJDialog. getParameter reads the caption from it, and the
	 * close listener reads the chosen value from it.
	 */
	JOptionPane pane;

	/**
	 * The action resolved from the onapprove attribute; it stays null when that attribute is
	 * empty, and then nothing runs on close.
	 */
	MAction onApproveAction = null;

	/**
	 * The attributes are read in a fixed order: the pane must exist before createDialog, and the
	 * dialog must exist before height, width and resizable can be applied to it. Any
	 * ExecutionException raised in the block is rethrown as ComponentAccessException with its
	 * localized message, which is the only checked exception this method declares.
	 */
	protected JDialog createJDialog(Component parent)
		throws ComponentAccessException
	{
		String title = "";
		String caption = "";
		WMILogging.info(category, "Called createJDialog.");

		try
		{
			String value;

			// Title
			value = this.getAttribute("title");
			// A null title keeps the empty default, but an empty string is used as given.
			if (value != null)
			{
				title = value;
			}

			// onapprove
			value = this.getAttribute("onapprove");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				// The attribute holds the reference of another element in the same maplet context.
				// A missing element, or one that is not an MAction, is rejected with
				// TypeMismatchException before the cast.
				MapletElement probableAction =
					this.getMapletContext().getElement(value);
				if (probableAction == null
						|| !(probableAction instanceof MAction))
				{
					throw new TypeMismatchException(this, "onapprove",
						"Action element");
				}
				Debug
					.assert_(probableAction != null
							&& probableAction instanceof MAction);
				this.onApproveAction = (MAction) probableAction;
			}

			// Type
			int messageType;
			value = this.getAttribute("type");
			// Matching ignores case, so "warning" and "Warning" both give WARNING_MESSAGE. An
			// absent or empty value gives PLAIN_MESSAGE, and any other text throws
			// IllegalValueException.
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				if (value.equalsIgnoreCase("PLAIN"))
				{
					messageType = JOptionPane.PLAIN_MESSAGE;
				}
				else if (value.equalsIgnoreCase("INFORMATION"))
				{
					messageType = JOptionPane.INFORMATION_MESSAGE;
				}
				else if (value.equalsIgnoreCase("WARNING"))
				{
					messageType = JOptionPane.WARNING_MESSAGE;
				}
				else if (value.equalsIgnoreCase("ERROR") || value.equalsIgnoreCase("`ERROR`"))
				{
					// The backquoted form matches the `error` choice listed in getAttributes.
					messageType = JOptionPane.ERROR_MESSAGE;
				}
				else
				{
					throw new IllegalValueException(
							("TYPE attribute has a bad value \"") + value
									+ "\".");
				}
			}
			else
			{
				messageType = JOptionPane.PLAIN_MESSAGE;
			}

			// Caption
			value = this.getAttribute("caption");
			if (value != null)
			{
				// Each "__newline__" in the caption becomes a line break, so "a__newline__b" shows
				// on two lines.
				caption = ElementAttributes
						.replace(value, "__newline__", "\n");
			}
			this.pane = new JOptionPane(caption, messageType);
			// The size and resize settings below are applied to this dialog after createDialog has
			// packed it, so they override the packed size.
			JDialog dialog = this.pane.createDialog(parent, title);

			// Height
			value = this.getAttribute("height");
			// The height must parse as an int above zero. "250" sets the height to 250 and keeps
			// the current width, "abc" throws TypeMismatchException, and "0" throws
			// IllegalValueException.
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				int height = 0;
				try
				{
					height = Integer.parseInt(value);
				}
				catch (NumberFormatException e)
				{
					throw new TypeMismatchException(this, "height",
							"INTEGER");
				}
				if (height <= 0)
				{
					throw new IllegalValueException(
						"The HEIGHT parameter must be > 0.");
				}
				dialog.setSize(dialog.getWidth(), height);
			}

			// Width
			value = this.getAttribute("width");
			// The width follows the same rules and keeps the height set just above.
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				int width = 0;
				try
				{
					width = Integer.parseInt(value);
				}
				catch (NumberFormatException e)
				{
					throw new TypeMismatchException(this, "width",
							"INTEGER");
				}
				if (width <= 0)
				{
					throw new IllegalValueException(
						"The WIDTH parameter must be > 0.");
				}
				dialog.setSize(width, dialog.getHeight());
			}

			// Resizable
			value = this.getAttribute("resizable");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				// Here stringToBoolean receives true as a second argument, unlike the calls in
				// setParameter.
				dialog.setResizable(ElementAttributes.stringToBoolean(
						value, true));
			}

			dialog.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					// Runs on every close. Because 0 is JOptionPane.OK_OPTION, the onapprove
					// action executes only when OK was the chosen value; null or any other value
					// skips it. releaseDialog follows in both cases.
					Object selectedValue =
						MMessageDialog.this.pane.getValue();
					WMILogging.warn(category, "\nCalled windowClosed.\n");
					if (selectedValue != null
							&& selectedValue instanceof Integer
							&& ((Integer) selectedValue).intValue() == 0
							&& MMessageDialog.this.onApproveAction != null)
					{
						MMessageDialog.this.onApproveAction.execute(false);
					}
					MMessageDialog.this.releaseDialog();
				}
			});

			// The maplet context is registered as a second window listener, after the close
			// listener above, so it also receives this dialog's window events.
			dialog.addWindowListener(this.getMapletContext());

			return dialog;
		}
		catch (ExecutionException e)
		{
			WMILogging.info(category, e.toString());
			throw new ComponentAccessException(e.getLocalizedMessage());
		}
	}

	/**
	 * Answers caption, title, enabled, height, resizable, visible and width, matched without
	 * regard to case. Other names, including onapprove and type, throw ParameterNotFoundException.
	 * The result passes through makeStringXMLClean before it is returned.
	 */
	public String getParameter(String parameter)
		throws ComponentAccessException, ParameterNotFoundException,
		ParameterAccessException
	{
		String value = null;
		WMILogging.info(category, ("Called getParameter on parameter \"")
				+ parameter + "\".");

		// Check preconditions
		Debug.precondition(parameter != null);
		Debug.precondition(!parameter.equals(""));

		JDialog dialog = this.getJDialog(null);
		if (parameter.equalsIgnoreCase("caption"))
		{
			// Returns the caption after newline substitution, so a caption given as
			// "a__newline__b" reads back with a real line break.
			value = (String) (this.pane.getMessage());
		}
		else if (parameter.equalsIgnoreCase("title"))
		{
			value = dialog.getTitle();
		}
		else if (parameter.equalsIgnoreCase("enabled"))
		{
			value = String.valueOf(dialog.isEnabled());
		}
		else if (parameter.equalsIgnoreCase("height"))
		{
			value = String.valueOf(dialog.getHeight());
		}
		else if (parameter.equalsIgnoreCase("resizable"))
		{
			value = String.valueOf(dialog.isResizable());
		}
		else if (parameter.equalsIgnoreCase("visible"))
		{
			value = String.valueOf(dialog.isVisible());
		}
		else if (parameter.equalsIgnoreCase("width"))
		{
			value = String.valueOf(dialog.getWidth());
		}
		else
		{
			throw new ParameterNotFoundException(this,
					("\"" + parameter) + "\"");
		}

		// Check postconditions
		Debug.postcondition(value != null);

		// Debug.postcondition on its own does not stop a null, so this check turns a null into
		// ParameterAccessException.
		if (value == null)
		{
			throw new ParameterAccessException(this, parameter);
		}

		WMILogging.info(category, ("getParameter returned \"") + value
				+ "\".");
		return MapletContext.makeStringXMLClean(value);
	}

	/**
	 * Accepts title, enabled, height, resizable, visible and width. The caption cannot be changed
	 * here, and other names throw ParameterNotFoundException. Height and width use the same parse
	 * check and above-zero check as createJDialog.
	 */
	public void setParameter(String parameter, String value)
		throws ComponentAccessException, ParameterNotFoundException,
		ParameterAccessException, TypeMismatchException,
		IllegalValueException
	{
		int integer;

		// Called method
		WMILogging.info(category, ("Called setParameter(\"") + parameter
				+ "\", \"" + value + "\").");

		// Check preconditions
		Debug.precondition(parameter != null);
		Debug.precondition(!parameter.equals(""));
		Debug.precondition(value != null);

		JDialog dialog = this.getJDialog(null);
		if (parameter.equalsIgnoreCase("title"))
		{
			dialog.setTitle(value);
		}
		else if (parameter.equalsIgnoreCase("enabled"))
		{
			dialog.setEnabled(ElementAttributes.stringToBoolean(value));
		}
		else if (parameter.equalsIgnoreCase("height"))
		{
			try
			{
				integer = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				throw new TypeMismatchException(this, "height", "INTEGER");
			}
			if (integer <= 0)
			{
				throw new IllegalValueException(
					"The HEIGHT parameter must be > 0.");
			}
			dialog.setSize(dialog.getWidth(), integer);
		}
		else if (parameter.equalsIgnoreCase("resizable"))
		{
			dialog.setResizable(ElementAttributes.stringToBoolean(value));
		}
		else if (parameter.equalsIgnoreCase("visible"))
		{
			// Only hiding a visible dialog has an effect. WINDOW_CLOSING is dispatched first so
			// the window listeners see the close, and then the dialog is hidden. Setting true, or
			// setting false on a hidden dialog, changes nothing.
			if (dialog.isVisible()
					&& !ElementAttributes.stringToBoolean(value))
			{
				dialog.dispatchEvent(new WindowEvent(dialog,
						WindowEvent.WINDOW_CLOSING));
				dialog
						.setVisible(ElementAttributes.stringToBoolean(value));
			}
		}
		else if (parameter.equalsIgnoreCase("width"))
		{
			try
			{
				integer = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				throw new TypeMismatchException(this, "width", "INTEGER");
			}
			if (integer <= 0)
			{
				throw new IllegalValueException(
					"The WIDTH parameter must be > 0.");
			}
			dialog.setSize(integer, dialog.getHeight());
		}
		else
		{
			throw new ParameterNotFoundException(this, parameter);
		}
	}

	public String getAbbreviatedName()
	{
		return ("MessageDialog");
	}

	public Attribute[] getAttributes()
	{
		// When an attribute is absent, createJDialog falls back to its own values: an empty title
		// and PLAIN_MESSAGE.
		Attribute attributes[] = {
				new Attribute("caption", null, null, 1,
						"Maplets:-Tools:-Attributes:-string", null),
				new Attribute("enabled", "truefalse", null, 1, null,
						"true"),
				new Attribute("height", "posint", null, 1, null, null),
				new Attribute("onapprove", null, "IDREF", 1,
						"Maplets:-Tools:-Attributes:-action", null),
				new Attribute("reference", null, "ID", 1, null, null),
				new Attribute("resizable", "truefalse", null, 1, null,
						"false"),
				new Attribute("type",
						"{identical(plain), identical(information), identical(warning), identical(`error`)}",
						null, 1, null, "plain"),
				new Attribute("title", null, null, 1,
						"Maplets:-Tools:-Attributes:-string", "Message"),
				new Attribute("visible", "truefalse", null, 1, null,
						"true"),
				new Attribute("width", "posint", null, 1, null, null), };
		return attributes;
	}

	public Content getContent()
	{
		// The element reports a null content list.
		Content content = new Content()
		{
			public String[] getContentList()
			{
				return null;
			}
		};
		return content;
	}

	public String getMapleProcedure()
	{
		return "Maplets:-Tools:-Elements:-MessageDialog";
	}

	public String getMapleCleanUpProcedure()
	{
		// Unlike the plotter, this element names a clean-up procedure.
		return "Maplets:-Tools:-CleanUp:-MessageDialog";
	}

	public String[] getPresentations()
	{
		return new String[]
		{ "swing" };
	}
}
