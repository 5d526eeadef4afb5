package com.tallezo.maplets.syntax;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *
 *   This exception will be thrown if the class loader is not be able to 
 *  load a file for some reason. The exception or error that caused the
 *  failure, if any, is kept in the instance of this exception.
 *
 */
public class ClassLoadException extends Exception {
	private Throwable ex; // reason for failure - badness
	private String name =
	  "com.tallezo.maplets.syntax.ClassLoadException";
	private String fileInfo;

	/**
	 * Null-argument = no reason for failure, really no exception caught.
	 */
	public ClassLoadException()
	{
	  super();
	  ex = null;
	}

	/**
	 * I want to be able to specify the cause.
	 * @param s The detail message.
	 */
	public ClassLoadException(String s)
	{
	  super(s);
	  ex = null;
	}

	/**
	 * I want to be able to specify the exception that caused us to issue this.
	 * @param s Some more info        
	 * @param t The exception that caused the failure. Can be null.
	 */
	public ClassLoadException(String s, Throwable t)
	{
	  // The given string is used as the subject of the message, normally a file or zip name.
	  super("caught an exception/error when trying to load " + s);
	  ex = t;
	}

	/**
	 * Get the encapsulated exception / error
	 * @return Returns null if this instance was created as non-error, otherwise
	 *         returns whatever was fed in.
	 */
	public Throwable getException()
	{
	  return ex;
	}

	public void printStackTrace()
	{
	  printStackTrace(System.err);
	}

	public void printStackTrace(PrintStream ps)
	{
	  // Locking the stream keeps the prefix and the wrapped trace from interleaving with other
	  // writers.
	  synchronized (ps)
	  {
	    // With a cause, only the cause's trace is printed, after this class's name; this
	    // exception's own trace is left out.
	    if (ex != null)
	    {
	      ps.print(name + ": ");
	      ex.printStackTrace(ps);
	    }
	    else
	    {
	      super.printStackTrace(ps);
	    }
	  }
	}

	/**
	 * To allow the class to be printable correctly to a PrintWriter.
	 */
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
