package com.tallezo.welmefen.schema;

public class MSqrt extends Box
{
    public MSqrt()
    {
        super();
    }

    public MSqrt(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
