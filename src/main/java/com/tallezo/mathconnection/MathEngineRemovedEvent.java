package com.tallezo.mathconnection;

/**
 * An event indicating that a <code>MathEngine</code> has been removed from
 * the <code>MathEngineServer</code>.
 */
public class MathEngineRemovedEvent extends MathEngineServerEvent
{
    MathEngine engine = null;
    
    public MathEngineRemovedEvent(MathEngineServer server, MathEngine engine)
    {
        super(server);

        assert server != null;
        assert engine != null;

        this.engine = engine;
    }

    /**
     * Returns the removed <code>MathEngine</code>
     */
    public MathEngine getMathEngine()
    {
        assert engine != null;

        return this.engine;
    }    
}
