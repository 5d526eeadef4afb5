package com.tallezo.debug;

import com.ibm.log4j.Category;
import com.ibm.log4j.Log;
import com.ibm.log4j.WMILogging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Provides a set of facilities and conventions for runtime assertion
 * validation.
 * Assertions always throw an <code>AssertionFailure</code> exception,
 * and log its message when a Log instance is available.
 *
 * @see com.ibm.log4j.Log
 */
public final class Debug
{

    /**
     * Prefix for the three log categories, so each kind of failure is logged under its own name.
     */
    private static final String CLASS_NAME =
        Debug.class.getName();

    private static final Category ASSERT =
        new Category(CLASS_NAME + ".Assertion");

    private static final Category PRECONDITION =
        new Category(CLASS_NAME + ".Precondition");

    private static final Category POSTCONDITION =
        new Category(CLASS_NAME + ".Postcondition");

    /**
     * Read once when the class loads. If it is null, failures are still thrown but never logged.
     */
    private static Log logInstance = Log.getInstance();
    
    private Debug()
    {
    }


    /**
     * This simple test throws an <code>AssertionFailure</code> if
     * <code>condition</code> yields a false result.
     *
     * @param   condition   an expression which evaluates to <code>true</code>
     *                      or <code>false</code>
     */
    public static void assert_(boolean condition) throws AssertionFailure
    {
        if (!condition) {
            AssertionFailure e = new AssertionFailure();
            println(e, ASSERT);
            throw e;
        }
    }


    /**
     * This simple test throws an <code>AssertionFailure</code>, if
     * <code>condition</code> yields a <code>false</code> result.
     *
     * @param   condition   an expression which evaluates to <code>true</code>
     *                      or <code>false</code>
     * @param   message     a string which contains information relevant
     *                      to the assertion failure being thrown
     */
    public static void assert__2(boolean condition, String message)
        throws AssertionFailure
    {
        if (!condition) {
            AssertionFailure e = new AssertionFailure(message);
            println(e, ASSERT);
            throw e;
        }
    }


	/**
	 * Shared body for precondition and postcondition. It differs from assert_ only in the category
	 * used for logging.
	 */
	private static void assertWithCategory(boolean condition, Category category)
		throws AssertionFailure
	{
		if (!condition) {
            AssertionFailure e = new AssertionFailure();
            println(e, category);
            throw e;
		}
	}


	private static void assertWithCategoryAndMessage(boolean condition, String message, Category category)
		throws AssertionFailure
	{
		if (!condition) {
            AssertionFailure e = new AssertionFailure(message);
            println(e, category);
            throw e;
		}
	}


	/**
	 * This is a public interface for precondition assertions.  Some
	 * of these are simple sanity tests performed at the beginning of
	 * a method call on arguments passed to it.
     *
     * @param   condition   an expression which evaluates to <code>true</code>
     *                      or <code>false</code>
	 * @see #assert_(boolean)
	 */
	public static void precondition(boolean condition) throws AssertionFailure
	{
		assertWithCategory(condition, PRECONDITION);
	}


	/**
	 * @see #precondition(boolean)
	 * @see #assert__2(boolean,String)
	 */
	public static void precondition(boolean condition, String message)
		throws AssertionFailure
	{
		assertWithCategoryAndMessage(condition, message, PRECONDITION);
	}


	/**
	 * This is a public interface for calling postcondition assertions.
     *
     * @param   condition   an expression which evaluates to <code>true</code>
     *                      or <code>false</code>
	 * @see #assert_(boolean)
	 */
	public static void postcondition(boolean condition) throws AssertionFailure
	{
		assertWithCategory(condition, POSTCONDITION);
	}


	/**
	 * @see #postcondition(boolean)
	 */
	public static void postcondition(boolean condition, String message)
		throws AssertionFailure
	{
		assertWithCategoryAndMessage(condition, message, POSTCONDITION);
	}


	/**
	 * Logs only the exception message and not the stack trace. Use printStackTrace(Throwable) when
	 * the trace is needed.
	 */
	private static void println(AssertionFailure exception, Category category)
    {
        if (logInstance != null) {
            WMILogging.error(category, exception.getMessage());
        }
    }


	/**
	 * Returns the full trace as text, for logging where no stream is at hand.
	 */
	public static String printStackTrace(Throwable throwable)
	{
		StringWriter stringWriter = new StringWriter();
		PrintWriter pw = new PrintWriter(stringWriter);
		throwable.printStackTrace(pw);
		pw.flush();
		
		return stringWriter.toString();
	}
}
