package com.tallezo.plot.controller;

import com.tallezo.plot.PlotManager;

/*
 * Stands in for the 3D plot renderer's PlotDataController (outside code, not part of this
 * repository): the controller of a plot's data. The plots of this renderer are not edited, so it
 * only holds the plot it controls.
 */
public class PlotDataController {
    private PlotManager model;

    public PlotDataController() {
    }

    public void setModel(PlotManager m) {
        model = m;
    }

    public PlotManager getModel() {
        return model;
    }
}
