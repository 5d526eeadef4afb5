package com.tallezo.mathdoc.model.plot;

// Stands in for the plot renderer's 2D model tags (not part of this repository).
public class PlotModelTag {
    public static final PlotModelTag PLOT_2D = new PlotModelTag("PLOT_2D");

    private final String name;

    private PlotModelTag(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
