package com.tallezo.mathconnection;

/**
 * Adapter class for listening to MathEngineServerEvents. A new listener can
 * implement this interface and override only those methods that it is
 * interested in.
 *
 * @see MathEngineServer
 * @see MathEngineServerEvent
 * @see MathEngineServerListener
 */
public class MathEngineServerAdapter implements MathEngineServerListener
{
	/**
	 * Called by the Math Engine Server when a Math Engine is created and added to it.
	 * @param addEvent contains the event information
	 */
	public void mathEngineAdded(MathEngineAddedEvent addEvent)
	{
	}


	/**
	 * Called by the Math Engine Server when a Math Engine has been removed from it and has been disposed.
	 * @param remEvent contains the event information
	 */
	public void mathEngineRemoved(MathEngineRemovedEvent remEvent)
	{
	}
}
