package com.tallezo.util;

/**
 * Maps the font family names a maplet may name to the Java font families that stand for them.
 */
public class MapleFontLoader {
    /**
     * @return the Java family for a known name (Helvetica, Arial: SansSerif; Times, Times New
     *         Roman, Times Roman: Serif; Courier, Courier New: Monospaced), else the name unchanged
     */
    public static String mapFontFamilyName(String name) {
        // Matching ignores case and surrounding spaces, and generic names such as "sans-serif" map
        // too. " Arial " gives SansSerif, but an unmatched name comes back untrimmed.
        String n = name.trim().toLowerCase();
        if (n.equals("helvetica") || n.equals("arial") || n.equals("sansserif") || n.equals("sans-serif")) {
            return "SansSerif";
        }
        if (n.equals("times") || n.equals("times new roman") || n.equals("times roman") || n.equals("serif")) {
            return "Serif";
        }
        if (n.equals("courier") || n.equals("courier new") || n.equals("monospaced") || n.equals("monospace")) {
            return "Monospaced";
        }
        return name;
    }
}
