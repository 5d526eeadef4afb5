package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.schema.Box;

public class P2CConverterException extends Exception
{
    public P2CConverterException(String msg, Box box)
    {
	throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public Box getBox()
    {
	throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public String getString()
    {
	throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
