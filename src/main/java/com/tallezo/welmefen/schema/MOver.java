package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MOver */
/* This class handles MathMLs "mover" tag: a base with a script over it (the last child; with three children child 1 is a placeholder) */

public class MOver extends Arranged
{
    /** true when the script over the base is an accent */
    private boolean accentOver = false;

    /* Blank constructor */
    public MOver()
    {
        super();
        type = 72;
    }

    /* Child constructor */
    public MOver(Box p)
    {
        super(p);
        type = 72;
    }

    /**
     * the base at this size, the over script one script level down unless it is an accent, then
     * placed as limits (or as scripts when the base is an operator with movable limits outside
     * display style)
     */
    public void size()
    {
        begin();
        Scripts.layout(getChild(0), depth);
        // The result tells arrange whether to place the script as an accent.
        accentOver = layoutLimit(over(), 28);
        arrange();
        // An mover is an embellished operator exactly when its base is one.
        embellished_op = getChild(0) != null && getChild(0).embellished_op;
    }

    void arrange()
    {
        Scripts.underOver(this, getChild(0), null, over(), false, accentOver);
    }

    /** the over script: child 2 when there are three children, else child 1 */
    private Box over()
    {
        return getChild(children.size() > 2 ? 2 : 1);
    }

    int placeholder()
    {
        // -1 means no placeholder; with three children, child 1 is the placeholder.
        return (children.size() > 2) ? 1 : -1;
    }

    public void paint(Graphics g, int x, int y)
    {
        // The placeholder is not painted.
        paintChildren(g, x, y, new Box[] { getChild(0), over() });
    }
}
