/*
 * Engine exception that restart declares, for an evaluation still running.
 */
package com.tallezo.mathconnection;

public class EvaluationInProgressException extends MathEngineException
{
    public EvaluationInProgressException(String message)
    {
        super(message);
    }
}
