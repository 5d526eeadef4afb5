package com.tallezo.mathconnection;

/**
 * An event reported when a status change occurs in a MathEngine.
 *
 * @see MathEngine
 * @see MathEngineEvent
 * @see MathEngineStatusListener
 */
public class MathEngineStatusEvent extends MathEngineEvent
{
	/**
	 * It may be null; it is stored and returned as it was given.
	 */
	private MathEngineStatusContext context; //the context is empty intentionally for now

	/**
	 * Constructs a MathEngineStatusEvent.
	 *
	 * @param engine 		the engine that originated the event
	 * @param context           a (currently) empty context variable
	 */
	public MathEngineStatusEvent(MathEngine engine,
                                     MathEngineStatusContext context)
	{
		super(engine);
		// Nothing is copied or checked, so the caller decides whether a context is supplied.
		this.context = context;
	}

	/**
	 * Returns the status context of this event.
	 *
	 * @return the status context
	 */
	public MathEngineStatusContext getContext()
	{
		return this.context;
	}
}
