/*
 * Pairs the source engine with callback data for MathEngineCallbackListener; the data is stored
 * unchecked, exactly as given.
 */
package com.tallezo.mathconnection;

public class MathEngineCallbackEvent extends MathEngineEvent
{
    private MathEngineCallbackData data;

    public MathEngineCallbackEvent(MathEngine source, MathEngineCallbackData data)
    {
        super(source);
        this.data = data;
    }

    public MathEngineCallbackData getCallbackData()
    {
        return this.data;
    }
}
