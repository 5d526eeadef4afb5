package com.tallezo.mathdoc.model.plot.builders;

import com.tallezo.client.dag.Dag;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.plot.Plot2DContext;
import com.tallezo.mathdoc.model.plot.PlotException;

// Stands in for the plot renderer's 2D plot builder (not part of this repository).
public class PlotFactory {
    public static WmiModel createPlotModel(WmiMathDocumentModel doc, Dag args, Object options, Plot2DContext context) throws PlotException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
