/*
 * Base for events raised by a single engine. The engine is the EventObject source, getMathEngine
 * casts it back, and dump prints the indented class name.
 */
package com.tallezo.mathconnection;

import java.util.EventObject;

public abstract class MathEngineEvent
    extends EventObject
{
    MathEngineEvent(MathEngine baseEngine)
    {
        super(baseEngine);
    }

    public MathEngine getMathEngine()
    {
        return (MathEngine) getSource();
    }

    public String dump(String indent)
    {
        return new StringBuffer().append(indent)
                .append(this.getClass().getName())
                .append("\n").toString();
    }
}
