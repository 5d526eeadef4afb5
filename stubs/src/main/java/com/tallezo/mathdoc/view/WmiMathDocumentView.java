package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

// Stands in for the document library's document view (not part of this repository).
public class WmiMathDocumentView extends javax.swing.JComponent {
    public WmiMathDocumentView() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static void setActiveDocumentView(WmiMathDocumentView view) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public WmiModel getModel() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    protected int getRootViewLeftIndent() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
