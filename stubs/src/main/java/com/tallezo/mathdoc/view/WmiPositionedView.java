package com.tallezo.mathdoc.view;

/*
 * Stands in for the document library's positioned view (outside code, not part of this
 * repository): a view drawn at a place of its document view.
 */
public interface WmiPositionedView {
    /** Draws the view again now, whatever it holds cached. */
    void forceRepaint();
}
