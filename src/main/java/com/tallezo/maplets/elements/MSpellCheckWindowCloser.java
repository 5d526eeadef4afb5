package com.tallezo.maplets.elements;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class implements the WindowListener for the SpellCheck Element's dialog.
 * It handles when the target dialog gets closed.
 *
 */
class MSpellCheckWindowCloser extends WindowAdapter {
    /**
     * Each closing event on this listener's window ends the spell check of this owner alone.
     */
    private final MSpellCheck owner;

    MSpellCheckWindowCloser(MSpellCheck owner) {
        this.owner = owner;
    }

    /**
     * Closing the window ends the spell check as Cancel does: the added words are saved, then the
     * dialog is disposed and released.
     */
    public void windowClosing(WindowEvent e) {
        owner.closeSpellchecker();
    }

}
