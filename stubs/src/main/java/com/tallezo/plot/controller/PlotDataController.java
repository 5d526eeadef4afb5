package com.tallezo.plot.controller;

import com.tallezo.plot.PlotManager;

// Stands in for the 3D plot renderer's data controller (not part of this repository).
public class PlotDataController {
    public PlotDataController() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setModel(PlotManager m) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
