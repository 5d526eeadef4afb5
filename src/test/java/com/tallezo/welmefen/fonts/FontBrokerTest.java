/*
 * Checks two static services of FontBroker: filling an array with one point size per script level,
 * and turning a font key of face, size and style into an AWT Font.
 */
package com.tallezo.welmefen.fonts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;

import org.junit.Test;

public class FontBrokerTest {

    @Test
    public void scriptLevelsGetSmallerSizesDownToTheMinimum() {
        int[] pts = new int[3];
        FontBroker.setPointSizes(12, pts);
        // A base of 12 gives 9 and then 8. A base of 24 gives 17 and then 12. A base of 6 stays 6
        // at every level, so the sizes stop at a floor.
        assertArrayEquals(new int[] {12, 9, 8}, pts);
        FontBroker.setPointSizes(24, pts);
        assertArrayEquals(new int[] {24, 17, 12}, pts);
        FontBroker.setPointSizes(6, pts);
        assertArrayEquals(new int[] {6, 6, 6}, pts);
    }

    @Test
    public void fontKeysGiveFaceSizeAndStyle() {
        // The key format is face-pSIZE-sSTYLE, with the Font style constant appended as a number,
        // here ITALIC.
        Font f = FontBroker.getFont("TimesRoman-p14-s" + Font.ITALIC);
        // The key's face name maps to the Java logical font Serif, and Courier maps to Monospaced.
        assertEquals("Serif", f.getName());
        assertEquals(14, f.getSize());
        assertTrue(f.isItalic());
        assertEquals("Monospaced", FontBroker.getFont("Courier-p10-s0").getName());
    }
}
