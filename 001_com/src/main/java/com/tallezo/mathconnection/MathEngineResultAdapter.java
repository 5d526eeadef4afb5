/*
 * No-op implementation of the result listener, so a subclass overrides only the callbacks it
 * needs; every callback here ignores its event. The collector in this package extends it and
 * overrides the result and message callbacks and isValid.
 */
package com.tallezo.mathconnection;

import com.tallezo.debug.Debug;

public class MathEngineResultAdapter
    implements MathEngineResultListener
{

    public MathEngineResultAdapter()
    {
    }

    public void beginEvaluation(MathEngineResultEvent evt)
    {
    }

    public void endEvaluation(MathEngineResultEvent evt)
    {
    }

    public void result(MathEngineResultEvent evt)
    {
    }

    public void warning(MathEngineWarningMessageEvent evt)
    {
    }

    public void diagnostic(MathEngineDiagnosticMessageEvent evt)
    {
    }

    public void text(MathEngineTextMessageEvent evt)
    {
    }

    public boolean isValid()
    {
        return false;
    }

    public String toString()
    {
        String retval = new String("MathEngineResultAdapter=()");

        Debug.postcondition(retval != null);

        return retval;
    }

}
