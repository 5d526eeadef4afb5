package com.tallezo.mathconnection;

/**
 * A listener that is used by <code>MathEngineServer</code>.
 * When a new <code>MathEngineServer</code> is constructed,
 * <b>"the Math Engine Server"</b> invokes the <code>mathEngineAdded</code>
 * method and the <code>mathEngineRemoved</code> method when its associated <code>MathEngine</code> changes.
 *
 * @see MathEngineServer
 * @see MathEngineEvent
 * @see MathEngineServerEvent
 * @see MathEngineServerAdapter
 */
public interface MathEngineServerListener
{
	/**
	 * Called by the Math Engine Server when a Math Engine is created and added to it.
	 * @param addEvent contains the event information
	 */
	public void mathEngineAdded(MathEngineAddedEvent addEvent);


	/**
	 * Called by the Math Engine Server when a Math Engine has been removed from it and has been disposed.
	 * @param remEvent contains the event information
	 */
	public void mathEngineRemoved(MathEngineRemovedEvent remEvent);
}
