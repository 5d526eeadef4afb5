/*
 * Window listener built with an EditorFrame and a warning Frame that disposes the warning when a
 * close is requested on the window it is registered with.
 */
package welmefen.editor;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorFrameClosure7 extends WindowAdapter {

    private final Frame warning;
    private final EditorFrame editorFrame;

    EditorFrameClosure7(EditorFrame ef, Frame warning) {

        this.editorFrame = ef;
        this.warning = warning;

    }

    public void windowClosing(WindowEvent e) {
        warning.dispose();
    }
}
