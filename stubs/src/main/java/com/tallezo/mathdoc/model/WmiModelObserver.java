package com.tallezo.mathdoc.model;

/*
 * Stands in for the document library's model observer (outside code, not part of this
 * repository): a view told of its model's updates; the observers of one model form a chain.
 */
public interface WmiModelObserver {
    WmiModelObserver getNextObserver();

    void setNextObserver(WmiModelObserver next);

    /** Called after the model changed, on the thread that changed it. */
    void modelUpdated(WmiModel model);
}
