package com.tallezo.welmefen.schema;

import java.awt.Graphics;
import java.util.Vector;

/* Class MMultiscripts */
/* This class handles MathMLs "mmultiscripts" tag: a base, pairs of post-scripts (subscript,
   superscript), then after an mprescripts marker pairs of pre-scripts; an empty row stands for
   a missing script (none) */

public class MMultiscripts extends Arranged
{
    /* Blank constructor */
    public MMultiscripts()
    {
        super();
        type = 72;
    }

    /* Child constructor */
    public MMultiscripts(Box p)
    {
        super(p);
        type = 72;
    }

    public void size()
    {
        sizeScripts();
    }

    private static boolean marker(Box b)
    {
        return "mprescripts".equals(b.attributes[45]);
    }

    /** splits the scripts into the four lists and places them */
    void arrange()
    {
        Vector post = new Vector(), pre = new Vector();
        Vector cur = post;
        // Child 0 is the base, and every child after an mprescripts marker counts as a pre-script.
        for (int ii = 1; ii < children.size(); ii++)
        {
            Box c = getChild(ii);
            if (marker(c))
                cur = pre;
            else
                cur.addElement(c);
        }
        Box[][] p = pairs(post), q = pairs(pre);
        Scripts.attach(this, getChild(0), p[0], p[1], q[0], q[1]);
    }

    /** subscripts and superscripts of a list of pairs (a missing last superscript is null) */
    private static Box[][] pairs(Vector v)
    {
        // An odd count leaves the last superscript null, so three scripts give two pairs and
        // res[1][1] stays null.
        int n = (v.size() + 1) / 2;
        Box[][] res = new Box[2][n];
        for (int ii = 0; ii < v.size(); ii++)
            res[ii % 2][ii / 2] = (Box) v.elementAt(ii);
        return res;
    }

    public void paint(Graphics g, int x, int y)
    {
        Box[] shown = new Box[children.size()];
        for (int ii = 0; ii < shown.length; ii++)
            shown[ii] = marker(getChild(ii)) ? null : getChild(ii);
        paintChildren(g, x, y, shown);
    }
}
