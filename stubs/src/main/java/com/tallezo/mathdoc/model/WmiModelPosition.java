package com.tallezo.mathdoc.model;

/*
 * Stands in for the document library's model position (outside code, not part of this
 * repository): an offset within a model.
 */
public class WmiModelPosition {
    private final WmiModel model;
    private final int offset;

    public WmiModelPosition(WmiModel model, int offset) {
        this.model = model;
        this.offset = offset;
    }

    public WmiModel getModel() {
        return model;
    }

    public int getOffset() {
        return offset;
    }
}
