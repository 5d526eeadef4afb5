/*
 * Signals that the math engine could not evaluate an expression.
 */
package com.tallezo.mathconnection;

public class EvaluateException extends MathEngineException
{
    public EvaluateException(String message)
    {
        super(message);
    }
}
