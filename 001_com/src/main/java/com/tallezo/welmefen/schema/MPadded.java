package com.tallezo.welmefen.schema;

public class MPadded extends Box
{
    public MPadded()
    {
        super();
    }

    public MPadded(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
