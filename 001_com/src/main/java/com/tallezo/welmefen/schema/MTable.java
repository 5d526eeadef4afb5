package com.tallezo.welmefen.schema;

public class MTable extends Box
{
    public int savedCursorTop = 0;

    public int savedCursorLeft = 0;

    public MTable()
    {
        super();
    }

    public MTable(Box p)
    {
        super(p);
    }

    public void size()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
