package com.tallezo.maplets.elements;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class implements the MouseListener for the SpellCheck Element's dialog.
 * It handles when a suggestion is selected from the list of possible suggestions.
 *
 */
class MSpellCheckSuggestionPicker extends MouseAdapter {
    private final MSpellCheck owner;

    /**
     * The owner's listSuggestion and fieldSuggestion are read on every click, so both must exist
     * before the listener is attached.
     */
    MSpellCheckSuggestionPicker(MSpellCheck owner) {
        this.owner = owner;
    }

    /**
     * Copies the clicked suggestion into the suggestion field; a click on an empty list leaves the
     * field unchanged.
     */
    public void mouseClicked(MouseEvent e) {
        Object selected = owner.listSuggestion.getSelectedValue();
        // nothing is selected when the suggestion list is empty
        if (selected != null) {
            owner.fieldSuggestion.setText(selected.toString());
        }
    }

}
