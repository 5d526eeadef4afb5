package com.tallezo.util;

public class MapleFontLoader {
    public static String mapFontFamilyName(String name) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
