package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MPhantom */
/* This class handles MathMLs "mphantom" tag: its contents take their room but are not drawn */

public class MPhantom extends Arranged
{
    /* Blank constructor */
    public MPhantom()
    {
        super();
    }

    /* Child constructor */
    public MPhantom(Box p)
    {
        super(p);
    }

    public void size()
    {
        super.size();
        Glyphs.stretchRow(this);
    }

    /** a row, whose width follows its children when one was stretched */
    void arrange()
    {
        // Widths are brought up to date before the row is placed, so a stretched child's room is
        // kept.
        Glyphs.rowWidth(this);
        super.arrange();
    }

    /** nothing is drawn; the place is still recorded for the cursor */
    public void paint(Graphics g, int x, int y)
    {
        // Children are not painted, so their own recorded positions are not updated here.
        absleft = x + left;
        abstop = y + top;
    }
}
