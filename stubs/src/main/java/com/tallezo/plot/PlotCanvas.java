package com.tallezo.plot;

// Stands in for the 3D plot renderer's plot canvas (not part of this repository).
public class PlotCanvas extends javax.swing.JComponent {
    public void setCaching(boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
