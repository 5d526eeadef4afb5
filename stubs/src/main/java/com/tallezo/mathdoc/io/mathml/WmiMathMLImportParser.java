package com.tallezo.mathdoc.io.mathml;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;

// Stands in for the document library's MathML import parser (not part of this repository).
public class WmiMathMLImportParser {
    public WmiMathMLImportParser() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void parse(java.io.Reader in, WmiMathDocumentModel doc, int offset) throws WmiParseException, WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static String formatInput(String mathml, java.awt.Color color, int fontSize) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
