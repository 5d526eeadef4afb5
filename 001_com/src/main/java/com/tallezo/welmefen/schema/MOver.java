package com.tallezo.welmefen.schema;

public class MOver extends Box
{
    public MOver()
    {
        super();
    }

    public MOver(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
