package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.constants.OperatorDictionary;
import com.tallezo.welmefen.constants.OperatorProperty;
import com.tallezo.welmefen.constants.PropertyConstants;

import java.awt.Graphics;

/* Class MO */
/* This class handles MathMLs "mo" tag: an operator, fence, separator or accent */

public class MO extends Box implements PropertyConstants
{
    /** set by a parent that stretched this operator (Box.stretchTo, Box.widthTo) */
    public boolean noLayout = false;

    /** spaces before and after the operator, in pixels */
    int lspace = 0;
    int rspace = 0;

    /** the properties in effect: dictionary entry overridden by attributes */
    boolean stretchy = false;
    boolean symmetric = true;
    boolean largeop = false;
    boolean movablelimits = false;
    boolean accent = false;
    int form = FORM_INFIX;

    /** set when the operator was stretched vertically or horizontally */
    private boolean stretched = false;
    private boolean vertical = true;

    /** size of the glyph as drawn when stretched */
    private int glyphWidth = 0;

    /** how far below the baseline a large operator's glyphs are drawn */
    private int baseShift = 0;

    public MO()
    {
        super();
        type = 2;
    }

    public MO(Box p)
    {
        super(p);
        type = 2;
    }

    public int getLSpace()
    {
        return lspace;
    }

    public boolean isStretched()
    {
        return stretched;
    }

    /** true when movablelimits is in effect (scripts go to the side outside display style) */
    boolean movesLimits()
    {
        return movablelimits && !Glyphs.display(this);
    }

    public void layout()
    {
        // A fresh layout starts with the flag clear; only a parent that stretches this operator
        // sets it again.
        noLayout = false;
        super.layout();
    }

    public void size()
    {
        // Cleared on every sizing, so a resized operator paints its plain glyph unless stretchTo
        // or widthTo runs again afterwards.
        stretched = false;
        // Must come first: largeop, the spacing and the font used below all come from the lookup.
        lookupProperties();

        boolean large = largeop && Glyphs.display(this);
        Glyphs.sizeToken(this, 0);
        baseShift = 0;
        if (large)
        {
            // a large operator in display style is drawn about 1.4 times its normal size
            int axis = xheight / 2;
            // Integer scaling rounds down: a 14-point font becomes 19, not 19.6.
            setrawfont(fn.getSize() * 7 / 5);
            for (int ii = 0; ii < data.length; ii++)
                data[ii].setFont(fn, Glyphs.component(this));
            int asc = 0, des = 0;
            for (int ii = 0; ii < data.length; ii++)
            {
                asc = Math.max(asc, data[ii].getAscent());
                des = Math.max(des, data[ii].getDescent());
            }
            // centred on the math axis: the glyph is drawn baseShift below the baseline
            int h = asc + des;
            // Moves the glyph's centre onto the axis. Example: asc 20, des 8 and axis 4 give
            // baseShift 2, ascent 18 and descent 10; the centre drops from 6 above the baseline to
            // 4.
            baseShift = (asc - des) / 2 - axis;
            ascent = asc - baseShift;
            descent = h - ascent;
        }

        // inside scripts the spacing around operators is dropped
        if (depth > 0 && getRawAttribute(5) == null && getRawAttribute(6) == null)
        {
            lspace = 0;
            rspace = 0;
        }
        glyphWidth = getDataWidth(data.length);
        // stretchTo and widthTo rebuild the width the same way, with the spaces on both sides of
        // the glyph.
        width = lspace + glyphWidth + rspace;
        height = ascent + descent;
        // A bare operator is always an embellished operator, so enclosing scripts can pass that
        // on.
        embellished_op = true;
    }

    /** the form from the form attribute, else from the place in the parent row */
    int findForm()
    {
        String f = getAttributeString(13);
        if ("prefix".equals(f)) return FORM_PREFIX;
        if ("postfix".equals(f)) return FORM_POSTFIX;
        if ("infix".equals(f)) return FORM_INFIX;
        // an embellished operator takes its form from the place of the outermost embellished box
        Box core = this;
        while (core.parent != null && core.parent.base_check(core.parent) && core.box_id == 0 && !(core.parent instanceof MRow))
            core = core.parent;
        Box row = core.parent;
        // With no row, or a row of one child, the form is infix.
        if (row == null || row.getNumChildren() < 2)
            return FORM_INFIX;
        int first = 0, last = row.getNumChildren() - 1;
        // Space-like children at either end are skipped, but never the core itself. In [mspace,
        // mo, mi] the mo counts as first and is prefix.
        while (first < last && row.getChild(first).is_spacelike && row.getChild(first) != core)
            first++;
        while (last > first && row.getChild(last).is_spacelike && row.getChild(last) != core)
            last--;
        // Compares box_id with child positions, so box_id must be the core's index in its row.
        if (core.box_id == first) return FORM_PREFIX;
        if (core.box_id == last) return FORM_POSTFIX;
        return FORM_INFIX;
    }

