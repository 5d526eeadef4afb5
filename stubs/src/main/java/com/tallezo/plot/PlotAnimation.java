package com.tallezo.plot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/*
 * Stands in for the plot renderer's animation state (outside code, not part of this repository):
 * the current frame of an animation, and a Swing timer that plays the frames at a speed, forwards
 * or backwards, once or in a loop. Each change of frame runs the given Runnable (a repaint).
 */
public class PlotAnimation {
    private static final int DEFAULT_FPS = 10;

    private final int frames;
    private final Runnable onChange;
    private final Timer timer;
    private int current = 0;
    private boolean continuous = true;
    private boolean backwards = false;

    public PlotAnimation(int frames, Runnable onChange) {
        this.frames = frames;
        this.onChange = onChange;
        timer = new Timer(1000 / DEFAULT_FPS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tick();
            }
        });
    }

    private synchronized void tick() {
        final int next = current + (backwards ? -1 : 1);
        if (next >= 0 && next < frames) {
            setFrame(next);
        } else if (continuous) {
            setFrame((next + frames) % frames);
        } else {
            timer.stop();
        }
    }

    public int getFrameCount() {
        return frames;
    }

    /** The current frame, 0-based. */
    public synchronized int getCurrentFrame() {
        return current;
    }

    /** Shows frame f (0-based, taken modulo the number of frames). */
    public synchronized void setFrame(int f) {
        current = ((f % frames) + frames) % frames;
        onChange.run();
    }

    /** Moves by delta frames, wrapping around at either end. */
    public synchronized void step(int delta) {
        setFrame(current + delta);
    }

    /** Frames per second; a speed of 0 or less keeps the default of 10. */
    public void setSpeed(int fps) {
        timer.setDelay(1000 / (fps > 0 ? Math.min(fps, 1000) : DEFAULT_FPS));
    }

    /** Whether playing goes on from the other end after the last frame. */
    public synchronized void setContinuous(boolean b) {
        continuous = b;
    }

    public synchronized void setBackwards(boolean b) {
        backwards = b;
    }

    public void play() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    public boolean isPlaying() {
        return timer.isRunning();
    }
}
