package com.tallezo.applicationmanager;

// Enumeration of the operations that can be requested of an engine.
class EngineRequestType
{
    protected final String name;
    
    /**
     * This creates an instance with an empty name. Unlike the other constructor it is
     * package-private, so same-package code may create unnamed types.
     */
    EngineRequestType()
    {
        this.name = "";
    }
    
    /**
     * The constructor is protected so that engine-specific subclasses can add their own constants.
     * Instances are compared by identity, not by name.
     */
    protected EngineRequestType(String name)
    {
        this.name = name;
    }
    
    public static final EngineRequestType EMPTY 
        = new EngineRequestType("EMPTY");
}
