package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

// Stands in for the document library's document model (not part of this repository).
public class WmiMathDocumentModel extends WmiModel {
    public void removeChildren(int from, int to) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getChildCount() throws WmiNoReadAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void update(Object o) throws WmiNoUpdateAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setReadOnly(boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void appendChild(WmiModel child) throws WmiNoWriteAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
