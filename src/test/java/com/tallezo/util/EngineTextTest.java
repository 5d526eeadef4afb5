/*
 * Checks entity conversion, the kernel encoder's round trip through engine strings, and Base64
 * decoding.
 */
package com.tallezo.util;

import static org.junit.Assert.assertEquals;

import com.tallezo.util.encoder.KernelEncoder;

import org.junit.Test;

/**
 * The conversions a maplet definition and the engine's replies go through.
 */
public class EngineTextTest {

    @Test
    public void namedEntitiesBecomeCharactersAndTheXmlOnesStay() {
        // Named entities become characters, but &amp; and &lt; stay escaped, and an unknown name
        // is left as written.
        assertEquals("<a b='&amp;'>\u03b1 &lt; \u00a0\u2062&unknown;</a>",
            WmiEntityConverter.convertEntityNameToUnicode("<a b='&amp;'>&alpha; &lt; &nbsp;&InvisibleTimes;&unknown;</a>", false, true));
    }

    @Test
    public void engineStringsKeepQuotesBackslashesAndNonAsciiText() {
        KernelEncoder encoder = RuntimeLocale.getKernelEncoder();
        String text = "<content>say \"\u03b1\\n\"</content>";
        String engine = "\"" + encoder.fromUnicode(text) + "\"";
        // Every encoded character must fit in one byte.
        for (int i = 0; i < engine.length(); i++) {
            assertEquals(true, engine.charAt(i) < 0x100);
        }
        // With false, the surrounding quotes are kept; with true, they are removed.
        assertEquals("\"" + text + "\"", encoder.toUnicode(engine, false));
        assertEquals(text, encoder.toUnicode(engine, true));
    }

    @Test
    public void base64GivesOneCharPerByte() {
        assertEquals("-%%PLOT\u00ff", Base64Encoder.decode("LSUlUExPVP8="));
    }
}
