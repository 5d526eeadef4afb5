/*
 * Gathers the attribute vocabulary for Maplet elements and the helpers that turn attribute strings
 * into Java values and back. String constants name the attribute keys and the words those
 * attributes may take, and HAlign and VAlign wrap some of those words as fixed instances. The
 * static parsers read a string and either return a value or throw IllegalValueException or
 * TypeMismatchException, while a few overloads fall back to a value the caller supplies.
 * elementToFont and elementToImage resolve an element ID through a MapletContext and unwrap the
 * Java object that element holds. The remaining helpers handle ampersand mnemonics in labels,
 * Greek symbol substitution and comma escaping.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.TypeMismatchException;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.ScrollPaneConstants;

/**
 * Defines attribute names, values, and identifiers for
 * MapletElement objects.
 *
 * This class also provides some utility methods for parsing
 * values of strings and constructing strings from values.
 */
public class ElementAttributes
{
    //////////////////////////////////////////
    ///// GENERAL ATTRIBUTE STRING KEYS /////
    /////////////////////////////////////////

    public static final String ABNORMALSHUTDOWN = "abnormalshutdown";
    /**
     * The values, not the constant names, are what element definitions use as keys; every value is
     * lowercase, and most equal the lowercased constant name.
     */
    public static final String APPEND           = "append";
    public static final String APPENDLINE       = "appendline";
    public static final String APPROVECAPTION   = "approvecaption";
    public static final String BACKGROUND       = "background";
    public static final String BOLD             = "bold";
    public static final String BORDER           = "border";
    public static final String BREAKWIDTH       = "breakwidth";
    public static final String CAPTION          = "caption";
    public static final String CLOSEONAPPROVE   = "closeonapprove";
    public static final String COMPONENT        = "component";
    public static final String CONSTRAINT       = "constraint";
    public static final String CURSOR           = "cursor";
    public static final String DEFAULTBUTTON    = "defaultbutton";
    public static final String DIALOG           = "dialog";
    public static final String DICTIONARY       = "dictionary";
    public static final String DIRECTORY        = "directory";
    public static final String ENABLED          = "enabled";
    public static final String EDITABLE         = "editable";
    public static final String FAMILY           = "family";
    public static final String FILL             = "fill";
    public static final String FILLED           = "filled";
    public static final String FILEFILTER       = "filefilter";
    public static final String FILENAME         = "filename";
    public static final String FILESELECTIONMODE= "fileselectionmode";
    public static final String FILTERDESCRIPTION= "filterdescription";
    public static final String FOCUS            = "focus";
    public static final String FONT             = "font";
    public static final String FONTSIZE         = "fontsize";
    public static final String FOREGROUND       = "foreground";
    public static final String FUNCTION         = "function";
    public static final String GROUP            = "group";
    public static final String HALIGN           = "halign";
    public static final String HEIGHT           = "height";
    public static final String HGAP             = "hgap";
    public static final String HSCROLL          = "hscroll";
    public static final String HWEIGHT          = "hweight";
    public static final String HIGHQUALITY      = "highquality";
    public static final String IMAGE            = "image";
    /**
     * ID maps to the key "reference", not "id", so an element's identifier is looked up under that
     * word.
     */
    public static final String ID               = "reference";
    public static final String INSET            = "inset";
    public static final String ITALIC           = "italic";
    public static final String ITEM             = "item";
    public static final String ITEMLIST         = "itemlist";
    public static final String APPENDITEM       = "appenditem";
    public static final String LAYOUT           = "layout";
    public static final String LOWER            = "lower";
    public static final String MENUBAR          = "menubar";
    public static final String MINORTICKS       = "minorticks";
    public static final String MAJORTICKS       = "majorticks";
    public static final String MODAL            = "modal";
    public static final String MODE             = "mode";
    public static final String MULTISELECT      = "multiselect";
    public static final String NAME             = "name";
    public static final String ORIENTATION      = "orientation";
    public static final String ONSTARTUP        = "onstartup";
    public static final String ONCHANGE         = "onchange";
    public static final String ONCLICK          = "onclick";
    public static final String ONCLOSE          = "onclose";
    public static final String ONAPPROVE        = "onapprove";
    public static final String ONDECLINE        = "ondecline";
    public static final String ONCANCEL         = "oncancel";
    public static final String ONKEYSTROKE      = "onkeystroke";
    public static final String OUTPUT_FORMAT    = "outputformat";
    public static final String PALETTE          = "palette";
    /**
     * PARAMETER's key is "option", unlike its constant name.
     */
    public static final String PARAMETER        = "option";
    public static final String PARENT           = "parent";
    /**
     * POPUP's key is "popupmenu", unlike its constant name.
     */
    public static final String POPUP            = "popupmenu";
    public static final String QUOTEDTEXT       = "quotedtext";
    public static final String RESIZABLE        = "resizable";
    public static final String RETURN           = "return";
    public static final String SHOWLABELS       = "showlabels";
    public static final String SHOWTICKS        = "showticks";
    public static final String SNAPTICKS        = "snapticks";
    public static final String SIZE             = "size";
    public static final String SOURCE           = "source";
    public static final String SPACING          = "spacing";
    public static final String TARGET           = "target";
    public static final String TEXT             = "text";
    public static final String TITLE            = "title";
    public static final String TOOLBAR          = "toolbar";
    public static final String TOOLTIP          = "tooltip";
    public static final String TYPE             = "type";
    public static final String UPPER            = "upper";
    public static final String VALIGN           = "valign";
    public static final String VALUE            = "value";
    public static final String VISIBLE          = "visible";
    public static final String VGAP             = "vgap";
    public static final String VSCROLL          = "vscroll";
    public static final String VWEIGHT          = "vweight";
    public static final String WAITFORRESULT    = "waitforresult";
    public static final String WIDTH            = "width";
    public static final String WINDOW           = "window";
    public static final String WRAPPED          = "wrapped";
    public static final String WRITELINE        = "writeline";
    public static final String XCOORD           = "xcoord";
    public static final String YCOORD           = "ycoord";


