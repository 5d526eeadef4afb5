/*
 * Plain MathObject holding any expression string, including null, in which case isValid returns
 * false.
 */
package com.tallezo.mathobject;

public class MathObjectGeneric
	implements MathObject
{
	private String expression = null;


	/**
	 * Constructor
	 */
	public
	MathObjectGeneric(String expr)
	{		
		this.expression = expr;
	}
  
	public String
	getExpression(){ return expression; }

    public boolean 
    isValid()
    { 
        if( expression == null )
            return false;
        return true; 
    }

	public String
	toString()
	{
		return("MapleObjectGeneric(expression=" + expression + ")" );
	}

	public String
	dump(String indent)
	{
		// Unlike MapleObject's dump, this indents the expression line with a tab and two spaces.
		return( indent + this.getClass().getName() + "\n" +
				indent + "\t- Expression :\n" +
				indent + "\t  " + expression );
	}
}
