package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.util.ResourceLoader;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

/**
 * Runs a DialogRunnable element as a modeless dialog, supplying the maplet icon to its owner frame
 * if the owner has none.
 */
public class MCommandRunDialog extends AbstractMCommand implements Executable {
    
    private static final String category = "maplets.elements.MCommandRunDialog";
    
    public MCommandRunDialog() {
        super();
    }
    
    /**
     * Run a specified modeless dialog.
     */
    public void execute() throws ExecutionException {
        // Both flags are cleared before the dialog opens; only the no-actions flag is set again at
        // the end, and only on success.
        this.getMapletContext().setNoActionsFlag(false);
        this.getMapletContext().setNoWindowsFlag(false);
        DialogRunnable dr = null;
        MapletElement me = null;
        Component parentframe = this.getMapletContext().getParent();
        

        // get the modal attribute
        boolean modal = false;

        String dialog = this.getAttribute("dialog");
        assert dialog != null;
        // The assert only fires with assertions enabled; the emptiness check is the real guard.
        if (!ElementAttributes.isAttributeNonEmpty(dialog)) {
            throw new AttributeRequiredException(this, "dialog");
        }
        
        // We got a reference
        me = this.getMapletContext().getElement(dialog);

        // If it's not a dialog, then we're in trouble
        if (!(me instanceof DialogRunnable)) {
            // The element must implement DialogRunnable so that getJDialog(parent) is available.
            throw new TypeMismatchException(this, "dialog", "DialogRunnable element");
            
        }
        assert me instanceof DialogRunnable;
        
        // All is (currently) right with the world
        dr = (DialogRunnable) me;


        try {
            // Obtain a reference to the JDialog
            JDialog jdialog = dr.getJDialog(parentframe);
            
            // Get the owner's icon
            Window owner = jdialog.getOwner();
            if (owner instanceof Frame) {
                Image ownerIcon = ((Frame) owner).getIconImage();
                // An existing owner icon is kept; the default icon is only loaded when the owner
                // has none.
                if (ownerIcon == null) {
                    // Owner doesn't have an icon set
                    Image im;
                    im = ResourceLoader.getResourceAsImage("/com/tallezo/maplets/resources/mapletsicon.gif");
                    if (im != null) {
                        ImageIcon i = new ImageIcon(im); 
                        ((Frame)owner).setIconImage(i.getImage()); 
                    }
                
                }
            }
            
            
            // modal is always false here, so only the modeless branch below runs.
            if (modal == true) {
                // run "modally" then block until the window is closed
                Object modalSemaphore = new Object();
                
                jdialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        synchronized (modalSemaphore) {
                            modalSemaphore.notify();
                        }
                    }
                });
                // disable the parent while the dialog is open
                if (parentframe != null) {
                
                    jdialog.addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent e) {
                            parentframe.setEnabled(true);
                            parentframe.requestFocus();
                        }

                        public void windowClosed(WindowEvent e) {
                            parentframe.setEnabled(true);
                            parentframe.requestFocus();
                        }
                        
                        public void windowDeactivated(WindowEvent e){
                            if (!jdialog.isVisible()){
                                parentframe.setEnabled(true);
                                parentframe.requestFocus();
                            }

                        }
                    });
                    
                    
                    // The parent is disabled last, after the listeners that re-enable it are
                    // registered.
                    parentframe.setEnabled(false);
                }

                // Once a modeless window has been run, let others run simultaneously
                jdialog.setModal(false);
                jdialog.setVisible(true);
                jdialog.requestFocus();

                synchronized (modalSemaphore) {
                    try {
                        // block until the window closes
                        modalSemaphore.wait();
                    } catch (java.lang.InterruptedException e) {
                    }
                }
                
            } else {
                // Once a modeless window has been run, let others run simultaneously
                jdialog.setModal(false);
                // Only set it to run if it hasn't run
                if (!jdialog.isVisible()){
                    // The visibility check keeps a dialog that is already showing from being shown
                    // again.
                    jdialog.setVisible(true);
                }
            }
            
        } catch (ComponentAccessException e) {
            // Access failures are rethrown as ExecutionException, so the no-actions flag is not
            // restored.
            throw new ExecutionException(e.getLocalizedMessage());
            
        }
        this.getMapletContext().setNoActionsFlag(true);
    }

    
    /**
     * Returns the abbreviated name of the command.
     *
     * @return the abbreviated name
     */
    public static String getAbbreviatedName() {
        return "RunDialog";
    }


    /**
     * Returns the list of valid attributes and
     * their properties for this element.
     *
     * @return the list of valid attributes
     */
    public static Attribute[] getAttributes() {
        return new Attribute[]{
                    new Attribute("dialog", null, "IDREF", 0, null, null)
                };
        
    }


    /**
     * Returns the maple procedure to be executed in order to 
     * process this element.
     * 
     * @return the maple procedure
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-RunDialog";
    }
    
}
