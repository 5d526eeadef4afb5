package com.tallezo.util;

/**
 * The platform the runtime runs on.
 */
public class RuntimePlatform {
    public static boolean isMac() {
        // An absent os.name gives "", which is not a Mac. Matching ignores case.
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
