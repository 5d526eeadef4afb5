package com.tallezo.mathdoc.model.plot;

/*
 * Stands in for the plot renderer's top-level 2D plot attributes (outside code, not part of this
 * repository): size, and the animation's speed, looping and direction.
 */
public class PlotTopLevelAttributeSet {
    /** setAnimationDirection values. */
    public static final int FORWARDS = 1;
    public static final int BACKWARDS = 2;

    private int width = 400;
    private int height = 400;
    private int framesPerSecond = 10;
    private boolean continuous = true;
    private int direction = FORWARDS;

    public PlotTopLevelAttributeSet copy() {
        final PlotTopLevelAttributeSet c = new PlotTopLevelAttributeSet();
        c.width = width;
        c.height = height;
        c.framesPerSecond = framesPerSecond;
        c.continuous = continuous;
        c.direction = direction;
        return c;
    }

    public void setWidth(int w) {
        width = w;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int h) {
        height = h;
    }

    public int getHeight() {
        return height;
    }

    public void setFramesPerSecond(int fps) {
        framesPerSecond = fps;
    }

    public int getFramesPerSecond() {
        return framesPerSecond;
    }

    public void setContinuous(boolean b) {
        continuous = b;
    }

    public boolean isContinuous() {
        return continuous;
    }

    /** FORWARDS or BACKWARDS. */
    public void setAnimationDirection(int d) {
        direction = d;
    }

    public int getAnimationDirection() {
        return direction;
    }
}
