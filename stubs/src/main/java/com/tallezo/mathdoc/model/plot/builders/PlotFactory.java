package com.tallezo.mathdoc.model.plot.builders;

import com.tallezo.client.dag.Dag;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.plot.Plot2DContext;
import com.tallezo.mathdoc.model.plot.Plot2DModel;
import com.tallezo.mathdoc.model.plot.PlotException;
import com.tallezo.plot.PlotStructure;
import com.tallezo.plot.util.PlotStructureError;

/*
 * Stands in for the plot renderer's 2D plot builder (outside code, not part of this repository):
 * makes a Plot2DModel from the argument sequence of a PLOT structure, sized by the context's
 * attributes; the caller appends it to the document.
 */
public class PlotFactory {
    /** options is not used (the callers pass null). */
    public static WmiModel createPlotModel(WmiMathDocumentModel doc, Dag args, Object options, Plot2DContext context) throws PlotException {
        try {
            return new Plot2DModel(PlotStructure.read(args, 2), context.getCurrentAttributes());
        } catch (PlotStructureError e) {
            throw new PlotException(e.getMessage());
        }
    }
}
