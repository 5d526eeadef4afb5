package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.plot.PlotModelTag;

/*
 * Stands in for the document library's model utilities (outside code, not part of this
 * repository).
 */
public class WmiModelUtil {
    /** The first model below model, depth first, whose tag is tag; null when there is none. */
    public static WmiModel findFirstDescendantOfTag(WmiModel model, PlotModelTag tag) throws WmiNoReadAccessException {
        if (!WmiModelLock.canRead(model)) {
            throw new WmiNoReadAccessException("the model is not locked for reading");
        }
        for (WmiModel child : model.getChildren()) {
            if (child.getTag() == tag) {
                return child;
            }
            final WmiModel found = findFirstDescendantOfTag(child, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
