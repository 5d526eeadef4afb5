package com.tallezo.mathdoc.model.plot;

/*
 * Stands in for the plot renderer's 2D building context (outside code, not part of this
 * repository): the attributes a new 2D plot model starts with.
 */
public class Plot2DContext {
    private final PlotTopLevelAttributeSet attributes = new PlotTopLevelAttributeSet();

    public Plot2DContext() {
    }

    public PlotTopLevelAttributeSet getCurrentAttributes() {
        return attributes;
    }
}
