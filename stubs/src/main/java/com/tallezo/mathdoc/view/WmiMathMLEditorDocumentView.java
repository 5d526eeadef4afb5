package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.components.WmiMathMLContextMenuManager;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.welmefen.app.EditorPanel;
import com.tallezo.welmefen.app.EEquation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/*
 * Stands in for the document library's MathML editor view (outside code, not part of this
 * repository): edits each piece of math of its document with this repository's EditorPanel,
 * whose tool bar is the palette its context manager chooses; the panel fills the view. The
 * position marker is the editor's caret.
 */
public class WmiMathMLEditorDocumentView extends WmiMathMLDocumentView {
    private final Map<WmiMathModel, EditorPanel> editors = new WeakHashMap<WmiMathModel, EditorPanel>();
    private WmiMathMLContextMenuManager contextManager;
    private WmiPositionMarker positionMarker;

    public void setContextManager(WmiMathMLContextMenuManager m) {
        contextManager = m;
    }

    public WmiPositionMarker getPositionMarker() {
        return positionMarker;
    }

    /** Sets the caret marker; null takes it away. */
    public void setPositionMarker(WmiPositionMarker m) {
        positionMarker = m;
    }

    /**
     * Puts the caret at the position: offset 0 is the start of the first math, any other offset
     * its end. Needs a read lock on the model.
     */
    public void updatePosition(WmiModelPosition pos, int how) throws WmiNoReadAccessException {
        if (!WmiModelLock.canRead(pos.getModel())) {
            throw new WmiNoReadAccessException("the document is not locked for reading");
        }
        EditorPanel editor = firstEditor();
        if (editor == null || editor.getMathMLDocument() == null) {
            return;
        }
        EEquation eq = (EEquation) editor.getMathMLDocument();
        eq.getECursor().setBox(eq.root.getChild(0));
        eq.getECursor().tunnel(pos.getOffset() != 0);
        positionMarker = new WmiPositionMarker(this);
        positionMarker.show();
    }

    /** The editor of the document's first math, null while it has none. */
    EditorPanel firstEditor() {
        for (WmiModel child : getModel().getChildren()) {
            EditorPanel p = editors.get(child);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    protected Component createMathView(final WmiMathModel math) {
        final String palette = contextManager != null ? contextManager.getToolbarString() : null;
        EditorPanel p = new EditorPanel() {
            private boolean shown;

            public void addNotify() {
                super.addNotify();
                if (!shown) {
                    shown = true;
                    Window w = SwingUtilities.getWindowAncestor(WmiMathMLEditorDocumentView.this);
                    getContentPane(w instanceof Frame ? (Frame) w : WmiMathModel.contextFrame());
                    setToolbarString(palette);
                    notifyComponentShown();
                    setMathML(math.getMathML());
                    updateEquationProperties(math.getFontSize(), math.getForeground(), WmiMathMLEditorDocumentView.this.getBackground());
                }
            }
        };
        editors.put(math, p);
        return p;
    }

    /** The MathML as edited, once the editor is shown; before that the document's. */
    public String getMathML(WmiMathModel child) {
        EditorPanel p = editors.get(child);
        return p != null && p.getMathMLDocument() != null && p.isDisplayable() ? p.getMathML() : child.getMathML();
    }

    /** The editor fills the view; the scroll pane's viewport gives the view its size. */
    public void doLayout() {
        for (Component c : getComponents()) {
            c.setBounds(getRootViewLeftIndent(), 0, Math.max(1, getWidth() - getRootViewLeftIndent()), getHeight());
        }
    }

    public Dimension getPreferredSize() {
        return new Dimension(1, 1);
    }
}
