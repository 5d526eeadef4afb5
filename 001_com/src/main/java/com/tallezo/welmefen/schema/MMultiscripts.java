package com.tallezo.welmefen.schema;

public class MMultiscripts extends Box
{
    public MMultiscripts()
    {
        super();
    }

    public MMultiscripts(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
