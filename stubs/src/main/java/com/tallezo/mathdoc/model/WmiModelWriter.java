package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

import java.io.PrintStream;

/*
 * Stands in for the document library's model report writer (outside code, not part of this
 * repository): prints a model tree, one model a line, indented by depth.
 */
public class WmiModelWriter {
    private final PrintStream out;

    public WmiModelWriter(PrintStream out) {
        this.out = out;
    }

    /** Prints model, and its descendants when deep is true; needs a read or write lock. */
    public void report(WmiModel model, boolean deep) throws WmiNoReadAccessException {
        if (!WmiModelLock.canRead(model)) {
            throw new WmiNoReadAccessException("the model is not locked for reading");
        }
        report(model, deep, "");
        out.flush();
    }

    private void report(WmiModel model, boolean deep, String indent) {
        final Object tag = model.getTag();
        out.println(indent + (tag != null ? tag.toString() : model.getClass().getName()) + " (" + model.getChildren().size() + " children)");
        if (deep) {
            for (WmiModel child : model.getChildren()) {
                report(child, true, indent + "  ");
            }
        }
    }
}
