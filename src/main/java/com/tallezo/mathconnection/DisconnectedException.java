package com.tallezo.mathconnection;

/**
 * A disconnected exception is thrown when something went wrong in
 * communicating with the Math engine
 */
public class DisconnectedException extends MathEngineException
{
    public DisconnectedException(String message)
    {
        super(message);
    }
}
