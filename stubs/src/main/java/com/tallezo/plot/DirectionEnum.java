package com.tallezo.plot;

// Stands in for the 3D plot renderer's DirectionEnum (not part of this repository).
public enum DirectionEnum {
    FORWARDS, BACKWARDS
}
