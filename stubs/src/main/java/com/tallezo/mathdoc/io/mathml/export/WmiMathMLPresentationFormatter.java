package com.tallezo.mathdoc.io.mathml.export;

import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

// Stands in for the document library's MathML presentation formatter (not part of this repository).
public class WmiMathMLPresentationFormatter {
    public WmiMathMLPresentationFormatter(WmiMathDocumentView view) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void format(java.io.Writer out, WmiMathDocumentModel doc) throws WmiFormatException, WmiNoReadAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
