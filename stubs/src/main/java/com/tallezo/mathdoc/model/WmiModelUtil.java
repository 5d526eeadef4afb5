package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.plot.PlotModelTag;

// Stands in for the document library's model utilities (not part of this repository).
public class WmiModelUtil {
    public static WmiModel findFirstDescendantOfTag(WmiModel model, PlotModelTag tag) throws WmiNoReadAccessException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
