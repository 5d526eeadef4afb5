/*
 * Holds an optional cause Throwable. When a cause is set, each printStackTrace variant prints the
 * fixed class name prefix and then the cause's trace in place of this exception's own trace. It
 * locks the stream while doing so, so other output can't interleave.
 */
package com.tallezo.maplets.syntax;

import java.io.PrintStream;
import java.io.PrintWriter;

public class SyntaxException extends Exception
{
    private Throwable ex;

    private String    name = "com.tallezo.maplets.syntax.SyntaxException";

    public SyntaxException()
    {
        super();
    }

    public SyntaxException(final String msg)
    {
        super(msg);
    }

    public SyntaxException(final String msg, final Throwable ex)
    {
        super(msg);
        // The cause is kept in its own field and not handed to super, so getException() is the way
        // to read it back.
        this.ex = ex;
    }

    public Throwable getException()
    {
        return ex;
    }

    public void printStackTrace()
    {
        this.printStackTrace(System.err);
    }

    public void printStackTrace(final PrintStream s)
    {
        synchronized (s)
        {
            if (ex != null)
            {
                s.print(name + ": ");
                ex.printStackTrace(s);
            }
            else
            {
                super.printStackTrace(s);
            }
        }
    }

    public void printStackTrace(PrintWriter s)
    {
        synchronized (s)
        {
            if (ex != null)
            {
                s.print(name + ": ");
                ex.printStackTrace(s);
            }
            else
            {
                super.printStackTrace(s);
            }
        }
    }

}
