package com.tallezo.mathconnection;

import com.tallezo.mathobject.MathObject;

/**
 * An event indicating that a result is being returned from the MathEngine. Each
 * result event represents the result of evaluating one or more Maple
 * statements.
 */
public class MathEngineResultEvent extends MathEngineEvent
{
    private MathObject result;
    private String data;

    /**
     * Constructs a new MathEngineResultEvent with the specified source object.
     * 
     * @param source
     *            the object that generated this event
     */
    public MathEngineResultEvent(MathEngine source, MathObject result, String data)
    {
        super(source);
        this.result = result;
        this.data = data;
    }

    public String getData()
    {
        return data;
    }

    /**
     * Retrieves the MapleObject representing the result of evaluating the
     * commands
     */
    public MathObject getResult()
    {
        return this.result;
    }

    /**
     * Return a stringified representation of this event.
     */
    public String toString()
    {
        // The result is null for begin and end events.
        return "MathEngineResultEvent( " + String.valueOf(result) + " )";
    }
}
