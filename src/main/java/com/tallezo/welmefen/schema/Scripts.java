package com.tallezo.welmefen.schema;

/**
 * The placing of scripts shared by msub, msup, msubsup and mmultiscripts, and of limits shared
 * by munder, mover and munderover: a base with scripts beside it, or with boxes centred over and
 * under it.
 */
final class Scripts
{
    private Scripts()
    {
    }

    /** lays out a child at the given script depth (no-op for null) */
    static void layout( Box child, int depth )
    {
        if( child != null ) {
            child.depth = depth;
            child.layout();
        }
    }

    private static int asc( Box b )
    {
        return ( b == null ) ? 0 : b.getAscent();
    }

    private static int des( Box b )
    {
        return ( b == null ) ? 0 : b.getDescent();
    }

    private static int wid( Box b )
    {
        return ( b == null ) ? 0 : b.getWidth();
    }

    /**
     * Places base with post-scripts subs[i]/sups[i] right of it and pre-scripts presubs[i]/
     * presups[i] left of it (entries may be null), all subscripts on one baseline below the
     * base's and all superscripts on one above it, and sets b's extents.
     */
    static void attach( Box b, Box base, Box[] subs, Box[] sups, Box[] presubs, Box[] presups )
    {
        int x = b.xheight;
        int subAsc = 0, subDes = 0, supAsc = 0, supDes = 0;
        boolean anySub = false, anySup = false;
        Box[][] lists = { subs, presubs, sups, presups };
        for( int l = 0; l < 4; l++ ) {
            for( int i = 0; i < lists[l].length; i++ ) {
                Box s = lists[l][i];
                // Empty scripts are ignored, so they move neither baseline.
                if( s == null || ( s.getWidth() == 0 && s.getHeight() == 0 ) ) continue;
                if( l < 2 ) {
                    anySub = true;
                    subAsc = Math.max( subAsc, s.getAscent() );
                    subDes = Math.max( subDes, s.getDescent() );
                }
                else {
                    anySup = true;
                    supAsc = Math.max( supAsc, s.getAscent() );
                    supDes = Math.max( supDes, s.getDescent() );
                }
            }
        }
        // Without a base, the x-height stands in for its ascent.
        int baseAsc = ( base == null ) ? x : base.getAscent();
        int baseDes = des( base );

        // superscript baseline raised by u, subscript baseline lowered by v
        int u = Math.max( baseAsc - supAsc / 2, x * 2 / 3 + supDes );
        // With x-height 12, base ascent 20, and a superscript of ascent 10 and descent 3, u starts
        // at max(20 - 5, 8 + 3) = 15, before the font minimum.
        u = Math.max( u, Glyphs.length( b, 26, 0 ) );
        // With x-height 12, subscript ascent 10 and base descent 4, v is max(4, max(10 - 9, 4)) =
        // 4.
        int v = Math.max( x / 3, Math.max( subAsc - x * 4 / 5, baseDes ) );
        v = Math.max( v, Glyphs.length( b, 25, 0 ) );
        // Keeps at least four rule thicknesses between the bottom of the superscripts and the top
        // of the subscripts. With u 15, descent 3, ascent 10, v 4 and rule 1, the gap is 6 and v
        // stays.
        if( anySub && anySup ) {
            int minGap = 4 * Glyphs.rule( b );
            int gap = ( u - supDes ) - ( subAsc - v );
            if( gap < minGap ) v += minGap - gap;
        }

        b.ascent = baseAsc;
        b.descent = baseDes;
        if( anySup ) b.ascent = Math.max( b.ascent, u + supAsc );
        if( anySub ) b.descent = Math.max( b.descent, v + subDes );
        b.height = b.ascent + b.descent;

        // At least one pixel: for example, an em of 24 gives 2.
        int space = Math.max( 1, Glyphs.em( b ) / 12 );
        int xpos = 0;
        // Pre-script pairs are walked from the last to the first, so the first pair sits next to
        // the base. presups needs at least as many entries as presubs, and sups at least as many
        // as subs.
        for( int i = presubs.length - 1; i >= 0; i-- ) {
            int w = Math.max( wid( presubs[i] ), wid( presups[i] ) );
            // pre-scripts are right-aligned against what follows them
            place( presubs[i], xpos + w - wid( presubs[i] ), b.ascent + v - asc( presubs[i] ) );
            place( presups[i], xpos + w - wid( presups[i] ), b.ascent - u - asc( presups[i] ) );
            xpos += w + space;
        }
        place( base, xpos, b.ascent - baseAsc );
        xpos += wid( base );
        for( int i = 0; i < subs.length; i++ ) {
            int w = Math.max( wid( subs[i] ), wid( sups[i] ) );
            place( subs[i], xpos, b.ascent + v - asc( subs[i] ) );
            // a superscript on an italic letter moves right a little
            int italic = ( base != null && base.isItalic() ) ? Math.max( 1, x / 6 ) : 0;
            // The italic shift is added to the column width too, so the next pair does not
            // overlap.
            place( sups[i], xpos + italic, b.ascent - u - asc( sups[i] ) );
            xpos += w + italic + space;
        }
        // The width includes the space after the last script column.
        b.width = xpos;
    }

