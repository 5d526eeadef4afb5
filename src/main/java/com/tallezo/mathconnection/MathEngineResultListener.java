package com.tallezo.mathconnection;

/**
 * Models a class which listens to MathEngineResult events. Instances of this
 * class can be added to listeners on a MathEngine for notification of the
 * results of commands executed by that MathEngine.
 */
public interface MathEngineResultListener
{
    /**
     * Indicates that the MathEngine has started evaluating a series of
     * commands. The MathEngineResultEvent does not specify any results.
     * 
     * @param event
     *            a notification from the MathEngine that evaluation has begun
     */
    public void beginEvaluation(MathEngineResultEvent event);
    
    /**
     * Indicates that the MathEngine has finished evaluating a series of
     * commands. The MathEngineResultEvent does not specify any results.
     * 
     * @param event
     *            a notification from the MathEngine that evaluation has ended
     */
    public void endEvaluation(MathEngineResultEvent event);

    /**
     * Informs that the MathEngine has created a result from some command. The
     * result type is specified as a MapleObject. The original command that
     * issued this result is unknown at this time.
     * 
     * @param event
     *            a notification from the MathEngine that something has been
     *            evaluated and there is a result that should be processed
     */
    public void result(MathEngineResultEvent event);

    /**
     * Displays a warning message
     */
    public void warning(MathEngineWarningMessageEvent event);

    /**
     * Displays a diagnostic message
     */
    public void diagnostic(MathEngineDiagnosticMessageEvent event);

    /**
     * Displays a text message
     */
    public void text(MathEngineTextMessageEvent event);
}
