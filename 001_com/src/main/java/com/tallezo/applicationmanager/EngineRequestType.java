/*
 * Base request kind that holds a name, with one shared EMPTY instance; subclasses add
 * engine-specific kinds that are compared by reference.
 */
package com.tallezo.applicationmanager;

class EngineRequestType
{

    public EngineRequestType()
    {
        name = "";
    }

    protected EngineRequestType(String n)
    {
        name = n;
    }

    public static final EngineRequestType EMPTY = new EngineRequestType("EMPTY");
    protected final String name;
}
