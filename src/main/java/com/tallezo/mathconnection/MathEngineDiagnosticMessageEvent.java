/*
 * Message event for result listeners' diagnostic method; it adds no state.
 */
package com.tallezo.mathconnection;

public class MathEngineDiagnosticMessageEvent extends MathEngineMessageEvent
{
    public MathEngineDiagnosticMessageEvent(MathEngine engine, String message)
    {
        super(engine, message);
    }
}
