/*
 * Carries a math result and the targets it is meant for, each target being an element ID and a
 * parameter name. The targets must be non-null, which the constructor and setter check through
 * Debug.assert_; the result can be set later.
 */
package com.tallezo.maplets;

import com.tallezo.debug.Debug;
import com.tallezo.mathobject.MathObject;

import java.util.EventObject;

public class MathResultEvent extends EventObject {
    private MathObject mathObject;;
    private Target [] targets;
    
    public void setResult(MathObject mo) {
        mathObject = mo;
    }
    public MathObject getResult() {
        return mathObject;
    }
    public Target [] getTargets() {
        Debug.assert_(targets != null);
        return targets;
    }
    public void setTargets (Target [] targets) {
        Debug.assert_(targets != null);
    	this.targets = targets;
    }
    public MathResultEvent(Object source, Target [] targets) {
        super(source);
        setTargets(targets);
    }
}
