/*
 * Receives engine callback events and returns a result for the engine.
 */
package com.tallezo.mathconnection;

public interface MathEngineCallbackListener
{
    public MathEngineCallbackResult callback(MathEngineCallbackEvent event);
}
