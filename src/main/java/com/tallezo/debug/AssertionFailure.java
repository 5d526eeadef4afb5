package com.tallezo.debug;

/**
 * This is a custom exception class used to register programming errors
 * occurring at runtime.  The <code>Debug</code> methods
 * <CODE>assert_()</CODE>, <CODE>precondition()</CODE>, and
 * <CODE>postcondition()</CODE> throw this type.
 */
public final class AssertionFailure extends RuntimeException
{

    /**
     * Constructs a new exception with a stack trace but no
     * detail message.
     */
    public AssertionFailure()
    {
        // getMessage() returns null here, so Debug logs a null message for this form.
        super();
    }


    /**
     * Constructs a new exception with a stack trace and a detail message.
     */
    public AssertionFailure(String message)
    {
        // The message is what Debug writes to the log category.
        super(message);
    }

}
