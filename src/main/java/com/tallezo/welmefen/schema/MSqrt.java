package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MSqrt */
/* This class handles MathMLs "msqrt" tag: its children in a row under a radical sign */

public class MSqrt extends Arranged
{
    /** width of the radical sign, gap above the contents, thickness of the bar */
    private int sign = 0;
    private int gap = 0;
    private int bar = 1;

    /* Blank constructor */
    public MSqrt()
    {
        super();
    }

    /* Child constructor */
    public MSqrt(Box p)
    {
        super(p);
    }

    /** the contents as a row, then room for the sign on the left and the bar above */
    public void size()
    {
        super.size();
        Glyphs.stretchRow(this);
        // A square root is never an embellished operator, whatever it holds.
        embellished_op = false;
        // Uses the extents after stretchRow, so stretched fences inside are covered by the sign.
        cover(width, ascent, descent);
    }

    /** sets this box's extents to cover a body of the given size with the radical */
    private void cover(int w, int asc, int des)
    {
        int[] r = Glyphs.radicalCover(this, w, asc, des);
        sign = r[0];
        gap = r[1];
        bar = r[2];
    }

    /** the children in a row right of the sign, on this box's baseline */
    void arrange()
    {
        // Each child's baseline goes on this box's baseline, right of the sign.
        int xpos = sign;
        for (int ii = 0; ii < children.size(); ii++)
        {
            Box p = getChild(ii);
            p.setLeft(xpos);
            p.setTop(ascent - p.getAscent());
            xpos += p.getWidth();
        }
    }

    public void paint(Graphics g, int x, int y)
    {
        paintBackground(g, x, y);
        for (int ii = 0; ii < children.size(); ii++)
            getChild(ii).paint(g, x + left, y + top);
        g.setColor(Glyphs.ink(this));
        int x0 = x + left + my_view.offsetx;
        // The sign spans the full height, and its bar reaches the right edge of the box.
        Glyphs.radical(g, x0, y + top + my_view.offsety, sign, height, x0 + width, bar);
        absleft = x + left;
        abstop = y + top;
    }
}
