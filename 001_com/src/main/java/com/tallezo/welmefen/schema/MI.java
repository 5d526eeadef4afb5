package com.tallezo.welmefen.schema;

public class MI extends Box
{
    public MI()
    {
        super();
        kind = 1;
    }

    public MI(Box p)
    {
        super(p);
        kind = 1;
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
