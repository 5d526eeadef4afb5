package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashSet;

/**
 * This MElement implementation contains information pertaining to the runtime
 * generation of a java.awt.Font object, and invoking this generation upon
 * request. The Maplet file from which an MFont is instantiated must contain
 * enough information for this object to instantiate  a java.awt.Font object.
 *
 * @see java.awt.Font
 */
public class MFont
        extends AbstractJavaObjectGettableMElement
        implements SyntaxExportable {

    // Logger for the class
    private final static Category category = new Category("maplets.elements.MFont");

    // keep track of available font family names so we don't have to keep checking
    private static String[] availableFonts =
          GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    private static java.awt.Font[] allFonts =
          GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

    private static HashSet availableFontsSet = new HashSet();

    private static String validFonts;

    /**
     * Maple Font name constants.  These input values will be
     * translated in mapFontFamilyName() to the name of the appropriate
     * Maple clone fonts.
     */
    protected static String HELVETICA = "Helvetica";
    protected static String TIMES = "Times";
    protected static String COURIER = "Courier";
    protected static String SYMBOL = "Symbol";

    /**
     * Maple clones of fonts.  These names replace the Maple font names
     * in mapFontFamilyName().
     */
    protected static String HELVETICA_CLONE = "Helonia";
    protected static String TIMES_CLONE = "Thames";
    protected static String COURIER_CLONE = "Courant";
    protected static String SYMBOL_CLONE = "MaplePi";

    /**
     * Maple Font name constants. These input values will be
     * translated in mapFontFamilyName() to the name of the appropriate
     * Maple clone fonts.
     */
    protected static String HELVETICA_BOLD = "Helvetica Bold";
    protected static String TIMES_BOLD = "Times Bold";
    protected static String COURIER_BOLD = "Courier Bold";

    /**
      * Names of the bold Maple clone fonts.
      */
    protected static String HELVETICA_CLONE_BOLD = "Helonia Bold";
    protected static String TIMES_CLONE_BOLD = "Thames Bold";
    protected static String COURIER_CLONE_BOLD = "Courant Bold";

    /**
     * Maple Font name constants. These input values will be
     * translated in mapFontFamilyName() to the name of the appropriate
     * Maple clone fonts.
     */
    protected static String HELVETICA_ITALIC = "Helvetica Italic";
    protected static String TIMES_ITALIC = "Times Italic";
    protected static String COURIER_ITALIC = "Courier Italic";

    /**
   * Names of the italic Maple clone fonts.
   */
    protected static String HELVETICA_CLONE_ITALIC = "Helonia Italic";
    protected static String TIMES_CLONE_ITALIC = "Thames Italic";
    protected static String COURIER_CLONE_ITALIC = "Courant Italic";

    /**
     * Maple Font name constants. These input values will be
     * translated in mapFontFamilyName() to the name of the appropriate
     * Maple clone fonts.
     */
    protected static String HELVETICA_BOLD_ITALIC = "Helvetica Bold Italic";
    protected static String TIMES_BOLD_ITALIC = "Times Bold Italic";
    protected static String COURIER_BOLD_ITALIC = "Courier Bold Italic";

    /**
    * Names of the bold italic Maple clone fonts.
    */
    protected static String HELVETICA_CLONE_BOLD_ITALIC = "Helonia Bold Italic";
    protected static String TIMES_CLONE_BOLD_ITALIC = "Thames Bold Italic";
    protected static String COURIER_CLONE_BOLD_ITALIC = "Courant Bold Italic";


    static {
        //call this exactly once when class is loaded.
        validFonts = "These are the valid font family names on this system: \n\n";
        // Family names are stored uppercased so that lookups in createObject are case-insensitive.
        for (int i = 0; i < availableFonts.length; i++) {
            WMILogging.debug(category, "Available (font family name): " + availableFonts[i]);
            availableFontsSet.add(availableFonts[i].toUpperCase());
            validFonts += availableFonts[i] + "\n";
        }
        // Face names such as bold or italic variants are added too, so a family attribute naming
        // one face still passes the check.
        for (int j = 0; j < allFonts.length; j++) {
            WMILogging.debug(category, "Font: " + allFonts[j].getFontName());
            availableFontsSet.add(allFonts[j].getFontName().toUpperCase());
        }
        // Must run after the loops above, since it tests the set they fill.
        addMapleMappedFontFamilyNames();
    }

    /**
     * Adds the Maple font family names to the valid fonts if they are not
     * already available on this system.
     */
    private static void addMapleMappedFontFamilyNames() {
        // The Maple names are added in their original case while the check and later lookups use
        // uppercase, so this entry is never matched by createObject.
        if (!availableFontsSet.contains(HELVETICA.toUpperCase())) {
            validFonts += HELVETICA+"\n";
            availableFontsSet.add(HELVETICA);
        }
        if (!availableFontsSet.contains(TIMES.toUpperCase())) {
            validFonts += TIMES+"\n";
            availableFontsSet.add(TIMES);
        }
        if (!availableFontsSet.contains(COURIER.toUpperCase())) {
            validFonts += COURIER+"\n";
            availableFontsSet.add(COURIER);
        }
        if (!availableFontsSet.contains(SYMBOL.toUpperCase())) {
            validFonts += SYMBOL+"\n";
            availableFontsSet.add(SYMBOL);
        }
    }


    /**
     * Maps a Maple font family name to the name of its clone font; other
     * names are returned unchanged.
     *
     * @return the mapped font family name
     */
    protected static String mapFontFamilyName(String name) {
        Debug.precondition(name != null);

        // Comparison is case-insensitive, e.g. "times bold" maps to "Thames Bold"; Symbol has only
        // a plain clone, so "Symbol Bold" passes through unchanged.
        if (name.equalsIgnoreCase(HELVETICA)) {
            return HELVETICA_CLONE;
        }
        else if (name.equalsIgnoreCase(HELVETICA_BOLD)) {
            return HELVETICA_CLONE_BOLD;
        }
        else if (name.equalsIgnoreCase(HELVETICA_ITALIC)) {
            return HELVETICA_CLONE_ITALIC;
        }
        else if (name.equalsIgnoreCase(HELVETICA_BOLD_ITALIC)) {
            return HELVETICA_CLONE_BOLD_ITALIC;
        }
        else if (name.equalsIgnoreCase(TIMES)) {
            return TIMES_CLONE;
        }
        else if (name.equalsIgnoreCase(TIMES_BOLD)) {
            return TIMES_CLONE_BOLD;
        }
        else if (name.equalsIgnoreCase(TIMES_ITALIC)) {
            return TIMES_CLONE_ITALIC;
        }
        else if (name.equalsIgnoreCase(TIMES_BOLD_ITALIC)) {
            return TIMES_CLONE_BOLD_ITALIC;
        }
        else if (name.equalsIgnoreCase(COURIER)) {
            return COURIER_CLONE;
        }
        else if (name.equalsIgnoreCase(COURIER_BOLD)) {
            return COURIER_CLONE_BOLD;
        }
        else if (name.equalsIgnoreCase(COURIER_ITALIC)) {
            return COURIER_CLONE_ITALIC;
        }
        else if (name.equalsIgnoreCase(COURIER_BOLD_ITALIC)) {
            return COURIER_CLONE_BOLD_ITALIC;
        }
        else if (name.equalsIgnoreCase(SYMBOL)) {
            return SYMBOL_CLONE;
        }
        else {
            return name;
        }
    }

    /**
     * Returns true if the specified name is a Maple font clone
     *
     * @return true if the specified name is a Maple font clone
     */
    protected static boolean isMapleFontClone(String name) {
        Debug.precondition(name != null);
        // Only the plain clone names count; styled names such as "Thames Bold" return false.
        return name.equalsIgnoreCase(HELVETICA_CLONE) ||
                name.equalsIgnoreCase(TIMES_CLONE) ||
                name.equalsIgnoreCase(COURIER_CLONE)||
                name.equalsIgnoreCase(SYMBOL_CLONE);
    }

	/**
	 * Creates the actual java.awt.Font object.
	 * @throws ComponentAccessException If there is an issue creating the Font object.
	 * @see java.awt.Font
	 */
    public Object createObject() throws ComponentAccessException {
        Object result = null;
        WMILogging.info(category, "Called createObject.");

        try {
            // Get the family attribute.
            final String family = this.getAttribute("family");
            Debug.assert_(family != null);
            Debug.assert_(!family.equals(""));

            // Checked in release builds too, since the asserts above are debug checks only.
            if (family == null || family.equals("")) {
                throw new AttributeRequiredException(this, "family");
            }
            else {
                final String mappedFamily = mapFontFamilyName(family);
                //Check that font is a valid font installed on this platform
                if (!availableFontsSet.contains(mappedFamily.toUpperCase()) &&
                        !getMapletContext().invalidFontAlreadySpecified(mappedFamily.toUpperCase())) {
                    WMILogging.warn(category,
                             "The font family name " + mappedFamily +
                             " is not in the array returned by getAvailableFontFamilyNames()");
                    MapletError.showWarningWithDetails("The specified font family name (" + mappedFamily +
                     ") is not valid on this system.\nWill use default font.",
                      "Unrecognized Font", validFonts, "Valid fonts...");
                    getMapletContext().specifiedInvalidFont(mappedFamily.toUpperCase());
                }
                // Get the size attribute.
                int size = 12;      // default size
                final String sizeAttr = this.getAttribute("size");
                if (ElementAttributes.isAttributeNonEmpty(sizeAttr) == true) {
                    try {
                        size = Integer.parseInt(sizeAttr);
                    } catch (NumberFormatException e) {
                        throw new TypeMismatchException(this, "size", "INTEGER");
                    }
                }

                // Zero and negative sizes are rejected, e.g. "0" or "-3".
                if (size < 1) {
                    throw new IllegalValueException("Font SIZE must be > 0.");
                }

                // Get the bold attribute.
                boolean bold = false;
                final String boldAttr = this.getAttribute("bold");
                if (ElementAttributes.isAttributeNonEmpty(boldAttr) == true) {
                    // Unreadable bold or italic values fall back to false rather than raising an
                    // error.
                    bold = ElementAttributes.stringToBoolean(boldAttr, false);
                }

                // Get the italic attribute.
                boolean italic = false;
                final String italicAttr = this.getAttribute("italic");
                if (ElementAttributes.isAttributeNonEmpty(italicAttr) == true) {
                    italic = ElementAttributes.stringToBoolean(italicAttr, false);
                }

                int style = java.awt.Font.PLAIN;
                if (bold) {
                    if (italic) {
                        // Style flags combine by bitwise OR, giving BOLD|ITALIC for both.
                        style = java.awt.Font.BOLD | java.awt.Font.ITALIC;
                    } else {
                        style = java.awt.Font.BOLD;
                    }
                } else if (italic) {
                    style = java.awt.Font.ITALIC;
                }

                result = (new java.awt.Font(mappedFamily, style, size));
            }
        } catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            // Missing or malformed attributes reach callers as ComponentAccessException with the
            // original message.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
        
        return result;
    }


	/**
	 * Get the abbreviated name of the element.
	 * The abbreviated name is the name used in Maple code to construct an
	 * object.
	 *
	 * @return The abbreviated name of the element.
	 */
    public String getAbbreviatedName() {
        return "Font";
    }


	/**
	 * Gets a list of attributes for the MFont.
	 *
	 * @return A list of attributes for the element.
	 */
    public Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("bold",
                          "truefalse",
                          null,
                          1,
                          null,
                          "false"),
            new Attribute("family",
                          null,
                          null,
                          0,
                          "Maplets:-Tools:-Attributes:-string",
                          null),
            new Attribute("italic",
                          "truefalse",
                          null,
                          1,
                          null,
                          "false"),
            new Attribute("reference",
                          null,
                          "ID",
                          1,
                          null,
                          null),
            new Attribute("size",
                          "posint",
                          null,
                          1,
                          null,
                          "10")
            };
    }


	/**
	 * Gets a Content object containing the list of children for the MFont.
	 * @return a Content object containing the list of children for the MFont.
	 */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;      // no children
            }
        };
    }

    /**
     * This method returns the name of the Maple procedure that is called when
     * a corresponding element is instantiated.
     *
     * @return A string containing the procedure name.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Font";
    }

    /**
     * Gets the name of the Maple cleanup procedure for this element.
     * @return the name of the Maple cleanup procedure.
     */
    public String getMapleCleanUpProcedure() {
        // No cleanup procedure specified
        return null;
    }

    public String[] getPresentations() {
        return new String[] {"swing",};
    }

}
