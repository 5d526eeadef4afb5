/*
 * Declares one method that passes a named MathObjectImage to an implementer.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.mathobject.MathObjectImage;

public interface PlotImageSettable {
    /**
     * Both declared checked exceptions propagate to the caller, which must handle them.
     */
    public void setPlotImage(String name, MathObjectImage image)  throws ComponentAccessException, ParameterNotFoundException;
}
