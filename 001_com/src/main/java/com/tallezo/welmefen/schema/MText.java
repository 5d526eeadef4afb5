package com.tallezo.welmefen.schema;

public class MText extends Box
{
    public MText()
    {
        super();
        kind = 7;
    }

    public MText(Box p)
    {
        super(p);
        kind = 7;
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
