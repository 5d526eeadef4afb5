package com.tallezo.util;

public class RuntimePlatform {
    public static boolean isMac() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
