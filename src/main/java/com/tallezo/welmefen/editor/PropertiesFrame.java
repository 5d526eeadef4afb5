/*
 * Base for the editor's property windows. Subclasses supply apply(), and this class handles the
 * Cancel, Help, Apply and Done buttons and the window-close event. Changes go into the equation
 * held by the EditorFrame, and undo info is stored on each Apply or Done until an Apply has set
 * the applied flag.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.util.HelpFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * The Properties Frames in the WebEQ Editor.
 *
 * @see EditorFrame
 */
public abstract class PropertiesFrame 
		extends Frame 
		implements WindowListener, ActionListener, 
			AttributeConstants, CommandIDConstants
{
	SelectionAttributes sAttribs = null;
	EditorFrame ef = null;
	boolean applied = false;

	public PropertiesFrame(EditorFrame frame)
	{
		this.ef = frame;
		addWindowListener(this);
	}

	/**
	 * The values "inherited" and "automatic" both clear the attribute to an empty string. Any
	 * other value is written only when it differs from the current attribute string, so unchanged
	 * fields cause no setAttribute call. s must be non-null, since equals is called on it.
	 */
	void checkUpdate(Box bx, int id, String s)
	{
		if (s.equals("inherited") || s.equals("automatic"))
			bx.setAttribute(id, "");
		else {
			if (!s.equals(bx.getAttributeString(id)))
				bx.setAttribute(id, s);
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if ("Cancel".equals(cmd))
		{
			setVisible(false);
			ef.eq.requestFocus();
		}
		else if ("Help".equals(cmd))
		{
			// The help page is chosen by the runtime subclass; a subclass matching none of the
			// five checks opens no help.
			if (this instanceof ActionPropFrame)
				new HelpFrame(ef, "Editor/index-ap.htm");
			else if (this instanceof FontPropFrame)
				new HelpFrame(ef, "Editor/index-fp.htm");
			else if (this instanceof OpPropFrame)
				new HelpFrame(ef, "Editor/index-op.htm");
			else if (this instanceof LayoutPropFrame)
				new HelpFrame(ef, "Editor/index-lp.htm");
			else if (this instanceof MatrixPropFrame)
				new HelpFrame(ef, "Editor/index-mp.htm");
		}
		else
		{
			//only store undo info for the first change, not all change
			if (!applied) ef.eq.storeUndoInfo();

			// After Apply sets applied, later Apply or Done presses skip storeUndoInfo. Done
			// applies and hides the frame without setting the flag.
			if ("Apply".equals(cmd)) {
				apply();
				applied = true;
			}
			else if ("Done".equals(cmd)) {
				apply();
				setVisible(false);
				ef.eq.requestFocus();
			}
			// Every command that reaches this branch marks the equation tainted, whether or not it
			// matched Apply or Done.
			ef.eq.setTainted(true);
		}

	}

	abstract void apply();

	void returnToNormalView()
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * Closing the window only hides the frame, so it can be shown again. returnToNormalView is an
	 * empty hook here that a subclass may override.
	 */
	public void windowClosing(WindowEvent e)
	{
		setVisible(false);
		returnToNormalView();
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}
}
