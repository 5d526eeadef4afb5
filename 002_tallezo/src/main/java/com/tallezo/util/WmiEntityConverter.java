package com.tallezo.util;

public class WmiEntityConverter {
    public static String convertEntityNameToUnicode(String source, boolean a, boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
