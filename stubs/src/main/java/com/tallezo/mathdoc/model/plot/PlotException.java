package com.tallezo.mathdoc.model.plot;

// Stands in for the plot renderer's 2D plot error (not part of this repository).
public class PlotException extends Exception {
    public PlotException(String message) {
        super(message);
    }
}
