package com.tallezo.welmefen.constants;

import com.tallezo.welmefen.fonts.ExtendedChar;
import com.tallezo.welmefen.symfonts.SymChar;
import com.tallezo.welmefen.symfonts.SymFont;
import com.tallezo.welmefen.symfonts.SymFontConstants;
import com.tallezo.welmefen.symfonts.symm1;

/**
 * Puts each character of a box's data into the glyph block that draws it:
 * the text font (block 0), the graphic glyphs of symm1 (fences, bars,
 * accents, radical, braces, spaces, invisible operators), or the script,
 * fraktur and double-struck letters that Box.convertFont moves into the
 * private use area.
 */
public class FontMapper implements SymFontConstants {

    private static final SymFont graphics = new symm1();

    /** a new glyph of c with its block */
    public static ExtendedChar get(char c) {
        // A new glyph object is made on every call.
        return new ExtendedChar(c, blockOf(c));
    }

    /** the block that draws c */
    public static int blockOf(char c) {
        // The private-use ranges are tested before symm1, so these letters never go to the
        // graphics block.
        if (c >= '\ue49c' && c <= '\ue4b5') {
            return fontSCRIPT;
        }
        if (c >= '\ue504' && c <= '\ue537') {
            return fontFRAKTUR;
        }
        if ((c >= '\ue538' && c <= '\ue551') || c == '\u2145' || c == '\u2146') {
            return fontDOUBLESTRUCK;
        }
        // the text font has the ASCII characters symm1 also measures
        if (c >= 0x80 && graphics.get(c) != null) {
            return fontGRAPHICS;
        }
        return fontTEXT;
    }

    /** the graphic glyph's metrics, or null if c is not one */
    public static SymChar getSymChar(char c) {
        return graphics.get(c);
    }
}
