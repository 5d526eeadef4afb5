package com.tallezo.mathobject;

/**
 * Common type for math results; kinds with no textual form return an empty string.
 */
public interface MathObject
{
	/**
	 * Returns the MathObject string
	 * @return String
	 */
	public String	getExpression();
}
