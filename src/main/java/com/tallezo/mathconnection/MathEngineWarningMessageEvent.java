package com.tallezo.mathconnection;

/**
 * An event reported when a warning message is reported from a MathEngine.
 *
 * @see MathEngine
 * @see MathEngineMessageEvent
 * @see MathEngineWarningMessageListener
 */
public class MathEngineWarningMessageEvent extends MathEngineMessageEvent
{
	/**
	 * Constructs a MathEngineWarningMessageEvent with the specified message.
	 *
	 * @param engine 		the engine that originated the event
	 * @param message	        the warning message from the engine
	 */
	public MathEngineWarningMessageEvent(MathEngine engine, String message)
	{
		// All message handling belongs to MathEngineMessageEvent; this subclass only marks the
		// message as a warning.
		super(engine, message);
	}
}
