package com.tallezo.plot;

// Stands in for the 3D plot renderer's CycleEnum (not part of this repository).
public enum CycleEnum {
    CONTINUOUS, SINGLE
}