    //////////////////////////////////////
    ///// GENERAL ATTRIBUTE ENUMS    /////
    /////////////////////////////////////

    public static final String ALWAYS           = "always";
    /**
     * These are the words an attribute may take as its value; the alignment, scroll and boolean
     * parsers below compare input against them case-insensitively.
     */
    public static final String AS_NEEDED        = "as_needed";
    public static final String BASIC            = "basic";
    public static final String BOTH             = "both";
    public static final String BOTTOM           = "bottom";
    public static final String CENTER           = "center";
    public static final String CONTENT          = "content";
    public static final String DEFAULT          = "default";
    public static final String EAST             = "east";
    public static final String ERROR            = "error";
    public static final String EXTENDED         = "extended";
    public static final String FALSE            = "false";
    public static final String FULL             = "full";
    public static final String HORIZONTAL       = "horizontal";
    public static final String INFORMATION      = "information";
    public static final String LEFT             = "left";
    public static final String NEVER            = "never";
    public static final String NONE             = "none";
    public static final String NORTH            = "north";
    public static final String PLAIN            = "plain";
    public static final String PRESENTATION     = "presentation";
    public static final String QUESTION         = "question";
    public static final String RIGHT            = "right";
    public static final String SOUTH            = "south";
    public static final String TRUE             = "true";
    public static final String TOP              = "top";
    public static final String VERTICAL         = "vertical";
    public static final String WEST             = "west";
    public static final String WARNING          = "warning";

    public static final String CYCLIC           = "cyclic";
    public static final String REVERSE          = "reverse";
    public static final String DELAY            = "delay";

    public static final String CONTINUOUS       = "continuous";
    public static final String STOP             = "stop";
    public static final String PLAY             = "play";
    public static final String PAUSE            = "pause";
    public static final String FRAME_FORWARD    = "frame_forward";
    public static final String FRAME_BACKWARDS  = "frame_backwards";
    public static final String TO_START         = "to_start";
    public static final String TO_END           = "to_end";


