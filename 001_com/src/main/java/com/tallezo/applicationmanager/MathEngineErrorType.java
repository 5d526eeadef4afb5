/*
 * Base error kind whose name is returned by toString, with one shared NO_ERROR instance.
 * Subclasses declare their own name field, which hides this one.
 */
package com.tallezo.applicationmanager;

public class MathEngineErrorType
{

    /**
     * The no-argument constructor gives an empty name; subclass constructors that don't call super
     * explicitly run it implicitly.
     */
    public MathEngineErrorType()
    {
        name = "";
    }

    public String toString()
    {
        return name;
    }

    protected MathEngineErrorType(String n)
    {
        name = n;
    }

    public static final MathEngineErrorType NO_ERROR = new MathEngineErrorType("NO_ERROR");
    protected final String name;
}
