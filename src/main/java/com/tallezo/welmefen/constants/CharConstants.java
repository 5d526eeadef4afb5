package com.tallezo.welmefen.constants;

/**
 * Characters with a meaning of their own in the equation's data.
 */
public interface CharConstants {

    /** a forced line break in text (&amp;NewLine;) */
    public static final char CHAR_NEWLINE = '\uf385';
    /**
     * The operator dictionary gives these three invisible operators zero lspace and rspace.
     */
    public static final char CHAR_INVISIBLE_TIMES = '\u2062';
    public static final char CHAR_APPLY_FUNCTION = '\u2061';
    public static final char CHAR_INVISIBLE_COMMA = '\u2063';
    /** what an unknown entity name stands for */
    public static final char CHAR_UNKNOWN = '\ueffe';
}