    public static final String NULL_TARGET       = "_____null_target_____";


    // Used to represent newlines in data.
    public static final String NEWLINE_REPLACEMENT = "__newline__";


    // Class definitions
    public static class HAlign
    {
        /**
         * Holds the alignment word. The constructor is private, so the six constants below are the
         * only instances and can be compared with ==.
         */
        private final String s;

        private HAlign( String s )
        {
            this.s = s;
        }

        /**
         * Returns the alignment word, for example "left" for HA_LEFT, so the value can be written
         * back out as an attribute.
         */
        public String toString()
        {
            return s;
        }

        /**
         * stringToHAlign never returns HA_DEFAULT, because it rejects "default" as input.
         */
        public static final HAlign HA_DEFAULT = new HAlign( DEFAULT );
        public static final HAlign HA_LEFT    = new HAlign( LEFT );
        public static final HAlign HA_CENTER  = new HAlign( CENTER );
        public static final HAlign HA_RIGHT   = new HAlign( RIGHT );
        public static final HAlign HA_FULL    = new HAlign( FULL );
        public static final HAlign HA_NONE    = new HAlign( NONE );
    }


    public static class VAlign
    {
        /**
         * Same fixed-instance pattern as HAlign, with the six vertical constants below as the only
         * instances.
         */
        private final String s;

        private VAlign( String s )
        {
            this.s = s;
        }

        public String toString()
        {
            return s;
        }

        /**
         * stringToVAlign never returns VA_DEFAULT, because it rejects "default" as input.
         */
        public static final VAlign VA_DEFAULT = new VAlign( DEFAULT );
        public static final VAlign VA_TOP     = new VAlign( TOP );
        public static final VAlign VA_CENTER  = new VAlign( CENTER );
        public static final VAlign VA_BOTTOM  = new VAlign( BOTTOM );
        public static final VAlign VA_FULL    = new VAlign( FULL );
        public static final VAlign VA_NONE    = new VAlign( NONE );
    }

    /**
     * Convert a colour name or a string of the form '#<3 bytes of red, green, blue in hex form>'
     * into an actual java.awt.Color object.
     * 
     * @param colorStr a color name or a color string formatted as #C0C0C0.
     */
    public static Color stringToColor( String colorStr ) throws IllegalValueException
    {
        Color returnColor = null;

        // With assertions enabled, a null argument fails here with AssertionError; with them
        // disabled, the next check throws IllegalValueException instead.
        assert ( colorStr != null );
        if ( colorStr == null ) {
            throw new IllegalValueException( "Color required." );
        }

        // Named colours are checked first, case-insensitively, and map to the shared
        // java.awt.Color constants. Both the "gray" and "grey" spellings are accepted for all
        // three greys.
        if ( colorStr.equalsIgnoreCase( "black" ) ) {
            returnColor = Color.black;
        } else if ( colorStr.equalsIgnoreCase( "blue" ) ) {
            returnColor = Color.blue;
        } else if ( colorStr.equalsIgnoreCase( "cyan" ) ) {
            returnColor = Color.cyan;
        } else if ( colorStr.equalsIgnoreCase( "darkGray" ) || colorStr.equalsIgnoreCase( "darkgrey" ) ) {
            returnColor = Color.darkGray;
        } else if ( colorStr.equalsIgnoreCase( "gray" ) || colorStr.equalsIgnoreCase( "grey" ) ) {
            returnColor = Color.gray;
        } else if ( colorStr.equalsIgnoreCase( "green" ) ) {
            returnColor = Color.green;
        } else if ( colorStr.equalsIgnoreCase( "lightGray" ) || colorStr.equalsIgnoreCase( "lightgrey" ) ) {
            returnColor = Color.lightGray;
        } else if ( colorStr.equalsIgnoreCase( "magenta" ) ) {
            returnColor = Color.magenta;
        } else if ( colorStr.equalsIgnoreCase( "orange" ) ) {
            returnColor = Color.orange;
        } else if ( colorStr.equalsIgnoreCase( "pink" ) ) {
            returnColor = Color.pink;
        } else if ( colorStr.equalsIgnoreCase( "red" ) ) {
            returnColor = Color.red;
        } else if ( colorStr.equalsIgnoreCase( "white" ) ) {
            returnColor = Color.white;
        } else if ( colorStr.equalsIgnoreCase( "yellow" ) ) {
            returnColor = Color.yellow;
        } else {
            // Must be in #C0C0C0 form or it's invalid.
            if ( colorStr.startsWith( "#" ) && colorStr.length() == 7 ) {
                // Only a '#' followed by exactly six characters reaches here. For "#C0C0C0" the
                // remaining "C0C0C0" parses as 12632256, and Color(int) takes red, green and blue
                // from its low 24 bits with full opacity.
                String restOf = colorStr.substring( 1 );
                try {
                    returnColor = new Color( Integer.parseInt( restOf, 16 ) );
                } catch ( NumberFormatException nfe ) {
                    // Non-hex digits, as in "#GG0000", make parseInt fail, and this is reported
                    // with the same message as a wrong length.
                    throw new IllegalValueException( "Improper color format." );
                }
            } else {
                throw new IllegalValueException( "Improper color format." );
            }
        }

        return returnColor;
    }


