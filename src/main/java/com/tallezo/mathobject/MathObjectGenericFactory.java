/*
 * Creates MathObjectGeneric instances and rejects a null expression with IllegalArgumentException
 * before construction, so it never returns an object whose isValid is false.
 */
package com.tallezo.mathobject;

public class MathObjectGenericFactory
	implements MathObjectFactory
{	
	public MathObject 
    createFromExpression(String expr) throws IllegalArgumentException
	{
        MathObject ret = null;

        // throw Illegal Exception for null expressions
		if( expr == null )
		{
			String message = "MathObjectGenericFactory.createFromExpression : null string not allowed";

			throw new IllegalArgumentException(message);
		}
       
        ret = new MathObjectGeneric(expr);

		return ret;
	}	
}
