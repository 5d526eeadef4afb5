package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;
import com.tallezo.welmefen.editor.ConfigToolbar;

import java.awt.Component;
import java.awt.Container;

/*
 * Stands in for the document library's MathML context menus (outside code, not part of this
 * repository): the palettes of a MathML editor view. The editor's palette is the tool bar of this
 * repository's EditorPanel, basic or extended; popdownMenu closes the palette menus it opened.
 */
public class WmiMathMLContextMenuManager {
    private final WmiMathMLEditorDocumentView view;
    private final boolean extendedPalette;

    /** kind tells which document the menus serve (2: an editor inside another program). */
    public WmiMathMLContextMenuManager(int kind, WmiMathMLEditorDocumentView view, boolean extendedPalette) {
        this.view = view;
        this.extendedPalette = extendedPalette;
    }

    /** The editor tool bar's definition for the palette. */
    public String getToolbarString() {
        return extendedPalette ? "<tb><incl name=#standard/></tb>" : "<tb><incl name=#basic/></tb>";
    }

    /** Closes the palette menus open in the view. */
    public void popdownMenu() {
        hideSubMenus(view);
    }

    private static void hideSubMenus(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof ConfigToolbar) {
                ((ConfigToolbar) child).hideAllSubMenus();
            } else if (child instanceof Container) {
                hideSubMenus((Container) child);
            }
        }
    }
}
