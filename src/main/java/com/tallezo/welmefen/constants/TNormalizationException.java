/*
 * Checked exception that holds a message and an optional Box. getBox returns null when the
 * one-argument constructor was used, and getString returns the same message that was passed to
 * super.
 */
package com.tallezo.welmefen.constants;

import com.tallezo.welmefen.schema.Box;

/**
 * Exception carrying a message and, optionally, the Box it concerns.
 *
 */
public class TNormalizationException extends Exception
{
	Box box = null;
    String message;
	public TNormalizationException(String msg)
	{
	    super(msg);
	    this.message = msg;
	}
    public TNormalizationException(String msg, Box box){
        super(msg);
        this.message = msg;
        this.box = box;
    }

    public Box getBox(){
        return box;
    }

    public String getString(){
        return message;
    }
}
