package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MUnderover */
/* This class handles MathMLs "munderover" tag: a base with scripts under (child 1) and over (child 2) it */

public class MUnderover extends Arranged
{
    /** true when the script under the base is an accent */
    private boolean accentUnder = false;

    /** true when the script over the base is an accent */
    private boolean accentOver = false;

    /* Blank constructor */
    public MUnderover()
    {
        super();
        type = 72;
    }

    /* Child constructor */
    public MUnderover(Box p)
    {
        super(p);
        type = 72;
    }

    /**
     * the base at this size, each script one script level down unless it is an accent, then
     * placed as limits (or as scripts when the base is an operator with movable limits outside
     * display style)
     */
    public void size()
    {
        begin();
        Scripts.layout(getChild(0), depth);
        // Both flags are stored before arrange, which reads them, and arrange may be called again
        // on its own.
        accentUnder = layoutLimit(getChild(1), 27);
        accentOver = layoutLimit(getChild(2), 28);
        arrange();
        // Embellished exactly when the base is; a missing base gives false.
        embellished_op = getChild(0) != null && getChild(0).embellished_op;
    }

    void arrange()
    {
        Scripts.underOver(this, getChild(0), getChild(1), getChild(2), accentUnder, accentOver);
    }

    public void paint(Graphics g, int x, int y)
    {
        // A missing script is passed as null.
        paintChildren(g, x, y, new Box[] { getChild(0), getChild(1), getChild(2) });
    }
}
