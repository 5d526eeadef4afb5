package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;

import java.awt.Graphics;

/* Class MRow */
/* This class handles MathMLs "mrow" tag: its children in a row on one baseline */

public class MRow extends Box
{
    /* Blank constructor */
    public MRow()
    {
        super();
        kind = KIND_MROW;
    }

    /* Child constructor */
    public MRow(Box p)
    {
        super(p);
        kind = KIND_MROW;
    }

    /* Root constructor */
    public MRow(Equation e)
    {
        super(e);
        kind = KIND_MROW;
    }

    /**
     * The row's own attribute values are handed to its descendants while it is laid out
     * (MFenced and MError rely on this).
     */
    public void layout()
    {
        Glyphs.push(this, true);
        try
        {
            super.layout();
        }
        finally
        {
            // Popping in finally stops the pushed attributes from leaking to later boxes if layout
            // throws.
            Glyphs.pop(this, true);
        }
    }

    /** a row, whose stretchy fences then grow to the height of the rest */
    public void size()
    {
        super.size();
        // Cleared after the inherited sizing, so a row is never atomic.
        atomic = false;
        Glyphs.stretchRow(this);
    }

    public boolean stretchTo(int asc, int des)
    {
        boolean res = super.stretchTo(asc, des);
        // A stretched child changes the row's width, so the widths and child positions are redone.
        Glyphs.rowWidth(this);
        position();
        // Reports whether the inherited stretch grew anything.
        return res;
    }

    public boolean widthTo(int wid)
    {
        boolean res = super.widthTo(wid);
        Glyphs.rowWidth(this);
        position();
        return res;
    }

    /** in line-breaking mode a new line may start before a child that would overrun the width */
    public void paint(Graphics g, int x, int y)
    {
        Glyphs.paintRow(this, g, x, y);
    }
}
