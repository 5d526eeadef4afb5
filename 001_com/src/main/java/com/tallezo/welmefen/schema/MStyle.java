package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;

public class MStyle extends Box
{
    public static boolean allowForcedBreaks = false;

    public MStyle()
    {
        super();
        kind = 6;
    }

    public MStyle(Box p)
    {
        super(p);
        kind = 6;
    }

    public MStyle(Equation e)
    {
        super(e);
        kind = 6;
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
