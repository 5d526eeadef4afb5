package com.tallezo.plot.controller;

import com.tallezo.plot.CycleEnum;
import com.tallezo.plot.DirectionEnum;
import com.tallezo.plot.PlayingEnum;
import com.tallezo.plot.PlotManager;

// Stands in for the 3D plot renderer's animation controller (not part of this repository).
public class AnimationController {
    public AnimationController() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setModel(PlotManager m) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void changeSpeed(int fps) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void changeCycle(CycleEnum c) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void changeFrameNext() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void changeFrame(int f) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void changePlay(PlayingEnum p) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void changeDirection(DirectionEnum d) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
