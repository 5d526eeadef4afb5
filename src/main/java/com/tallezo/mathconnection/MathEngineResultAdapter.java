/*
 * No-op MathEngineResultListener: subclasses override only the callbacks they need, as
 * MathEngineResultCollector does.
 */
package com.tallezo.mathconnection;

public class MathEngineResultAdapter implements MathEngineResultListener
{

    public void beginEvaluation(MathEngineResultEvent e)
    {
    }

    public void endEvaluation(MathEngineResultEvent e)
    {
    }

    public void result(MathEngineResultEvent e)
    {
    }

    public void warning(MathEngineWarningMessageEvent e)
    {
    }

    public void diagnostic(MathEngineDiagnosticMessageEvent e)
    {
    }

    public void text(MathEngineTextMessageEvent e)
    {
    }

    /**
     * Always false here; subclasses such as MathEngineResultCollector override it to check their
     * own state in assertions.
     */
    public boolean isValid()
    {
        boolean result = false;

        return result;
    }

    public String toString()
    {
        String aString;

        aString = "MathEngineResultAdapter=()";

        assert aString != null;

        return aString;
    }

}
