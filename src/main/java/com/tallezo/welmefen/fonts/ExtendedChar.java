package com.tallezo.welmefen.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;

import com.tallezo.welmefen.constants.FontMapper;
import com.tallezo.welmefen.symfonts.SymChar;
import com.tallezo.welmefen.symfonts.SymFontConstants;

/**
 * One glyph of a box's data: the character, the block that draws it
 * (SymFontConstants) and, once setFont has been called, its metrics in
 * pixels: ascent and descent of the ink, width, advance, left side bearing.
 */
public class ExtendedChar implements SymFontConstants {

    private char c;
    private int block;
    private Font font;
    private CharInfo info = new CharInfo();

    public ExtendedChar(char c, int block) {
        this.c = c;
        this.block = block;
    }

    public char getChar() {
        return c;
    }

    public int getBlock() {
        return block;
    }

    /** the font set by setFont */
    public Font getFont() {
        return font;
    }

    /**
     * The character drawn for this glyph: for the script, fraktur and
     * double-struck blocks the Latin letter, else the character itself.
     */
    public char getDisplayChar() {
        // Each range spans 26 code points, and its offset maps it onto a run of Latin letters.
        // Fraktur has two ranges with different offsets. Bounds and offsets must change together.
        if (block == fontSCRIPT && c >= '\ue49c' && c <= '\ue4b5') {
            return (char) (c - 58459);
        }
        if (block == fontFRAKTUR && c >= '\ue504' && c <= '\ue51d') {
            return (char) (c - 58563);
        }
        if (block == fontFRAKTUR && c >= '\ue51e' && c <= '\ue537') {
            return (char) (c - 58557);
        }
        if (block == fontDOUBLESTRUCK && c >= '\ue538' && c <= '\ue551') {
            return (char) (c - 58615);
        }
        // These two map to D and d whatever the block.
        if (c == '\u2145') {
            return 'D';
        }
        if (c == '\u2146') {
            return 'd';
        }
        return c;
    }

    /** the font the display character is drawn in, for a box font f */
    public Font getDisplayFont(Font f) {
        // The face is always Serif and the size always that of f. Script and double-struck keep
        // f's bold, while fraktur is always bold. Each call makes a new Font.
        int bold = f.getStyle() & Font.BOLD;
        switch (block) {
        case fontSCRIPT:
            return new Font("Serif", Font.ITALIC | bold, f.getSize());
        case fontFRAKTUR:
            return new Font("Serif", Font.BOLD, f.getSize());
        case fontDOUBLESTRUCK:
            return new Font("Serif", bold, f.getSize());
        default:
            return f;
        }
    }

    /** measures the glyph in font f; comp gives the font metrics */
    public void setFont(Font f, Component comp) {
        font = f;
        info.p = f.getSize();
        // A graphics glyph found in the symbol table takes its metrics from there, scaled to the
        // point size. Every other glyph is measured from its display character.
        SymChar sc = (block == fontGRAPHICS) ? FontMapper.getSymChar(c) : null;
        if (sc != null) {
            info.ascent = sc.scale(sc.ascent, info.p);
            info.descent = sc.scale(sc.descent, info.p);
            info.w = sc.scale(sc.width, info.p);
            info.aw = sc.scale(sc.advance, info.p);
            info.lsb = sc.scale(sc.lsb, info.p);
            info.x = 0;
        } else {
            Font df = getDisplayFont(f);
            FontMetrics fm = comp.getFontMetrics(df);
            String s = String.valueOf(getDisplayChar());
            // Visual bounds give the ink itself, which can reach beyond the advance or sit off the
            // baseline.
            Rectangle2D r = df.createGlyphVector(fm.getFontRenderContext(), s).getVisualBounds();
            info.aw = fm.charWidth(getDisplayChar());
            info.lsb = 0;
            if (r.isEmpty()) {
                // no ink (a space): as tall as an x
                info.ascent = (int) (.63 * fm.getAscent());
                info.descent = 0;
                info.w = info.aw;
                info.x = 0;
            } else {
                // r.getY() is negative above the baseline, so its negation is the ink's ascent.
                // Both values are clamped at 0 so ink lying wholly above or below the baseline
                // still gives non-negative metrics.
                info.ascent = Math.max(0, (int) Math.ceil(-r.getY()));
                info.descent = Math.max(0, (int) Math.ceil(r.getMaxY()));
                // Width runs from x (never positive) to the larger of the advance and the ink's
                // right edge. Ink from -1 to 9 with an advance of 8 gives x -1 and w 10.
                info.x = Math.min(0, (int) Math.floor(r.getX()));
                info.w = Math.max(info.aw, (int) Math.ceil(r.getMaxX())) - info.x;
            }
            if (block == fontDOUBLESTRUCK) {
                // the letter is struck twice, a little apart
                info.w += strikeOffset();
                info.aw += strikeOffset();
            }
        }
        // After setFont the height is always ascent plus descent; setHeight and setAscent keep
        // this sum.
        info.h = info.ascent + info.descent;
    }

    /** the distance between the two strokes of a double-struck letter */
    int strikeOffset() {
        // 12 points gives 1 and 30 points gives 2; the result is never 0.
        return Math.max(1, info.p / 12);
    }

    public int getWidth() {
        return info.w;
    }

    public int getHeight() {
        return info.h;
    }

    public int getAscent() {
        return info.ascent;
    }

    public int getDescent() {
        return info.descent;
    }

    public int getAdvance() {
        return info.aw;
    }

    public int getLSB() {
        return info.lsb;
    }

    public void setWidth(int w) {
        info.w = w;
    }

    /** the extra height goes below the baseline */
    public void setHeight(int h) {
        info.h = h;
        info.descent = h - info.ascent;
    }

    /** the extra ascent comes out of the descent; the height stays */
    public void setAscent(int a) {
        info.ascent = a;
        info.descent = info.h - a;
    }

    public CharInfo getCharInfo() {
        return info;
    }
}
