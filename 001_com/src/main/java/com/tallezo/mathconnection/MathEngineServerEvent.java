/*
 * Base for events raised by the engine server itself. The server is the EventObject source, and
 * getMathEngineServer casts it back.
 */
package com.tallezo.mathconnection;

import com.tallezo.debug.Debug;

import java.util.EventObject;

public class MathEngineServerEvent
    extends EventObject
{
    public MathEngineServerEvent(MathEngineServer bServer)
    {
        super(bServer);
        Debug.assert_(bServer != null);
    }

    public MathEngineServer getMathEngineServer()
    {
        return (MathEngineServer) this.getSource();
    }
}
