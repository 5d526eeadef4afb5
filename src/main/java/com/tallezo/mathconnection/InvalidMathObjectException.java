/*
 * Engine exception declared by every evaluate overload, carrying only a message.
 */
package com.tallezo.mathconnection;

public class InvalidMathObjectException extends MathEngineException
{

    public InvalidMathObjectException(String message)
    {
        super(message);
    }

}
