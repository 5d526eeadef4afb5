package com.tallezo.welmefen.schema;

/* Class MTd */
/* This class handles MathMLs "mtd" tag: one table cell, its contents in a row */

public class MTd extends Arranged
{
    /* Blank constructor */
    public MTd()
    {
        super();
        // The type is the same as a table row's.
        type = 80;
    }

    /* Child constructor */
    public MTd(Box p)
    {
        super(p);
        type = 80;
    }

    public void size()
    {
        super.size();
        Glyphs.stretchRow(this);
        // Cleared after the row is sized, so a cell never counts as an embellished operator.
        embellished_op = false;
    }
}
