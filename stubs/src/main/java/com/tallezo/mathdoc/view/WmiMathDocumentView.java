package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelObserver;
import com.tallezo.mathdoc.model.plot.Plot2DModel;
import com.tallezo.mathdoc.view.plot.Plot2DView;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/*
 * Stands in for the document library's document view (outside code, not part of this
 * repository): a component showing its own document model. After each update of the model it
 * shows one child view for each child model that has a view kind (2D plots here; subclasses add
 * theirs through createChildView), stacked downwards, indented by getRootViewLeftIndent().
 */
public class WmiMathDocumentView extends JComponent implements WmiModelObserver, WmiPositionedView {
    private static WmiMathDocumentView activeView;

    private final WmiMathDocumentModel model = new WmiMathDocumentModel();
    private final Map<WmiModel, Component> childViews = new HashMap<WmiModel, Component>();
    private WmiModelObserver nextObserver;

    public WmiMathDocumentView() {
        model.addObserver(this);
    }

    /** The view that has the user's attention. */
    public static void setActiveDocumentView(WmiMathDocumentView view) {
        activeView = view;
    }

    public static WmiMathDocumentView getActiveDocumentView() {
        return activeView;
    }

    public WmiModel getModel() {
        return model;
    }

    /** The space left of the top-level views. */
    protected int getRootViewLeftIndent() {
        return 10;
    }

    /** A view for a child model, or null when it has none. */
    protected Component createChildView(WmiModel child) {
        return child instanceof Plot2DModel ? new Plot2DView((Plot2DModel) child) : null;
    }

    public WmiModelObserver getNextObserver() {
        return nextObserver;
    }

    public void setNextObserver(WmiModelObserver next) {
        nextObserver = next;
    }

    public void modelUpdated(WmiModel m) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                layoutChildViews();
            }
        });
    }

    /** Shows the views of the model's children as they are now (on the event thread). */
    private void layoutChildViews() {
        removeAll();
        final Map<WmiModel, Component> kept = new HashMap<WmiModel, Component>();
        final int indent = getRootViewLeftIndent();
        int y = 0;
        for (WmiModel child : model.getChildren()) {
            Component v = childViews.get(child);
            if (v == null) {
                v = createChildView(child);
            }
            if (v != null) {
                kept.put(child, v);
                add(v);
                final Dimension d = v.getPreferredSize();
                v.setBounds(indent, y, d.width, d.height);
                y += d.height;
            }
        }
        childViews.clear();
        childViews.putAll(kept);
        revalidate();
        repaint();
    }

    public void forceRepaint() {
        repaint();
    }
}
