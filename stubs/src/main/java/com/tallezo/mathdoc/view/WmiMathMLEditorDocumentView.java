package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.components.WmiMathMLContextMenuManager;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModelPosition;

// Stands in for the document library's MathML editor view (not part of this repository).
public class WmiMathMLEditorDocumentView extends WmiMathMLDocumentView {
    public WmiMathMLEditorDocumentView() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setContextManager(WmiMathMLContextMenuManager m) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public WmiPositionMarker getPositionMarker() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setPositionMarker(WmiPositionMarker m) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void updatePosition(WmiModelPosition pos, int how) throws WmiNoReadAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
