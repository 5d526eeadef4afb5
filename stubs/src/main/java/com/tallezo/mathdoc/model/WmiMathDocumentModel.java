package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

/*
 * Stands in for the document library's document model (outside code, not part of this
 * repository): the root of a document tree. Its children are read under a read (or write) lock
 * and changed under the write lock; update() tells the views to redraw and needs the write or
 * the update lock. Read-only concerns the user's editing, not these calls.
 */
public class WmiMathDocumentModel extends WmiModel {
    private boolean readOnly;

    /** Removes the children from index from up to, not including, index to. */
    public void removeChildren(int from, int to) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        checkWrite();
        if (from < 0 || to > getChildren().size() || from > to) {
            throw new WmiModelIndexOutOfBoundsException("children " + from + " to " + to + " of " + getChildren().size());
        }
        for (int i = to - 1; i >= from; i--) {
            removeChild(i);
        }
    }

    public int getChildCount() throws WmiNoReadAccessException {
        if (!WmiModelLock.canRead(this)) {
            throw new WmiNoReadAccessException("the document is not locked for reading");
        }
        return getChildren().size();
    }

    /** Tells the views that the document changed; o is not used. */
    public void update(Object o) throws WmiNoUpdateAccessException {
        if (!WmiModelLock.hasLock(this, WmiModelLock.WRITE) && !WmiModelLock.hasLock(this, WmiModelLock.UPDATE)) {
            throw new WmiNoUpdateAccessException("the document is not locked for update");
        }
        notifyObservers();
    }

    public void setReadOnly(boolean b) {
        readOnly = b;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void appendChild(WmiModel child) throws WmiNoWriteAccessException {
        checkWrite();
        insertChild(child);
    }

    private void checkWrite() throws WmiNoWriteAccessException {
        if (!WmiModelLock.hasLock(this, WmiModelLock.WRITE)) {
            throw new WmiNoWriteAccessException("the document is not locked for writing");
        }
    }
}
