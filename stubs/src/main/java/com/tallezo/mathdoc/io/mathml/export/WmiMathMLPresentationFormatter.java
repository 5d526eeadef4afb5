package com.tallezo.mathdoc.io.mathml.export;

import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiMathModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMathMLDocumentView;

import java.io.IOException;
import java.io.Writer;

/*
 * Stands in for the document library's MathML presentation formatter (outside code, not part of
 * this repository): writes the math of a document as presentation MathML, as the document's view
 * shows it (an editor view: as edited, written by this repository's EditorPanel).
 */
public class WmiMathMLPresentationFormatter {
    private final WmiMathDocumentView view;

    public WmiMathMLPresentationFormatter(WmiMathDocumentView view) {
        this.view = view;
    }

    /** Writes each piece of math of the document; needs a read lock. */
    public void format(Writer out, WmiMathDocumentModel doc) throws WmiFormatException, WmiNoReadAccessException {
        if (!WmiModelLock.canRead(doc)) {
            throw new WmiNoReadAccessException("the document is not locked for reading");
        }
        try {
            for (WmiModel child : doc.getChildren()) {
                if (child instanceof WmiMathModel) {
                    WmiMathModel math = (WmiMathModel) child;
                    String mathML = view instanceof WmiMathMLDocumentView ? ((WmiMathMLDocumentView) view).getMathML(math) : math.getMathML();
                    if (mathML.equals("conversion error")) {
                        throw new WmiFormatException("the math could not be written as MathML");
                    }
                    out.write(mathML);
                }
            }
            out.flush();
        } catch (IOException e) {
            throw new WmiFormatException(e.getMessage());
        }
    }
}
