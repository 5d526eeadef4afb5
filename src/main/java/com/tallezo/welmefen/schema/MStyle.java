package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;

import java.awt.Graphics;

/* Class MStyle */
/* This class handles MathMLs "mstyle" tag: attributes for everything inside it */

public class MStyle extends Box
{
    /** when set, linebreak="newline" operators and spaces break lines in every view */
    public static boolean allowForcedBreaks = false;

    /* Blank constructor */
    public MStyle()
    {
        super();
        kind = KIND_MSTYLE;
    }

    /* Child constructor */
    public MStyle(Box p)
    {
        super(p);
        kind = KIND_MSTYLE;
    }

    /* Root constructor */
    public MStyle(Equation e)
    {
        super(e);
        kind = KIND_MSTYLE;
    }

    /**
     * Sets the script level from scriptlevel ("+n", "-n" or "n"), then lays out the contents with
     * this box's attributes handed down.
     */
    public void layout()
    {
        String sl = attributes[20];
        if (sl != null && sl.trim().length() > 0)
        {
            sl = sl.trim();
            // An unreadable value such as "+ 1" throws, and the depth stays as it was.
            try
            {
                // "+1" adds one level, "-2" takes two away, and "3" sets the level to 3.
                if (sl.startsWith("+"))
                    depth += Integer.parseInt(sl.substring(1));
                else if (sl.startsWith("-"))
                    depth -= Integer.parseInt(sl.substring(1));
                else
                    depth = Integer.parseInt(sl);
            }
            catch (NumberFormatException e)
            {
            }
        }
        // The level is changed before the attributes are pushed and the contents laid out, so they
        // use it.
        Glyphs.push(this, true);
        try
        {
            super.layout();
        }
        finally
        {
            // Popped in finally so the attributes do not stay pushed if layout throws.
            Glyphs.pop(this, true);
        }
    }

    public void size()
    {
        super.size();
        // Never atomic, like an mrow.
        atomic = false;
        Glyphs.stretchRow(this);
    }

    public boolean stretchTo(int asc, int des)
    {
        boolean res = super.stretchTo(asc, des);
        // Widths and child positions are redone after a child stretched.
        Glyphs.rowWidth(this);
        position();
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
