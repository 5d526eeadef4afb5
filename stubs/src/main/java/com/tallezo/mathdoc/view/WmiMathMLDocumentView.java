package com.tallezo.mathdoc.view;

// Stands in for the document library's MathML document view (not part of this repository).
public class WmiMathMLDocumentView extends WmiMathDocumentView {
    public WmiMathMLDocumentView() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setBreakWidth(int w) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getBreakWidth() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
