package com.tallezo.welmefen.editor;

import java.awt.AWTEvent;
import java.awt.Rectangle;

/**
 * A <code>CursorLocationEvent</code> is used to communicate changes in the 
 * location of the editor cursor.
 */
public class CursorLocationEvent extends AWTEvent {
    // Event id of cursor location events
    private final static int                 ID = 2000;
    /**
     * Stored as passed; callers and listeners share the same Rectangle.
     */
    private Rectangle                        loc;

    /**
     * Create a <code>CursorLocationEvent</code> representing a change in 
     * the location of the cursor.
     * 
     * @param cursor the <code>Cursor</code> that is the source of the
     *               event.
     * @param loc    the position of the cursor
     */
    public CursorLocationEvent(Cursor cursor, Rectangle loc) {
        // ID is a fixed custom AWT event id, so listeners can tell cursor events apart from other
        // AWTEvents by this id.
        super(cursor, ID);
        this.loc = loc;
    }
    
    /**
     * Return the position of the cursor.
     * 
     * @return the position of the cursor.
     */
    public Rectangle getCursorLocation() {
        return loc;
    }
}
