package com.tallezo.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Replaces named character entities (<code>&amp;alpha;</code>, <code>&amp;nbsp;</code>, ...) by
 * the characters they stand for. The table is the resource <code>entities.properties</code> beside
 * this class: name = code points in hexadecimal.
 */
public class WmiEntityConverter {
    /**
     * Filled once, on first use, under the class lock in getTable.
     */
    private static Properties table;

    private static synchronized Properties getTable() {
        // A missing resource leaves an empty table, which stays cached and is not retried.
        if (table == null) {
            table = new Properties();
            InputStream in = WmiEntityConverter.class.getResourceAsStream("entities.properties");
            if (in != null) {
                try {
                    table.load(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return table;
    }

    /**
     * @param source text with entity references
     * @param convertXmlEntities whether the five XML entities (amp, lt, gt, quot, apos) are
     *        replaced too; when false they stay, so the text still parses as XML
     * @param keepUnknown whether a reference to an unknown name stays as written (else it is dropped)
     * @return the text with the named entities replaced
     */
    public static String convertEntityNameToUnicode(String source, boolean convertXmlEntities, boolean keepUnknown) {
        // Without an '&' the same string object comes back.
        if (source == null || source.indexOf('&') < 0) {
            return source;
        }
        Properties names = getTable();
        StringBuffer result = new StringBuffer(source.length());
        int i = 0;
        while (i < source.length()) {
            char c = source.charAt(i);
            // An '&' not followed by a well-formed name and ';' is copied as a plain character, as
            // in "a & b".
            int end = c == '&' ? nameEnd(source, i + 1) : -1;
            if (end < 0) {
                result.append(c);
                i++;
                continue;
            }
            String name = source.substring(i + 1, end);
            String xml = xmlEntity(name);
            // The XML names are checked first, so a table entry for amp or lt never applies.
            String codes = names.getProperty(name);
            if (xml != null) {
                result.append(convertXmlEntities ? xml : source.substring(i, end + 1));
            } else if (codes != null) {
                // A value lists code points separated by single spaces. toChars gives two chars
                // above U+FFFF, so 1D400 becomes a surrogate pair. A value that is not hexadecimal
                // throws NumberFormatException.
                String[] points = codes.trim().split(" ");
                for (int k = 0; k < points.length; k++) {
                    result.append(Character.toChars(Integer.parseInt(points[k], 16)));
                }
            } else if (keepUnknown) {
                result.append(source.substring(i, end + 1));
            }
            i = end + 1;
        }
        return result.toString();
    }

    /** Index of the ';' closing an entity name that starts at start, or -1. */
    private static int nameEnd(String s, int start) {
        int i = start;
        // Names hold only ASCII letters and digits, and the first must be a letter. So "&#38;" and
        // "&1x;" stay as text.
        while (i < s.length() && Character.isLetterOrDigit(s.charAt(i)) && s.charAt(i) < 128) {
            i++;
        }
        if (i == start || i >= s.length() || s.charAt(i) != ';' || !Character.isLetter(s.charAt(start))) {
            return -1;
        }
        return i;
    }

    private static String xmlEntity(String name) {
        if (name.equals("amp")) return "&";
        if (name.equals("lt")) return "<";
        if (name.equals("gt")) return ">";
        if (name.equals("quot")) return "\"";
        if (name.equals("apos")) return "'";
        return null;
    }
}
