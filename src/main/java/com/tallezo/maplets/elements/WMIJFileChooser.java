package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class WMIJFileChooser extends JFileChooser {
	private static Category category = 
								   new Category("maplets.elements.WMIJFileChooser");
	MFileDialog mapletElement = null;
	private String dialogTitle = null;
	// the non-modal dialog holding this chooser, built in showDialog()
	private JDialog dialog = null;
	// this is the frame of the maplet we are incorporated into
	private WMIJFrame parentFrame = null;
	private MAction onApproveAction = null;
	private MAction onCancelAction = null;
	private MAction onCloseAction = null;


    public WMIJFileChooser(MFileDialog mapletElement) {
        super();
        this.mapletElement = mapletElement;
    }


    public WMIJFileChooser(String currentDir) {
        super(currentDir);
		mapletElement = null;
    }


	// we override the the dialog-show method so that we can
	// incorporate the chooser into a different (and non-modal)
	// dialog.
    public int showDialog(Component parent, String approveButtonText) {
		// The cast fails with ClassCastException unless parent is a WMIJFrame.
		parentFrame = (WMIJFrame)parent;
		if(approveButtonText != null) {
			setApproveButtonText(approveButtonText);
			setDialogType(JFileChooser.CUSTOM_DIALOG);
		}
		String title = null;

		if (getDialogTitle() != null) {
	    	// The local field is read rather than the superclass title, so a title set before
	    	// construction finished is not lost.
	    	title = dialogTitle;
		} else {
	    	title = getUI().getDialogTitle(this);
		}
		// put the JFileChooser inside a JDialog to make the dialog
		// NOT modal.
		dialog = new JDialog(parentFrame, title, false);
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this, BorderLayout.CENTER);
		dialog.pack();
	
		dialog.setLocationRelativeTo(parent);

		// The dialog is built but not shown, and the return value never reports the user's choice.
		return JFileChooser.ERROR_OPTION;
    }


	public JDialog getDialog() {
		return dialog;
	}


	public void setApproveAction(MAction approveAction) {
		onApproveAction = approveAction;
	}


	public void setCancelAction(MAction cancelAction) {
		onCancelAction = cancelAction;
	}


	public void setCloseAction(MAction closeAction) {
		onCloseAction = closeAction;
	}


	public void approveSelection() {
        WMILogging.info(category, "Called approveSelection.");
		// The approve action runs before listeners are notified and before the dialog is closed.
		if(onApproveAction != null) {
			onApproveAction.execute();
		}
		fireActionPerformed(JFileChooser.APPROVE_SELECTION);

		WindowEvent wev = 
			new WindowEvent(dialog, WindowEvent.WINDOW_CLOSED);
		// Dispatch fails with NullPointerException if showDialog was never called or the dialog is
		// already closed.
		dialog.dispatchEvent(wev);

		// let the maplet element release its dialog
		if (mapletElement != null) {
	    	mapletElement.releaseDialog();
		}

		// Clearing the reference means a second approve or cancel on the same dialog cannot close
		// it again.
		dialog = null;
	}


	public void cancelSelection() {
        WMILogging.info(category, "Called cancelSelection.");
		if(onCancelAction != null) {
			// Execute is called with false here, unlike the no-argument call used on approve.
			onCancelAction.execute(false);
		}
		fireActionPerformed(JFileChooser.CANCEL_SELECTION);

		WindowEvent wev = 
			new WindowEvent(dialog, WindowEvent.WINDOW_CLOSED);
		dialog.dispatchEvent(wev);

		// let the maplet element release its dialog
		if (mapletElement != null) {
	    	mapletElement.releaseDialog();
		}

		dialog = null;
	}


	public void setDialogTitle(String title) {
		String oldTitle = dialogTitle;
		dialogTitle = title;
		// The superclass title is set as well, so its UI stays in step with the local field.
		super.setDialogTitle(title);

		if (dialog != null) {
	    	dialog.setTitle(title);
		}
	
		firePropertyChange(JFileChooser.DIALOG_TITLE_CHANGED_PROPERTY, 
					   oldTitle, dialogTitle);
	}


	public String getDialogTitle() {
		return dialogTitle;
	}
}
