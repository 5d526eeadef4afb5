package com.tallezo.welmefen.schema;

public class MTd extends Box
{
    public MTd()
    {
        super();
    }

    public MTd(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