    /**
     * Produces the "#RRGGBB" form that stringToColor accepts. The named branches compare by
     * identity, so only the shared Color constants match them. An equal Color built separately,
     * such as new Color(0, 0, 255), goes through the hex branch and for opaque colours gives the
     * same text.
     */
    public static String colorToString( Color color )
    {
        if ( color == Color.black ) {
            return "#000000";
        } else if ( color == Color.blue ) {
            return "#0000FF";
        } else if ( color == Color.cyan ) {
            return "#00FFFF";
        } else if ( color == Color.darkGray ) {
            return "#404040";
        } else if ( color == Color.gray ) {
            return "#808080";
        } else if ( color == Color.green ) {
            return "#00FF00";
        } else if ( color == Color.lightGray ) {
            return "#C0C0C0";
        } else if ( color == Color.magenta ) {
            return "#FF00FF";
        } else if ( color == Color.orange ) {
            return "#FFC800";
        } else if ( color == Color.pink ) {
            return "#FFAFAF";
        } else if ( color == Color.red ) {
            return "#FF0000";
        } else if ( color == Color.white ) {
            return "#FFFFFF";
        } else if ( color == Color.yellow ) {
            return "#FFFF00";
        } else {
            // Figure out the RGB.
            String hex = Integer.toHexString( color.getRGB() ).toUpperCase();
            if ( hex.length() < 6 ) {
                hex = zeros.substring( 1, ( 6 - hex.length() ) ) + hex;
            }

            // getRGB puts alpha in the top byte, so an opaque colour gives eight hex digits and
            // dropping the first two leaves RRGGBB. For example, new Color(0x123456) gives
            // "FF123456" and then "#123456".
            return "#" + hex.substring( 2, hex.length() );
        }
    }

    /**
     * Padding source read by colorToString. As a static field it is initialised with the class, so
     * it is ready before any call can reach that method.
     */
    private static final StringBuffer zeros = new StringBuffer( "00000000" );


    /**
     * Accepts only "true" or "false" in any letter case; anything else, including an empty string,
     * throws. A null argument fails with NullPointerException on the first equalsIgnoreCase call,
     * so callers with optional values use the two-argument overload.
     */
    public static boolean stringToBoolean( String s ) throws IllegalValueException
    {
        boolean returnVal;

        if ( s.equalsIgnoreCase( TRUE ) ) {
            returnVal = true;
        } else if ( s.equalsIgnoreCase( FALSE ) ) {
            returnVal = false;
        } else {
            throw new IllegalValueException( "The value was expected to be either TRUE or FALSE, but got " + s );
        }

        return returnVal;
    }

    public static char stringToChar( String s ) throws IllegalValueException
    {
        // Exactly one character is required, so both "" and "ab" throw.
        if ( s.length() != 1 ) {
            throw new IllegalValueException( "The value is expected to be a single character." );
        } else {
            return s.charAt( 0 );
        }
    }

