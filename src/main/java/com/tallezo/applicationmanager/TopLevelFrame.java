package com.tallezo.applicationmanager;

import javax.swing.JFrame;

/**
* This class should be extended by any frame that we don't want the user to be
* able to interact with if the owner of the frame is busy.
*/
public class TopLevelFrame extends JFrame {

    /**
     * Frame that can block all user input while its owner is busy.
     */
    public TopLevelFrame() {
        super();
    }


    public TopLevelFrame(String title) {
        super(title);
    }


    /**
    * Make (lock) this frame and all its subcomponents unresponsive to user actions.
    */
    public void disableFrame() {
        // Disabling the frame disables input to all of its components.
        this.setEnabled(false);
    }


    /**
    * Used to undo the effects of a corresponding call to disableFrame().
    */
    public void enableFrame() {
        this.setEnabled(true);
    }
}
