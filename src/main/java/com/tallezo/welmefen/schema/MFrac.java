package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MFrac */
/* This class handles MathMLs "mfrac" tag: numerator (child 0) over denominator (child 1) */

public class MFrac extends Arranged
{
    /** thickness of the bar in pixels, and the gap between the bar and each part */
    private int bar = 1;
    private int gap = 2;

    /* Blank constructor */
    public MFrac()
    {
        super();
    }

    /* Child constructor */
    public MFrac(Box p)
    {
        super(p);
    }

    /**
     * Numerator and denominator are laid out at this size (one script level down when
     * displaystyle is "false") and stacked around the math axis.
     */
    public void size()
    {
        begin();
        int d = "false".equals(getAttributeString(21)) ? depth + 1 : depth;
        for (int ii = 0; ii < children.size(); ii++)
        {
            Box child = getChild(ii);
            child.depth = d;
            child.layout();
        }
        bar = thickness();
        // The gap is never below 2 and always exceeds the bar, so a bar of 3 gets a gap of 4.
        gap = Math.max(2, bar + 1);
        arrange();
        embellished_op = getChild(0) != null && getChild(0).embellished_op;
    }

    /** linethickness: thin, medium, thick, a multiple of the default rule, or a length */
    private int thickness()
    {
        int r = Glyphs.rule(this);
        String lt = getAttributeString(24);
        if (lt == null || lt.length() == 0) return r;
        // A thin rule is half the default but never thinner than 1 pixel.
        if ("thin".equals(lt)) return Math.max(1, r / 2);
        if ("medium".equals(lt)) return r;
        if ("thick".equals(lt)) return 2 * r;
        try
        {
            // A plain number scales the default rule, so "2.5" with a rule of 2 gives 5.
            return Math.round(Float.valueOf(lt).floatValue() * r);
        }
        catch (NumberFormatException e)
        {
            // A negative length is clamped to 0, and paint draws no bar then.
            return Math.max(0, Glyphs.toPixels(this, 24, lt, r));
        }
    }

    /** extents of the fraction and places of its parts, from the parts' sizes */
    void arrange()
    {
        Box num = getChild(0), den = getChild(1);
        int pad = Math.max(1, Glyphs.em(this) / 8);
        int nw = (num == null) ? 0 : num.getWidth();
        int dw = (den == null) ? 0 : den.getWidth();
        width = Math.max(nw, dw) + 2 * pad;
        int axis = xheight / 2;
        // The bar straddles the axis: above plus below equals bar, with the odd pixel above, so
        // bar 3 puts 2 above and 1 below.
        int above = axis + (bar + 1) / 2;
        int below = bar / 2 - axis;
        ascent = above + gap + ((num == null) ? 0 : num.getHeight());
        descent = below + gap + ((den == null) ? 0 : den.getHeight());
        height = ascent + descent;
        if (num != null)
        {
            num.setLeft((width - nw) / 2);
            num.setTop(0);
        }
        if (den != null)
        {
            den.setLeft((width - dw) / 2);
            // The denominator sits against the bottom edge of the fraction.
            den.setTop(height - den.getHeight());
        }
    }

    public void paint(Graphics g, int x, int y)
    {
        paintBackground(g, x, y);
        for (int ii = 0; ii < children.size(); ii++)
            getChild(ii).paint(g, x + left, y + top);
        if (bar > 0)
        {
            int pad = Math.max(1, Glyphs.em(this) / 8);
            g.setColor(Glyphs.ink(this));
            // The bar is drawn at the same offset barTop computes, inset pad/2 on each side, so it
            // spans width - pad.
            g.fillRect(x + left + my_view.offsetx + pad / 2, y + top + my_view.offsety + barTop(), width - pad, bar);
        }
        absleft = x + left;
        abstop = y + top;
    }

    /** the top of the bar, relative to the fraction */
    int barTop()
    {
        Box num = getChild(0);
        return (num == null ? 0 : num.getHeight()) + gap;
    }
}