    // Convert the given string into a boolean. If the string is null,
    // return the given default value, and if the conversion throws
    // an exception, return the given defaultValue. Useful for handling boolean
    // parameters where a default is not given.
    public static boolean stringToBoolean( String s, boolean defaultValue )
    {
        // A missing attribute and a malformed one, such as "yes", both yield defaultValue, so the
        // caller cannot tell the two apart.
        if ( s == null ) {
            return defaultValue;
        }
        try {
            return stringToBoolean( s );
        } catch ( IllegalValueException e ) {
            return defaultValue;
        }
    }

    /**
     * Parses with Double.parseDouble, so forms like "1e3" and "-0.5" are accepted. When both
     * element and attribute are given, the error is reported against that element's attribute with
     * the expected type "DOUBLE"; otherwise a plain message naming the input is used.
     */
    public static double stringToDouble( String s, MapletElement element, String attribute ) throws TypeMismatchException
    {
        double returnVal = 0;
        try {
            returnVal = Double.parseDouble( s );
        } catch ( NumberFormatException nfe ) {
            if ( element != null && attribute != null ) {
                throw new TypeMismatchException( element, attribute, "DOUBLE" );
            } else {
                throw new TypeMismatchException( "Error converting " + s + " to a double." );
            }
        }
        return returnVal;
    }

    /**
     * Resolves fontID through the context and unwraps the Font held by an MFont element. The ID
     * must be non-empty, the element must be an MFont and its object must be non-null. Each
     * failure throws, so a returned Font is never null.
     */
    public static Font elementToFont( MapletContext context, String fontID ) throws ElementNotFoundException, IllegalValueException, ComponentAccessException
    {
        assert ( fontID != null );
        if ( fontID == null || fontID.equals( "" ) ) {
            throw new ElementNotFoundException();
        }

        // If getElement yields null, the instanceof test below is false, and the call ends with
        // IllegalValueException rather than a null dereference.
        MapletElement element = context.getElement( fontID );
        if ( !( element instanceof MFont ) ) {
            throw new IllegalValueException( "The referenced element \"" + fontID + "\" was of the incorrect type " + "(expected Font element)." );
        }
        assert ( element instanceof MFont );
        // The cast assumes the MFont wraps a Font; any other object would throw ClassCastException
        // here.
        Font font = (Font) ( (MFont) element ).getObject();

        if ( font == null ) {
            assert ( font != null );
            throw new IllegalValueException( "The specified font name \"" + fontID + "\" does not exist." );
        }

        return font;
    }

    /**
     * Follows the same steps as elementToFont, but requires an MImage element and unwraps an
     * ImageIcon. An empty ID throws ElementNotFoundException, and a wrong element type or a null
     * image throws IllegalValueException.
     */
    public static ImageIcon elementToImage( MapletContext context, String imageID ) throws ElementNotFoundException, IllegalValueException, ComponentAccessException
    {
        assert ( imageID != null );
        if ( imageID == null || imageID.equals( "" ) ) {
            throw new ElementNotFoundException();
        }

        MapletElement element = context.getElement( imageID );
        if ( !( element instanceof MImage ) ) {
            throw new IllegalValueException( "The referenced element \"" + imageID + "\" was of the incorrect type " + "(expected Image element)." );
        }
        assert ( element instanceof MImage );
        ImageIcon image = (ImageIcon) ( (MImage) element ).getObject();

        if ( image == null ) {
            assert ( image != null );
            throw new IllegalValueException( "The specified image name \"" + imageID + "\" does not exist." );
        }

        return image;
    }

    /**
     * True only for a non-null string with at least one character; a string of spaces counts as
     * non-empty.
     */
    public static boolean isAttributeNonEmpty( String attribute )
    {
        return ( attribute != null && !attribute.equals( "" ) );
    }

