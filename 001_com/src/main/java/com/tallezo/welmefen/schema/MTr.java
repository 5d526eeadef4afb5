package com.tallezo.welmefen.schema;

public class MTr extends Box
{
    public MTr()
    {
        super();
        kind = 5;
    }

    public MTr(Box p)
    {
        super(p);
        kind = 5;
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
