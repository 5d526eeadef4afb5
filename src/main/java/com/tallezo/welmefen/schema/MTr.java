package com.tallezo.welmefen.schema;

/* Class MTr */
/* This class handles MathMLs "mtr" tag: one table row; its cells are laid out in a row, and
   then the table places them in their columns */

public class MTr extends Arranged
{
    /* Blank constructor */
    public MTr()
    {
        super();
        type = 80;
        // The type is shared with cells; this kind is what marks the box as a row.
        kind = KIND_MTR;
    }

    /* Child constructor */
    public MTr(Box p)
    {
        super(p);
        type = 80;
        kind = KIND_MTR;
    }
}
