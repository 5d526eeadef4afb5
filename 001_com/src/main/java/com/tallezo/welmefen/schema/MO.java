package com.tallezo.welmefen.schema;

public class MO extends Box
{
    public boolean noLayout = false;

    public int getLSpace()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public boolean isStretched()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public MO()
    {
        super();
    }

    public MO(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
