package com.tallezo.mathobject;

/**
 * Each implementation decides which input it rejects with IllegalArgumentException; the generic
 * factory rejects only null.
 */
public interface MathObjectFactory
{
	/** Creates a new MathObject from an expression
	 *  ex ->  MathObject mobj = (new MapleObjectFactory()).createFromExpression("4+x");
	 * @param expr 
	 * @return MathObject
	 * @throws IllegalArgumentException
	 * @see MathObject
	 */
	public MathObject createFromExpression(String expr) throws IllegalArgumentException;
}
