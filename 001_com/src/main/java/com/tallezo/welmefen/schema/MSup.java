package com.tallezo.welmefen.schema;

public class MSup extends Box
{
    public MSup()
    {
        super();
    }

    public MSup(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
