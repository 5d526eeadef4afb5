package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MUnder */
/* This class handles MathMLs "munder" tag: a base with a script under it (child 1; a child 2 is a placeholder) */

public class MUnder extends Arranged
{
    /** true when the script under the base is an accent */
    private boolean accentUnder = false;

    /* Blank constructor */
    public MUnder()
    {
        super();
        type = 72;
    }

    /* Child constructor */
    public MUnder(Box p)
    {
        super(p);
        type = 72;
    }

    /**
     * the base at this size, the under script one script level down unless it is an accent, then
     * placed as limits (or as scripts when the base is an operator with movable limits outside
     * display style)
     */
    public void size()
    {
        begin();
        Scripts.layout(getChild(0), depth);
        // The returned accent flag is kept for arrange, which may run again later without
        // re-laying out the script.
        accentUnder = layoutLimit(getChild(1), 27);
        arrange();
        // Embellished exactly when the base is; a missing base gives false.
        embellished_op = getChild(0) != null && getChild(0).embellished_op;
    }

    void arrange()
    {
        Scripts.underOver(this, getChild(0), getChild(1), null, accentUnder, false);
    }

    int placeholder()
    {
        // A third child, when present, is the placeholder; -1 means there is none.
        return (children.size() > 2) ? 2 : -1;
    }

    public void paint(Graphics g, int x, int y)
    {
        // Only base and script are painted, never the placeholder.
        paintChildren(g, x, y, new Box[] { getChild(0), getChild(1) });
    }
}
