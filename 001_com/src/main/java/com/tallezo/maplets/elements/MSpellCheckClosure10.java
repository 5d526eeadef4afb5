package com.tallezo.maplets.elements;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class implements the WindowListener for the SpellCheck Element's dialog.
 * It handles when the target dialog gets closed.
 *
 */
class MSpellCheckClosure10 extends WindowAdapter {
    private final MSpellCheck owner;

    MSpellCheckClosure10(MSpellCheck owner) {
        this.owner = owner;
    }

    /**
     * The dialog is disposed before the owner releases it, and the owner's reference to it is not
     * set to null here.
     */
    public void windowClosing(WindowEvent e) {
        owner.theDialog.dispose();
        owner.releaseDialog();
    }

}
