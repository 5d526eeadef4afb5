package com.tallezo.welmefen.schema;

public class MRoot extends Box
{
    public MRoot()
    {
        super();
    }

    public MRoot(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
