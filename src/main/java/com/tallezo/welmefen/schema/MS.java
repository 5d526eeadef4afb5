package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.constants.EntityNames;

import java.awt.Graphics;

/* Class MS */
/* This class handles MathMLs "ms" tag: a string literal shown between its quotes */

public class MS extends Box
{
    /* Blank constructor */
    public MS()
    {
        super();
        type = 2;
    }

    /* Child constructor */
    public MS(Box p)
    {
        super(p);
        type = 2;
    }

    /**
     * The glyphs are those of lquote, the text and rquote; udata keeps the text alone.
     */
    public void size()
    {
        String text = udata;
        // The quotes are added only while the token is sized.
        udata = quote(18) + text + quote(19);
        try
        {
            Glyphs.sizeToken(this, 0);
        }
        finally
        {
            // Restored even if sizing throws, so udata never keeps the quotes.
            udata = text;
        }
        setSemanticType(S_TYPE_OPERAND);
    }

    /** a quote attribute, which may name an entity ("&quot;") */
    private String quote(int idx)
    {
        String q = getAttributeString(idx);
        // A missing quote attribute adds nothing.
        if (q == null) return "";
        // "&quot;" is looked up by the name "quot"; "&;" is too short and is kept as text.
        if (q.length() > 2 && q.startsWith("&") && q.endsWith(";"))
            return String.valueOf(EntityNames.get(q.substring(1, q.length() - 1)));
        return q;
    }

    public void paint(Graphics g, int x, int y)
    {
        Glyphs.paintToken(this, g, x, y);
    }
}
