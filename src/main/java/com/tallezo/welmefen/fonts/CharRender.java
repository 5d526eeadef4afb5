/*
 * Renders ExtendedChar glyphs, which must first be measured by ExtendedChar.setFont. drawChar
 * draws a text glyph in its display font, drawing double-struck letters a second time, shifted. It
 * hands the graphics block to drawGraphic, which draws lines and arrows itself for a few
 * characters and otherwise centres the character in the glyph's width. getCharImage draws a glyph
 * through drawChar onto a background-filled image, then stretches it when another size is asked
 * for.
 */
package com.tallezo.welmefen.fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import com.tallezo.welmefen.symfonts.SymFontConstants;

/**
 * Draws glyphs: into button images, or onto any Graphics.
 */
public class CharRender implements SymFontConstants {

    /** an image of the glyph at its own size (after ExtendedChar.setFont) */
    public static Image getCharImage(ExtendedChar c, Color fg, Color bg, Component comp) {
        return getCharImage(c, fg, bg, comp, c.getWidth(), c.getHeight());
    }

    /** an image of the glyph scaled to w by h pixels */
    public static Image getCharImage(ExtendedChar c, Color fg, Color bg, Component comp, int w, int h) {
        // At least 1 by 1, since BufferedImage throws on a zero size, for example for a glyph
        // measured with no width.
        int cw = Math.max(1, c.getWidth());
        int ch = Math.max(1, c.getHeight());
        BufferedImage img = new BufferedImage(cw, ch, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, cw, ch);
        g.setColor(fg);
        // The ink's left edge x is zero or negative, so drawing at -x brings ink that overhangs to
        // the left inside the image, and using the ascent as baseline puts the top of the ink at
        // row 0.
        drawChar(g, c, -c.getCharInfo().x, c.getAscent());
        g.dispose();
        w = Math.max(1, w);
        h = Math.max(1, h);
        if (w == cw && h == ch) {
            return img;
        }
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics sg = scaled.getGraphics();
        // Stretches each axis on its own: a 10 by 14 glyph asked for at 20 by 28 is drawn at
        // double size.
        sg.drawImage(img, 0, 0, w, h, null);
        sg.dispose();
        return scaled;
    }

    /**
     * Draws the glyph with its left at x on the given baseline, in the
     * Graphics' colour and the font given to ExtendedChar.setFont.
     */
    public static void drawChar(Graphics g, ExtendedChar c, int x, int baseline) {
        // Null until setFont has measured the glyph; nothing is drawn then.
        if (c.getFont() == null) {
            return;
        }
        char ch = c.getDisplayChar();
        int block = c.getBlock();
        if (block == fontGRAPHICS) {
            drawGraphic(g, c, ch, x, baseline);
            return;
        }
        g.setFont(c.getDisplayFont(c.getFont()));
        String s = String.valueOf(ch);
        g.drawString(s, x, baseline);
        if (block == fontDOUBLESTRUCK) {
            // The second stroke is strikeOffset to the right: one twelfth of the point size, at
            // least 1, so 2 pixels at 24 points.
            g.drawString(s, x + c.strikeOffset(), baseline);
        }
    }

    private static void drawGraphic(Graphics g, ExtendedChar c, char ch, int x, int baseline) {
        int w = Math.max(1, c.getWidth());
        int top = baseline - c.getAscent();
        int h = c.getHeight();
        int mid = top + h / 2;
        if (w <= 1 && h <= 1) {
            return; // spaces, zero-width and invisible characters
        }
        switch (ch) {
        case '\ueffe': // unknown character
        case '\ueffa':
            g.drawRect(x, top, w - 1, Math.max(1, h - 1));
            return;
        case '\ue1c0': // arrow over a vector
        case '\ue190':
            arrow(g, x, mid, x + w - 1, mid);
            return;
        case '\ue192':
            arrow(g, x + w - 1, mid, x, mid);
            return;
        case '\ue194':
            arrow(g, x, mid, x + w - 1, mid);
            arrow(g, x + w - 1, mid, x, mid);
            return;
        case '\ue191':
            arrow(g, x + w / 2, top + h - 1, x + w / 2, top);
            return;
        case '\ue193':
            arrow(g, x + w / 2, top, x + w / 2, top + h - 1);
            return;
        case '\ue195':
            arrow(g, x + w / 2, top + h - 1, x + w / 2, top);
            arrow(g, x + w / 2, top, x + w / 2, top + h - 1);
            return;
        case '\ufe37': // over brace
        case '\ufe38': // under brace
            int tip = (ch == '\ufe37') ? top : top + h - 1;
            int edge = (ch == '\ufe37') ? top + h - 1 : top;
            // Each half runs from the edge to the bar, along it, and up or down to the tip at the
            // centre: for w 20 the bends fall at x+2 and x+8, the tip at x+10, then x+12 and x+17.
            int bar = (tip + edge) / 2;
            g.drawLine(x, edge, x + 2, bar);
            g.drawLine(x + 2, bar, x + w / 2 - 2, bar);
            g.drawLine(x + w / 2 - 2, bar, x + w / 2, tip);
            g.drawLine(x + w / 2, tip, x + w / 2 + 2, bar);
            g.drawLine(x + w / 2 + 2, bar, x + w - 3, bar);
            g.drawLine(x + w - 3, bar, x + w - 1, edge);
            return;
        default:
            int type = Character.getType(ch);
            if (Character.isSpaceChar(ch) || type == Character.FORMAT || type == Character.PRIVATE_USE
                || !c.getFont().canDisplay(ch)) {
                return; // spaces, invisible operators and characters the font lacks
            }
            g.setFont(c.getFont());
            int adv = g.getFontMetrics().charWidth(ch);
            // Centred by advance: w 12 and advance 8 put the character 2 pixels right of x.
            g.drawString(String.valueOf(ch), x + (w - adv) / 2, baseline);
        }
    }

    private static void arrow(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        int dx = Integer.signum(x2 - x1), dy = Integer.signum(y2 - y1);
        int s = 3;
        // Each barb goes back 3 pixels along the line and 3 to one side; for a rightward arrow
        // they end at (x2-3, y2-3) and (x2-3, y2+3).
        g.drawLine(x2, y2, x2 - s * dx - s * dy, y2 - s * dy - s * dx);
        g.drawLine(x2, y2, x2 - s * dx + s * dy, y2 - s * dy + s * dx);
    }
}
