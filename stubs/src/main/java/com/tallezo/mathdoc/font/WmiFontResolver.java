package com.tallezo.mathdoc.font;

import java.awt.GraphicsEnvironment;

// Stands in for the document library's font resolver (not part of this repository).
public class WmiFontResolver {
    /**
     * The font family installed under the given name, matched without regard to case; the name
     * itself when no such family is installed (AWT then draws with its default font).
     */
    public static String findExistingFontFamily(String family) {
        String[] installed = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < installed.length; i++) {
            if (installed[i].equalsIgnoreCase(family.trim())) {
                return installed[i];
            }
        }
        return family;
    }
}