    /**
     * Matches the five alignment words case-insensitively, so for example "Left" gives HA_LEFT.
     * "default" or any other word throws.
     */
    public static HAlign stringToHAlign( String s ) throws IllegalValueException
    {
        assert ( s != null );

        if ( s.equalsIgnoreCase( LEFT ) ) {
            return HAlign.HA_LEFT;
        } else if ( s.equalsIgnoreCase( CENTER ) ) {
            return HAlign.HA_CENTER;
        } else if ( s.equalsIgnoreCase( RIGHT ) ) {
            return HAlign.HA_RIGHT;
        } else if ( s.equalsIgnoreCase( FULL ) ) {
            return HAlign.HA_FULL;
        } else if ( s.equalsIgnoreCase( NONE ) ) {
            return HAlign.HA_NONE;
        } else {
            throw new IllegalValueException( "The HALIGN was expected to be one of LEFT, CENTER, RIGHT, NONE or FULL." );
        }
    }

    /**
     * Matches top, center, bottom, full and none case-insensitively; "default" or any other word
     * throws.
     */
    public static VAlign stringToVAlign( String s ) throws IllegalValueException
    {
        assert ( s != null );

        if ( s.equalsIgnoreCase( TOP ) ) {
            return VAlign.VA_TOP;
        } else if ( s.equalsIgnoreCase( CENTER ) ) {
            return VAlign.VA_CENTER;
        } else if ( s.equalsIgnoreCase( BOTTOM ) ) {
            return VAlign.VA_BOTTOM;
        } else if ( s.equalsIgnoreCase( FULL ) ) {
            return VAlign.VA_FULL;
        } else if ( s.equalsIgnoreCase( NONE ) ) {
            return VAlign.VA_NONE;
        } else {
            throw new IllegalValueException( "The VALIGN was expected to be one of TOP, MIDDLE, BOTTOM, NONE or FULL." );
        }
    }

    /**
     * Maps a scroll policy word to the Swing horizontal scrollbar constant. "default" and any
     * unrecognised word both return defaultval, so a non-null string never makes it throw. The
     * method is package-private, so only code in this package can call it.
     */
    static int stringToHScroll( String s, int defaultval )
    {
        assert ( s != null );

        if ( s.equalsIgnoreCase( DEFAULT ) ) {
            return defaultval;
        } else if ( s.equalsIgnoreCase( ALWAYS ) ) {
            return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS;
        } else if ( s.equalsIgnoreCase( AS_NEEDED ) ) {
            return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        } else if ( s.equalsIgnoreCase( NEVER ) ) {
            return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
        } else {
            return defaultval;
        }
    }

    /**
     * Vertical counterpart of stringToHScroll, with the same fallback to defaultval for "default"
     * and for unknown words.
     */
    static int stringToVScroll( String s, int defaultval )
    {
        assert ( s != null );

        if ( s.equalsIgnoreCase( DEFAULT ) ) {
            return defaultval;
        } else if ( s.equalsIgnoreCase( ALWAYS ) ) {
            return ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS;
        } else if ( s.equalsIgnoreCase( AS_NEEDED ) ) {
            return ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        } else if ( s.equalsIgnoreCase( NEVER ) ) {
            return ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
        } else {
            return defaultval;
        }
    }

    /**
     * Finds the mnemonic in a label where '&' marks the next character and "&&" stands for a
     * literal ampersand. It returns the zero character when the label has no marker, only doubled
     * ampersands, or an ampersand as its last character. Example: in "A&&B&C" the pair at 1 and 2
     * is skipped, the next '&' is found at 4, and 'C' is returned.
     */
    public static char getTextMnemonic( String text )
    {
        char mnemonic = '\0';
        int ampersandLoc = text.indexOf( '&' );

        // Did we find an ampersand?
        if ( ampersandLoc == -1 ) {
            // Nope, leave
            return mnemonic;
        }

        // Look for another special code. This time we're looking for an ampersand
        // that isn't followed by another.
        while ( ampersandLoc + 1 < text.length() ) {
            // A single ampersand was found, so the character after it is the mnemonic.
            if ( text.charAt( ampersandLoc + 1 ) != '&' ) {
                mnemonic = text.charAt( ampersandLoc + 1 );
                break;
            } else {
                // Look for another non-doubled ampersand
                int nextAmpersand = text.substring( ( ampersandLoc + 2 ) ).indexOf( '&' );
                if ( nextAmpersand == -1 ) {
                    // There isn't another ampersand, we're done.
                    break;
                } else {
                    // nextAmpersand is relative to the substring that starts two past the doubled
                    // pair, so that offset is added back to get an index into text.
                    ampersandLoc = nextAmpersand + ampersandLoc + 2;
                }
            }
        }
        return mnemonic;
    }

