package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.util.MapleFileChooser;
import com.tallezo.util.RuntimePlatform;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * 
 * MapletsFileChooser extends MapleFileChooser by adding maplet specific
 * functionality such as the ability to specify a dialog title, specify
 * actions to be executed when the file chooser is closed, and a showDialog
 * override which creates a JDialog and does not have Swing block execution
 * while the file chooser is open.
 *
 */
public class MapletsFileChooser extends MapleFileChooser{
    // private data
    MFileDialog mapletElement = null;
    private String dialogTitle = null;
    private JDialog dialog = null;
    protected Component parent = null;
    private boolean closeOnApprove = true;

    private MAction onApproveAction = null;
    private MAction onCancelAction = null;

    // static reference to the last selected file
    private static File theSelectedFile = null;

    private String originalDirectoryOpenButtonText = "";

    /**
     * Maplet-specific constructor
     * @param fd FileDialog element of the parent maplet
     */
    public MapletsFileChooser(MFileDialog fd){
        super();
        mapletElement = fd;
    }

    /**
     * Constructor taking a single String, passed on to MapleFileChooser.
     * No maplet element is associated with this file chooser.
     * @param dummy
     */
    public MapletsFileChooser(String dummy){
        super(dummy);
        mapletElement = null;
    }
    
    /**
     * Set the maplet's original directory open button text, which may have been
     * modified in the Maplet document. 
     * 
     * @param txt	A String.
     */
    public void setOriginalDirectoryOpenButtonText(String txt) {
    	originalDirectoryOpenButtonText = txt;
    }

    /**
     * Get the maplet's original directory open button text.
     * 
     * @return	The original directory open button text, as a String.
     */
    public String getOriginalDirectoryOpenButtonText() {
    	return originalDirectoryOpenButtonText;
    }

    /**
     * This override brings up the file chooser in the form of a JDialog. It
     * returns immediately, because Swing blocks until the file chooser is
     * closed when JFileChooser.showDialog is called. The return value is also
     * not the same as the return value for JFileChooser.showDialog: It is
     * always -1. Look at getSelectedFile for the return value of the file
     * dialog.
     */
    public int showDialog(Component parent, String approveButtonText){
        // Kept so the dialog can be owned by, and centred over, the caller's window.
        this.parent = parent;

        // The approve text is written into the shared UIManager defaults, so it affects every file
        // chooser built afterwards until approve or cancel restores the saved text.
        if (approveButtonText != null) {
            setApproveButtonText(approveButtonText);
            // Use the approve text for the directory open button as well.
            UIManager.put("FileChooser.directoryOpenButtonText", approveButtonText);
            setDialogType(MapleFileChooser.OTHER_DIALOG);
        } else {
            // On the Mac the dialog type is switched even without custom approve text.
            if (RuntimePlatform.isMac()) {
                setDialogType(MapleFileChooser.OTHER_DIALOG);
            }
        }

        String useDialogTitle = null;
        // getDialogTitle is overridden to return only the title set on this instance; otherwise
        // the UI's default title is used.
        if (getDialogTitle() != null) {
            useDialogTitle = dialogTitle;
        }
        else {
            useDialogTitle = getUI().getDialogTitle(this);
        }

        // The owner must be a Dialog or a Frame; any other parent gives an ownerless dialog. The
        // false flag makes it modeless, so this method returns at once and never shows the dialog;
        // callers show it through getDialog.
        if (this.parent instanceof Dialog){
            dialog = new JDialog((Dialog)this.parent, useDialogTitle, false);
        } else if (this.parent instanceof Frame){
            dialog = new JDialog((Frame)this.parent, useDialogTitle, false);
        } else {
            dialog = new JDialog((Frame)null, useDialogTitle, false);
        }
        Container dialogPane = dialog.getContentPane();
        dialogPane.setLayout(new BorderLayout());
        dialogPane.add(this, BorderLayout.CENTER);
        dialog.pack();

        // A null parent centres the dialog on the screen.
        dialog.setLocationRelativeTo(this.parent);

        // we are returning before an action is performed so
        // we return -1 here
        return -1;
    }

    /**
     * Get a handle to the dialog window that houses this component
     * @return
     */
    public JDialog getDialog(){
        return dialog;
    }

    /**
     * Set the action executed when the selection is approved. If the
     * action evaluates a command in place, it is executed with true.
     * @param act MAction
     */
    public void setApproveAction(MAction act){
        onApproveAction = act;
    }

    /**
     * Fills the same role as setApproveAction above
     * @param act MAction
     */
    public void setCancelAction(MAction act){
        onCancelAction = act;
    }

