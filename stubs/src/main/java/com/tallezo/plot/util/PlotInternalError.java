package com.tallezo.plot.util;

// Stands in for the 3D plot renderer's PlotInternalError (not part of this repository).
public class PlotInternalError extends Exception {
    public PlotInternalError(String message) {
        super(message);
    }
}
