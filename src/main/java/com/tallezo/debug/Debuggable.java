package com.tallezo.debug;

/**
 * A conventional class interface which allows for an object's state and
 * lifecycle to be tested.
 * The <CODE>Debug</CODE> class follows similarly.  The <CODE>dump(String)</CODE>
 * method provides easy access to an object's state.
 *
 * @see com.tallezo.debug.Debug
 */
public interface Debuggable
{

    /**
     * Reports whether the object's state is consistent. dump(String) includes the result of this
     * test.
     */
    public boolean isValid();

    /**
     * Listed again so that dump(String) can rely on a meaningful description.
     */
    public String toString();

    /**
     * Calling <code>dump(String)</code> outputs a debugging string which
     * describes all relevant state information of the object's instance
     * at runtime.  (This implementation closely follows the <code>
     * toString()</code> convention.)
     * The <code>String</code> returned from a call to <code>dump(String)
     * </code> will contain a brief description of the object, an invocation
     * of <code>toString()</code>, a simple test on <code>isValid()</code>
     * and the stack trace of the where object was first created.
     */
    public String dump(String newline);

}
