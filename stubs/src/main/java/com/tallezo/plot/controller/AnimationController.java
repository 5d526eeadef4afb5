package com.tallezo.plot.controller;

import com.tallezo.plot.CycleEnum;
import com.tallezo.plot.DirectionEnum;
import com.tallezo.plot.PlayingEnum;
import com.tallezo.plot.PlotAnimation;
import com.tallezo.plot.PlotManager;

/*
 * Stands in for the 3D plot renderer's AnimationController (outside code, not part of this
 * repository): hands speed, cycle, frame, play/stop and direction changes to the animation of the
 * plot it controls; a plot without an animation takes none.
 */
public class AnimationController {
    private PlotManager model;

    public AnimationController() {
    }

    public void setModel(PlotManager m) {
        model = m;
    }

    private PlotAnimation animation() {
        return model == null ? null : (PlotAnimation) model.getAnimationModel();
    }

    /** Frames per second. */
    public void changeSpeed(int fps) {
        if (animation() != null) {
            animation().setSpeed(fps);
        }
    }

    public void changeCycle(CycleEnum c) {
        if (animation() != null) {
            animation().setContinuous(c == CycleEnum.CONTINUOUS);
        }
    }

    public void changeFrameNext() {
        if (animation() != null) {
            animation().step(1);
        }
    }

    /** Shows frame f, 0-based. */
    public void changeFrame(int f) {
        if (animation() != null) {
            animation().setFrame(f);
        }
    }

    public void changePlay(PlayingEnum p) {
        if (animation() != null) {
            if (p == PlayingEnum.PLAY) {
                animation().play();
            } else {
                animation().stop();
            }
        }
    }

    public void changeDirection(DirectionEnum d) {
        if (animation() != null) {
            animation().setBackwards(d == DirectionEnum.BACKWARDS);
        }
    }
}
