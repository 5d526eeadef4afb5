/*
 * Builds a lookup from command names to the ids in CommandIDConstants once, at class load, and
 * resolves names through getCommandID. The static block fills one shared Hashtable with Integer
 * values, and getCommandID reads it and unwraps the Integer, falling back to MAKEZILCH. Because
 * the table is filled during class initialisation, any lookup through the class sees the full set
 * of entries. Most keys are the constant names themselves, but some are short aliases, and two
 * names lead to the same id.
 */
package com.tallezo.welmefen.constants;

import java.util.Hashtable;

/**
 * Maps command names to their command identifiers.
 */

public class CommandIDDictionary implements CommandIDConstants{

    /**
     * Keys are String names and values are Integer ids, stored without generics. getCommandID
     * casts each value to Integer, so anything put here must be an Integer. 81 is only the
     * starting capacity: the static block adds more entries than that, and Hashtable grows its
     * buckets as needed.
     */
    public static final Hashtable CommandIDTable = new Hashtable(81);

    static {
        // Keys are case-sensitive, so only the exact upper-case spelling resolves;
        // getCommandID("cut") finds nothing and returns -1.
        CommandIDTable.put("CUT", new Integer(CUT));
        CommandIDTable.put("COPY", new Integer(COPY));
        CommandIDTable.put("PASTE", new Integer(PASTE));
        CommandIDTable.put("UNDO", new Integer(UNDO));
        CommandIDTable.put("BIGGER", new Integer(BIGGER));
        CommandIDTable.put("SMALLER", new Integer(SMALLER));
        // "SHOWSYMBOLPALETTE" resolves to 666, while "SYMBOLPALETTE" further down resolves to 64;
        // the two names are distinct commands.
        CommandIDTable.put("SHOWSYMBOLPALETTE", new Integer(SHOWSYMBOLPALETTE));
        CommandIDTable.put("SHOWEDITORHELP", new Integer(SHOWEDITORHELP));
        CommandIDTable.put("SHOWABOUT", new Integer(SHOWABOUT));
        CommandIDTable.put("SHOWAPPLETOPTIONS", new Integer(SHOWAPPLETOPTIONS));
        CommandIDTable.put("SHOWADVANCEDPROPS", new Integer(SHOWADVANCEDPROPS));
        CommandIDTable.put("SHOWIMAGEOPTIONS", new Integer(SHOWIMAGEOPTIONS));
        CommandIDTable.put("SHOWMATHMLOPTIONS", new Integer(SHOWMATHMLOPTIONS));
        CommandIDTable.put("COPYAPPLETTAG", new Integer(COPYAPPLETTAG));
        CommandIDTable.put("COPYASMATHML", new Integer(COPYASMATHML));
        CommandIDTable.put("COPYIMAGETAG", new Integer(COPYIMAGETAG));
        CommandIDTable.put("SHOWCLIPBOARD", new Integer(SHOWCLIPBOARD));
        CommandIDTable.put("SAVEASAPPLET", new Integer(SAVEASAPPLET));
        CommandIDTable.put("SAVEASIMAGE", new Integer(SAVEASIMAGE));
        CommandIDTable.put("SAVEASMATHML", new Integer(SAVEASMATHML));

        CommandIDTable.put("SHOWFONTPROPS", new Integer(SHOWFONTPROPS));
        CommandIDTable.put("SHOWOPPROPS", new Integer(SHOWOPPROPS));
        CommandIDTable.put("SHOWMATRIXPROPS", new Integer(SHOWMATRIXPROPS));
        CommandIDTable.put("SHOWLAYOUTPROPS", new Integer(SHOWLAYOUTPROPS));
        CommandIDTable.put("SHOWACTIONPROPS", new Integer(SHOWACTIONPROPS));
        CommandIDTable.put("SHOWGENERALPREFS", new Integer(SHOWGENERALPREFS));
        CommandIDTable.put("CHECKSYNTAX", new Integer(CHECKSYNTAX));

        CommandIDTable.put("LAYOUTPALETTE", new Integer(LAYOUTPALETTE));
        // From here the layout keys drop the MAKEM prefix: "FRAC" gives MAKEMFRACT = 7. The name
        // "MAKEMFRACT" itself is not a key, so getCommandID("MAKEMFRACT") returns MAKEZILCH.
        CommandIDTable.put("FRAC", new Integer(MAKEMFRACT));
        CommandIDTable.put("SQRT", new Integer(MAKEMSQRT));
        CommandIDTable.put("ROOT", new Integer(MAKEMROOT));
        CommandIDTable.put("SUB", new Integer(MAKEMSUB));
        CommandIDTable.put("SUP", new Integer(MAKEMSUP));
        CommandIDTable.put("SUBSUP", new Integer(MAKEMSUBSUP));
        CommandIDTable.put("UNDER", new Integer(MAKEMUNDER));
        CommandIDTable.put("OVER", new Integer(MAKEMOVER));
        CommandIDTable.put("UNDEROVER", new Integer(MAKEMUNDEROVER));
        // MAKEMSTYLE, MAKEMROW and MAKEMTEXT keep their full constant names as keys, unlike the
        // script, fraction and root keys above.
        CommandIDTable.put("MAKEMSTYLE", new Integer(MAKEMSTYLE));
        CommandIDTable.put("MAKEMROW", new Integer(MAKEMROW));
        // These six keys map into the 202 to 207 block.
        CommandIDTable.put("MAKETOGGLE", new Integer(MAKETOGGLE));
        CommandIDTable.put("MAKELINK", new Integer(MAKELINK));
        CommandIDTable.put("MAKEMOUSEOVER", new Integer(MAKEMOUSEOVER));
        CommandIDTable.put("MAKEMI", new Integer(MAKEMI));
        CommandIDTable.put("MAKEMN", new Integer(MAKEMN));
        CommandIDTable.put("MAKEMO", new Integer(MAKEMO));
        CommandIDTable.put("MAKEMTEXT", new Integer(MAKEMTEXT));

        CommandIDTable.put("FENCEPALETTE", new Integer(FENCEPALETTE));
        CommandIDTable.put("PARENS", new Integer(PARENS));
        CommandIDTable.put("BRACKETS", new Integer(BRACKETS));
        CommandIDTable.put("BRACES", new Integer(BRACES));
        CommandIDTable.put("ANGLES", new Integer(ANGLES));
        CommandIDTable.put("ABSBARS", new Integer(ABSBARS));
        CommandIDTable.put("CEILS", new Integer(CEILS));
        CommandIDTable.put("FLOORS", new Integer(FLOORS));
        CommandIDTable.put("NORMBARS", new Integer(NORMBARS));

        CommandIDTable.put("ACCENTPALETTE", new Integer(ACCENTPALETTE));
        CommandIDTable.put("BAR", new Integer(BAR));
        CommandIDTable.put("RAY", new Integer(RAY));
        CommandIDTable.put("VEC", new Integer(VEC));
        CommandIDTable.put("PRIME", new Integer(PRIME));
        CommandIDTable.put("DOT", new Integer(DOT));
        CommandIDTable.put("DDOT", new Integer(DDOT));
        CommandIDTable.put("TILDE", new Integer(TILDE));
        CommandIDTable.put("HAT", new Integer(HAT));
        CommandIDTable.put("LINE", new Integer(LINE));
        // CUB is grouped with the accent keys here, although its id, 72, follows the main palette
        // block in CommandIDConstants.
        CommandIDTable.put("CUB", new Integer(CUB));

        CommandIDTable.put("TRIGPALETTE", new Integer(TRIGPALETTE));
        CommandIDTable.put("SIN", new Integer(SIN));
        CommandIDTable.put("COS", new Integer(COS));
        CommandIDTable.put("TAN", new Integer(TAN));
        CommandIDTable.put("SEC", new Integer(SEC));
        CommandIDTable.put("CSC", new Integer(CSC));
        CommandIDTable.put("COT", new Integer(COT));
        CommandIDTable.put("ARCCOS", new Integer(ARCCOS));
        CommandIDTable.put("ARCSIN", new Integer(ARCSIN));
        CommandIDTable.put("ARCTAN", new Integer(ARCTAN));

        CommandIDTable.put("MATRIXPALETTE", new Integer(MATRIXPALETTE));
        CommandIDTable.put("MATRIX1X2", new Integer(MATRIX1X2));
        CommandIDTable.put("MATRIX2X1", new Integer(MATRIX2X1));
        CommandIDTable.put("MATRIX2X2", new Integer(MATRIX2X2));
        CommandIDTable.put("MATRIX3X3", new Integer(MATRIX3X3));
        CommandIDTable.put("MATRIXNXM", new Integer(MATRIXNXM));

        CommandIDTable.put("CALCPALETTE", new Integer(CALCPALETTE));
        // The three calculus sub-palettes are registered straight after CALCPALETTE, though their
        // ids, 69 to 71, are numbered after the symbol palettes.
        CommandIDTable.put("DERIVATIVEPALETTE", new Integer(DERIVATIVEPALETTE));
        CommandIDTable.put("INTEGRALPALETTE", new Integer(INTEGRALPALETTE));
        CommandIDTable.put("VECTORCALCPALETTE", new Integer(VECTORCALCPALETTE));

        CommandIDTable.put("DDX", new Integer(DDX));
        CommandIDTable.put("DELDELX", new Integer(DELDELX));
        CommandIDTable.put("INDEFINT", new Integer(INDEFINT));
        CommandIDTable.put("DEFINT", new Integer(DEFINT));
        CommandIDTable.put("SUM", new Integer(SUM));
        // SHORTSUM maps to 208, outside the 49 to 60 run of its neighbours here.
        CommandIDTable.put("SHORTSUM", new Integer(SHORTSUM));
        CommandIDTable.put("LOWSUM", new Integer(LOWSUM));
        CommandIDTable.put("PROD", new Integer(PROD));
        CommandIDTable.put("LOWPROD", new Integer(LOWPROD));
        CommandIDTable.put("LIMIT", new Integer(LIMIT));
        CommandIDTable.put("DIV", new Integer(DIV));
        CommandIDTable.put("GRAD", new Integer(GRAD));
        CommandIDTable.put("CURL", new Integer(CURL));

        CommandIDTable.put("LOGICPALETTE", new Integer(LOGICPALETTE));
        CommandIDTable.put("RELATIONPALETTE", new Integer(RELATIONPALETTE));
        CommandIDTable.put("OPERATORPALETTE", new Integer(OPERATORPALETTE));
        CommandIDTable.put("SYMBOLPALETTE", new Integer(SYMBOLPALETTE));
        CommandIDTable.put("LCGREEKPALETTE", new Integer(LCGREEKPALETTE));
        CommandIDTable.put("UCGREEKPALETTE", new Integer(UCGREEKPALETTE));
        CommandIDTable.put("ARROWPALETTE", new Integer(ARROWPALETTE));

        CommandIDTable.put("SETTHEORYPALETTE", new Integer(SETTHEORYPALETTE));
        CommandIDTable.put("DOTPALETTE", new Integer(DOTPALETTE));
        CommandIDTable.put("VARIANTPALETTE", new Integer(VARIANTPALETTE));
        CommandIDTable.put("EXARRPALETTE", new Integer(EXARRPALETTE));
        CommandIDTable.put("EQUIVPALETTE", new Integer(EQUIVPALETTE));
        CommandIDTable.put("EXRELPALETTE", new Integer(EXRELPALETTE));
        CommandIDTable.put("EXOPPALETTE", new Integer(EXOPPALETTE));
        CommandIDTable.put("TRIANGLEPALETTE", new Integer(TRIANGLEPALETTE));
        CommandIDTable.put("BOXPALETTE", new Integer(BOXPALETTE));
        CommandIDTable.put("DASHPALETTE", new Integer(DASHPALETTE));
        CommandIDTable.put("TOOLBOX", new Integer(TOOLBOX));
        // A second key for the help command: both "HELP" and "SHOWEDITORHELP" yield 90.
        // Hashtable.put replaces the value for a repeated key, so a duplicate key listed later in
        // this block would silently take over that name.
        CommandIDTable.put("HELP", new Integer(SHOWEDITORHELP));
    }

    /**
     * Returns the command id for the given name, or MAKEZILCH if unknown.
     */
    public static int getCommandID(String command) {
        // Hashtable.get throws NullPointerException for a null key, so a null command raises that
        // exception rather than returning MAKEZILCH.
        Object o = CommandIDTable.get(command);
        if (o == null) {
            // An unknown name yields -1. No entry in the table maps to -1, so this value only ever
            // means "not found".
            return CommandIDConstants.MAKEZILCH;
        } else {
            // A found value is unwrapped from its Integer; for example, "PARENS" gives 14 and
            // "HELP" gives 90.
            return ((Integer)o).intValue();
        }
    }
}