    /**
     * reads the operator dictionary for this operator's text and form, then lets the
     * attributes override what it gives
     */
    void lookupProperties()
    {
        form = findForm();
        OperatorProperty op = OperatorDictionary.lookup(opLookupString(), form);
        if (op == null)
            op = new OperatorProperty(PLAIN, 5, 5);
        stretchy = attrFlag(7, op.stretchy);
        symmetric = attrFlag(8, op.symmetric);
        largeop = attrFlag(11, op.large);
        movablelimits = attrFlag(12, op.movescripts);
        accent = attrFlag(28, op.accent);

        setfont(depth);
        int em = Glyphs.em(this);
        // Dictionary spaces are in eighteenths of an em, rounded to nearest: 5 at an em of 16
        // gives (80 + 9) / 18 = 4 pixels.
        lspace = own(5) ? Glyphs.length(this, 5, 0) : (op.lspace * em + 9) / 18;
        rspace = own(6) ? Glyphs.length(this, 6, 0) : (op.rspace * em + 9) / 18;

        // semantics for the content converter and the cursor
        boolean lf = op.l_fence, rf = op.r_fence;
        String fence = getAttributeString(53);
        // A "false" value here strips both fence roles from the dictionary entry.
        if ("false".equals(fence))
            lf = rf = false;
        // A "true" attribute 44 makes it an operator even when the dictionary calls it a fence.
        if ("true".equals(getAttributeString(44)))
            setSemanticType(S_TYPE_OPERATOR);
        else if (lf && rf)
            setSemanticType(S_TYPE_A_FENCE);
        else if (lf)
            setSemanticType(S_TYPE_L_FENCE);
        else if (rf)
            setSemanticType(S_TYPE_R_FENCE);
        else
            setSemanticType(S_TYPE_OPERATOR);
        setSemanticForm(form);
        setSemanticPrecedence(op.precedence);
        setSemanticFenceType(op.fencetype);
    }

    /** true when the attribute is set on this box or inherited */
    private boolean own(int idx)
    {
        String v = getAttributeString(idx);
        // An empty value counts as not given, so the dictionary spacing applies.
        return v != null && v.length() > 0;
    }

    private boolean attrFlag(int idx, boolean dflt)
    {
        String v = getAttributeString(idx);
        // Only the exact lowercase words count; anything else keeps the dictionary value.
        if ("true".equals(v)) return true;
        if ("false".equals(v)) return false;
        return dflt;
    }

    /**
     * minsize or maxsize in pixels: a plain number is a multiple of the normal size, otherwise a
     * length; dflt when not given
     */
    private int limit(int idx, int normal, int dflt)
    {
        String v = getAttributeString(idx);
        if (v == null || v.length() == 0) return dflt;
        if ("infinity".equals(v)) return Integer.MAX_VALUE;
        try
        {
            // A plain number scales the normal size: "2" with a normal of 12 gives 24, and "1.5"
            // gives 18.
            return Math.round(Float.valueOf(v).floatValue() * normal);
        }
        catch (NumberFormatException e)
        {
            // Not a number, so it is read as a length, with dflt as the fallback.
            return Glyphs.length(this, idx, dflt);
        }
    }

    private char glyph()
    {
        // Only a single-character operator has a glyph to stretch; longer text gives char 0.
        return (data.length == 1) ? data[0].getChar() : (char) 0;
    }

    /**
     * Stretches a vertical stretchy operator to cover asc above and des below the baseline
     * (about the axis when symmetric), within minsize and maxsize. True if it grew.
     */
    public boolean stretchTo(int asc, int des)
    {
        char c = glyph();
        if (!stretchy || Glyphs.VERTICAL.indexOf(c) < 0)
            return false;
        // The minsize and maxsize multiples refer to this unstretched glyph height.
        int normal = data[0].getAscent() + data[0].getDescent();
        if (symmetric)
        {
            int axis = xheight / 2;
            // Example: asc 20, des 4 and axis 5 give half 15, so asc becomes 20 and des 10, equal
            // above and below the axis.
            int half = Math.max(asc - axis, des + axis);
            asc = axis + half;
            des = half - axis;
        }
        int h = asc + des;
        int max = limit(9, normal, Integer.MAX_VALUE);
        int min = limit(10, normal, 0);
        if (h > max) h = max;
        if (h < min) h = min;
        // Never shrinks: a request no taller than the current height leaves the operator as it is.
        if (h <= height)
            return false;
        // grows evenly about the requested extent
        int extra = h - (asc + des);
        ascent = asc + extra / 2;
        descent = h - ascent;
        height = h;
        // wider glyphs for taller delimiters, a little
        glyphWidth = Math.max(getDataWidth(1), Math.min(h / 5, getDataWidth(1) * 2));
        width = lspace + glyphWidth + rspace;
        stretched = true;
        vertical = true;
        return true;
    }

    /** Stretches a horizontal stretchy operator (arrow, bar, brace, accent) to width wid. */
    public boolean widthTo(int wid)
    {
        char c = glyph();
        if (!stretchy || Glyphs.HORIZONTAL.indexOf(c) < 0)
            return false;
        // wid includes the spaces, so only the rest goes to the glyph; maxsize here is relative to
        // the current glyph width.
        int w = wid - lspace - rspace;
        int max = limit(9, glyphWidth, Integer.MAX_VALUE);
        if (w > max) w = max;
        // Never narrows the glyph.
        if (w <= glyphWidth)
            return false;
        glyphWidth = w;
        width = lspace + w + rspace;
        stretched = true;
        vertical = false;
        return true;
    }

    public void paint(Graphics g, int x, int y)
    {
        paintBackground(g, x, y);
        int x0 = x + left + my_view.offsetx + lspace;
        int y0 = y + top + my_view.offsety;
        if (stretched)
        {
            g.setColor(Glyphs.ink(this));
            int t = Glyphs.rule(this);
            if (vertical)
                Glyphs.drawGraphic(g, glyph(), x0, y0, glyphWidth, height, t, true);
            else
            {
                // keeps the glyph's own height, centred on the glyph's ink
                int gh = Math.max(3, Math.min(height, xheight));
                // Centres a bar of height gh on the unstretched glyph's ink box at the baseline.
                int gt = y0 + ascent - data[0].getAscent() + (data[0].getAscent() + data[0].getDescent() - gh) / 2;
                Glyphs.drawGraphic(g, glyph(), x0, gt, glyphWidth, gh, t, false);
            }
        }
        else
            Glyphs.paintData(this, g, x0, y0 + ascent + baseShift);
        absleft = x + left;
        abstop = y + top;
    }
}