    /**
     * Returns the label as it is displayed. Each marker ampersand is removed, so a doubled pair
     * becomes one literal '&'. Examples: "Save &As" becomes "Save As", "A&&B" becomes "A&B", and a
     * lone trailing ampersand, as in "Ab&", is dropped.
     */
    public static String formatTextWithMnemonic( String text )
    {
        int ampersandLoc = text.indexOf( '&' );
        // Did we find an ampersand?
        if ( ampersandLoc == -1 ) {
            // Nope, leave
            return text;
        }

        // Strip the ampersand. Add back on all the stuff before it.
        while ( ampersandLoc + 1 < text.length() ) {
            // Removes the ampersand at ampersandLoc. The character that followed it now sits at
            // ampersandLoc and is kept, which is how the second ampersand of a doubled pair
            // survives.
            text = text.substring( 0, ampersandLoc ).concat( text.substring( ampersandLoc + 1, text.length() ) );
            // If the kept character is the last one, nothing remains to scan. ampersandLoc is set
            // to -1 so that the trailing-ampersand check below does not fire.
            if ( ampersandLoc + 1 == text.length() ) {
                // We may have hit the end of the string
                ampersandLoc = -1;
                break;
            } else {
                // Look for another non-doubled ampersand
                int nextAmpersand = text.substring( ( ampersandLoc + 1 ) ).indexOf( '&' );
                // There is no further ampersand after the kept character, so the rest of the text
                // is returned unchanged.
                if ( nextAmpersand == -1 ) {
                    return text;
                } else {
                    // Converts the offset found in the substring back to an index into text,
                    // landing on the next ampersand to strip.
                    ampersandLoc += 1 + nextAmpersand;
                }
            }
        }

        // Check for a single ampersand that strikes out the last character.
        if ( ampersandLoc + 1 == text.length() && text.charAt( ampersandLoc ) == '&' ) {
            // This step is reached when an ampersand to strip is the last character, either from
            // the start or after earlier pairs. For example, "A&&B&" ends as "A&B".
            text = text.substring( 0, ampersandLoc );
        }

        return text;
    }

