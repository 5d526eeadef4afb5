package com.tallezo.welmefen.schema;

/* Class MPadded */
/* This class handles MathMLs "mpadded" tag: its contents in a row, in a box whose width,
   height, depth and left space are set or changed ("+", "-") by its attributes */

public class MPadded extends Arranged
{
    /** the contents' offset to the right */
    private int lshift = 0;

    /* Blank constructor */
    public MPadded()
    {
        super();
    }

    /* Child constructor */
    public MPadded(Box p)
    {
        super(p);
    }

    public void size()
    {
        super.size();
        Glyphs.stretchRow(this);
    }

    /**
     * The contents in a row; then each of width (14), height (15), depth (16) and lspace (5)
     * given on this box replaces the natural value, or with a leading sign is added to it.
     * Percentages and the pseudo-units width, height and depth refer to the contents.
     */
    void arrange()
    {
        int w = 0, a = 0, d = 0;
        for (int ii = 0; ii < children.size(); ii++)
        {
            Box c = getChild(ii);
            w += c.getWidth();
            a = Math.max(a, c.getAscent());
            d = Math.max(d, c.getDescent());
        }
        // The natural extents are stored first, so percentages and pseudo-units in the attributes
        // resolve against the contents.
        width = w;
        ascent = a;
        descent = d;
        w = pad(14, w);
        a = pad(15, a);
        d = pad(16, d);
        lshift = pad(5, 0);
        // Results below zero are clamped to zero.
        width = Math.max(0, w);
        ascent = Math.max(0, a);
        descent = Math.max(0, d);
        height = ascent + descent;
        // lspace moves the contents right without changing the width.
        int xpos = lshift;
        for (int ii = 0; ii < children.size(); ii++)
        {
            Box c = getChild(ii);
            c.setLeft(xpos);
            c.setTop(ascent - c.getAscent());
            xpos += c.getWidth();
        }
    }

    private int pad(int idx, int natural)
    {
        String v = attributes[idx];
        if (v == null || v.trim().length() == 0)
            return natural;
        v = v.trim();
        // A leading sign makes the value relative: "+2px" on a natural 10 gives 12, and "-2px"
        // gives 8.
        boolean relative = v.startsWith("+") || v.startsWith("-");
        int sign = v.startsWith("-") ? -1 : 1;
        String val = relative ? v.substring(1).trim() : v;
        int named = Glyphs.namedSpace(val);
        int px;
        // Named spaces are eighteenths of an em, rounded to nearest.
        if (named >= 0)
            px = (named * Glyphs.em(this) + 9) / 18;
        else
            px = Glyphs.toPixels(this, idx, unitsFor(val), natural);
        return relative ? natural + sign * px : px;
    }

    /** a pseudo-unit alone ("width") means one of it; a "%" value is read by processUnits */
    private static String unitsFor(String v)
    {
        if (v.length() > 0 && Character.isLetter(v.charAt(0)))
            return "1" + v;
        return v;
    }
}
