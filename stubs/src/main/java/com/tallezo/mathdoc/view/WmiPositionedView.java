package com.tallezo.mathdoc.view;

// Stands in for the document library's positioned view (not part of this repository).
public interface WmiPositionedView {
    void forceRepaint();
}
