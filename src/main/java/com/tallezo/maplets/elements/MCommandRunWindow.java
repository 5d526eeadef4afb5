package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.util.ResourceLoader;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * The <code>MCommandRunWindow</code> class
 * represents the XML M element for a Maplets
 * run window command.
 */
public class MCommandRunWindow extends AbstractMCommand implements Executable {
    
    private static final String category = "maplets.elements.MCommandRunWindow";

    /**
     * Attempt to show the specified window.  The referenced
     * window is looked up when the command is executed.
     */
    public void execute() throws ExecutionException {
        
        // Shows a JFrameGettable element as a top-level frame with the maplet icon.
        JFrameGettable w = null;
        MapletElement me = null;
        
        // get the modal attribute
        boolean modal = false;

        String windowname = this.getAttribute("window");
        assert windowname != null;
        // Empty or missing window names are rejected before lookup.
        if (!ElementAttributes.isAttributeNonEmpty(windowname)) {
            throw new AttributeRequiredException(this, "window");
        }
        
        // We got a reference
        me = this.getMapletContext().getElement(windowname);

        // If it's not a window, then we're in trouble
        if (!(me instanceof JFrameGettable)) {
            throw new TypeMismatchException(this, "window", "Window element");
            
        }
        assert me != null;
        assert me instanceof JFrameGettable;

        // All is (currently) right with the world
        w = (JFrameGettable) me;

        try {
            // Obtain a reference to the JFrame
            JFrame jframe = w.getJFrame();
            // modal is always false, so the frame is shown without blocking.
            if (modal == true) {
                // run "modally" then block until the window is closed
                Object modalSemaphore = new Object();
                
                jframe.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        synchronized (modalSemaphore) {
                            modalSemaphore.notify();
                        }
                    }
                });
                
                jframe.setVisible(true);

                synchronized (modalSemaphore) {
                    try {
                        // block until the window closes
                        modalSemaphore.wait();
                    } catch (java.lang.InterruptedException e) {
                    }
                }

            } else {
                // just show the window
 
                // Register the maplet icon with the frame.
                Image iconImage = ResourceLoader.getResourceAsImage("/com/tallezo/maplets/resources/mapletsicon.gif");
                // If the icon resource fails to load, the frame keeps its current icon.
                if (iconImage != null){
                    ImageIcon icon = new ImageIcon(iconImage); 
                    jframe.setIconImage(icon.getImage());
                }
                
                jframe.setVisible(true);
                // Added only after the frame is made visible.
                this.getMapletContext().addVisibleWindow(jframe);
            }
            
        } catch (ComponentAccessException e) {
            throw new ExecutionException(e.getLocalizedMessage());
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
