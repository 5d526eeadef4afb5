package com.tallezo.welmefen.symfonts;

/**
 * Metrics of one glyph of a symbol font, in units of 1/ppem of an em.
 */
public class SymChar {

    public int ascent;
    public int descent;
    /** width of the glyph's ink */
    public int width;
    /** distance to the next glyph */
    public int advance;
    /** left side bearing */
    public int lsb;
    /** outline points (x0, y0, x1, y1, ...), null when the glyph is drawn by the renderer */
    public int[] outline;
    public int ppem;
    /** block id, see SymFontConstants */
    public int font;

    public SymChar(int ascent, int descent, int width, int advance, int lsb, int[] outline,
                   int ppem, int font) {
        this.ascent = ascent;
        this.descent = descent;
        this.width = width;
        this.advance = advance;
        this.lsb = lsb;
        this.outline = outline;
        this.ppem = ppem;
        this.font = font;
    }

    /** a metric scaled to pixels of a font of the given point size */
    public int scale(int value, int pointsize) {
        // The float cast keeps the division from truncating: value 500 at point size 12 with ppem
        // 1000 gives 6. A ppem of 0 does not throw; the result rounds from an infinity or NaN.
        return Math.round((float) value * pointsize / ppem);
    }
}
