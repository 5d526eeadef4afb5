package com.tallezo.mathobject.MapleObject;

import com.tallezo.debug.Debug;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;

/**
 * A factory to produce MapleObjects
 */
public class MapleObjectFactory implements MathObjectFactory {

    public MapleObjectFactory() {
	super();
    }

    /**
     * Instantiates a new MapleObject based on the command contained 
     * in the expression.
     *
     * @param expression String containing a Maple expression
     **/
    public MathObject createFromExpression(String expression)
	                             throws IllegalArgumentException {
	// The expression is not parsed or checked here, so any string, including an invalid command,
	// produces an object.
	MapleObject m = new MapleObject(expression);
	// The assertion cannot fail, since a constructor never returns null.
	Debug.assert_(m != null);
	return m;
    }
    
}
