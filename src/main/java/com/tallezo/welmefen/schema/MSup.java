package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MSup */
/* This class handles MathMLs "msup" tag: a base with a superscript (the last child; with three children child 1 is a placeholder) */

public class MSup extends Arranged
{
    /* Blank constructor */
    public MSup()
    {
        super();
        type = 72;
    }

    /* Child constructor */
    public MSup(Box p)
    {
        super(p);
        type = 72;
    }

    /**
     * the base at this size, the script one script level down; an msup of two children (as the
     * builders and the parser make it) first gets its placeholder slot 1
     */
    public void size()
    {
        // After the first sizing there are three children, so the placeholder is added only once
        // and sup() becomes child 2.
        if (children.size() == 2)
            insertChildAt(new MRow(this), 1);
        sizeScripts();
    }

    /** the last child is the superscript */
    void arrange()
    {
        // No subscript, only the superscript slot.
        Scripts.attach(this, getChild(0), new Box[] { null }, new Box[] { sup() }, new Box[0], new Box[0]);
    }

    /** the superscript: child 2 when there are three children, else child 1 */
    private Box sup()
    {
        return getChild(children.size() > 2 ? 2 : 1);
    }

    int placeholder()
    {
        // -1 means there is no placeholder.
        return (children.size() > 2) ? 1 : -1;
    }

    public void paint(Graphics g, int x, int y)
    {
        paintChildren(g, x, y, new Box[] { getChild(0), sup() });
    }
}
