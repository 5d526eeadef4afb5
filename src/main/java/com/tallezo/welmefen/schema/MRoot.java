package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MRoot */
/* This class handles MathMLs "mroot" tag: base (child 0) under a radical, index (child 1) in its hook */

public class MRoot extends Arranged
{
    /** width of the radical sign, thickness of its bar, room left of the sign for the index,
     * room above the sign for the index */
    private int sign = 0;
    private int bar = 1;
    private int shift = 0;
    private int signTop = 0;

    /* Blank constructor */
    public MRoot()
    {
        super();
    }

    /* Child constructor */
    public MRoot(Box p)
    {
        super(p);
    }

    /** the base at this size, the index two script levels down */
    public void size()
    {
        begin();
        Box base = getChild(0), index = getChild(1);
        Scripts.layout(base, depth);
        Scripts.layout(index, depth + 2);
        int bw = (base == null) ? 0 : base.getWidth();
        // An empty base still gets a sign as tall as xheight.
        int ba = (base == null) ? xheight : base.getAscent();
        int bd = (base == null) ? 0 : base.getDescent();
        int[] r = Glyphs.radicalCover(this, bw, ba, bd);
        sign = r[0];
        bar = r[2];
        shift = 0;
        signTop = 0;
        if (index != null)
        {
            // the index sits over the left half of the sign, its bottom just above the hook
            shift = Math.max(0, index.getWidth() - sign / 2);
            width += shift;
            // Positive when the index would rise above the sign's top; the sign is then drawn that
            // much lower in a taller box.
            int over = index.getHeight() + 1 - hook();
            if (over > 0)
            {
                signTop = over;
                // height - signTop stays the same, so hook() gives the same value here and in
                // arrange.
                ascent += over;
                height += over;
            }
        }
    }

    /** height of the hook of the sign, below the sign's top */
    private int hook()
    {
        // Three fifths of the sign's height: a sign 20 high has its hook 12 below its top.
        return (height - signTop) * 3 / 5;
    }

    void arrange()
    {
        Box base = getChild(0), index = getChild(1);
        if (base != null)
        {
            base.setLeft(shift + sign);
            base.setTop(ascent - base.getAscent());
        }
        if (index != null)
        {
            index.setLeft(shift + sign / 2 - index.getWidth());
            // The bottom of the index sits one pixel above the hook.
            index.setTop(signTop + hook() - 1 - index.getHeight());
        }
    }

    public void paint(Graphics g, int x, int y)
    {
        paintBackground(g, x, y);
        // Children are painted first, then the sign over them.
        for (int ii = 0; ii < children.size(); ii++)
            getChild(ii).paint(g, x + left, y + top);
        g.setColor(Glyphs.ink(this));
        int x0 = x + left + my_view.offsetx;
        // The bar runs from the sign to the right edge of this box.
        Glyphs.radical(g, x0 + shift, y + top + my_view.offsety + signTop, sign, height - signTop, x0 + width, bar);
        absleft = x + left;
        abstop = y + top;
    }
}
