package com.tallezo.welmefen.constants;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Colour values of attributes and parameters: the HTML colour names,
 * "#rgb" and "#rrggbb".
 */
public class ColorDictionary {

    /** Colours already resolved, by the value as written. */
    public static Hashtable attribTable = new Hashtable();

    /** Lower-case colour name to its "rrggbb" value. */
    public static Hashtable ColorTable = new Hashtable();

    static {
        ColorTable.put("black", "000000");
        ColorTable.put("silver", "c0c0c0");
        ColorTable.put("gray", "808080");
        ColorTable.put("white", "ffffff");
        ColorTable.put("maroon", "800000");
        ColorTable.put("red", "ff0000");
        ColorTable.put("purple", "800080");
        ColorTable.put("fuchsia", "ff00ff");
        ColorTable.put("green", "008000");
        ColorTable.put("lime", "00ff00");
        ColorTable.put("olive", "808000");
        ColorTable.put("yellow", "ffff00");
        ColorTable.put("navy", "000080");
        ColorTable.put("blue", "0000ff");
        ColorTable.put("teal", "008080");
        ColorTable.put("aqua", "00ffff");
    }

    /**
     * The colour a name, "#rgb" or "#rrggbb" stands for, or null if the
     * value is none of them.
     */
    public static Color resolveColor(String value) {
        if (value == null) {
            return null;
        }
        String s = value.trim();
        // The cache is keyed by the trimmed value as written, so "Red" and "red" get separate
        // entries. Values that fail to resolve are not cached and are parsed again each time.
        Color c = (Color) attribTable.get(s);
        if (c != null) {
            return c;
        }
        String hex = null;
        if (s.startsWith("#") && s.length() == 7) {
            hex = s.substring(1);
        } else if (s.startsWith("#") && s.length() == 4) {
            // Each digit is doubled, so "#a3c" becomes "aa33cc".
            hex = "" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2)
                + s.charAt(3) + s.charAt(3);
        } else {
            hex = (String) ColorTable.get(s.toLowerCase());
        }
        if (hex == null) {
            return null;
        }
        try {
            // Six hex digits always fit in an int. A value such as "#zz0000" fails here and yields
            // null. The int constructor ignores alpha, so the colour is opaque.
            c = new Color(Integer.parseInt(hex, 16));
        } catch (NumberFormatException e) {
            return null;
        }
        attribTable.put(s, c);
        return c;
    }

    /**
     * The colour's name if it has one, else its "#rrggbb" form; an empty
     * string for no colour.
     */
    public static String getKeyword(Color c) {
        if (c == null) {
            return "";
        }
        // Setting bit 24 and then dropping the first character keeps leading zeros. For example,
        // navy 0x000080 gives "1000080", then "000080".
        String hex = Integer.toHexString(0x1000000 | (c.getRGB() & 0xffffff)).substring(1);
        // No two names share a value, so the name found does not depend on the table's iteration
        // order.
        for (Enumeration e = ColorTable.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (hex.equals(ColorTable.get(name))) {
                return name;
            }
        }
        return "#" + hex;
    }
}
