package com.tallezo.maplets.elements;

import javax.swing.JFrame;

/**
 * A JFrame that can be disabled/enabled externally.
 */
public class WMIJFrame extends JFrame {
    /**
     * Constructors, passed on to the normal JFrame constructors
     */
    public WMIJFrame() {
        super();
    }


    public WMIJFrame(String title) {
        super(title);
    }


    /**
     * Disabling blocks user input to the whole frame until enableFrame is called.
     */
    public void disableFrame() {
        setEnabled(false);
    }


    public void enableFrame() {
        setEnabled(true);
    }

}
