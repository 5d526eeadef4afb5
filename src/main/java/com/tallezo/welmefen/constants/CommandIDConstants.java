/*
 * Defines the integer command ids that the editor's actions are keyed by, as constants on an
 * interface so that an implementing class such as CommandIDDictionary can use the names
 * unqualified. The values run 0 to 90 without gaps, then 100 to 117, then 202 to 208, plus a lone
 * 666, and MAKEZILCH sits at -1 outside all of them. CommandIDDictionary maps string names onto
 * these values, so renumbering a constant here changes what its name resolves to there without any
 * other edit.
 */
package com.tallezo.welmefen.constants;

/**
 * Command identifiers used by the editor.
 */
public interface CommandIDConstants {

    /**
     * Sentinel returned by CommandIDDictionary.getCommandID when a name is not in its table. It is
     * negative so it cannot clash with the non-negative ids below, and no real command may reuse
     * -1.
     */
    public static final int MAKEZILCH = -1;

    /*
    * Palette commands
    */
    public static final int LAYOUTPALETTE = 0;
    /**
     * Layout commands follow LAYOUTPALETTE at 0 and run from 1 to 12. The dictionary registers
     * most of them under short keys, such as "SUB" for MAKEMSUB and "FRAC" for MAKEMFRACT, rather
     * than under the constant names.
     */
    public static final int MAKEMSUB = 1;
    public static final int MAKEMSUP = 2;
    public static final int MAKEMSUBSUP = 3;
    public static final int MAKEMUNDER = 4;
    public static final int MAKEMOVER = 5;
    public static final int MAKEMUNDEROVER = 6;
    public static final int MAKEMFRACT = 7;
    public static final int MAKEMSQRT = 8;
    public static final int MAKEMROOT = 9;
    public static final int MAKEMROW = 10;
    public static final int MAKEMSTYLE = 11;
    public static final int MAKEMTEXT = 12;
    /**
     * Each palette id is directly followed by its entries: FENCEPALETTE at 13 is followed by
     * PARENS at 14 through NORMBARS at 21, and the next palette, ACCENTPALETTE, takes the value
     * after the last entry.
     */
    public static final int FENCEPALETTE = 13;
    public static final int PARENS = 14;
    public static final int BRACKETS = 15;
    public static final int BRACES = 16;
    public static final int ANGLES = 17;
    public static final int ABSBARS = 18;
    public static final int CEILS = 19;
    public static final int FLOORS = 20;
    public static final int NORMBARS = 21;
    public static final int ACCENTPALETTE = 22;
    public static final int BAR = 23;
    public static final int RAY = 24;
    public static final int VEC = 25;
    public static final int PRIME = 26;
    public static final int DOT = 27;
    public static final int DDOT = 28;
    public static final int TILDE = 29;
    public static final int HAT = 30;
    public static final int LINE = 31;
    public static final int TRIGPALETTE = 32;
    public static final int SIN = 33;
    public static final int COS = 34;
    public static final int TAN = 35;
    public static final int SEC = 36;
    public static final int CSC = 37;
    public static final int COT = 38;
    public static final int ARCCOS = 39;
    public static final int ARCSIN = 40;
    public static final int ARCTAN = 41;
    public static final int MATRIXPALETTE = 42;
    public static final int MATRIX1X2 = 43;
    public static final int MATRIX2X1 = 44;
    public static final int MATRIX2X2 = 45;
    public static final int MATRIX3X3 = 46;
    public static final int MATRIXNXM = 47;
    public static final int CALCPALETTE = 48;
    public static final int DDX = 49;
    public static final int DELDELX = 50;
    public static final int INDEFINT = 51;
    public static final int DEFINT = 52;
    public static final int SUM = 53;
    public static final int LOWSUM = 54;
    public static final int PROD = 55;
    public static final int LOWPROD = 56;
    public static final int LIMIT = 57;
    public static final int DIV = 58;
    public static final int GRAD = 59;
    public static final int CURL = 60;
    /**
     * LOGICPALETTE through VECTORCALCPALETTE, 61 to 71, are consecutive palette ids with no member
     * constants declared between them.
     */
    public static final int LOGICPALETTE = 61;
    public static final int RELATIONPALETTE = 62;
    public static final int OPERATORPALETTE = 63;
    public static final int SYMBOLPALETTE = 64;
    public static final int LCGREEKPALETTE = 65;
    public static final int UCGREEKPALETTE = 66;
    public static final int ARROWPALETTE = 67;
    public static final int SETTHEORYPALETTE = 68;
    public static final int INTEGRALPALETTE = 69;
    public static final int DERIVATIVEPALETTE = 70;
    public static final int VECTORCALCPALETTE = 71;
    //
    //      Further palette commands
    //
    public static final int CUB = 72;
    public static final int DOTPALETTE = 73;
    public static final int VARIANTPALETTE = 74;
    public static final int EXARRPALETTE = 75;
    public static final int EQUIVPALETTE = 76;
    public static final int EXRELPALETTE = 77;
    public static final int EXOPPALETTE = 78;
    public static final int TRIANGLEPALETTE = 79;
    public static final int BOXPALETTE = 80;
    public static final int DASHPALETTE = 81;
    public static final int TOOLBOX = 82;
    /**
     * Clipboard operations
     */
    public static final int CUT = 83;
    public static final int COPY = 84;
    public static final int PASTE = 85;
    /**
     * Misc
     */
    public static final int UNDO = 86;
    public static final int BIGGER = 87;
    public static final int SMALLER = 88;
    /**
     * CHECKSYNTAX at 89 and SHOWEDITORHELP at 90 close the contiguous block that starts at 0. The
     * file-menu ids restart at 100, leaving 91 to 99 unused.
     */
    public static final int CHECKSYNTAX = 89;

    /**
     * Help
     */
    public static final int SHOWEDITORHELP = 90;

    /**
     * File menu commands
     */
    public static final int SHOWABOUT = 100;
    public static final int SHOWAPPLETOPTIONS = 101;
    public static final int SHOWADVANCEDPROPS = 102;
    public static final int SHOWIMAGEOPTIONS = 103;
    public static final int SHOWMATHMLOPTIONS = 104;
    public static final int COPYAPPLETTAG = 105;
    public static final int COPYASMATHML = 106;
    public static final int COPYIMAGETAG = 107;
    public static final int SHOWCLIPBOARD = 108;
    public static final int SAVEASAPPLET = 109;
    public static final int SAVEASIMAGE = 110;
    public static final int SAVEASMATHML = 111;
    /**
     * General applet options menue commands
     */
    public static final int SHOWFONTPROPS = 112;
    public static final int SHOWOPPROPS = 113;
    public static final int SHOWMATRIXPROPS = 114;
    public static final int SHOWLAYOUTPROPS = 115;
    public static final int SHOWACTIONPROPS = 116;
    public static final int SHOWGENERALPREFS = 117;

    /**
     * Ids jump from 117 to 202, leaving 118 to 201 unused. SHORTSUM at 208 is numbered apart from
     * SUM at 53 and LOWSUM at 54, but the dictionary registers it beside them.
     */
    public static final int MAKETOGGLE = 202;
    public static final int MAKELINK = 203;
    public static final int MAKEMOUSEOVER = 204;
    public static final int MAKEMI = 205;
    public static final int MAKEMN = 206;
    public static final int MAKEMO = 207;
    public static final int SHORTSUM = 208;

    /**
     * Stands apart at 666. The dictionary maps the name "SHOWSYMBOLPALETTE" to it, which is a
     * different id from SYMBOLPALETTE at 64.
     */
    public static final int SHOWSYMBOLPALETTE = 666;

}
