package com.tallezo.mathconnection;

/**
 * Models the result of a callback from the callback client to the MathEngine.
 */
public interface MathEngineCallbackResult
{
}
