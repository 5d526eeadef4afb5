/*
 * Declares one method for handing a named MathObject to an implementer.
 */
package com.tallezo.maplets.elements;

import com.tallezo.mathobject.MathObject;

public interface MathObjectSettable {
    public void setMathObject(String name, MathObject mathObj);
}
