package com.tallezo.plot.util;

// Stands in for the 3D plot renderer's PlotStructureError (not part of this repository).
public class PlotStructureError extends Exception {
    public PlotStructureError(String message) {
        super(message);
    }
}
