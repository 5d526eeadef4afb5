package com.tallezo.mathdoc.model;

// Stands in for the document library's model position (not part of this repository).
public class WmiModelPosition {
    public WmiModelPosition(WmiModel model, int offset) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
