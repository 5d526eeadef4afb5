package com.tallezo.util;

public class Base64Encoder {
    public static String decode(String s) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
