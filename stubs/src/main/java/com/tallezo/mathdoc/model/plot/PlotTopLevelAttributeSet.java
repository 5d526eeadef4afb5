package com.tallezo.mathdoc.model.plot;

// Stands in for the plot renderer's 2D plot attributes (not part of this repository).
public class PlotTopLevelAttributeSet {
    public void setWidth(int w) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setHeight(int h) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setFramesPerSecond(int fps) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setContinuous(boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setAnimationDirection(int d) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
