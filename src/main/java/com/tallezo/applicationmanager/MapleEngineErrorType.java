package com.tallezo.applicationmanager;

/**
 * This subclass of MathEngineErrorType is used to pass information about what
 * caused an MapleEngineErrorEvent.  The different types of MapleEngineErrorTypes are:
 * 
 * ENGINE_DISPOSED        - engine has been disposed             
 * ENGINE_DISCONNECTED    - engine has been disconnected
 * INVALID_MATH_OBJECT    - object's engine differs from requested engine
 * EVALUATE_EXCEPTION     - an exception occured during evaluation
 * EVALUATE_INTERRUPTED   - request was interrupted
 * ILLEGAL_ACCESS         - an illegal access was attempted
 * EVALUATION_IN_PROGRESS - request cannot take place while another is in progress
 * INVALID_LISTENER       - listener has already been removed from the engine
 */

public class MapleEngineErrorType extends MathEngineErrorType
{
    /**
     * Each constant is a distinct singleton identified by reference. The constructor is public, so
     * a new instance with an equal name is still not one of these constants.
     */
    public final static MapleEngineErrorType ENGINE_DISPOSED
        = new MapleEngineErrorType("ENGINE_DISPOSED");
    public final static MapleEngineErrorType ENGINE_DISCONNECTED
        = new MapleEngineErrorType("ENGINE_DISCONNECTED");
    public final static MapleEngineErrorType INVALID_MATH_OBJECT
        = new MapleEngineErrorType("INVALID_MATH_OBJECT");
    public final static MapleEngineErrorType EVALUATE_EXCEPTION
        = new MapleEngineErrorType("EVALUATE_EXCEPTION");
    public final static MapleEngineErrorType EVALUATE_INTERRUPTED
        = new MapleEngineErrorType("EVALUATE_INTERRUPTED");
    public final static MapleEngineErrorType ILLEGAL_ACCESS
        = new MapleEngineErrorType("ILLEGAL_ACCESS");
    public final static MapleEngineErrorType EVALUATION_IN_PROGRESS
        = new MapleEngineErrorType("EVALUATION_IN_PROGRESS");
    public final static MapleEngineErrorType INVALID_LISTENER
        = new MapleEngineErrorType("INVALID_LISTENER");

    public MapleEngineErrorType(String name)
    {
        super(name);
    }
}
