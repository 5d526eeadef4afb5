package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.plot.PlotAnimation;
import com.tallezo.plot.PlotStructure;

/*
 * Stands in for the plot renderer's 2D plot model (outside code, not part of this repository):
 * the frames of a 2D plot structure in a document, its attributes, and its animation. Attributes
 * are read under a read (or write) lock and set under the write lock; each change of frame tells
 * the observers (views).
 */
public class Plot2DModel extends WmiModel {
    private final PlotStructure structure;
    private final PlotAnimation animation;
    private PlotTopLevelAttributeSet attributes;

    public Plot2DModel(PlotStructure structure, PlotTopLevelAttributeSet attributes) {
        this.structure = structure;
        this.attributes = attributes.copy();
        animation = new PlotAnimation(structure.getFrameCount(), new Runnable() {
            public void run() {
                notifyObservers();
            }
        });
        applyAttributes();
    }

    public Object getTag() {
        return PlotModelTag.PLOT_2D;
    }

    public PlotStructure getStructure() {
        return structure;
    }

    /** The size the plot is drawn at (views read it without a lock). */
    public synchronized java.awt.Dimension getSize() {
        return new java.awt.Dimension(attributes.getWidth(), attributes.getHeight());
    }

    public int getNumberOfFrames() {
        return structure.getFrameCount();
    }

    /** A copy of the attributes, to change and give back through addAttributes. */
    public Object getAttributesForRead() throws WmiNoReadAccessException {
        if (!WmiModelLock.canRead(this)) {
            throw new WmiNoReadAccessException("the plot is not locked for reading");
        }
        return attributes.copy();
    }

    /** Takes the attributes of a PlotTopLevelAttributeSet. */
    public void addAttributes(Object attrs) throws WmiNoWriteAccessException {
        if (!WmiModelLock.hasLock(this, WmiModelLock.WRITE)) {
            throw new WmiNoWriteAccessException("the plot is not locked for writing");
        }
        synchronized (this) {
            attributes = ((PlotTopLevelAttributeSet) attrs).copy();
        }
        applyAttributes();
    }

    private void applyAttributes() {
        animation.setSpeed(attributes.getFramesPerSecond());
        animation.setContinuous(attributes.isContinuous());
        animation.setBackwards(attributes.getAnimationDirection() == PlotTopLevelAttributeSet.BACKWARDS);
    }

    /** A plot taken out of its document stops playing. */
    protected void removedFromParent() {
        animation.stop();
    }

    public void startAnimation() {
        animation.play();
    }

    public void stopAnimation() {
        animation.stop();
    }

    public boolean isAnimating() {
        return animation.isPlaying();
    }

    /** Moves by step frames (+1 or -1), wrapping around. */
    public void advanceFrame(int step) {
        animation.step(step);
    }

    /** Shows frame (1-based); show is not used, the views are always told. */
    public void setFrameNumber(int frame, boolean show) {
        animation.setFrame(frame - 1);
    }

    /** The frame shown, 1-based. */
    public int getFrameNumber() {
        return animation.getCurrentFrame() + 1;
    }
}
