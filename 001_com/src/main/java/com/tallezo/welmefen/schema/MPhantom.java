package com.tallezo.welmefen.schema;

public class MPhantom extends Box
{
    public MPhantom()
    {
        super();
    }

    public MPhantom(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
