/*
 * Builds the dialog for an OptionsDialog seeded with the value attribute, and wires its approve
 * and cancel handlers to optional MAction elements resolved by reference. createJDialog resolves
 * both actions first, then passes a listener for each one to createOptionsDialog. Each listener
 * runs its action, if there is one, then disposes the dialog and calls releaseDialog; the
 * window-closing handler does the same two steps without running an action.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.elements.tool.options.OptionsDialog;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * <p>
 *  <b>ATTRIBUTES:</b>
 *  <ul>
 *   <li>value - Current value associated with the dialog.
 *   <li>reference - The name by which this node can be referenced.
 *   <li>onapprove - Name reference to the action fired on approve.
 *   <li>oncancel - Name reference to the action fired on cancel.
 *  </ul>
 *  
 * <p>
 *  <b>CHILD ELEMENTS:</b> None
 * This element extends AbstractMDialog.
 *  
 *
 */
public class MWorksheetOptionsDialog extends AbstractMDialog
{
	private final static String category = "maplets.elements.MWorksheetOptionsDialog";
	
	/**
	 * These stay null when the attribute is empty; the matching listener then only closes the
	 * dialog.
	 */
	private MAction onApproveAction = null;
	private MAction onCancelAction = null;

	private OptionsDialog optionsDialog = null;

	/**
	 * Set by createJDialog and read by the listeners when they close the dialog.
	 */
	JDialog theDialog;

	protected JDialog createJDialog(Component parent) throws ComponentAccessException
	{
		String value = null;

		value = getAttribute("value");
		optionsDialog = new OptionsDialog(value);

		MapletElement element = null;
		try
		{
			value = getAttribute("onapprove");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				element = getMapletContext().getElement(value);
				// A reference that resolves to nothing, or to an element that is not an MAction,
				// throws TypeMismatchException naming the attribute.
				if( element == null || !(element instanceof MAction) )
				{
					throw new TypeMismatchException(this, "onapprove", "Action element");
				}
				assert( element != null && (element instanceof MAction) );
				onApproveAction = (MAction)element;
			}

			value = getAttribute("oncancel");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				element = getMapletContext().getElement(value);
				if( element == null || !(element instanceof MAction) )
				{
					throw new TypeMismatchException(this, "oncancel", "Action element");
				}
				assert( element != null && (element instanceof MAction) );
				onCancelAction = (MAction)element;
			}

			// Both actions must be resolved before this call, because each listener captures its
			// action when it is created.
			this.theDialog = optionsDialog.createOptionsDialog(getActionListener(onApproveAction),
										getActionListener(onCancelAction));
			this.theDialog.setTitle("File Preferences");
			this.theDialog.setResizable(false);

		}
		catch (ExecutionException e)
		{
			// Only the failure's localized message is kept.
			throw new ComponentAccessException(e.getLocalizedMessage());
		}

		this.theDialog.addWindowListener(
						new WindowAdapter()
						{
							public void windowClosing(WindowEvent e)
							{
								theDialog.dispose();
								releaseDialog();
							}
						}
		);
		// The maplet context is also registered, so it receives this dialog's window events.
		this.theDialog.addWindowListener(getMapletContext());

		return theDialog;
	}

	private ActionListener getActionListener(final MAction theAction)
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if( theAction != null)
				{
					// The action runs before the dialog is disposed and released.
					theAction.execute(false);
				}
				theDialog.dispose();
				releaseDialog();
			}
		};
	}

	public static String getAbbreviatedName()
	{
		return "WorksheetOptionsDialog";
	}

	public static Attribute[] getAttributes()
	{
		return new Attribute[] {
			new Attribute ("value",
						   null, null, 1,
						   "Maplets:-Tools:-Attributes:-string", null),
			new Attribute ("reference",
						   null, "ID", 1, null, null),
			new Attribute ("onapprove", null, "IDREF", 
						   1, "Maplets:-Tools:-Attributes:-action", null),
			new Attribute ("oncancel", null, "IDREF", 
						   1, "Maplets:-Tools:-Attributes:-action", null)
		};
	}
}
