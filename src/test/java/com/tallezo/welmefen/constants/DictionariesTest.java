/*
 * Checks the static lookup tables for colours, entity names and MathML operators, including how
 * each one handles unknown or malformed input.
 */
package com.tallezo.welmefen.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class DictionariesTest {

    @Test
    public void colourNamesAndHexValuesResolve() {
        assertEquals(Color.red, ColorDictionary.resolveColor("Red"));
        assertEquals(new Color(0x1a2b3c), ColorDictionary.resolveColor("#1a2b3c"));
        // Three-digit hex doubles each digit: #abc is #aabbcc.
        assertEquals(new Color(0xaabbcc), ColorDictionary.resolveColor("#abc"));
        assertNull(ColorDictionary.resolveColor("nocolour"));
        // Two digits is neither hex form, so the result is null, as it is for an unknown name.
        assertNull(ColorDictionary.resolveColor("#12"));
        // getKeyword gives the colour's name when it has one and #rrggbb otherwise.
        assertEquals("navy", ColorDictionary.getKeyword(new Color(0, 0, 128)));
        assertEquals("#123456", ColorDictionary.getKeyword(new Color(0x123456)));
    }

    @Test
    public void entityNamesMapToCharacters() {
        assertEquals('\u03b1', EntityNames.get("alpha"));
        assertEquals('\u0393', EntityNames.get("Gamma"));
        // NewLine maps into the private use area.
        assertEquals('\uf385', EntityNames.get("NewLine"));
        assertEquals('\u2062', EntityNames.get("InvisibleTimes"));
        // #x is hex and # is decimal: 0x3b1 and 945 give the same character.
        assertEquals('\u03b1', EntityNames.get("#x3b1"));
        assertEquals('\u03b1', EntityNames.get("#945"));
        // An unknown name and a malformed hex reference give the same fallback character.
        assertEquals('\ueffe', EntityNames.get("nosuchentity"));
        assertEquals('\ueffe', EntityNames.get("#xzz"));
    }

    @Test
    public void operatorFormsFallBackInMathMLOrder() {
        assertTrue(OperatorDictionary.isOperator("+"));
        assertFalse(OperatorDictionary.isOperator("x"));
        // The same text has different properties per form: prefix minus has a higher precedence
        // than infix minus.
        OperatorProperty prefixMinus = OperatorDictionary.lookup("-", PropertyConstants.FORM_PREFIX);
        OperatorProperty infixMinus = OperatorDictionary.lookup("-", PropertyConstants.FORM_INFIX);
        assertTrue(prefixMinus.precedence > infixMinus.precedence);
        // "=" has no prefix form: the infix one is used
        assertEquals(5, OperatorDictionary.lookup("=", PropertyConstants.FORM_PREFIX).lspace);
        // lookupExact does no fallback, so the missing prefix form is null.
        assertNull(OperatorDictionary.lookupExact("=", PropertyConstants.FORM_PREFIX));
        // FORM_UNKNOWN still finds the opening parenthesis, which is both a left fence and
        // stretchy.
        OperatorProperty open = OperatorDictionary.lookup("(", PropertyConstants.FORM_UNKNOWN);
        assertTrue(open.l_fence && open.stretchy);
        // The bar is listed under two forms.
        assertEquals(2, OperatorDictionary.getForms("|").nforms);
    }
}
