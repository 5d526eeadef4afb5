/*
 * Disposes the frame passed in whenever a window this listener is registered on reports a close
 * request; AWT frames do not close on their own.
 */
package com.tallezo.welmefen.editor;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorFrameWindowCloser extends WindowAdapter {
    private final Frame warning;

    private final EditorFrame editorFrame;

    EditorFrameWindowCloser(EditorFrame editorFrame, Frame warning) {
        this.editorFrame = editorFrame;
        this.warning = warning;
    }

    public void windowClosing(WindowEvent e) {
        warning.dispose();
    }
}
