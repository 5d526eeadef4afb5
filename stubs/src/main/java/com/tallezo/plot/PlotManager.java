package com.tallezo.plot;

import com.tallezo.client.dag.Dag;
import com.tallezo.plot.util.PlotAPIError;
import com.tallezo.plot.util.PlotInternalError;
import com.tallezo.plot.util.PlotStructureError;

// Stands in for the 3D plot renderer's plot manager (not part of this repository).
public class PlotManager {
    public PlotManager(Dag args, int dims, String renderMode, java.awt.Color background) throws PlotStructureError, PlotInternalError, PlotAPIError { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static boolean getAlwaysShowLegends() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static void setAlwaysShowLegends(boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setHighlightEnabled(boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public java.awt.Component getInteractiveComponent() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public boolean isAnimation() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public Object getAnimationModel() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getCurrentFrame() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getNoFrames() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void dispose() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
