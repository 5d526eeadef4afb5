package com.tallezo.mathconnection;

/**
 * A MathEngineServerException event indicates that an error has occurred during a MathEngineServer operation.
 *
 * @see MathEngineServer
 * @see MathEngineServerAdapter
 * @see MathEngineServerException
 * @see MathEngineServerListener
 */
public class MathEngineServerException extends MathEngineException
{
	/**
	 * Creates a MathEngineServerException with the specified message.
	 *
	 * @param message	the detail message
	 */
	public MathEngineServerException(String message)
	{
		// Only a message is kept; no cause is attached.
		super(message);
	}
}
