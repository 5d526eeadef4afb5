/*
 * Engine request kinds handled by MapleMathEngineThread, which matches a request's operation
 * against these constants with == and calls the corresponding engine method.
 */
package com.tallezo.applicationmanager;

class MapleEngineRequestType extends EngineRequestType
{

    /**
     * The implicit call to EngineRequestType() sets the inherited name to the empty string before
     * this class sets its own hiding field. The constructor is public, but an instance made
     * elsewhere, such as new MapleEngineRequestType("EVALUATE"), is not any of these constants by
     * reference. It matches no branch in the engine thread, so such a request is dropped without
     * any report.
     */
    public MapleEngineRequestType(String n)
    {
        name = n;
    }

    public static final MapleEngineRequestType GET_NAME = new MapleEngineRequestType("GET_NAME");
    public static final MapleEngineRequestType GET_VERSION = new MapleEngineRequestType("GET_VERSION");
    public static final MapleEngineRequestType DISPOSE = new MapleEngineRequestType("DISPOSE");
    public static final MapleEngineRequestType DISCONNECT = new MapleEngineRequestType("DISCONNECT");
    public static final MapleEngineRequestType EVALUATE = new MapleEngineRequestType("EVALUATE");
    public static final MapleEngineRequestType STOP = new MapleEngineRequestType("STOP");
    public static final MapleEngineRequestType RESTART = new MapleEngineRequestType("RESTART");
    public static final MapleEngineRequestType IS_BUSY = new MapleEngineRequestType("IS_BUSY");
    public static final MapleEngineRequestType GET_ALLOCATED_MEMORY_SIZE = new MapleEngineRequestType("GET_ALLOCATED_MEMORY_SIZE");
    public static final MapleEngineRequestType GET_USED_MEMORY_SIZE = new MapleEngineRequestType("GET_USED_MEMORY_SIZE");
    public static final MapleEngineRequestType GET_TIME_USED = new MapleEngineRequestType("GET_TIME_USED");
    /**
     * For the listener kinds, the thread expects parameter 0 to be a listener of the matching
     * interface and reports INVALID_LISTENER otherwise.
     */
    public static final MapleEngineRequestType ADD_RESULT_LISTENER = new MapleEngineRequestType("ADD_RESULT_LISTENER");
    public static final MapleEngineRequestType REMOVE_RESULT_LISTENER = new MapleEngineRequestType("REMOVE_RESULT_LISTENER");
    public static final MapleEngineRequestType ADD_STATUS_LISTENER = new MapleEngineRequestType("ADD_STATUS_LISTENER");
    public static final MapleEngineRequestType REMOVE_STATUS_LISTENER = new MapleEngineRequestType("REMOVE_STATUS_LISTENER");
    public static final MapleEngineRequestType ADD_CALLBACK_LISTENER = new MapleEngineRequestType("ADD_CALLBACK_LISTENER");
    public static final MapleEngineRequestType REMOVE_CALLBACK_LISTENER = new MapleEngineRequestType("REMOVE_CALLBACK_LISTENER");
    public static final MapleEngineRequestType ADD_STREAM_CALLBACK_LISTENER = new MapleEngineRequestType("ADD_STREAM_CALLBACK_LISTENER");
    public static final MapleEngineRequestType REMOVE_STREAM_CALLBACK_LISTENER = new MapleEngineRequestType("REMOVE_STREAM_CALLBACK_LISTENER");
    /**
     * Hides EngineRequestType.name, which keeps the empty string for every instance of this class.
     */
    protected final String name;
}
