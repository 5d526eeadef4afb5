package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.schema.Box;

/**
 * Thrown when a presentation tree cannot be converted to content MathML. It carries the message
 * and the presentation box the conversion failed on, in the same shape as TNormalizationException
 * (the callers catch both in turn).
 */
public class P2CConverterException extends Exception
{
    /**
     * box stays null when the one-argument constructor is used, so callers of getBox must handle
     * null.
     */
    Box box = null;
    String message;

    public P2CConverterException(String msg)
    {
	super(msg);
	this.message = msg;
    }

    public P2CConverterException(String msg, Box box)
    {
	super(msg);
	this.message = msg;
	this.box = box;
    }

    public Box getBox()
    {
	return box;
    }

    /**
     * Returns the message exactly as passed in.
     */
    public String getString()
    {
	return message;
    }
}
