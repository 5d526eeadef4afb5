package com.tallezo.welmefen.schema;

public class MFrac extends Box
{
    public MFrac()
    {
        super();
    }

    public MFrac(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
