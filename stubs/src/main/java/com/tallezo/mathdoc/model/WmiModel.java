package com.tallezo.mathdoc.model;

// Stands in for the document library's model base class (not part of this repository).
public class WmiModel {
}