    /**
     * Close action is ignored
     * @param act MAction
     */
    public void setCloseAction(MAction act){
        return;
    }

    /**
     * If this property is set to true, when a user selects the approve
     * button, the file chooser dialog will close. If the property is false,
     * pressing Open does not close the file chooser window.
     * @param b Boolean
     */
    public void setCloseOnApprove(Boolean b){
        // Auto-unboxing means a null argument throws NullPointerException.
        closeOnApprove = b;
    }

    /**
     * This override ensures that the proper ActionEvent is fired for
     * approve selection. It also closes the dialog
     */
    public void approveSelection(){

        // Restores the shared button text changed in showDialog.
        UIManager.put("FileChooser.directoryOpenButtonText", originalDirectoryOpenButtonText);

        // Resolve Windows shortcuts (.lnk) to their targets.
        File sel = getSelectedFile();
        try{
            // A failed shortcut lookup ends the approval silently: no action runs and the dialog
            // stays open.
            File selLnk = getWindowsShortcut(sel);
            if (selLnk != null) {
                // A shortcut to a directory only navigates into it; the dialog stays open and no
                // approve action runs.
                if (selLnk.isDirectory()) {
                    setCurrentDirectory(selLnk);
                    setSelectedFile(null);                    
                    rescanCurrentDirectory();
                    return;
                }
                else if (!selLnk.equals(sel)) {
                    setSelectedFile(selLnk);
                    getSelectedFile();
                }
            }
        }
        //If we got an exception, just assume there is something up with the file
        catch (InvocationTargetException ite){
            return;
        }

        if (onApproveAction != null) {
            try {
                // The first child's reference attribute names the target element; a
                // MCommandEvaluate target is executed with true.
                String e = onApproveAction.getElement().getFirstChild()
                             .getAttribute("reference");
                if (onApproveAction.getMapletContext().getElement(e) instanceof MCommandEvaluate){
                    // The action evaluates a command in place
                    onApproveAction.execute(true);
                } else {
                    onApproveAction.execute(false);
                }
            } catch (ElementNotFoundException e) {
                // do nothing
            }
        }


        // When false, the approve action has still run, but no approve event is fired and the
        // dialog stays open for further picks.
        if (closeOnApprove){
            fireActionPerformed(APPROVE_SELECTION);
            // Requires that showDialog ran since the last close, because dialog is cleared below.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSED));

            if( mapletElement != null)
            	mapletElement.releaseDialog();
            // Cleared so setDialogTitle no longer updates a closed dialog.
            dialog = null;
        }
    }

    /**
     * This override ensures that the cancel selection is treated like
     * approve selection. Also, run user specified on-cancel actions
     */
    public void cancelSelection(){

        UIManager.put("FileChooser.directoryOpenButtonText", originalDirectoryOpenButtonText);

        // The cancel action always runs with false, unlike the approve path.
        if (onCancelAction != null){
            onCancelAction.execute(false);
        }

        // Cancel always closes, whatever closeOnApprove is set to.
        fireActionPerformed(CANCEL_SELECTION);
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSED));

        if( mapletElement != null )
        	mapletElement.releaseDialog();
        dialog = null;
    }

    /**
     * set the title of the file chooser dialog
     * @param newTitle
     */
    public void setDialogTitle(String newTitle){
        // The old value comes from this class's field, so the property change reports this
        // instance's titles.
        String oldTitle = dialogTitle;
        dialogTitle = newTitle;
        super.setDialogTitle(dialogTitle);
        
        // Also retitles a dialog that is already open.
        if (dialog != null) {
            dialog.setTitle(dialogTitle);
        }
        firePropertyChange(DIALOG_TITLE_CHANGED_PROPERTY, 
                           oldTitle, dialogTitle);
    }

    /**
     * get the title of this chooser dialog
     * @return
     */
    public String getDialogTitle(){
        return dialogTitle;
    }
    
    /**
     * Sets the selected file and remembers it, if not null, as the
     * last selected file.
     *
     * @see javax.swing.JFileChooser#setSelectedFile
     *
     * @param file the selected file
     */
    public void setSelectedFile(File file){
    	super.setSelectedFile(file);
    	
    	//
    	// maintain a static reference to the last selected file
    	//
    	if (file != null){
    		theSelectedFile = file;
    	} 
    }	
    
    /**
     * Retrieve the last selected file.
     * 
     * @return		Last selected file.
     */
    public File getTheSelectedFile() {
    	return theSelectedFile;
    }
 }
