package com.tallezo.welmefen.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

/**
 * The fonts and font metrics of all equations, cached by key
 * "face-p(points)-s(AWT style)", e.g. "TimesRoman-p12-s2" (12 point
 * italic). The faces are TimesRoman, Helvetica and Courier, or any
 * fontfamily value.
 */
public class FontBroker {

    /** point size of each script level against the one before */
    static final float SCRIPT_SIZE_MULTIPLIER = .71f;
    /** scripts get no smaller than this, unless the base size is */
    static final int SCRIPT_MIN_SIZE = 8;

    /**
     * Hashtable locks each get and put. getFont and initialize also lock the class, but
     * getFontMetrics and registerFontMetrics do not.
     */
    private static Hashtable fonts = new Hashtable();
    private static Hashtable metrics = new Hashtable();
    private static boolean initialized = false;

    /**
     * Prepares the broker; with reset true the caches are emptied (fonts
     * and metrics are then made afresh for the component that asks).
     */
    public static synchronized void initialize(boolean reset) {
        // The first call clears the caches even without reset; later calls without reset keep
        // them.
        if (reset || !initialized) {
            fonts.clear();
            metrics.clear();
        }
        initialized = true;
    }

    /** the font of a key; never null (an unknown face gives the default font) */
    public static synchronized Font getFont(String key) {
        Font f = (Font) fonts.get(key);
        if (f == null) {
            f = makeFont(key);
            fonts.put(key, f);
        }
        return f;
    }

    private static Font makeFont(String key) {
        String face = key;
        int points = 12, style = Font.PLAIN;
        // The key is parsed from the end: "-s" last, then the last "-p" before it, so a face with
        // hyphens stays whole. "Times-New-p14-s1" gives face Times-New, 14 points, style 1.
        int s = key.lastIndexOf("-s");
        int p = key.lastIndexOf("-p", s < 0 ? key.length() : s);
        try {
            if (p >= 0) {
                face = key.substring(0, p);
                // Without "-s" the size runs to the end of the key.
                points = Integer.parseInt(key.substring(p + 2, s > p ? s : key.length()));
            }
            if (s > p && p >= 0) {
                // A style is read only after a size was found.
                style = Integer.parseInt(key.substring(s + 2));
            }
        } catch (NumberFormatException e) {
            // keep what was read so far
        }
        return new Font(javaFace(face), style, points);
    }

    /** the Java font name of a face */
    private static String javaFace(String face) {
        // A null face, an empty one and the text "null" all give Serif.
        if (face == null || face.length() == 0 || "null".equals(face)
            || face.equalsIgnoreCase("TimesRoman") || face.equalsIgnoreCase("serif")) {
            return "Serif";
        }
        if (face.equalsIgnoreCase("Helvetica") || face.equalsIgnoreCase("sans-serif")) {
            return "SansSerif";
        }
        if (face.equalsIgnoreCase("Courier") || face.equalsIgnoreCase("monospace")) {
            return "Monospaced";
        }
        return face;
    }

    /** the cached metrics of a key, or null */
    public static FontMetrics getFontMetrics(String key) {
        return (FontMetrics) metrics.get(key);
    }

    public static void registerFontMetrics(String key, FontMetrics fm) {
        if (key != null && fm != null) {
            metrics.put(key, fm);
        }
    }

    public static int getAscent(FontMetrics fm) {
        return fm.getAscent();
    }

    /** the width of an M: the em of the font */
    public static int getMWidth(FontMetrics fm) {
        return fm.charWidth('M');
    }

    /**
     * Fills pts with the point sizes of script levels 0, 1 and 2 for a
     * base size: each level .71 of the one before, but not below 8 points
     * (nor above the level before).
     */
    public static void setPointSizes(int ptsize, int[] pts) {
        pts[0] = ptsize;
        for (int i = 1; i < 3; i++) {
            // Base 12 gives 12, 9, 8, since 6 is raised to 8. Base 6 gives 6, 6, 6, since no level
            // may exceed the one before.
            int smaller = Math.round(pts[i - 1] * SCRIPT_SIZE_MULTIPLIER);
            pts[i] = Math.max(smaller, Math.min(pts[i - 1], SCRIPT_MIN_SIZE));
        }
    }

    /**
     * Like setPointSizes, then lowers each script size until its font is
     * drawn smaller on the component than the level before, where the base
     * size allows.
     */
    public static void findPointSizes(int ptsize, int[] renderpts, Component comp) {
        setPointSizes(ptsize, renderpts);
        for (int i = 1; i < 3; i++) {
            int before = height(renderpts[i - 1], comp);
            // Stops at 1 point or once the size equals the level before, so a script never drops
            // below 1 or rises above its parent.
            while (renderpts[i] > 1 && renderpts[i] < renderpts[i - 1]
                   && height(renderpts[i], comp) >= before) {
                renderpts[i]--;
            }
        }
    }

    private static int height(int points, Component comp) {
        // Heights are always measured in plain TimesRoman whatever the face, and the metrics are
        // cached under that key.
        String key = "TimesRoman-p" + points + "-s" + Font.PLAIN;
        FontMetrics fm = getFontMetrics(key);
        if (fm == null) {
            fm = comp.getFontMetrics(getFont(key));
            registerFontMetrics(key, fm);
        }
        return fm.getHeight();
    }
}
