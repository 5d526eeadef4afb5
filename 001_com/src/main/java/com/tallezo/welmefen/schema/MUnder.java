package com.tallezo.welmefen.schema;

public class MUnder extends Box
{
    public MUnder()
    {
        super();
    }

    public MUnder(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
