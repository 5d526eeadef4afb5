package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.fonts.CharRender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * What the layout boxes share: the push and pop of a box's own attributes for its descendants,
 * lengths with units, the sizing and painting of token data, the stretching of a row's fences,
 * and the drawing of stretched delimiters, arrows, accents and the radical sign, which are drawn
 * as lines at any size (the graphic glyphs of symm1).
 */
final class Glyphs
{
    /** attributes every box hands down to its descendants (fonts, colours, size, variant) */
    private static final int[] INHERITED = { 0, 1, 2, 3, 4, 17, 80, 81, 82, 83 };

    /** characters drawn as lines when stretched vertically */
    static final String VERTICAL = "()[]{}|\u2016\u230a\u230b\u2308\u2309\u2329\u232a\u27e8\u27e9\u2191\u2193\u2195\u21d1\u21d3\u2223\u2225/\\";

    /** characters drawn as lines when stretched horizontally */
    static final String HORIZONTAL = "\u2190\u2192\u2194\u21d0\u21d2\u21d4\u21c0\u21c1\u21bc\u21bd\u00af\u203e_\u0332\u2015\u2212-\u02dc~\u02c6^\ufe37\ufe38\u23de\u23df\u23b4\u23b5";

    private Glyphs()
    {
    }

    /** pushes the box's own non-empty values onto the shared stacks: all of them, or the inherited set */
    static void push( Box b, boolean all )
    {
        // b.attributes and b.attribute_stack must each hold at least 87 entries.
        for( int ii = 0; ii < 87; ii++ ) {
            if( ( all || inherited( ii ) ) && b.attributes[ii] != null && b.attributes[ii].length() > 0 ) {
                b.attribute_stack[ii].push( b.attributes[ii] );
            }
        }
    }

    /** pops what push(b, all) pushed, in reverse order */
    static void pop( Box b, boolean all )
    {
        // Pops the same slots push chose, so the attributes and the all flag must not change
        // between the two calls, or the stacks lose their balance.
        for( int ii = 86; ii >= 0; ii-- ) {
            if( ( all || inherited( ii ) ) && b.attributes[ii] != null && b.attributes[ii].length() > 0 ) {
                b.attribute_stack[ii].pop();
            }
        }
    }

    private static boolean inherited( int idx )
    {
        // A linear scan is enough for the ten inherited indices.
        for( int ii = 0; ii < INHERITED.length; ii++ ) {
            if( INHERITED[ii] == idx ) return true;
        }
        return false;
    }

    /** em width in pixels of the box's current font */
    static int em( Box b )
    {
        // Before a font is measured (fm is null), the standard point size at this depth stands in
        // for the em width.
        return ( b.fm == null ) ? b.my_view.standardPointsize( b.depth ) : b.fm.charWidth( 'M' );
    }

    /** true for a value that starts like a number */
    static boolean numeric( String v )
    {
        if( v == null || v.length() == 0 ) return false;
        char c = v.charAt( 0 );
        // Only the first character is checked; a value like "-x" passes here and falls back to
        // dflt in toPixels.
        return Character.isDigit( c ) || c == '.' || c == '-' || c == '+';
    }

    /** a named math space in eighteenths of an em, or -1 */
    static int namedSpace( String v )
    {
        String[] names = { "veryverythinmathspace", "verythinmathspace", "thinmathspace", "mediummathspace", "thickmathspace",
                "verythickmathspace", "veryverythickmathspace" };
        for( int ii = 0; ii < names.length; ii++ ) {
            // veryverythinmathspace gives 1/18 em, up to veryverythickmathspace at 7/18 em.
            if( names[ii].equals( v ) ) return ii + 1;
        }
        return -1;
    }

    /**
     * the attribute's value in pixels (own, inherited or default), or dflt when it is empty or
     * cannot be read; 'h' attributes are read in em, 'v' attributes in ex, others in points
     */
    static int length( Box b, int idx, int dflt )
    {
        String v = b.getAttributeString( idx );
        if( v == null ) return dflt;
        v = v.trim();
        int named = namedSpace( v );
        // Rounds to the nearest pixel: thickmathspace (5) with a 16px em gives (80+9)/18 = 4.
        if( named >= 0 ) return ( named * em( b ) + 9 ) / 18;
        if( !numeric( v ) ) return dflt;
        return toPixels( b, idx, v, dflt );
    }

