package com.tallezo.welmefen.schema;

public class MSub extends Box
{
    public MSub()
    {
        super();
    }

    public MSub(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
