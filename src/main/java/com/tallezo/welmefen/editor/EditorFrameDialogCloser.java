/*
 * Disposes the dialog passed in whenever a window this listener is registered on reports a close
 * request.
 */
package com.tallezo.welmefen.editor;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorFrameDialogCloser extends WindowAdapter {
    private final Dialog warning;

    private final EditorFrame editorFrame;

    EditorFrameDialogCloser(EditorFrame editorFrame, Dialog warning) {
        this.editorFrame = editorFrame;
        this.warning = warning;
    }

    /**
     * Disposal happens whichever registered window raised the event.
     */
    public void windowClosing(WindowEvent e) {
        warning.dispose();
    }
}
