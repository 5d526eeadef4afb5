/*
 * Holds an expression string that the protected constructor asserts is non-null; isValid, toString
 * and dump each report it.
 */
package com.tallezo.mathobject.MapleObject;

import com.tallezo.mathobject.MathObject;

public class MapleObject
	implements MathObject
{
	String expr = null;


	/**
	 * Constructor
	 */
	protected
	MapleObject(String expression)
	{
		assert(expression != null);
		expr = expression;
	}
  
	/**
	 * Return the string
	 * @return the expression
	 */
	public String
	getExpression(){ return expr; }
  
  public boolean isValid()
  {
    if( expr != null )
        return true;

    return false;
  }
  
	public String
	toString()
	{
		return("MapleObject(expression=" + expr + ")" );
	}

	public String
	dump(String indent)
	{
		// Three lines, each prefixed by indent: the runtime class name, a label, then the
		// expression.
		return( indent + this.getClass().getName() + "\n" +
				indent + "\t- Expression :\n" +
				indent + "\t" + expr );
	}
}
