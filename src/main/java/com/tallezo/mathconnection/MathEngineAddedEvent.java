package com.tallezo.mathconnection;

/**
 * An event indicating that a new <code>MathEngine</code> has been added to a
 * <code>MathEngineServer</code>.
 */
public class MathEngineAddedEvent extends MathEngineServerEvent
{
    MathEngine engine = null;

    public MathEngineAddedEvent(MathEngineServer server, MathEngine engine)
    {
        super(server);
        assert server != null;
        assert engine != null;

        // Kept in a package-visible field; the event source is the server, not the engine.
        this.engine = engine;
    }

    /**
     * Returns the newly added <code>MathEngine</code>
     */
    public MathEngine getMathEngine()
    {
        assert engine != null;

        return engine;
    }

}
