package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

// Stands in for the document library's model report writer (not part of this repository).
public class WmiModelWriter {
    public WmiModelWriter(java.io.PrintStream out) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void report(WmiModel model, boolean deep) throws WmiNoReadAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
