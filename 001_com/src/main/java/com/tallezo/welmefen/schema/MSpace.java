package com.tallezo.welmefen.schema;

public class MSpace extends Box
{
    public MSpace()
    {
        super();
    }

    public MSpace(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