    /**
     * Maps a character to a symbol: Latin letters to Greek capitals between U+0391 and U+03A9, and
     * a few punctuation marks to logic signs. Any other character is returned unchanged.
     */
    public static char charToSymbol( char c )
    {
        // Grab a symbol for this character if it exists
        char newchar;
        switch ( c ) {
        case 'a':
        case 'A': {
            newchar = '\u0391';
            break;
        }

        case 'b':
        case 'B': {
            newchar = '\u0392';
            break;
        }

        case 'y':
        case 'Y': {
            newchar = '\u03A8';
            break;
        }

        case 'w':
        case 'W': {
            newchar = '\u03A9';
            break;
        }

        case 'd':
        case 'D': {
            newchar = '\u0394';
            break;
        }

        case 'e':
        case 'E': {
            newchar = '\u0395';
            break;
        }

        case 'g':
        case 'G': {
            newchar = '\u0393';
            break;
        }

        case 'k':
        case 'K': {
            newchar = '\u039A';
            break;
        }

        case 'l':
        case 'L': {
            newchar = '\u039B';
            break;
        }

        case 'z':
        case 'Z': {
            newchar = '\u0396';
            break;
        }

        case 'm':
        case 'M': {
            newchar = '\u039C';
            break;
        }

        case 'n':
        case 'N': {
            newchar = '\u039D';
            break;
        }

        case 'p':
        case 'P': {
            newchar = '\u03A0';
            break;
        }

        case 'x':
        case 'X': {
            newchar = '\u039E';
            break;
        }

        case 'v':
            // 'v' maps outside the capital range, so the lowercase step below leaves it as is; 'V'
            // has its own separate mapping.
            newchar = '\u03D6';
            break;

        case 's':
        case 'S': {
            newchar = '\u03A3';
            break;
        }

        case 't':
        case 'T': {
            newchar = '\u03A4';
            break;
        }

        case 'u':
        case 'U': {
            newchar = '\u03A5';
            break;
        }

        case 'f':
        case 'F': {
            newchar = '\u03A6';
            break;
        }

        case 'c':
        case 'C': {
            newchar = '\u03A7';
            break;
        }

        // 'J' and 'j' map to different symbols rather than to an upper and lower pair.
        case 'J':
            newchar = '\u03D1';
            break;

        case 'V':
            newchar = '\u03C2';
            break; // ALTER_SIGMA_LC

        case 'h':
        case 'H': {
            newchar = '\u0397';
            break;
        }

        case 'i':
        case 'I': {
            newchar = '\u0399';
            break;
        }

        case 'j':
            newchar = '\u03D5';
            break; // STRETCH_PHI_LC

        case '\\':
            newchar = '\u2234';
            break; // THEREFOREE
        case '"':
            newchar = '\u2200';
            break; // UNIVERSAL
        case '$':
            newchar = '\u2203';
            break; // THERE_EXISTS
        case '\'':
            newchar = '\u220D';
            break; // BACKWARD_SUCH_THAT
        case '@':
            newchar = '\u2245';
            break; // SIMILAR_ALMOST_EQUAL
        case '^':
            newchar = '\u22A5';
            break; // BOTTOM

        case 'q':
        case 'Q': {
            newchar = '\u0398';
            break;
        }

        case 'o':
        case 'O': {
            newchar = '\u039F';
            break;
        }

        case 'r':
        case 'R': {
            newchar = '\u03A1';
            break;
        }

        default: {
            newchar = c;
            break;
        }
        }

        // OK, if this was a lowercase character, then we'll want to convert
        // the result to the lowercase symbol if it exists.
        if ( Character.isLowerCase( c ) ) {
            // Greek lowercase letters sit 32 code points above their capitals, so 'a' becomes
            // U+0391 and then U+03B1. Results outside the capital range, such as those for 'j' and
            // 'v', are kept as they are. Punctuation never enters this branch, because it is not
            // lowercase.
            if ( newchar >= '\u0391' && newchar <= '\u03A9' ) {
                // Within the symbols we've just setup, so convert to the parallel lower-case x symbol
                newchar = ( (char) ( newchar + 32 ) );
            }
        }

        return newchar;
    }

    /**
     * Applies charToSymbol to each character, so the result has the same length as the input.
     */
    public static String textToSymbolFont( String text )
    {
        char[] chars = new char[ text.length() ];
        for ( int i = 0; i < text.length(); i++ ) {
            chars[ i ] = ( ElementAttributes.charToSymbol( text.charAt( i ) ) );
        }
        return new String( chars );
    }

    /**
     * Encodes commas as "&comma;" and fixComma2 reverses it. Text that already contains "&comma;"
     * will not survive a round trip unchanged.
     */
    public static String fixComma( String target )
    {
        // Replaces every comma with "&comma;". Neither pattern contains regex metacharacters, so
        // replaceAll treats both literally.
        return ( ElementAttributes.replace( target, ",", "&comma;" ) );
    }

    public static String fixComma2( String target )
    {
        // Turns every "&comma;" back into a comma, including any that were in the text before
        // fixComma ran.
        return ( ElementAttributes.replace( target, "&comma;", "," ) );
    }

    /**
     * Delegates to String.replaceAll, so from is read as a regular expression and a '$' or '\' in
     * to refers to groups. Arbitrary text is matched literally only after Pattern.quote and
     * Matcher.quoteReplacement. A null target throws NullPointerException.
     */
    public static String replace( String target, String from, String to )
    {
        return ( target.replaceAll( from, to ) );
    }
}
