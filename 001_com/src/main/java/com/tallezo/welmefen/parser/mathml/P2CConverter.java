package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;

public class P2CConverter
{
    public P2CConverter()
    {
    }

    public void convert(Box normalized, ContentBox target) throws P2CConverterException
    {
	throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public void validateSyntax(EEquation eq) throws TNormalizationException, P2CConverterException
    {
	throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
