package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * The <code>MCommandRunModalWindow</code> class
 * represents the XML M element for a Maplets
 * run modal window command
 */
public class MCommandRunModalWindow extends AbstractMCommand implements Executable {

    /**
     * Attempt to show the specified window.
     */
    public void execute() throws ExecutionException {
        
        // Shows a JDialogGettable element; despite the class name, the modal branch never runs.
        JDialogGettable w = null;
        MapletElement me = null;
        
        // get the modal attribute
        boolean modal = false;

        String windowname = this.getAttribute("window");
        assert windowname != null;
        // The real guard for the required window attribute; the assert is active only with
        // assertions enabled.
        if (!ElementAttributes.isAttributeNonEmpty(windowname)) {
            throw new AttributeRequiredException(this, "window");
        }
        
        // We got a reference
        me = this.getMapletContext().getElement(windowname);

        // If it's not a window, then we're in trouble
        if (!(me instanceof JDialogGettable)) {
            throw new TypeMismatchException(this, "window", "Window element");
            
        }
        assert me != null;
        assert me instanceof JDialogGettable;

        // All is (currently) right with the world
        w = (JDialogGettable) me;

        try {
            // Obtain a reference to the JDialog
            JDialog jdialog = w.getJDialog();
            // modal is always false, so the window is shown without blocking.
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
                
                // The listener is registered before showing, so a close cannot happen before the
                // notify is in place.
                jdialog.setVisible(true);

                synchronized (modalSemaphore) {
                    try {
                        // block until the window closes
                        modalSemaphore.wait();
                    } catch (java.lang.InterruptedException e) {
                    }
                }

            } else {
                // just show the window
                jdialog.setVisible(true);
                // Registered with the context only in the non-modal branch.
                this.getMapletContext().addVisibleWindow(jdialog);
            }
            
        } catch (ComponentAccessException e) {
            e.printStackTrace();
            throw new ExecutionException(e.getLocalizedMessage());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Returns the abbreviated name of the command.
     *
     * @return the abbreviated name
     */
    public static String getAbbreviatedName() {
        return "RunWindow";
    }


    /**
     * Returns the list of valid attributes and
     * their properties for this element.
     *
     * @return the list of valid attributes
     */
    public static Attribute[] getAttributes() {
        return new Attribute[]{
                    new Attribute("window", null, "IDREF", 0, null, null)
                };
        
    }


    /**
     * Returns the maple procedure to be executed in order to 
     * process this element.
     * 
     * @return the maple procedure
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-RunWindow";
    }
}
