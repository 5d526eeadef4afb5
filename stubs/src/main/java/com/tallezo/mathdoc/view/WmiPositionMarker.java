package com.tallezo.mathdoc.view;

// Stands in for the document library's caret marker (not part of this repository).
public class WmiPositionMarker {
    public Object getView() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void show() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
