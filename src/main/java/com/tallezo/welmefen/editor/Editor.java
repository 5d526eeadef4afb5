package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.ExpiredFrame;
import com.tallezo.welmefen.Key;

/**
 * This is the main class of the editor.
 * The editor menus and windows are 
 * represented by class EditorFrame.
 */
  
public class Editor {
    /**
     * Only status 2 opens the editor; every other value leads to the expired-license frame.
     */
    private int      licenseStatus;
    private Key      key = new Key();

    /**
     * Main entry routine.
     * Passes the command line arguments to the editor.
     */
    public static void main(String[] args) {
        // All work happens in the constructor; the instance itself is not kept.
        new Editor(args);
    }

    /**
     * Constructor for Editor.
     * Opens the editor only for license status 2, otherwise
     * shows the expired frame.
     */
    public Editor(String[] args) {
        licenseStatus = key.getLicenseStatus();

        switch(licenseStatus) {
            case 2:
                // This Editor is passed on so the frame can refer back to it.
                new EditorFrame(args, this);
                break;

            default:
                 new ExpiredFrame();
                 break;
        }// switch
    } 
} // class Editor
