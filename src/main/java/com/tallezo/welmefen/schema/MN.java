package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MN */
/* This class handles MathMLs "mn" tag: a number */

public class MN extends Box
{
    /* Blank constructor */
    public MN()
    {
        super();
        type = 2;
        kind = KIND_MN;
    }

    /* Child constructor */
    public MN(Box p)
    {
        super(p);
        type = 2;
        kind = KIND_MN;
    }

    public void size()
    {
        Glyphs.sizeToken(this, 0);
        // A number is always an operand for the content converter and the cursor, whatever its
        // text.
        setSemanticType(S_TYPE_OPERAND);
    }

    public void paint(Graphics g, int x, int y)
    {
        Glyphs.paintToken(this, g, x, y);
    }
}
