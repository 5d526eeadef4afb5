package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Base of the boxes that place their children themselves (fractions, radicals, scripts,
 * limits, tables, padded and phantom boxes). While laid out they hand their inherited
 * attributes (fonts, colours, size, variant) down to their children; arrange() places the
 * children and sets the box's extents from theirs. Those that embellish their first child
 * (scripts, limits, fractions) pass stretching on to it and then arrange again.
 */
abstract class Arranged extends Box
{
    Arranged()
    {
        super();
    }

    Arranged(Box p)
    {
        super(p);
    }

    public void layout()
    {
        // The push is paired with a pop in finally so the glyph state stays balanced even when a
        // child's layout throws.
        Glyphs.push(this, false);
        try
        {
            super.layout();
        }
        finally
        {
            Glyphs.pop(this, false);
        }
    }

    /** colours and font, before the children are laid out */
    void begin()
    {
        bgcolor = resolveColor(17);
        fgcolor = resolveColor(4);
        Glyphs.font(this);
    }

    /**
     * the base (child 0) at this size and the other children one script level down, then
     * arranged; the box embellishes what its base embellishes
     */
    void sizeScripts()
    {
        begin();
        // depth is the script level, so every child after the base is set one level smaller.
        Scripts.layout(getChild(0), depth);
        for (int ii = 1; ii < children.size(); ii++)
            Scripts.layout(getChild(ii), depth + 1);
        arrange();
        // This is read after arrange, so the base has already been laid out.
        embellished_op = getChild(0) != null && getChild(0).embellished_op;
    }

    /**
     * lays out a script of limits one script level down, or at this size when it is an accent
     * (attribute idx, else the accent property of its core operator); true for an accent
     */
    boolean layoutLimit(Box script, int idx)
    {
        Scripts.layout(script, depth + 1);
        // The script is laid out before the accent test, which receives it; an accent is then laid
        // out a second time at this box's own level.
        boolean accent = Scripts.accent(this, idx, script);
        if (accent)
            Scripts.layout(script, depth);
        return accent;
    }

    /** places the children; by default in a row on the baseline */
    void arrange()
    {
        // This goes to the base class because position() here calls arrange(), and calling
        // position() would recurse.
        super.position();
    }

    public void position()
    {
        arrange();
    }

    public boolean stretchTo(int asc, int des)
    {
        // Only the base stretches; the box is arranged again because the base's extents changed.
        boolean res = getChild(0) != null && getChild(0).stretchTo(asc, des);
        if (res)
            arrange();
        return res;
    }

    public boolean widthTo(int wid)
    {
        boolean res = getChild(0) != null && getChild(0).widthTo(wid);
        if (res)
            arrange();
        return res;
    }

    /** paints the background and the given children (null entries are not shown) */
    void paintChildren(Graphics g, int x, int y, Box[] shown)
    {
        paintBackground(g, x, y);
        for (int i = 0; i < shown.length; i++)
        {
            if (shown[i] != null)
                shown[i].paint(g, x + left, y + top);
        }
        // The absolute origin is recorded on every paint for later use in locating this box.
        absleft = x + left;
        abstop = y + top;
    }

    /**
     * the index of a placeholder slot that the cursor steps over and the MathML output leaves
     * out (msub, msup, munder, mover with three children), or -1
     */
    int placeholder()
    {
        return -1;
    }

    public void printSelected(String prefix, OutputHandler out, boolean selected, boolean xmlns, String default_prefix,
            boolean do_semantic, int level)
    {
        int hidden = placeholder();
        Vector all = children;
        if (hidden >= 0)
        {
            // A copy is edited so that the real child list keeps the placeholder; finally restores
            // it even if printing throws.
            children = (Vector) all.clone();
            children.removeElementAt(hidden);
        }
        try
        {
            super.printSelected(prefix, out, selected, xmlns, default_prefix, do_semantic, level);
        }
        finally
        {
            children = all;
        }
    }
}
