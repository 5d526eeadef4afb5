/*
 * Carries a math result and the targets to route it to; the result is null until setResult is
 * called.
 */
package com.tallezo.maplets;

import com.tallezo.mathobject.MathObject;

import java.util.EventObject;

public class MathResultEvent extends EventObject {

    private MathObject mathObject;
    private Target[] targets;

    public void setResult(MathObject mathObject) {
        this.mathObject = mathObject;
    }

    public MathObject getResult() {
        return this.mathObject;
    }

    public Target[] getTargets(){
        return targets;
    }
    public void setTargets(Target[] targets){
        this.targets = targets;
    }
    /**
     * The targets array is stored by reference, not copied.
     */
    public MathResultEvent(Object source, Target[] targets) {
        super(source);
        setTargets(targets);
    }
}