    /** a value with units in pixels, converted as attribute idx is converted */
    static int toPixels( Box b, int idx, String v, int dflt )
    {
        try {
            // "px" skips unit processing for every kind of attribute: "2.6px" gives 3.
            if( v.endsWith( "px" ) ) {
                return Math.round( Float.valueOf( v.substring( 0, v.length() - 2 ).trim() ).floatValue() );
            }
            char u = Box.hasUnits[idx];
            if( u == 'h' ) {
                return Math.round( Float.valueOf( b.processUnits( v, Box.TO_EM, idx ) ).floatValue() * em( b ) );
            }
            else if( u == 'v' ) {
                return Math.round( Float.valueOf( b.processUnits( v, Box.TO_EX, idx ) ).floatValue() * b.getXHeight() );
            }
            else if( u == 'p' ) {
                // A result with a fraction fails Integer.parseInt and yields dflt.
                return Integer.parseInt( b.processUnits( v, Box.TO_PT, idx ) );
            }
            // With no unit kind, a plain number is taken as pixels; any unit suffix makes it fail
            // and return dflt.
            return Math.round( Float.valueOf( v ).floatValue() );
        } catch( RuntimeException e ) {
            return dflt;
        }
    }

    /**
     * true in display style: the box's own displaystyle; else false inside scripts; else the
     * inherited displaystyle, or a display-mode math root
     */
    static boolean display( Box b )
    {
        // The box's own raw value wins first, before inheritance or the depth rule.
        String v = b.attributes[21];
        if( v != null && v.trim().length() > 0 ) return "true".equals( v.trim() );
        // Below the root depth, an inherited value is ignored and script style applies.
        if( b.depth > 0 ) return false;
        v = b.getAttributeString( 21 );
        if( v != null && v.length() > 0 ) return "true".equals( v );
        return b.my_view.root != null && "block".equals( b.my_view.root.getAttributeString( 85 ) );
    }

    /** paints a row's children; in line-breaking mode a new line may start before each */
    static void paintRow( Box b, Graphics g, int x, int y )
    {
        b.paintBackground( g, x, y );
        for( int ii = 0; ii < b.children.size(); ii++ ) {
            Box child = b.getChild( ii );
            // Must run before the child paints, because it moves my_view.offsetx and offsety,
            // which painting adds to positions.
            breakBefore( b, child, x );
            child.paint( g, x + b.left, y + b.top );
        }
        // absleft and abstop record the position without the line-break offsets.
        b.absleft = x + b.left;
        b.abstop = y + b.top;
    }

    /**
     * sets the font from mathsize (82) or fontsize (0) when one is given, else from the script
     * depth
     */
    static void font( Box b )
    {
        int ps = b.my_view.standardPointsize( b.depth );
        String v = b.getDeprecatedAttributePair( 0, 82 );
        if( v == null || v.length() == 0 ) {
            b.setfont( b.depth );
            return;
        }
        if( "small".equals( v ) ) {
            // With a 12pt standard size, small gives 48/5 = 9 and big gives 72/5 = 14.
            b.setrawfont( ps * 4 / 5 );
        }
        else if( "big".equals( v ) ) {
            b.setrawfont( ps * 6 / 5 );
        }
        else if( numeric( v ) ) {
            // points, a length or a percentage of the size at this depth
            b.setfont( b.depth );
            int pt = toPixels( b, 82, v, ps );
            // A non-positive or unchanged size keeps the depth font.
            if( pt > 0 && pt != b.fn.getSize() ) b.setrawfont( pt );
        }
        else {
            b.setfont( b.depth );
        }
    }

    static Component component( Box b )
    {
        return b.my_view.getHandler().getComponent();
    }

    /**
     * sizes a token box from its data: glyph metrics in the box's font; an empty token is as tall
     * as an x
     */
    static void sizeToken( Box b, int extra )
    {
        b.bgcolor = b.resolveColor( 17 );
        b.fgcolor = b.resolveColor( 4 );
        // setData comes before font, and font before the loop, so every glyph is measured in the
        // final font.
        b.setData();
        font( b );
        Component comp = component( b );
        int asc = 0, des = 0;
        for( int ii = 0; ii < b.data.length; ii++ ) {
            b.data[ii].setFont( b.fn, comp );
            if( asc < b.data[ii].getAscent() ) asc = b.data[ii].getAscent();
            if( des < b.data[ii].getDescent() ) des = b.data[ii].getDescent();
        }
        // An empty token gets the x-height as its ascent and a descent of 0.
        if( b.data.length == 0 ) asc = b.xheight;
        b.ascent = asc;
        b.descent = des;
        b.width = b.getDataWidth( b.data.length ) + extra;
        b.height = b.ascent + b.descent;
    }

