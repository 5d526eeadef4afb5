package welmefen.editor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.Box;

/** PropertiesFrame is the super class of the properties dialogs. It contains the default actions for the properties dialogs */

public abstract class PropertiesFrame extends Frame implements 
    WindowListener, ActionListener, AttributeConstants, CommandIDConstants {
  SelectionAttributes sAttribs=null;	// Selection attributes and box attributes
  EditorFrame ef			=null;	// Main editor frame object pointer
  /**
   * Once this is set by an Apply, later Apply or Done presses do not store undo info again. All
   * changes made while the dialog is open then undo as a single step.
   */
  boolean applied			=false;	// Boolean to track use of "Apply" button to simplify undo information

	public PropertiesFrame(EditorFrame ef) {
		this.ef = ef;
		addWindowListener(this);
	}

	/** Check for inherited or automatic property */
  
	void checkUpdate(Box b, int attribName, String s) {
		// "inherited" and "automatic" clear the attribute to an empty string instead of storing
		// the word. Any other value is written only if it differs from the current one, so no
		// change is made when nothing changed. s must not be null.
		if (s.equals("inherited") || s.equals("automatic")) {
		    b.setAttribute(attribName, "");
		} else if (!s.equals(b.getAttributeString(attribName))) {
		    b.setAttribute(attribName, s);
		}
	}
	
	/** Property dialog ActionPerformed
		Actions include "Help", "Apply", "Cancel" and "Done".
		Dialog specific actions are applied in derived subclasses
		*/
  
	public void actionPerformed(ActionEvent e) {
	    // Cancel closes the dialog without applying or marking the equation changed. Changes from
	    // an earlier Apply are kept.
	    String arg = e.getActionCommand();
	    
	    if ("Cancel".equals(arg)) {
			this.setVisible(false);
			ef.eq.requestFocus();
	    } else if ("Help".equals(arg)) {
			// A help page opens only for the five dialog types listed here. For any other
			// subclass, Help does nothing.
			if (this instanceof ActionPropFrame)  { // Find help based on which properties dialog has been triggered
			    new HelpFrame(ef, "editor/index-ap.htm");
			} else if (this instanceof FontPropFrame) {
			    new HelpFrame(ef, "editor/index-fp.htm");
			} else if(this instanceof OpPropFrame) {
			    new HelpFrame(ef, "editor/index-op.htm");
			} else if(this instanceof LayoutPropFrame) {
			    new HelpFrame(ef, "editor/index-lp.htm");
			} else if(this instanceof MatrixPropFrame) {
			    new HelpFrame(ef, "editor/index-mp.htm");
			}
	    } else {
			// Every command other than Cancel and Help reaches this branch. Undo info is stored
			// before apply() changes the equation, so the undo restores the state before the edit.
			if (!applied) ef.eq.storeUndoInfo(); // For undo information
			if ("Apply".equals(arg)) {	// Do apply action
				apply();
				applied = true;
			} else if ("Done".equals(arg)) { // Do apply action
			    apply();
			    this.setVisible(false);
			    ef.eq.requestFocus();
			}
			// The equation is marked changed for every command reaching this branch, including
			// ones that are neither Apply nor Done.
			ef.eq.setTainted(true);
		}
	}

	/** Override in derived classes to make specific changes to formatting */
  
	abstract void apply();

	/** Called when the window is closed; subclasses may override */
  
	void returnToNormalView() {}

	/** WindowListener stub method */
  
	public void windowOpened(WindowEvent e) {}
	/** If user closes window, handle close by calling returnToNormalView */
	public void windowClosing(WindowEvent e) {
		// Closing the window does not apply changes or store undo info. It only hides the frame
		// and lets the subclass restore its view.
		this.setVisible(false);
	    returnToNormalView(); 
	}
	/** WindowListener stub method */
  
	public void windowClosed(WindowEvent e) {}
	/** WindowListener stub method */
  
	public void windowIconified(WindowEvent e) {}
	/** WindowListener stub method */
  
	public void windowDeiconified(WindowEvent e) {}
	/** WindowListener stub method */
  
	public void windowActivated(WindowEvent e) {}
	/** WindowListener stub method */
  
	public void windowDeactivated(WindowEvent e) {}
}
