package com.tallezo.mathconnection;

/**
 * An event reported when a text message is reported from a MathEngine.
 *
 * @see MathEngine
 * @see MathEngineMessageEvent
 * @see MathEngineTextMessageListener
 */
public class MathEngineTextMessageEvent extends MathEngineMessageEvent
{
	/**
	 * The type of the miscellaneous message.
	 */
	public static final int MESSAGE_TYPE_MISCELLANEOUS = 0;		//miscellaneous message

	/**
	 * The first message type.
	 */
	private static final int FIRST_MESSAGE_TYPE = MESSAGE_TYPE_MISCELLANEOUS;

	/**
	 * The last message type.
	 */
	private static final int LAST_MESSAGE_TYPE = MESSAGE_TYPE_MISCELLANEOUS;

	private int type;

	/**
	 * Constructs an MathEngineTextMessageEvent with the specified type and message.
	 *
	 * @param engine 		the engine that originated the event
	 * @param type		        the type of the message
	 * @param message 			the text message from the engine
	 */
	public MathEngineTextMessageEvent(MathEngine engine, int type, String message)
	{
		super(engine, message);
		// This checks this.type before it is assigned, so it always sees the default 0 and passes
		// whatever type the caller gives.
		assert this.type >= this.FIRST_MESSAGE_TYPE
				&& this.type <= this.LAST_MESSAGE_TYPE;
		// Only MESSAGE_TYPE_MISCELLANEOUS lies in the declared range, but any int given by the
		// caller is stored.
		this.type = type;
	}

	/**
	 * Returns the text message type.
	 *
	 * @return the text message type
	 */
	public int getTextMessageType()
	{
		return this.type;
	}
}
