package com.tallezo.mathdoc.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stands in for the document library's model base class (outside code, not part of this
 * repository): a node of a document tree with its children, its parent, a tag naming its kind,
 * and the observers (views) told of updates. A model shares the locks of the root of its tree
 * (see WmiModelLock). The children are changed through WmiMathDocumentModel under a write lock;
 * views read them at any time.
 */
public class WmiModel {
    private final List<WmiModel> children = new CopyOnWriteArrayList<WmiModel>();
    private WmiModel parent;
    private WmiModelObserver firstObserver;
    final WmiModelLock.State lockState = new WmiModelLock.State();

    /** The kind of model; null for a plain node. */
    public Object getTag() {
        return null;
    }

    public WmiModel getParent() {
        return parent;
    }

    /** The root of this model's tree, whose locks the model uses. */
    public WmiModel getRoot() {
        WmiModel m = this;
        while (m.parent != null) {
            m = m.parent;
        }
        return m;
    }

    /** The children as they are now, read without a lock. */
    public List<WmiModel> getChildren() {
        return children;
    }

    void insertChild(WmiModel child) {
        child.parent = this;
        children.add(child);
    }

    void removeChild(int i) {
        final WmiModel child = children.remove(i);
        child.parent = null;
        child.removedFromParent();
    }

    /** Called when the model leaves its tree; a model that runs on by itself stops here. */
    protected void removedFromParent() {
    }

    /** The first observer; the others follow through WmiModelObserver.getNextObserver(). */
    public synchronized WmiModelObserver getObserver() {
        return firstObserver;
    }

    public synchronized void addObserver(WmiModelObserver o) {
        o.setNextObserver(firstObserver);
        firstObserver = o;
    }

    /** Tells every observer that the model changed. */
    protected void notifyObservers() {
        for (WmiModelObserver o = getObserver(); o != null; o = o.getNextObserver()) {
            o.modelUpdated(this);
        }
    }
}