    /** the colour the text of a box is drawn in */
    static Color ink( Box b )
    {
        if( b.reverse_video ) {
            // In reverse video the text takes the background colour, white by default.
            return ( b.bgcolor == null ) ? Color.white : b.bgcolor;
        }
        return ( b.fgcolor == null ) ? Color.black : b.fgcolor;
    }

    /** paints a token's data from x (its left in view coordinates) on the given baseline */
    static void paintData( Box b, Graphics g, int x, int baseline )
    {
        g.setColor( ink( b ) );
        int xpos = x;
        for( int ii = 0; ii < b.data.length; ii++ ) {
            CharRender.drawChar( g, b.data[ii], xpos, baseline );
            xpos += b.data[ii].getAdvance();
        }
    }

    /** paints a token box: background, data on the baseline, and the place for the cursor */
    static void paintToken( Box b, Graphics g, int x, int y )
    {
        b.paintBackground( g, x, y );
        // The view offsets apply only to drawing; absleft and abstop below leave them out.
        paintData( b, g, x + b.left + b.my_view.offsetx, y + b.top + b.my_view.offsety + b.ascent );
        b.absleft = x + b.left;
        b.abstop = y + b.top;
    }

    /** thickness of a rule in the box's font: about a 18th of an em, at least 1 */
    static int rule( Box b )
    {
        // An em of 16 gives 25/18 = 1; an em of 27 gives 2.
        return Math.max( 1, ( em( b ) + 9 ) / 18 );
    }

    /** the box's children laid out as a row: stretches its fences to the others' height */
    static void stretchRow( Box b )
    {
        int np = b.children.size();
        int asc = 0, des = 0;
        boolean anyOp = false, anyOther = false;
        for( int ii = 0; ii < np; ii++ ) {
            Box child = b.getChild( ii );
            // Operators are left out of the height, so fences stretch to the other children; a row
            // of only operators, or only others, is never stretched.
            if( child.embellished_op ) {
                anyOp = true;
            }
            else {
                anyOther = true;
                asc = Math.max( asc, child.getAscent() );
                des = Math.max( des, child.getDescent() );
            }
        }
        if( anyOp && anyOther ) {
            if( b.stretchTo( asc, des ) ) {
                // The width is recomputed only when stretchTo reports a change.
                rowWidth( b );
            }
        }
        // a row is an embellished operator when one child is and all the others are spaces
        int ops = 0;
        boolean others = false;
        for( int ii = 0; ii < np; ii++ ) {
            Box child = b.getChild( ii );
            if( child.embellished_op ) ops++;
            else if( !child.is_spacelike ) others = true;
        }
        // Exactly one embellished child is allowed; any other child must be space-like.
        b.embellished_op = ( ops == 1 && !others );
        // An empty row keeps its earlier is_spacelike.
        if( np > 0 ) {
            boolean space = true;
            for( int ii = 0; ii < np; ii++ ) {
                space &= b.getChild( ii ).is_spacelike;
            }
            b.is_spacelike = space;
        }
    }

    /** recomputes a row's width and height from its children */
    static void rowWidth( Box b )
    {
        int w = 0;
        for( int ii = 0; ii < b.children.size(); ii++ ) {
            w += b.getChild( ii ).getWidth();
        }
        b.width = w;
        // ascent and descent are not recomputed here; the height only follows them.
        b.height = b.ascent + b.descent;
    }

