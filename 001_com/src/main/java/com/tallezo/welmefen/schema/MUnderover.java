package com.tallezo.welmefen.schema;

public class MUnderover extends Box
{
    public MUnderover()
    {
        super();
    }

    public MUnderover(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
