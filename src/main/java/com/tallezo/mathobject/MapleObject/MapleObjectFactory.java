/*
 * Builds MapleObject instances from expression strings. With assertions off, a null expression
 * gives an object whose isValid is false rather than an exception.
 */
package com.tallezo.mathobject.MapleObject;

import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;

public class MapleObjectFactory
	implements MathObjectFactory
{
	
	public MathObject 
	createFromExpression(String expr) throws IllegalArgumentException
	{
		MathObject ret = new MapleObject(expr);
		assert(ret != null);
		/**
		 * Does Maple allow an empty Expression??
		 */
		return ret;
	}
	
}
