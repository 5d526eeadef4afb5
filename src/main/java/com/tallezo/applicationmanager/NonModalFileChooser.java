/*
 * Shows a JFileChooser inside a non-modal JDialog so that other windows keep accepting input while
 * a file is chosen. showDialog builds the dialog and returns at once. The outcome reaches the
 * chooser's action listeners when approveSelection or cancelSelection fires APPROVE_SELECTION or
 * CANCEL_SELECTION, and both methods hide the dialog and call enableFrame on the parent frame. The
 * title lives in a field of this class that shadows the superclass's, and both the title getter
 * and the title setter work from that field.
 */
package com.tallezo.applicationmanager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class NonModalFileChooser
                                extends JFileChooser
{           
        /**
         * Stays null until setDialogTitle is called; while it is null, showDialog uses the UI's
         * default title.
         */
        private String dialogTitle = null;
        /**
         * Most recent dialog built by showDialog, or null before the first call; approve and
         * cancel hide it only when it exists.
         */
        private JDialog dialog = null;
        private TopLevelFrame parentFrame = null;
        
        public NonModalFileChooser()
        {
                super();
        }
        
        public NonModalFileChooser(String currentDirectoryPath)
        {
                super(currentDirectoryPath);
        }
        
        public int showDialog(Component parent, String approveButtonText)
        {               
                // The parent must be a TopLevelFrame, or the cast throws ClassCastException;
                // approve and cancel later call enableFrame on it.
                parentFrame = (TopLevelFrame)parent;
                
                if (approveButtonText != null)
                {
                        setApproveButtonText(approveButtonText);
                        // A non-null button text switches the chooser to CUSTOM_DIALOG; with null,
                        // the current text and dialog type are left unchanged.
                        setDialogType(JFileChooser.CUSTOM_DIALOG);
                }
                
                String title = null;
                if (getDialogTitle() != null)
                {
                        title = dialogTitle;
                }
                else
                {
                       title = getUI().getDialogTitle(this);
                }
              
                // A new dialog is built on every call, with modal set to false, so setVisible
                // below does not block. Adding this chooser to its content pane removes it from
                // any earlier dialog, because a Swing component has only one parent.
                dialog = new JDialog(parentFrame, title, false) ;
                dialog.addWindowListener(new WindowAdapter()
                {
                        // Closing the window from its frame is handled as a cancel.
                        public void windowClosing(WindowEvent e)
                        {
                                cancelSelection();
                        }
                });
                
                Container contentPane = dialog.getContentPane();
                contentPane.setLayout(new BorderLayout());
                contentPane.add(this, BorderLayout.CENTER);
                
                dialog.pack();              
                
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
                
                // The dialog is non-modal, so no choice is known yet
                return JFileChooser.ERROR_OPTION;
        }

        public void approveSelection()
        {
                if (dialog != null)
                {
                        dialog.setVisible(false);
                }
                
                // Action listeners learn the result here; the command string tells an approve
                // apart from a cancel.
                fireActionPerformed(JFileChooser.APPROVE_SELECTION);
                System.out.println("You chose to open this file: " + getSelectedFile().getName());
                
                parentFrame.enableFrame();
        }
        
        public void cancelSelection()
        {
                if (dialog != null)
                {
                        dialog.setVisible(false);
                }
                
                fireActionPerformed(JFileChooser.CANCEL_SELECTION);
                System.out.println("You chose to cancel file selection.");
                
                parentFrame.enableFrame();
        }               
        
        public void setDialogTitle(String dialogTitle)
        {
                String oldValue = this.dialogTitle;
                this.dialogTitle = dialogTitle;
                
                super.setDialogTitle(dialogTitle);
                        
                if (dialog != null)
                {
                        dialog.setTitle(dialogTitle);
                }
                
                // The event carries this class's old and new title field values.
                firePropertyChange(JFileChooser.DIALOG_TITLE_CHANGED_PROPERTY, 
                                   oldValue, this.dialogTitle);
        }               
        
        public String getDialogTitle()
        {
                return dialogTitle;
        }                       
}
