package com.tallezo.mathconnection;

/**
 * A disposed engine exception is thrown when a client attempts to do something
 * to a engine that has already been disposed of.
 */
public class MathEngineDisposedException extends MathEngineException
{
    public MathEngineDisposedException(String message)
    {
        super(message);
    }
}
