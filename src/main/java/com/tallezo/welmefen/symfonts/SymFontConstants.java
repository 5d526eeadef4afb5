package com.tallezo.welmefen.symfonts;

/**
 * Ids of the glyph blocks: the text font and the fonts the equation
 * draws itself.
 */
public interface SymFontConstants {

    /** characters of the box's text font */
    public static final int fontTEXT = 0;
    /** glyphs drawn as lines and shapes (symm1) */
    public static final int fontGRAPHICS = 1;
    /** script capitals (private-use letters of Box.convertFont type 0) */
    public static final int fontSCRIPT = 2;
    /** fraktur letters (type 1) */
    public static final int fontFRAKTUR = 3;
    /** double-struck capitals (type 2) and the double-struck italic d and D */
    public static final int fontDOUBLESTRUCK = 4;
}
