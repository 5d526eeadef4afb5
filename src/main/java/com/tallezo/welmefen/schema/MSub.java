package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MSub */
/* This class handles MathMLs "msub" tag: a base with a subscript (child 1; a child 2 is a placeholder the cursor steps over) */

public class MSub extends Arranged
{
    /* Blank constructor */
    public MSub()
    {
        super();
        type = 72;
    }

    /* Child constructor */
    public MSub(Box p)
    {
        super(p);
        type = 72;
    }

    /** the base at this size, the script one script level down */
    public void size()
    {
        sizeScripts();
    }

    /** child 1 is the subscript */
    void arrange()
    {
        // The subscript is child 1; the superscript slot stays empty.
        Scripts.attach(this, getChild(0), new Box[] { getChild(1) }, new Box[] { null }, new Box[0], new Box[0]);
    }

    int placeholder()
    {
        // A third child is the placeholder the cursor steps over; -1 means there is none.
        return (children.size() > 2) ? 2 : -1;
    }

    public void paint(Graphics g, int x, int y)
    {
        // The placeholder is not painted.
        paintChildren(g, x, y, new Box[] { getChild(0), getChild(1) });
    }
}
