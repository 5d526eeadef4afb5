/*
 * Engine event that carries a text message. The message is stored as given with no null check, so
 * it may be null.
 */
package com.tallezo.mathconnection;

public abstract class MathEngineMessageEvent
    extends MathEngineEvent
{
    private String message;

    public MathEngineMessageEvent(MathEngine baseEngine, String baseMessage)
    {
        super(baseEngine);

        message = baseMessage;
    }

    public String getMessage()
    {
        return message;
    }
}