    /**
     * In line-breaking mode, starts a new line before the child when it would run past the
     * display width, or after a forced break (linebreak="newline" or the NewLine character).
     * Called while painting a row, before the child is painted.
     */
    static void breakBefore( Box row, Box child, int x )
    {
        com.tallezo.welmefen.app.Equation v = row.my_view;
        int start = x + row.left + child.getLeft();
        // box_id must be the child's index in the row for this to find the previous sibling.
        Box prev = row.getChild( child.box_id - 1 );
        // A forced break on the previous child starts a new line before this one.
        boolean forced = prev != null && forcedBreak( prev ) && ( MStyle.allowForcedBreaks || v.linebreak );
        // Overflow breaks only an atomic child that is neither first in the row nor at the start
        // of a line, and never a closing fence.
        boolean overflow = v.linebreak && child.isAtomic() && start + child.getWidth() + v.offsetx > v.getDisplayWidth()
                && start + v.offsetx > v.indent + 1 && child.box_id > 0 && !( child.isRFence() );
        if( forced || overflow ) {
            v.breaks.addElement( new Integer( start ) );
            // Makes start + offsetx equal indent, so the child begins at the indent.
            v.offsetx = v.indent - start;
            // Each line drops by the root's height plus 5 pixels.
            v.offsety += 5 + v.root.getHeight();
        }
    }

    private static boolean forcedBreak( Box b )
    {
        return "newline".equals( b.attributes[73] ) || b.udata.indexOf( '\uf385' ) >= 0;
    }

    /* ---------------------------------------------------------------- */
    /* graphic glyphs                                                    */
    /* ---------------------------------------------------------------- */

    /**
     * draws c filling (x, top, w, h) with lines t pixels thick; vertical tells whether a
     * character that can stretch both ways is drawn upright
     */
    static void drawGraphic( Graphics g, char c, int x, int top, int w, int h, int t, boolean vertical )
    {
        // bot and r are the last pixel row and column inside the area.
        int bot = top + h - 1;
        int mid = top + h / 2;
        int r = x + w - 1;
        int cx = x + w / 2;
        // Each of the t passes moves the shape k pixels inward or down to thicken it.
        for( int k = 0; k < t; k++ ) {
            switch( c ) {
            case '(':
            case ')': {
                int n = 16, px = 0, py = 0;
                for( int i = 0; i <= n; i++ ) {
                    double s = Math.sin( Math.PI * i / n );
                    // x runs from 0.85(w-1) at the ends to 0.20(w-1) at mid-height: with w = 11
                    // that is 9 at the ends and 2 in the middle.
                    int xx = (int) Math.round( ( w - 1 ) * ( 0.85 - 0.65 * s ) );
                    xx = ( c == '(' ) ? x + xx + k : r - xx - k;
                    int yy = top + ( h - 1 ) * i / n;
                    if( i > 0 ) g.drawLine( px, py, xx, yy );
                    px = xx;
                    py = yy;
                }
                break;
            }
            case '[':
            case '\u230a':
            case '\u2308': {
                int lx = x + w / 3 + k;
                g.drawLine( lx, top, lx, bot );
                // A floor has no top serif and a ceiling has no bottom serif.
                if( c != '\u230a' ) g.drawLine( lx, top + k, r, top + k );
                if( c != '\u2308' ) g.drawLine( lx, bot - k, r, bot - k );
                break;
            }
            case ']':
            case '\u230b':
            case '\u2309': {
                int lx = r - w / 3 - k;
                g.drawLine( lx, top, lx, bot );
                if( c != '\u230b' ) g.drawLine( x, top + k, lx, top + k );
                if( c != '\u2309' ) g.drawLine( x, bot - k, lx, bot - k );
                break;
            }
            case '{':
            case '}': {
                // Points as percent of the width: arms at 85, shaft at 50, tip at 12 on
                // mid-height; q is 1/12 of the height, at least 1.
                int q = Math.max( 1, h / 12 );
                int[] xs = { 85, 50, 50, 12, 50, 50, 85 };
                int[] ys = { top, top + q, mid - q, mid, mid + q, bot - q, bot };
                polyline( g, c == '}', x + k, w, xs, ys );
                break;
            }
            case '|':
            case '\u2223':
                g.drawLine( cx + k, top, cx + k, bot );
                break;
            case '\u2016':
            case '\u2225':
                g.drawLine( x + w / 4 + k, top, x + w / 4 + k, bot );
                g.drawLine( r - w / 4 - k, top, r - w / 4 - k, bot );
                break;
            case '\u2329':
            case '\u27e8':
                g.drawLine( r - w / 6 - k, top, x + w / 6 + k, mid );
                g.drawLine( x + w / 6 + k, mid, r - w / 6 - k, bot );
                break;
            case '\u232a':
            case '\u27e9':
                g.drawLine( x + w / 6 + k, top, r - w / 6 - k, mid );
                g.drawLine( r - w / 6 - k, mid, x + w / 6 + k, bot );
                break;
            case '/':
                // Ends at r - t + 1 + k, so the last pass reaches r.
                g.drawLine( x + k, bot, r - t + 1 + k, top );
                break;
            case '\\':
                g.drawLine( x + k, top, r - t + 1 + k, bot );
                break;
            case '\u2191':
            case '\u2193':
            case '\u2195':
            case '\u21d1':
            case '\u21d3':
                // Vertical arrows are drawn only upright; otherwise nothing is drawn.
                if( vertical ) {
                    verticalArrow( g, c, x + k, top, w, h );
                }
                break;
            case '\u221a':
                // endx is x + w, so the vinculum is 1 pixel wide.
                radical( g, x + k, top, w, h, x + w, 1 );
                break;
            default:
                // Horizontal glyphs are thickened downwards by k.
                horizontal( g, c, x, top + k, w, h );
                break;
            }
            if( "\u2190\u2192\u2194\u21d0\u21d2\u21d4\u21c0\u21c1\u21bc\u21bd\u02dc~\u02c6^\ufe37\ufe38\u23de\u23df\u23b4\u23b5".indexOf( c ) >= 0 ) {
                // drawn once: thickness would only blur the shape
                break;
            }
        }
    }

