package com.tallezo.welmefen.schema;

public class MN extends Box
{
    public MN()
    {
        super();
        kind = 2;
    }

    public MN(Box p)
    {
        super(p);
        kind = 2;
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
