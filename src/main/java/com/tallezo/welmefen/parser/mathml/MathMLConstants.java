/*
 * Integer codes for the presentation element names, kept below the content codes, which start
 * above 100. P2CConverter.convertBox switches on the same literals (2 for mi, 13 for mfrac, 27 for
 * mfenced), so a value changed here must be changed there too.
 */
package com.tallezo.welmefen.parser.mathml;

/**
 * Codes of the presentation elements (MathMLDictionary.Keywords).
 */
public interface MathMLConstants {

    public static final int MML_MATH = 1;
    public static final int MML_MI = 2;
    public static final int MML_MN = 3;
    public static final int MML_MO = 4;
    public static final int MML_MTEXT = 6;
    public static final int MML_MSPACE = 7;
    public static final int MML_MS = 8;
    public static final int MML_MSTYLE = 9;
    public static final int MML_MERROR = 10;
    public static final int MML_MPHANTOM = 11;
    public static final int MML_MROW = 12;
    public static final int MML_MFRAC = 13;
    public static final int MML_MSQRT = 14;
    public static final int MML_MROOT = 15;
    public static final int MML_MSUB = 16;
    public static final int MML_MSUP = 17;
    public static final int MML_MSUBSUP = 18;
    public static final int MML_MUNDER = 19;
    public static final int MML_MOVER = 20;
    public static final int MML_MUNDEROVER = 21;
    public static final int MML_MMULTISCRIPTS = 22;
    public static final int MML_MTABLE = 23;
    public static final int MML_MTR = 24;
    public static final int MML_MTD = 25;
    public static final int MML_MACTION = 26;
    public static final int MML_MFENCED = 27;
    public static final int MML_MPADDED = 28;
    /**
     * 70 to 73 sit apart from the contiguous block 1 to 28, and 5 has no entry.
     */
    public static final int MML_NONE = 70;
    public static final int MML_MPRESCRIPTS = 71;
    public static final int MML_MALIGNGROUP = 72;
    public static final int MML_MALIGNMARK = 73;
}
