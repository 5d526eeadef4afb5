/*
 * Error kinds reported by the Maple engine thread, each a shared instance whose toString returns
 * its name.
 */
package com.tallezo.applicationmanager;

public class MapleEngineErrorType extends MathEngineErrorType
{

    public String toString()
    {
        return name;
    }

    /**
     * Implicitly calls the superclass no-argument constructor, which sets the superclass's own
     * name to the empty string, and then fills this class's separate name field. The constructor
     * is public, so new instances can be made, but they are distinct objects from these constants.
     */
    public MapleEngineErrorType(String n)
    {
        name = n;
    }

    public static final MapleEngineErrorType ENGINE_DISPOSED = new MapleEngineErrorType("ENGINE_DISPOSED");
    public static final MapleEngineErrorType ENGINE_DISCONNECTED = new MapleEngineErrorType("ENGINE_DISCONNECTED");
    public static final MapleEngineErrorType INVALID_MATH_OBJECT = new MapleEngineErrorType("INVALID_MATH_OBJECT");
    public static final MapleEngineErrorType EVALUATE_EXCEPTION = new MapleEngineErrorType("EVALUATE_EXCEPTION");
    public static final MapleEngineErrorType EVALUATE_INTERRUPTED = new MapleEngineErrorType("EVALUATE_INTERRUPTED");
    public static final MapleEngineErrorType ILLEGAL_ACCESS = new MapleEngineErrorType("ILLEGAL_ACCESS");
    public static final MapleEngineErrorType EVALUATION_IN_PROGRESS = new MapleEngineErrorType("EVALUATION_IN_PROGRESS");
    public static final MapleEngineErrorType INVALID_LISTENER = new MapleEngineErrorType("INVALID_LISTENER");
    /**
     * Hides the superclass field of the same name. toString here returns this value, e.g.
     * "EVALUATE_EXCEPTION", while reading the field through a MathEngineErrorType reference gives
     * the empty string.
     */
    protected final String name;
}
