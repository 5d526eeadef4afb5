package com.tallezo.welmefen.schema;

public class MSubsup extends Box
{
    public MSubsup()
    {
        super();
    }

    public MSubsup(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