    /** a polyline through xs (percent of w, mirrored when flip) and ys */
    private static void polyline( Graphics g, boolean flip, int x, int w, int[] xs, int[] ys )
    {
        int px = 0, py = 0;
        for( int i = 0; i < xs.length; i++ ) {
            // Percentages are taken of w - 1 so that 100 would be the last column.
            int xx = ( w - 1 ) * xs[i] / 100;
            xx = flip ? x + w - 1 - xx : x + xx;
            if( i > 0 ) g.drawLine( px, py, xx, ys[i] );
            px = xx;
            py = ys[i];
        }
    }

    private static void verticalArrow( Graphics g, char c, int x, int top, int w, int h )
    {
        int cx = x + w / 2, bot = top + h - 1, head = Math.max( 2, w / 2 );
        if( c == '\u21d1' || c == '\u21d3' ) {
            // Double arrows have two shafts 2 pixels apart.
            g.drawLine( cx - 1, top + 1, cx - 1, bot - 1 );
            g.drawLine( cx + 1, top + 1, cx + 1, bot - 1 );
        }
        else {
            g.drawLine( cx, top, cx, bot );
        }
        if( c != '\u2193' && c != '\u21d3' ) {
            g.drawLine( cx, top, cx - head, top + head );
            g.drawLine( cx, top, cx + head, top + head );
        }
        if( c != '\u2191' && c != '\u21d1' ) {
            g.drawLine( cx, bot, cx - head, bot - head );
            g.drawLine( cx, bot, cx + head, bot - head );
        }
    }

