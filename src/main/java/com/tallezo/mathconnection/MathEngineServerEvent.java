package com.tallezo.mathconnection;

import java.util.EventObject;

/**
 * An event which indicates that a MathEngineServer has been affected.
 *
 * @see MathEngineServerAdapter
 * @see MathEngineServer
 * @see MathEngineServerEvent
 * @see MathEngineServerListener
 */
public class MathEngineServerEvent extends EventObject
{
	/**
	 * Constructs an MathEngineServerEvent.
	 *
	 * @param server	the MathEngineServer that originated the event
	 */
	public MathEngineServerEvent(MathEngineServer server)
	{
		// EventObject rejects a null source, so the server is validated there before the assertion
		// below runs.
		super(server);
        assert server != null;
	}

	/**
	 * Return the Math Engine Server that originated the event.
	 *
	 * @return the Math Engine Server that originated the event
	 */
	public MathEngineServer getMathEngineServer() {
		// The cast is valid because the constructor only accepts a MathEngineServer as the source.
		return (MathEngineServer)this.getSource();
	}

}
