package com.tallezo.plot;

import com.tallezo.client.dag.Dag;
import com.tallezo.plot.util.PlotAPIError;
import com.tallezo.plot.util.PlotInternalError;
import com.tallezo.plot.util.PlotStructureError;

import java.awt.Color;
import java.awt.Component;

/*
 * Stands in for the 3D plot renderer's PlotManager (outside code, not part of this repository):
 * reads the argument sequence of a PLOT3D, shows it in a PlotCanvas as a projected wire frame,
 * and holds the animation when the structure has several frames.
 */
public class PlotManager {
    private static boolean alwaysShowLegends = true;

    private final PlotStructure structure;
    private final PlotCanvas canvas;
    private final PlotAnimation animation;
    private boolean highlightEnabled = true;

    /**
     * @param args the argument sequence of the plot structure
     * @param dims 3 (a 2D structure is read with 2 coordinates a point)
     * @param renderMode "SOFTWARE", the one mode of this renderer
     * @param background the canvas background
     */
    public PlotManager(Dag args, int dims, String renderMode, Color background) throws PlotStructureError, PlotInternalError, PlotAPIError {
        if ((dims != 2 && dims != 3) || !"SOFTWARE".equalsIgnoreCase(renderMode)) {
            throw new PlotAPIError("unsupported plot: " + dims + " dimensions, render mode " + renderMode);
        }
        structure = PlotStructure.read(args, dims);
        canvas = new PlotCanvas(this);
        canvas.setBackground(background);
        animation = structure.getFrameCount() > 1 ? new PlotAnimation(structure.getFrameCount(), new Runnable() {
            public void run() {
                canvas.frameChanged();
            }
        }) : null;
    }

    /** Legends are drawn for none of this renderer's plots; the setting is kept for the callers. */
    public static boolean getAlwaysShowLegends() {
        return alwaysShowLegends;
    }

    public static void setAlwaysShowLegends(boolean b) {
        alwaysShowLegends = b;
    }

    /** Whether the curve under the mouse is drawn highlighted. */
    public void setHighlightEnabled(boolean b) {
        highlightEnabled = b;
        canvas.repaint();
    }

    boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public Component getInteractiveComponent() {
        return canvas;
    }

    public PlotStructure getStructure() {
        return structure;
    }

    public boolean isAnimation() {
        return animation != null;
    }

    /** The animation, or null when the plot has one frame. */
    public Object getAnimationModel() {
        return animation;
    }

    /** The frame shown, 0-based. */
    public int getCurrentFrame() {
        return animation == null ? 0 : animation.getCurrentFrame();
    }

    public int getNoFrames() {
        return structure.getFrameCount();
    }

    public void dispose() {
        if (animation != null) {
            animation.stop();
        }
    }
}