    /** horizontal glyphs: arrows, bars, tilde, hat and the horizontal braces */
    private static void horizontal( Graphics g, char c, int x, int top, int w, int h )
    {
        int r = x + w - 1, bot = top + h - 1, mid = top + h / 2;
        // The head is limited by half the height and a third of the width, and is at least 2.
        int head = Math.max( 2, Math.min( h / 2, w / 3 ) );
        switch( c ) {
        case '\u2190':
        case '\u2192':
        case '\u2194':
        case '\u21bc':
        case '\u21bd':
        case '\u21c0':
        case '\u21c1':
            g.drawLine( x, mid, r, mid );
            if( c == '\u2190' || c == '\u2194' || c == '\u21bc' ) g.drawLine( x, mid, x + head, mid - head );
            if( c == '\u2190' || c == '\u2194' || c == '\u21bd' ) g.drawLine( x, mid, x + head, mid + head );
            if( c == '\u2192' || c == '\u2194' || c == '\u21c0' ) g.drawLine( r, mid, r - head, mid - head );
            if( c == '\u2192' || c == '\u2194' || c == '\u21c1' ) g.drawLine( r, mid, r - head, mid + head );
            break;
        case '\u21d0':
        case '\u21d2':
        case '\u21d4': {
            // A double shaft stops half a head short at each end that has a head.
            int l0 = ( c == '\u21d2' ) ? x : x + head / 2, r0 = ( c == '\u21d0' ) ? r : r - head / 2;
            g.drawLine( l0, mid - 1, r0, mid - 1 );
            g.drawLine( l0, mid + 1, r0, mid + 1 );
            if( c != '\u21d2' ) {
                g.drawLine( x, mid, x + head, mid - head );
                g.drawLine( x, mid, x + head, mid + head );
            }
            if( c != '\u21d0' ) {
                g.drawLine( r, mid, r - head, mid - head );
                g.drawLine( r, mid, r - head, mid + head );
            }
            break;
        }
        case '\u02dc':
        case '~': {
            int n = 16, px = 0, py = 0;
            for( int i = 0; i <= n; i++ ) {
                int xx = x + ( w - 1 ) * i / n;
                // One full sine period spans the width, with an amplitude of half the height.
                int yy = mid - (int) Math.round( ( h - 1 ) / 2.0 * Math.sin( 2 * Math.PI * i / n ) );
                if( i > 0 ) g.drawLine( px, py, xx, yy );
                px = xx;
                py = yy;
            }
            break;
        }
        case '\u02c6':
        case '^':
            g.drawLine( x, bot, x + w / 2, top );
            g.drawLine( x + w / 2, top, r, bot );
            break;
        case '\ufe37':
        case '\u23de':
        case '\u23b4':
        case '\ufe38':
        case '\u23df':
        case '\u23b5': {
            // the brace opens downwards over its base (overbrace) or upwards under it
            boolean over = ( c == '\ufe37' || c == '\u23de' || c == '\u23b4' );
            // e is where the arms end, s is the tip and m is the middle line.
            int e = over ? bot : top, s = over ? top : bot, m = ( top + bot ) / 2;
            int q = Math.max( 1, Math.min( w / 12, h ) );
            int cx = x + w / 2;
            g.drawLine( x, e, x + q, m );
            g.drawLine( x + q, m, cx - q, m );
            g.drawLine( cx - q, m, cx, s );
            g.drawLine( cx, s, cx + q, m );
            g.drawLine( cx + q, m, r - q, m );
            g.drawLine( r - q, m, r, e );
            break;
        }
        default:
            // bars: macron, overline, underline, horizontal bar, minus
            g.drawLine( x, mid, r, mid );
            break;
        }
    }

    /**
     * sets b's extents to cover a body of width w, ascent asc and descent des with a radical
     * sign; returns the sign's width, the gap above the body and the bar's thickness
     */
    static int[] radicalCover( Box b, int w, int asc, int des )
    {
        int bar = rule( b );
        // The gap above the body is at least 2 pixels.
        int gap = Math.max( 2, b.xheight / 3 );
        int h = asc + des + gap + bar;
        // Example: asc 10, des 4, gap 2, bar 1 gives h = 17; with a 16px em the sign is max(8, 5)
        // = 8 wide.
        int sign = Math.max( em( b ) / 2, h / 3 );
        b.width = sign + w + Math.max( 1, em( b ) / 10 );
        b.ascent = asc + gap + bar;
        // One pixel below the body leaves room for the bottom of the stroke.
        b.descent = des + 1;
        b.height = b.ascent + b.descent;
        return new int[] { sign, gap, bar };
    }

    /**
     * the radical sign: a short tick, the long stroke from the bottom up to the top at x + w, and
     * the vinculum on to endx; t is the thickness of the vinculum
     */
    static void radical( Graphics g, int x, int top, int w, int h, int endx, int t )
    {
        int bot = top + h - 1;
        // The tick sits 3/5 of the way down.
        int tickTop = top + h * 3 / 5;
        g.drawLine( x, tickTop + 1, x + w / 4, tickTop );
        g.drawLine( x + w / 4, tickTop, x + w / 2, bot );
        // The downstroke is doubled one pixel to the right to look heavier.
        g.drawLine( x + w / 4 + 1, tickTop, x + w / 2 + 1, bot );
        g.drawLine( x + w / 2, bot, x + w - 1, top );
        // The vinculum is at least 1 pixel wide and t thick, hanging down from top.
        g.fillRect( x + w - 1, top, Math.max( 1, endx - ( x + w - 1 ) ), t );
    }
}
