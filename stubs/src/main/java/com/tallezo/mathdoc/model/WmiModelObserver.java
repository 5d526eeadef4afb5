package com.tallezo.mathdoc.model;

// Stands in for the document library's model observer (not part of this repository).
public interface WmiModelObserver {
    WmiModelObserver getNextObserver();
}
