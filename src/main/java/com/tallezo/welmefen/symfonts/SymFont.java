package com.tallezo.welmefen.symfonts;

import java.util.Hashtable;

/**
 * A symbol font: its glyphs' metrics by character.
 */
public class SymFont {

    /** Character to SymChar */
    public Hashtable charHash = new Hashtable();

    public SymFont() {
    }

    /** the glyph of c, or null if this font does not have it */
    public SymChar get(char c) {
        // Keys are Character objects; entries put under any other key type are never found.
        return (SymChar) charHash.get(new Character(c));
    }
}
