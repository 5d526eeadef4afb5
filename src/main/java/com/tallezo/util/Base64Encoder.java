package com.tallezo.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 decoding of engine text: the result holds one char per decoded byte.
 */
public class Base64Encoder {
    public static String decode(String s) {
        // The MIME decoder ignores line breaks. ISO-8859-1 turns each byte 0-255 into the char of
        // that value.
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(s.trim());
        try {
            return new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
