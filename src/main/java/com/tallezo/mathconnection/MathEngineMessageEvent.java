/*
 * Base for engine events that carry a text message, fixed at construction and returned by
 * getMessage; subclasses set the kind.
 */
package com.tallezo.mathconnection;

public abstract class MathEngineMessageEvent extends MathEngineEvent
{
    private String message;

    protected MathEngineMessageEvent(MathEngine engine, String message)
    {
        super(engine);

        this.message = message;
    }

    /**
     * Returns the message body of this event
     */
    public String getMessage()
    {
        return this.message;
    }
}
