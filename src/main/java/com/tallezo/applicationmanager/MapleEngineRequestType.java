/*
 * Adds Maple-specific engine operations to EngineRequestType as shared constants, each a single
 * instance made once when the class loads and tagged with its own name. There is no EMPTY here:
 * MapleEngineRequestType.EMPTY resolves to the inherited EngineRequestType.EMPTY, whose type is
 * the base class.
 */
package com.tallezo.applicationmanager;

class MapleEngineRequestType extends EngineRequestType
{
    /**
     * Package-private, so other classes in this package can create further types. The name goes
     * into the inherited protected field, and nothing checks that names are unique.
     */
    MapleEngineRequestType(String name) 
    {
        super(name);
    }
    
    /**
     * For every constant below, the name string matches the field name, so the stored name tells
     * which constant a value is.
     */
    public final static MapleEngineRequestType GET_NAME = 
        new MapleEngineRequestType ("GET_NAME");
    public final static MapleEngineRequestType GET_VERSION = 
        new MapleEngineRequestType ("GET_VERSION");
    public final static MapleEngineRequestType DISPOSE =
        new MapleEngineRequestType ("DISPOSE");
    public final static MapleEngineRequestType DISCONNECT = 
        new MapleEngineRequestType ("DISCONNECT");
    public final static MapleEngineRequestType EVALUATE =
        new MapleEngineRequestType ("EVALUATE");
    public final static MapleEngineRequestType STOP =
        new MapleEngineRequestType ("STOP");
    public final static MapleEngineRequestType RESTART =
        new MapleEngineRequestType ("RESTART");
    public final static MapleEngineRequestType IS_BUSY =
        new MapleEngineRequestType ("IS_BUSY");
    public final static MapleEngineRequestType GET_ALLOCATED_MEMORY_SIZE =
        new MapleEngineRequestType ("GET_ALLOCATED_MEMORY_SIZE");
    public final static MapleEngineRequestType GET_USED_MEMORY_SIZE =
        new MapleEngineRequestType ("GET_USED_MEMORY_SIZE");
    public final static MapleEngineRequestType GET_TIME_USED =
        new MapleEngineRequestType ("GET_TIME_USED");
    /**
     * The listener operations come in add and remove pairs for four listener kinds: result,
     * status, callback and stream callback.
     */
    public final static MapleEngineRequestType ADD_RESULT_LISTENER =
        new MapleEngineRequestType ("ADD_RESULT_LISTENER");
    public final static MapleEngineRequestType REMOVE_RESULT_LISTENER =
        new MapleEngineRequestType ("REMOVE_RESULT_LISTENER");
    public final static MapleEngineRequestType ADD_STATUS_LISTENER =
        new MapleEngineRequestType ("ADD_STATUS_LISTENER");
    public final static MapleEngineRequestType REMOVE_STATUS_LISTENER =
        new MapleEngineRequestType ("REMOVE_STATUS_LISTENER");
    public final static MapleEngineRequestType ADD_CALLBACK_LISTENER =
        new MapleEngineRequestType ("ADD_CALLBACK_LISTENER");
    public final static MapleEngineRequestType REMOVE_CALLBACK_LISTENER =
        new MapleEngineRequestType ("REMOVE_CALLBACK_LISTENER");
    public final static MapleEngineRequestType ADD_STREAM_CALLBACK_LISTENER =
        new MapleEngineRequestType ("ADD_STREAM_CALLBACK_LISTENER");
    public final static MapleEngineRequestType REMOVE_STREAM_CALLBACK_LISTENER =
        new MapleEngineRequestType ("REMOVE_STREAM_CALLBACK_LISTENER");
}
