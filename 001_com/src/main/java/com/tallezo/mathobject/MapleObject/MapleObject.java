package com.tallezo.mathobject.MapleObject;

import com.tallezo.debug.Debug;
import com.tallezo.mathobject.MathObject;

/**
 * Default maple object wrapper. This just encapsulates what ever string it is
 * passed, no error checking is performed to ensure that the string is
 * actually valid command.
 **/
public class MapleObject implements MathObject {
    /** The expression that this object encapsulates **/
    String expr = null;

    /**
     * Constructs a MapleObject wrapper around the <code>expr</code>.
     *
     * @param expr The expression that this object will encapsulate
     **/
    protected MapleObject(String expr) {
	// The assertion is the only null check; when Debug.assert_ does not stop execution, isValid
	// reports the null afterwards.
	Debug.assert_(expr != null);
	this.expr = expr;
    }

    /**
     * Gets the expression encapsulated in this object
     *
     * @return The underlying expression that this object represents
     **/
    public String getExpression() {
	return expr;
    }

    /**
     * Maple objects require no additional checks to guarantee thier
     * validity.
     */
    public boolean isValid() {
	if (expr != null) { 
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * String representation of the command.
     **/
    public String toString() {
	// The expression is printed as is, so a null expression shows as "null".
	return new String("MapleObject" +
			  "(expression=" + expr +
			  ")");
    }

    /**
     * Tree style dump of this object, useful for debugging
     *
     * @param indent String containing an indentation level for formatting
     **/
    public String dump(String indent) {
	return new String(indent + this.getClass().getName() + "\n" +
			  indent + "\t- Expression :" + "\n" +
			  indent + "\t" + expr);
    }

}
