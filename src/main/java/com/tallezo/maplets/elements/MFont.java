package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.mathdoc.font.WmiFontResolver;
import com.tallezo.util.MapleFontLoader;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Maplet element whose Java object is an AWT Font built from the family, size, bold and italic
 * attributes.
 */
public class MFont extends AbstractJavaObjectGettableMElement implements ParameterGettable {
    private static final int minimumFontSize = 1;

    /**
     * Maps a font family name through <code>MapleFontLoader</code>.
     *
     * @param name The font family
     * @return The mapped font family
     */
    public static String mapFontFamilyName(String name) {
        assert name != null;
        return MapleFontLoader.mapFontFamilyName(name);
    }

    /**
     * This method will check if the name parameter is the name of a clone of
     * a java font name that is used for mapping font family names.
     *
     * @param name The font family name
     * @return True if the name is either SansSerif, Serif, Monospaced or SymbolPi.
     *         False otherwise.
     */
    protected static boolean isMapleFontClone(String name) {
        assert name != null;

        // The comparison ignores case, so "serif" also counts as a clone.
        return ( name.equalsIgnoreCase("SansSerif")  || name.equalsIgnoreCase("Serif") ||
                 name.equalsIgnoreCase("Monospaced") || name.equalsIgnoreCase("SymbolPi"));
    }

    public Object createObject() throws ComponentAccessException {
        Object obj = null;
        Font defaultFont = null;

        try {
            String family;
            String familyAttr = this.getAttribute("family");
            // An empty family falls back to the default JLabel font family. A family that has no
            // mapping is looked up among the fonts that exist.
            if (ElementAttributes.isAttributeNonEmpty(familyAttr)) {
                assert familyAttr != null;
                // This check cannot succeed after the non-empty test above; it only repeats the
                // assertion.
                if (familyAttr == null || familyAttr.equals("")) {
                    throw new AttributeRequiredException(this, "family");
                }

                // Map the font family name to an alternative name
                String mappedFontFamily = mapFontFamilyName(familyAttr);

                // If the family name is not mapped, look for an existing font family
                // matching it.
                if (familyAttr.equals(mappedFontFamily)) {
                    family = WmiFontResolver.findExistingFontFamily(familyAttr);
                } else {
                    family = mappedFontFamily;
                }
            } else {
                // Use the default Java font family name.
                // Create a default JLabel font
                defaultFont = (new JLabel()).getFont();
                // Retrieve the font name
                family = defaultFont.getFamily();
            }

            // The starting value of 12 is always overwritten: either by the attribute or by the
            // default label font size.
            int size = 12;
            String sizeAttr = this.getAttribute("size");
            if (ElementAttributes.isAttributeNonEmpty(sizeAttr)) {
                try {
                    size = Integer.parseInt(sizeAttr);
                } catch (NumberFormatException exc) {
                    throw new TypeMismatchException(this, "size", "INTEGER");
                }
                // A size of 0, a negative size or a non-integer size is rejected.
                if (size < minimumFontSize) {
                    throw new IllegalValueException("Font SIZE must be >= " + minimumFontSize);
                }
            } else {
                // The default label font is created at most once and is reused here when the
                // family was given explicitly.
                if (defaultFont == null) {
                    defaultFont = (new JLabel()).getFont();
                }
                // Get the size of the default JLabel font
                size = defaultFont.getSize();
            }

            String boldAttr = this.getAttribute("bold");
            boolean bold;
            if (ElementAttributes.isAttributeNonEmpty(boldAttr)) {
                // Text that cannot be read as a boolean counts as false.
                bold = ElementAttributes.stringToBoolean(boldAttr, false);
            } else {
                bold = false;
            }
            
            String italicAttr = this.getAttribute("italic");
            boolean italic;
            if (ElementAttributes.isAttributeNonEmpty(italicAttr)) {
                italic = ElementAttributes.stringToBoolean(italicAttr, false);
            } else {
                italic = false;
            }

            // translate to AWT Font style constants
            int style = Font.PLAIN;
            if(bold) {
                if(italic) {
                    style = (Font.BOLD | Font.ITALIC);
                } else {
                    style = Font.BOLD;
                }
            } else if(italic) {
                style = Font.ITALIC;
            }

            obj = new Font(family, style, size);            
        } catch (ExecutionException exc) {
            throw new ComponentAccessException(exc.getLocalizedMessage());
        }

        return obj;
    }

    /**
     * Only reference and name can be read from a font; any other name is rejected.
     */
    public String getParameter(String parameter) throws ParameterNotFoundException, ParameterAccessException {
        String value = null;
        assert parameter != null;
        if(parameter.equalsIgnoreCase("reference")) {
            value = this.getAttribute("reference");
        } else if(parameter.equalsIgnoreCase("name")) {
            value = getAttribute("name");
            // These compare references, so only a literal empty string counts as empty here. The
            // fallback order is name, then reference, then "unknown".
            if (value == null || value == "") {
                value = getAttribute("reference");
                if (value == null || value == "") {
                    value = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this, parameter);
        }
        
        assert value != null;
        if(value == null) {
            throw new ParameterAccessException(this, parameter);
        }
        return MapletContext.makeStringXMLClean(value);
    }

    // Element description methods, looked up by name.
    public static String getAbbreviatedName() {
        return getMapleProcedure().substring(getMapleProcedure().lastIndexOf(":-") + 2);

    }
    
    public static Attribute [] getAttributes() {
        Attribute[] values = {
            new Attribute("bold", "truefalse", null, 1, null, "false"),
            new Attribute("family", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("italic", "truefalse", null, 1, null, "false"),
            new Attribute("name", null, null, 1, null, null),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("size", "posint", null, 1, null, null),
        };
        return values;
    }
    
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Font";
    }
}
