package com.tallezo.mathdoc.font;

// Stands in for the document library's font resolver (not part of this repository).
public class WmiFontResolver {
    public static String findExistingFontFamily(String family) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
