package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;

// Stands in for the document library's MathML context menus (not part of this repository).
public class WmiMathMLContextMenuManager {
    public WmiMathMLContextMenuManager(int kind, WmiMathMLEditorDocumentView view, boolean extendedPalette) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void popdownMenu() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
