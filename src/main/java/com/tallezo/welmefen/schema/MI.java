package com.tallezo.welmefen.schema;

import java.awt.Graphics;

/* Class MI */
/* This class handles MathMLs "mi" tag: an identifier, italic when it is a single letter */

public class MI extends Box
{
    /* Blank constructor */
    public MI()
    {
        super();
        type = 2;
        kind = KIND_MI;
    }

    /* Child constructor */
    public MI(Box p)
    {
        super(p);
        type = 2;
        kind = KIND_MI;
    }

    public void size()
    {
        Glyphs.sizeToken(this, 0);
        // An identifier is always classed as an operand, whatever its text.
        setSemanticType(S_TYPE_OPERAND);
    }

    public void paint(Graphics g, int x, int y)
    {
        Glyphs.paintToken(this, g, x, y);
    }
}
