package com.tallezo.mathconnection;

import java.util.EventObject;

/**
 * An event on an object implementing the MathEngine interface.
 */
public abstract class MathEngineEvent extends EventObject
{
    protected MathEngineEvent(MathEngine engine)
    {
        super(engine);
    }

    public MathEngine getMathEngine()
    {
        return (MathEngine)getSource();
    }

    /**
     * Returns a stringified representation of all fields (state) of this
     * instance. Used with debug printing.
     */
    public String dump(String indent)
    {
        String msg = "";

        msg = indent + getClass().getName() + "\n";

        return msg;
    }
}
