package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MText */
/* This class handles MathMLs "mtext" tag: text */

public class MText extends Box
{
    /* Blank constructor */
    public MText()
    {
        super();
        type = 2;
        kind = KIND_MTEXT;
    }

    /* Child constructor */
    public MText(Box p)
    {
        super(p);
        type = 2;
        kind = KIND_MTEXT;
    }

    public void size()
    {
        Glyphs.sizeToken(this, 0);
        // Set after sizing, so the text always counts as space-like, whatever sizeToken reports.
        is_spacelike = true;
    }

    public void paint(Graphics g, int x, int y)
    {
        Glyphs.paintToken(this, g, x, y);
    }
}
