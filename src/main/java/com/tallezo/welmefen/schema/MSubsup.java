package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MSubsup */
/* This class handles MathMLs "msubsup" tag: a base with a subscript (child 1) and a superscript (child 2) */

public class MSubsup extends Arranged
{
    /* Blank constructor */
    public MSubsup()
    {
        super();
        type = 72;
    }

    /* Child constructor */
    public MSubsup(Box p)
    {
        super(p);
        type = 72;
    }

    /** the base at this size, the scripts one script level down */
    public void size()
    {
        sizeScripts();
    }

    /** child 1 is the subscript, child 2 the superscript */
    void arrange()
    {
        // There is no placeholder: child 1 goes below and child 2 above.
        Scripts.attach(this, getChild(0), new Box[] { getChild(1) }, new Box[] { getChild(2) }, new Box[0], new Box[0]);
    }

    public void paint(Graphics g, int x, int y)
    {
        // All three children are painted.
        paintChildren(g, x, y, new Box[] { getChild(0), getChild(1), getChild(2) });
    }
}
