package com.tallezo.plot.util;

// Stands in for the 3D plot renderer's PlotAPIError (not part of this repository).
public class PlotAPIError extends Exception {
    public PlotAPIError(String message) {
        super(message);
    }
}
