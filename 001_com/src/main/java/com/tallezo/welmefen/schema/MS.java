package com.tallezo.welmefen.schema;

public class MS extends Box
{
    public MS()
    {
        super();
    }

    public MS(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
