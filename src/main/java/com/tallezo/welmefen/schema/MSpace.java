package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MSpace */
/* This class handles MathMLs "mspace" tag: blank space of a given width, height and depth */

public class MSpace extends Box
{
    /* Blank constructor */
    public MSpace()
    {
        super();
        type = 2;
    }

    /* Child constructor */
    public MSpace(Box p)
    {
        super(p);
        type = 2;
    }

    public void size()
    {
        bgcolor = resolveColor(17);
        fgcolor = resolveColor(4);
        Glyphs.font(this);
        // Negative lengths give zero extents.
        width = Math.max(0, Glyphs.length(this, 14, 0));
        ascent = Math.max(0, Glyphs.length(this, 15, 0));
        descent = Math.max(0, Glyphs.length(this, 16, 0));
        height = ascent + descent;
        // Space-like boxes are skipped at the ends of a row when an operator's form is found.
        is_spacelike = true;
        setSemanticType(S_TYPE_SPACE);
    }

    /** only a background, if it has one of its own */
    public void paint(Graphics g, int x, int y)
    {
        paintBackground(g, x, y);
        absleft = x + left;
        abstop = y + top;
    }
}
