/*
 * Reports a failure to load or define a class, optionally wrapping the underlying Throwable, whose
 * stack trace is then printed in place of this exception's own.
 */
package com.tallezo.maplets.syntax;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ClassLoadException
extends Exception
{

	private Throwable ex;

	/**
	 * The name of the class that should be displayed.
	 */
	private String name = "com.tallezo.maplets.syntax.ClassLoadException";

	public ClassLoadException() {

		super();
	}
	public ClassLoadException(String s) {

		super(s);
	}
	public ClassLoadException(String s, Throwable e) {

		super("caught an exception/error when trying to load " + s);
		this.ex = e;
	}
	public Throwable getException() {

		return ex;
	}
	public void printStackTrace() {

		printStackTrace(System.err);
	}
	/**
	 * With a wrapped cause, prints the name prefix and then the cause's trace. The lock on the
	 * stream keeps both parts together when other threads write to it.
	 */
	public void printStackTrace(PrintStream ps) {

		synchronized (ps) {
			if (this.ex != null) {
				ps.print(name + ": ");
				ex.printStackTrace(ps);
			}else {
				super.printStackTrace(ps);
			}
		}
	}
	public void printStackTrace(PrintWriter pw) {

		synchronized (pw) {
			if (this.ex != null) {
				pw.print(name  + ": ");
				ex.printStackTrace(pw);
			}else {
				super.printStackTrace(pw);
			}
		}		
	}
}
