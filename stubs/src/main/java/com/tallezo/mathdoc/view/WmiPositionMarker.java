package com.tallezo.mathdoc.view;

import com.tallezo.welmefen.app.EditorPanel;

/*
 * Stands in for the document library's caret marker (outside code, not part of this repository):
 * the caret of a MathML editor view, shown in the view's editor.
 */
public class WmiPositionMarker {
    private final WmiMathMLEditorDocumentView view;

    public WmiPositionMarker(WmiMathMLEditorDocumentView view) {
        this.view = view;
    }

    /** The view the caret is in. */
    public WmiMathMLEditorDocumentView getView() {
        return view;
    }

    /** Gives the editor the keyboard focus and draws the caret. */
    public void show() {
        EditorPanel editor = view.firstEditor();
        if (editor != null) {
            editor.renewFocus();
            editor.re_paint();
        }
    }
}
