package com.tallezo.maplets.syntax;

/**
 * Only these three values are accepted by DCMLBuilder; any other status makes it throw
 * SyntaxException.
 */
public class AttribStatus
{
	/**
	 * the fact that an attribute must be given
	 */
	public static final int REQUIRED = 0;

	/**
	 * the fact that an attribute can be omitted
	 */
	public static final int IMPLIED = 1;

	/**
	 * the fact that an attribute must have the default value
	 */
	public static final int FIXED = 2;
}
