package com.tallezo.mathdoc.model.plot;

// Stands in for the plot renderer's 2D plot building context (not part of this repository).
public class Plot2DContext {
    public Plot2DContext() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public PlotTopLevelAttributeSet getCurrentAttributes() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