    private static void place( Box c, int left, int top )
    {
        if( c != null ) {
            c.setLeft( left );
            c.setTop( top );
        }
    }

    /**
     * Places under and over as limits, or as subscript and superscript when the base is an
     * operator with movable limits outside display style.
     */
    static void underOver( Box b, Box base, Box under, Box over, boolean accentUnder, boolean accentOver )
    {
        MO op = ( base == null ) ? null : core( base );
        // Only attach places a missing base or script as null; prescripts are empty arrays, not
        // null.
        if( op != null && op.movesLimits() ) {
            attach( b, base, new Box[] { under }, new Box[] { over }, new Box[0], new Box[0] );
        }
        else {
            limits( b, base, under, over, accentUnder, accentOver );
        }
    }

    /**
     * Places under below and over above base, centred, after stretching the stretchy ones to
     * the widest of the others; an accent sits closer to the base. Sets b's extents.
     */
    static void limits( Box b, Box base, Box under, Box over, boolean accentUnder, boolean accentOver )
    {
        Box[] parts = { base, under, over };
        int w0 = 0;
        for( int i = 0; i < 3; i++ ) {
            // The target width comes from the parts that do not stretch.
            if( parts[i] != null && !parts[i].embellished_op ) w0 = Math.max( w0, parts[i].getWidth() );
        }
        for( int i = 0; i < 3; i++ ) {
            // When every part stretches, w0 stays 0 and none is widened.
            if( parts[i] != null && parts[i].embellished_op && w0 > 0 ) parts[i].widthTo( w0 );
        }
        int w = 0;
        for( int i = 0; i < 3; i++ ) {
            w = Math.max( w, wid( parts[i] ) );
        }
        // At least 2: for example, an x-height of 12 gives 4, while an accent sits 1 away.
        int gap = Math.max( 2, b.xheight / 3 );
        int overGap = accentOver ? 1 : gap;
        int underGap = accentUnder ? 1 : gap;
        int baseAsc = ( base == null ) ? b.xheight : base.getAscent();
        b.ascent = baseAsc + ( ( over == null ) ? 0 : overGap + over.getHeight() );
        b.descent = des( base ) + ( ( under == null ) ? 0 : underGap + under.getHeight() );
        b.height = b.ascent + b.descent;
        b.width = w;
        // Centring uses integer division, so an odd leftover pixel goes to the right.
        place( over, ( w - wid( over ) ) / 2, 0 );
        place( base, ( w - wid( base ) ) / 2, b.ascent - baseAsc );
        if( under != null ) place( under, ( w - wid( under ) ) / 2, b.height - under.getHeight() );
    }

    /**
     * the operator at the core of an embellished box (its first child, repeatedly), or null when
     * that core is no MO
     */
    static MO core( Box b )
    {
        Box c = b;
        // The walk stops at the first box not marked embellished, even if an MO lies deeper.
        while( c != null && !( c instanceof MO ) && c.getNumChildren() > 0 && c.embellished_op ) {
            c = c.getChild( 0 );
        }
        return ( c instanceof MO ) ? (MO) c : null;
    }

    /** true for an accent: the attribute idx when given, else the script's core operator's */
    static boolean accent( Box b, int idx, Box script )
    {
        String v = b.getAttributeString( idx );
        // A given attribute decides alone: any value but "true" means no accent, and an empty one
        // counts as not given.
        if( v != null && v.length() > 0 ) return "true".equals( v );
        MO op = ( script == null ) ? null : core( script );
        return op != null && op.accent;
    }
}
