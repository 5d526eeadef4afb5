package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;

public class MRow extends Box
{
    public MRow()
    {
        super();
        kind = 3;
    }

    public MRow(Box p)
    {
        super(p);
        kind = 3;
    }

    public MRow(Equation e)
    {
        super(e);
        kind = 3;
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
