package com.tallezo.mathconnection;

/**
 * It contains all the information about an engine event.
 *
 * <p>
 * A <code>MathEngineStreamCallbackEvent</code> is an event which is used to abstract all
 * the information in a callback from the engine. Please note that the
 * <code>callback</code> method is called for each callback in the engine.
 * <p>
 *
 * @see MathEngine
 * @see MathEngineStreamCallbackResult
 * @see MathEngineStreamCallbackListener
 *
 */
public class MathEngineStreamCallbackEvent extends MathEngineEvent
{
    private String streamName; //First argument of the stream procedure
    private int argc; //number of arguments passed to the OutStream in the retrieve stream procedures
    /**
     * Nothing here checks that argc matches argv.length, so readers should not assume that both
     * agree.
     */
    private String[] argv; //arguments passed to the OutStream in the retrieve stream procedures, the length of this array should agree with argc

    /**
	 * Creates the callback event to be propagated
	 *
     * @param engine the MathEngine which originated the event.
     * @param name name of the stream that needs some input
     * @param argc the number of arguments passed to retrieveStream function.
     * @param argv array containing the arguments pass to retrieveStream
	 */
    public MathEngineStreamCallbackEvent ( MathEngine engine,
                                    String name,
                                    int argc,
                                    String[] argv )
    {
		super( engine );
        this.streamName = name;
        this.argc = argc;
        // The array is stored by reference, so later changes made by the caller show up through
        // getArguments().
        this.argv = argv;
    }

	/**
	 * Returns The Stream name
	 * @return Stream Name
	 */
	public String getStreamName()
    {
		return this.streamName;
	}

	/**
	 * Returns the number of arguments passed to the OutStream
	 * @return int count of arguments
	 */
    public int getArgumentCount()
    {
		return this.argc;
	}

    /**
     * Returns the stored array itself, so a listener that writes to it changes the event for every
     * other reader.
     */
    public String[] getArguments()
    {
		return this.argv;
    }

}
