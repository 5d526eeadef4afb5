package com.tallezo.plot;

// Stands in for the 3D plot renderer's PlayingEnum (not part of this repository).
public enum PlayingEnum {
    PLAY, STOP
}
