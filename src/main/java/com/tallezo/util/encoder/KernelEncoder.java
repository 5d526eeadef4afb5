package com.tallezo.util.encoder;

import java.io.UnsupportedEncodingException;

/**
 * Converts between the engine's text and Unicode. The engine's text holds one byte per char:
 * characters beyond ASCII travel as their UTF-8 bytes, and inside an engine string a backslash
 * escapes the next character (<code>\\</code>, <code>\"</code>, <code>\n</code>, <code>\t</code>,
 * <code>\r</code>, or the character itself).
 */
public class KernelEncoder {

    /**
     * Engine text to Unicode: the backslash escapes are undone and UTF-8 bytes decoded.
     *
     * @param s engine text, usually a whole quoted string
     * @param stripQuotes whether the enclosing double quotes are removed too (else they stay)
     */
    public String toUnicode(String s, boolean stripQuotes) {
        // Quotes count only as a matching pair at both ends. A lone quote, or a one-char string of
        // one quote, stays in the body.
        boolean quoted = s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"';
        String body = quoted ? s.substring(1, s.length() - 1) : s;
        StringBuffer plain = new StringBuffer(body.length());
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            // A backslash as the last char is kept. Any escaped char other than n, t and r stands
            // for itself, so \q gives q.
            if (c == '\\' && i + 1 < body.length()) {
                char n = body.charAt(++i);
                plain.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n);
            } else {
                plain.append(c);
            }
        }
        String text = fromUtf8(plain.toString());
        // With stripQuotes false the quotes are put back, but the body stays unescaped and
        // decoded.
        return quoted && !stripQuotes ? '"' + text + '"' : text;
    }

    /** Unicode to the body of an engine string: UTF-8 bytes, with \ and " escaped. */
    public String fromUnicode(String s) {
        return fromUnicode(s, true);
    }

    /**
     * Unicode to engine text.
     *
     * @param escapeQuotes whether \ and " are escaped, as the body of an engine string needs
     */
    public String fromUnicode(String s, boolean escapeQuotes) {
        // Each char of the result is one UTF-8 byte, so "é" becomes the two chars 0xC3 0xA9.
        String bytes = toUtf8(s);
        if (!escapeQuotes) {
            return bytes;
        }
        StringBuffer result = new StringBuffer(bytes.length() + 16);
        for (int i = 0; i < bytes.length(); i++) {
            char c = bytes.charAt(i);
            // Escaping after encoding works because every byte of a multi-byte UTF-8 sequence is
            // 0x80 or above and never matches \ or ". Newlines pass through unescaped.
            if (c == '\\' || c == '"') {
                result.append('\\');
            }
            result.append(c);
        }
        return result.toString();
    }

    private static String toUtf8(String s) {
        try {
            return new String(s.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes chars that are UTF-8 bytes; text that is not UTF-8 is left as it is. */
    private static String fromUtf8(String s) {
        boolean high = false;
        for (int i = 0; i < s.length(); i++) {
            // A char above 0xFF cannot be a byte, so the text is already Unicode.
            if (s.charAt(i) > 0xFF) {
                return s;
            }
            high |= s.charAt(i) > 0x7F;
        }
        if (!high) {
            return s;
        }
        try {
            byte[] b = s.getBytes("ISO-8859-1");
            // A new decoder reports malformed input instead of replacing it. Invalid UTF-8, such
            // as Latin-1 "café", ends in the catch and comes back unchanged.
            java.nio.charset.CharsetDecoder d = java.nio.charset.Charset.forName("UTF-8").newDecoder();
            return d.decode(java.nio.ByteBuffer.wrap(b)).toString();
        } catch (Exception e) {
            return s;
        }
    }
}
