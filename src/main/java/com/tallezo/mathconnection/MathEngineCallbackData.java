package com.tallezo.mathconnection;

/**
 * Models the callback data sent from a MathEngine to the client.
 */
public interface MathEngineCallbackData
{
}
