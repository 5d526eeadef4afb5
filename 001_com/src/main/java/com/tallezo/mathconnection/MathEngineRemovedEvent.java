/*
 * Server event naming the engine just taken out of the server's idle pool. The server is the event
 * source, and the engine is held in its own field for getMathEngine.
 */
package com.tallezo.mathconnection;

import com.tallezo.debug.Debug;

public class MathEngineRemovedEvent
    extends MathEngineServerEvent
{

    MathEngine engine;

    public MathEngineRemovedEvent(MathEngineServer baseServer, MathEngine baseEngine)
    {
        super(baseServer);
        Debug.assert_(baseServer != null);
        Debug.assert_(baseEngine != null);
        this.engine = baseEngine;
    }

    public MathEngine getMathEngine()
    {
        Debug.assert_(engine != null);
        return engine;
    }
}
