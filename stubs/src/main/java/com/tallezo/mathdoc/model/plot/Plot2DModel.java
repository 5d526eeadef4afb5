package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelObserver;

// Stands in for the plot renderer's 2D plot model (not part of this repository).
public class Plot2DModel extends WmiModel {
    public int getNumberOfFrames() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public Object getAttributesForRead() throws WmiNoReadAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void addAttributes(Object attrs) throws WmiNoWriteAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void startAnimation() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void stopAnimation() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void advanceFrame(int step) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setFrameNumber(int frame, boolean show) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public WmiModelObserver getObserver() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
