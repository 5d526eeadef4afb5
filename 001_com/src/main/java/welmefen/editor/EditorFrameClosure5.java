/*
 * Window listener built with an EditorFrame and a warning Dialog that disposes the dialog when a
 * close is requested on the window it is registered with.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorFrameClosure5 extends WindowAdapter {

    private final Dialog warning;
    private final EditorFrame editorFrame;

    EditorFrameClosure5(EditorFrame ef, Dialog warning) {

        this.editorFrame = ef;
        this.warning = warning;

    }

    public void windowClosing(WindowEvent e) {
        warning.dispose();
    }
}
