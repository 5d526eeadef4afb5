/*
 * Holds the attribute names and fixed attribute values used by maplet elements, plus static
 * converters between attribute strings and the typed values Swing needs. The string converters for
 * colors, booleans, chars, doubles, alignment and scrollbar policy work on the string alone and
 * throw IllegalValueException or TypeMismatchException on bad input. elementToFont and
 * elementToImage instead look the string up as an element in the MapletContext and unwrap that
 * element's object. The text helpers handle '&' mnemonic markup for menus, Symbol-font translation
 * of keys, the "&comma;" escape for itemlist values, and plain substring replacement. No method
 * here changes shared state, and HAlign and VAlign hand out a fixed set of instances.
 */
package com.tallezo.maplets.elements;

import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.TypeMismatchException;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * This class contains static attribute definitions for attributes possessed by MElements
 *
 */
public class ElementAttributes {
    // all attr strings should be listed here
    public static final String ABNORMALSHUTDOWN = "abnormalshutdown";
    public static final String APPEND = "append";
    public static final String APPENDLINE = "appendline";
    public static final String APPROVECAPTION = "approvecaption";
    public static final String BACKGROUND = "background";
    public static final String BOLD = "bold";
    public static final String BORDER = "border";
    public static final String CAPTION = "caption";
    public static final String COMPONENT = "component";
    public static final String DEFAULTBUTTON = "defaultbutton";
    public static final String DIALOG = "dialog";
    public static final String DICTIONARY = "dictionary";
    public static final String ENABLED = "enabled";
    public static final String EDITABLE = "editable";
    public static final String FAMILY = "family";
    public static final String FILLED = "filled";
    public static final String FILEFILTER = "filefilter";
    public static final String FILTERDESCRIPTION = "filterdescription";
    public static final String FONT = "font";
    public static final String FOREGROUND = "foreground";
    public static final String FUNCTION = "function";
    public static final String GROUP = "group";
    public static final String HALIGN = "halign";
    public static final String HEIGHT = "height";
    public static final String HSCROLL = "hscroll";
    public static final String HIGHQUALITY = "highquality";
    public static final String IMAGE = "image";
    public static final String ID = "reference";
    public static final String INSET = "inset";
    public static final String ITALIC = "italic";
    public static final String ITEM = "item";
    public static final String ITEMLIST = "itemlist";
    public static final String APPENDITEM = "appenditem";
    public static final String LAYOUT = "layout";
    public static final String LOWER = "lower";
    public static final String MENUBAR = "menubar";
    public static final String MINORTICKS = "minorticks";
    public static final String MAJORTICKS = "majorticks";
    public static final String MODAL = "modal";
    public static final String MODE = "mode";
    public static final String MULTISELECT = "multiselect";
    public static final String ORIENTATION = "orientation";
    public static final String ONSTARTUP = "onstartup";
    public static final String ONCHANGE = "onchange";
    public static final String ONCLICK = "onclick";
    public static final String ONCLOSE = "onclose";
    public static final String ONAPPROVE = "onapprove";
    public static final String ONDECLINE = "ondecline";
    public static final String ONCANCEL = "oncancel";
    public static final String ONKEYSTROKE = "onkeystroke";
    public static final String PARAMETER = "option";
    public static final String PARENT = "parent";
    public static final String POPUP = "popupmenu";
    public static final String RESIZABLE = "resizable";
    public static final String RETURN = "return";
    public static final String SHOWLABELS = "showlabels";
    public static final String SHOWTICKS = "showticks";
    public static final String SNAPTICKS = "snapticks";
    public static final String SIZE = "size";
    public static final String SOURCE = "source";
    public static final String SPACING = "spacing";
    public static final String TARGET = "target";
    public static final String TEXT = "text";
    public static final String TITLE = "title";
    public static final String TOOLBAR = "toolbar";
    public static final String TOOLTIP = "tooltip";
    public static final String TYPE = "type";
    public static final String UPPER = "upper";
    public static final String VALIGN = "valign";
    public static final String VALUE = "value";
    public static final String VISIBLE = "visible";
    public static final String VSCROLL = "vscroll";
    public static final String WAITFORRESULT = "waitforresult";
    public static final String WIDTH = "width";
    public static final String WINDOW = "window";
    public static final String WRAPPED = "wrapped";
    public static final String WRITELINE = "writeline";
    public static final String XCOORD = "xcoord";
    public static final String YCOORD = "ycoord";

    /**
     * Attribute values rather than attribute names; the alignment and scrollbar converters below
     * match LEFT, CENTER, RIGHT, TOP, BOTTOM, FULL, DEFAULT, ALWAYS, AS_NEEDED and NEVER against
     * their input ignoring case.
     */
    public static final String ALWAYS = "always";
    public static final String AS_NEEDED = "as_needed";
    public static final String BOTTOM = "bottom";
    public static final String CENTER = "center";
    public static final String DEFAULT = "default";
    public static final String ERROR = "error";
    public static final String FALSE = "false";
    public static final String FULL = "full";
    public static final String HORIZONTAL = "horizontal";
    public static final String INFORMATION = "information";
    public static final String LEFT = "left";
    public static final String NEVER = "never";
    public static final String PLAIN = "plain";
    public static final String QUESTION = "question";
    public static final String RIGHT = "right";
    public static final String TRUE = "true";
    public static final String TOP = "top";
    public static final String VERTICAL = "vertical";
    public static final String WARNING = "warning";

    public static final String CYCLIC = "cyclic";
    public static final String REVERSE = "reverse";
    public static final String DELAY = "delay";
    public static final String CONTINUOUS = "continuous";

    public static final String STOP = "stop";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String FRAME_FORWARD = "frame_forward";
    public static final String FRAME_BACKWARDS = "frame_backwards";
    public static final String TO_START = "to_start";
    public static final String TO_END = "to_end";

    public static final String NULL_TARGET = "_____null_target_____";

    /**
     * Convert a string to a Color Throws an IllegalValueException if the string
     * is not a Color description or Hexadecimal RGB specification
     *
     * @param colorString
     */
    static public Color stringToColor(String colorString) throws IllegalValueException {
        // Named colors are matched ignoring case, with both the gray and grey spellings accepted
        // for gray, darkGray and lightGray; anything else must be '#' followed by exactly six hex
        // digits.
        Color color = null;
        Debug.precondition(colorString != null);
        // This explicit check gives null input an IllegalValueException rather than a
        // NullPointerException from the equalsIgnoreCase calls below.
        if (colorString == null) {
            throw new IllegalValueException("Color required.");
        }
        if (colorString.equalsIgnoreCase("black")) {
            color = Color.black;
        } else if (colorString.equalsIgnoreCase("blue")) {
            color = Color.blue;
        } else if (colorString.equalsIgnoreCase("cyan")) {
            color = Color.cyan;
        } else if (colorString.equalsIgnoreCase("darkGray") || colorString.equalsIgnoreCase("darkgrey")) {
            color = Color.darkGray;
        } else if (colorString.equalsIgnoreCase("gray") || colorString.equalsIgnoreCase("grey")) {
            color = Color.gray;
        } else if (colorString.equalsIgnoreCase("green")) {
            color = Color.green;
        } else if ((colorString.equalsIgnoreCase("lightGray")) || (colorString.equalsIgnoreCase("lightgrey"))) {
            color = Color.lightGray;
        } else if (colorString.equalsIgnoreCase("magenta")) {
            color = Color.magenta;
        } else if (colorString.equalsIgnoreCase("orange")) {
            color = Color.orange;
        } else if (colorString.equalsIgnoreCase("pink")) {
            color = Color.pink;
        } else if (colorString.equalsIgnoreCase("red")) {
            color = Color.red;
        } else if (colorString.equalsIgnoreCase("white")) {
            color = Color.white;
        } else if (colorString.equalsIgnoreCase("yellow")) {
            color = Color.yellow;
        } else {
            // check for hexadecimal
            if (colorString.startsWith("#") && colorString.length() == 7) {
                String remainder = colorString.substring(1);
                try {
                    return new Color(Integer.parseInt(remainder, 16));
                } catch (NumberFormatException e) {
                    throw new IllegalValueException("Improper color format.");
                }
            } else {
                throw new IllegalValueException("Improper color format.");
            }
        }
        return color;
    }

    private static final StringBuffer zeros = new StringBuffer("00000000");

    /**
     * Maps the 13 predefined Color constants to fixed strings and any other color to '#' plus its
     * six RGB hex digits, so the output is accepted by stringToColor. The checks use ==, so only
     * the constant objects themselves take the shortcuts; an equal color built with new Color(0,
     * 0, 0) goes through the computed path, which gives the same "#000000".
     */
    static public String colorToString(Color color) {
        if (color == Color.black) {
            return "#000000";
        } else if (color == Color.blue) {
            return "#0000FF";
        } else if (color == Color.cyan) {
            return "#00FFFF";
        } else if (color == Color.darkGray) {
            return "#404040";
        } else if (color == Color.gray) {
            return "#808080";
        } else if (color == Color.green) {
            return "#00FF00";
        } else if (color == Color.lightGray) {
            return "#C0C0C0";
        } else if (color == Color.magenta) {
            return "#FF00FF";
        } else if (color == Color.orange) {
            // This string equals the RGB of Color.orange, so
            // stringToColor(colorToString(Color.orange)) returns the same color.
            return "#FFC800";
        } else if (color == Color.pink) {
            return "#FFAFAF";
        } else if (color == Color.red) {
            return "#FF0000";
        } else if (color == Color.white) {
            return "#FFFFFF";
        } else if (color == Color.yellow) {
            return "#FFFF00";
        }
        // otherwise we have to compute it
        String hexString = Integer.toHexString(color.getRGB()).toUpperCase();

        if (hexString.length() < 6) {
            hexString = new StringBuffer().append(zeros.substring(1, 6 - hexString.length())).append(hexString).toString();
        }

        // getRGB packs alpha into the top byte, so an opaque new Color(18, 52, 86) gives
        // 0xFF123456 and the hex string "FF123456"; dropping the first two characters removes the
        // alpha byte and leaves "#123456".
        return new StringBuffer().append("#").append(hexString.substring(2, hexString.length())).toString();
    }

    /**
     * Converts a string corresponding to a boolean value to a boolean.
     * Throws an Exception if the string is not TRUE or FALSE.
     *
     * @param booleanString
     * @return
     */
    static public boolean stringToBoolean(String booleanString) throws IllegalValueException {
        // Matches "true" or "false" ignoring case, so "True" gives true and anything else throws;
        // the string must be non-null, and callers that may pass null use the overload with a
        // default.
        boolean result = false;

        if (booleanString.equalsIgnoreCase("TRUE")) {
            result = true;
        } else if (booleanString.equalsIgnoreCase("FALSE")) {
            result = false;
        } else {
            throw new IllegalValueException(new StringBuffer().append("The value was expected to be either TRUE or FALSE, but got ").append(booleanString).toString());
        }

        return result;
    }

    /**
     * Converts the string into a char, failing with an IllegalValueException if
     * the string is not one character in length.
     *
     * @param charString
     * @return
     * @throws IllegalValueException
     */
    static public char stringToChar(String charString) throws IllegalValueException {
        // Exactly one character is required: "x" gives 'x', while "" and "xy" both throw.
        if (charString.length() == 1) {
            return charString.charAt(0);
        }
        throw new IllegalValueException("The value is expected to be a single character.");
    }

    /**
     * Converts a string corresponding to a boolean value to a boolean.
     * If the string is null or not TRUE or FALSE, the default value is
     * returned.
     *
     * @param boolVal
     * @param defaultVal
     *            the value to return in case of failure.
     * @return
     */
    static public boolean stringToBoolean(String boolVal, boolean defaultVal) {
        // Never throws: null, and any value other than true or false in any case, fall back to
        // defaultVal. For example, ("yes", true) returns true and ("FALSE", true) returns false.
        boolean result = defaultVal;

        if (boolVal != null) {
            try {
                result = stringToBoolean(boolVal);
            } catch (IllegalValueException e) {
                result = defaultVal;
            }
        }

        return result;
    }

    /**
     * Converts a string to a double.
     *
     * @param doubleString
     *            The String to be converted.
     * @param e
     *            In case of a failed attempt to convert, <code>e</code> stores
     *            the corresponding MapletElement, otherwise it will be
     *            <code>null</code>;
     * @param attributeString
     *            In case of a failed attempt to convert, <code>attributeString</code>
     *            stores the corresponding attribute.
     * @return
     * @throws TypeMismatchException
     */
    static public double stringToDouble(String doubleString, MapletElement e, String attributeString) throws TypeMismatchException {
        // Parses with Double.parseDouble, so forms such as "1e3" and "-0.5" are accepted. On
        // failure the exception names the element, the attribute and the expected type DOUBLE when
        // both are given; otherwise it just quotes the input string.
        double result;
        try {
            result = Double.parseDouble(doubleString);
        } catch (NumberFormatException nfe) {
            if (e != null && attributeString != null) {
                throw new TypeMismatchException(e, attributeString, "DOUBLE");
            } else {
                throw new TypeMismatchException(new StringBuffer().append("Error converting ").append(doubleString).append(" to a double.").toString());
            }
        }
        return result;
    }

    /**
     * Converts a string corresponding to an <code>ID</code> to an element of
     * type <code>Font</code>.
     *
     * @param ctx
     * @param fontString
     * @return
     * @throws ElementNotFoundException
     * @throws IllegalValueException
     * @throws ComponentAccessException
     */
    static public Font elementToFont(MapletContext ctx, String fontString) throws ElementNotFoundException,
        IllegalValueException, ComponentAccessException {
        // The string is an element reference, not a font name: it is looked up in ctx and must
        // resolve to an MFont whose object is the Font. A null or empty reference gives
        // ElementNotFoundException. A null result from getElement, or an element of another kind,
        // fails the instanceof test and gives IllegalValueException, as does an MFont with no Font
        // object.
        Font font = null;
        Debug.precondition(fontString != null);
        Debug.precondition(!fontString.equals(""));
        if (fontString != null && !fontString.equals("")) {
            MapletElement e;
            e = ctx.getElement(fontString);
            if (e instanceof MFont) {
                Debug.assert_(e instanceof MFont);
                font = (Font) ((MFont) e).getObject();
                Debug.assert_(font != null);
                if (font == null) {
                    throw new IllegalValueException(new StringBuffer().append("The specified font name \"").append(fontString).append("\" does not exist.").toString());
                }
            } else {
                throw new IllegalValueException(new StringBuffer().append("The referenced element \"").append(fontString).append("\" was of the incorrect type (expected Font element).").toString());
            }
        } else {
            throw new ElementNotFoundException();
        }
        return font;
    }

    /**
     * This function can be used for elements that have image attributes.
     *
     * @param ctx
     * @param imageString
     * @return
     * @throws ElementNotFoundException
     * @throws IllegalValueException
     * @throws ComponentAccessException
     */
    static public ImageIcon elementToImage(MapletContext ctx, String imageString) throws ElementNotFoundException,
        IllegalValueException, ComponentAccessException {
        // Uses the same lookup as elementToFont, but the reference must name an MImage whose
        // object is the ImageIcon; the same failure cases map to the same exceptions.
        ImageIcon icon = null;
        Debug.precondition(imageString != null);
        Debug.precondition(!imageString.equals(""));
        if (imageString != null && !imageString.equals("")) {
            MapletElement e;
            e = ctx.getElement(imageString);
            if (e instanceof MImage) {
                Debug.assert_(e instanceof MImage);
                icon = (ImageIcon) ((MImage) e).getObject();
                Debug.assert_(icon != null);
                if (icon == null) {
                    throw new IllegalValueException(new StringBuffer().append("The specified image name \"").append(imageString).append("\" does not exist.").toString());
                }
            } else {
                throw new IllegalValueException(new StringBuffer().append("The referenced element \"").append(imageString).append("\" was of the incorrect type (expected Image element).").toString());
            }
        } else {
            throw new ElementNotFoundException();
        }
        return icon;
    }

    static public boolean isAttributeNonEmpty(String s) {
        // Returns true iff this element's attribute has a present non-empty
        // value.
        return (s != null && !s.equals(""));
    }

    /**
     * Fixed set of horizontal alignment values. The private constructor means no code outside
     * ElementAttributes can create more, so these five instances can be compared with ==. toString
     * gives the lowercase attribute value, e.g. HAlign.FULL prints "full".
     */
    public static class HAlign {

        public static final HAlign DEFAULT = new HAlign(ElementAttributes.DEFAULT);
        public static final HAlign LEFT = new HAlign(ElementAttributes.LEFT);
        public static final HAlign CENTER = new HAlign(ElementAttributes.CENTER);
        public static final HAlign RIGHT = new HAlign(ElementAttributes.RIGHT);
        public static final HAlign FULL = new HAlign(ElementAttributes.FULL);

        private final String name;

        private HAlign(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Vertical counterpart of HAlign, with TOP and BOTTOM in place of LEFT and RIGHT; the same
     * private-constructor rule holds.
     */
    public static class VAlign {

        public static final VAlign DEFAULT = new VAlign(ElementAttributes.DEFAULT);
        public static final VAlign TOP = new VAlign(ElementAttributes.TOP);
        public static final VAlign CENTER = new VAlign(ElementAttributes.CENTER);
        public static final VAlign BOTTOM = new VAlign(ElementAttributes.BOTTOM);
        public static final VAlign FULL = new VAlign(ElementAttributes.FULL);

        private final String name;

        private VAlign(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }

    }

    /**
     * Matches left, center, right and full ignoring case. "default" is not among them and throws,
     * so HAlign.DEFAULT never comes from this method. The input must be non-null.
     */
    static public HAlign stringToHAlign(String s) throws IllegalValueException {
        Debug.assert_(s != null);
        if (s.equalsIgnoreCase(LEFT)) {
            return HAlign.LEFT;
        } else if (s.equalsIgnoreCase(CENTER)) {
            return HAlign.CENTER;
        } else if (s.equalsIgnoreCase(RIGHT)) {
            return HAlign.RIGHT;
        } else if (s.equalsIgnoreCase(FULL)) {
            return HAlign.FULL;
        }
        throw new IllegalValueException("The HALIGN was expected to be one of LEFT, CENTER, RIGHT, or FULL.");
    }

    /**
     * Accepts top, center, bottom and full ignoring case; as with stringToHAlign, "default"
     * throws, so VAlign.DEFAULT is never returned.
     */
    static public VAlign stringToVAlign(String s) throws IllegalValueException {
        Debug.assert_(s != null);
        if (s.equalsIgnoreCase(TOP)) {
            return VAlign.TOP;
        } else if (s.equalsIgnoreCase(CENTER)) {
            return VAlign.CENTER;
        } else if (s.equalsIgnoreCase(BOTTOM)) {
            return VAlign.BOTTOM;
        } else if (s.equalsIgnoreCase(FULL)) {
            return VAlign.FULL;
        }
        throw new IllegalValueException("The VALIGN was expected to be one of TOP, MIDDLE, BOTTOM, or FULL.");
    }

    /**
     * Returns a JScrollPane horizontal scrollbar policy for always, as_needed or never. "default"
     * and any unrecognized value give defaultVal instead of an error, e.g. ("sometimes", p)
     * returns p. Unlike the other converters, this method is package-private.
     */
    static int stringToHScroll(String s, int defaultVal) {
        Debug.precondition(s != null);
        final int result;
        if (s.equalsIgnoreCase(ElementAttributes.DEFAULT)) {
            result = defaultVal;
        } else if (s.equalsIgnoreCase(ElementAttributes.ALWAYS)) {
            result = javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
        } else if (s.equalsIgnoreCase(ElementAttributes.AS_NEEDED)) {
            result = javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        } else if (s.equalsIgnoreCase(ElementAttributes.NEVER)) {
            result = javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
        } else {
            result = defaultVal;
        }
        return result;
    }

    /**
     * Vertical twin of stringToHScroll: it returns JScrollPane vertical policy constants and falls
     * back to defaultVal in the same way.
     */
    static int stringToVScroll(String s, int defaultVal) {
        Debug.precondition(s != null);
        final int result;
        if (s.equalsIgnoreCase(ElementAttributes.DEFAULT)) {
            result = defaultVal;
        } else if (s.equalsIgnoreCase(ElementAttributes.ALWAYS)) {
            result = javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
        } else if (s.equalsIgnoreCase(ElementAttributes.AS_NEEDED)) {
            result = javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
        } else if (s.equalsIgnoreCase(ElementAttributes.NEVER)) {
            result = javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER;
        } else {
            result = defaultVal;
        }
        return result;
    }

    /**
     * Returns the char for the mnemonic of the <code>MItem</code> or
     * <code>MMenu</code>.
     *
     * @param text
     *            The original string.
     * @return The char mnemonic.
     */
    public static char getTextMnemonic(String text) {
        // Returns the character after the first single '&', or (char) 0 when there is none. Within
        // the loop, mnemonicIndex always points at an '&'; when that '&' starts a pair "&&", the
        // search resumes after the pair. Tracing "a&&b&c": the '&' at 1 is doubled, the next '&'
        // is found at 4, and 'c' is returned.
        char mnemonic = (char) 0;
        int mnemonicIndex = text.indexOf('&');
        if (mnemonicIndex == -1) {
            return mnemonic;
        }
        while (mnemonicIndex + 1 < text.length()) {
            // The text can have "&&" or "&". For example, given (this&&that)&the other
            // the 't' after the single '&' will be the mnemonic; but given
            // (this&&that)&&the other, there will be none; and given (this&&that)the other&
            // there will be none.
            if (text.charAt(mnemonicIndex + 1) != '&') {
                mnemonic = text.charAt(mnemonicIndex + 1);
                break;
            }
            int index = text.substring(mnemonicIndex + 2).indexOf('&');
            if (index == -1) {
                break;
            }
            // index is relative to the substring that starts two characters past the pair, so
            // adding those 2 back converts it to a position in text.
            mnemonicIndex = mnemonicIndex + 2 + index;
        }
        return mnemonic;

    }

    /**
     * Removes the '&' from the String so that Swing menus display the text
     * with the &entity encoding correctly. The && is converted into a single
     * '&'.
     *
     * @param text
     *            The original string.
     * @return The deconvolved string.
     */
    public static String formatTextWithMnemonic(String text) {
        // Deletes each '&' that marks a mnemonic and reduces each "&&" to one '&'. After the '&'
        // at index is removed, the character now at index is the one that followed it, and the
        // next search starts after that character; this is why the second '&' of a pair survives.
        // Traces: "a&&b" becomes "a&b", "a&b&c" becomes "abc", and "&File" becomes "File".
        int index = text.indexOf('&');
        if (index == -1) {
            return text;
        }
        while (index + 1 < text.length()) {
            text = text.substring(0, index).concat(text.substring(index + 1, text.length()));
            // The removed '&' was followed only by the last character, so nothing is left to scan;
            // index is reset so that the trailing-'&' check below does not fire.
            if (index + 1 == text.length()) {
                index = -1;
                break;
            }
            int index2 = text.substring(index + 1).indexOf('&');
            if (index2 == -1) {
                return text;
            }
            index = index + 1 + index2;
        }
        // A single trailing '&' is dropped as well, e.g. "lower&" becomes "lower".
        if (index + 1 == text.length() && text.charAt(index) == '&') {
            text = text.substring(0, index);
        }
        return text;
    }

    /**
     * Returns the Greek letter or mathematical symbol that the Symbol font
     * places at the given key. Lower-case Latin letters give lower-case Greek
     * letters; characters without a mapping are returned unchanged.
     */
    public static char charToSymbol(char keyChar) {
        // Each upper-case letter and its lower-case partner share one case that sets the capital
        // Greek letter, and the shift below lowers it for lower-case input. 'j'/'J' and 'v'/'V'
        // map to separate variant forms as their comments say, and a few punctuation keys map to
        // math symbols.
        char original = keyChar;
        switch (keyChar) {
            case ('a'):
            case ('A'): // alpha
                keyChar = 0x391;
                break;
            case ('b'):
            case ('B'): // beta
                keyChar = 0x392;
                break;
            case ('c'):
            case ('C'): // chi
                keyChar = 0x3A7;
                break;
            case ('d'):
            case ('D'): // delta
                keyChar = 0x394;
                break;
            case ('e'):
            case ('E'): // epsilon
                keyChar = 0x395;
                break;
            case ('f'):
            case ('F'): // phi
                keyChar = 0x3A6;
                break;
            case ('g'):
            case ('G'): // gamma
                keyChar = 0x393;
                break;
            case ('h'):
            case ('H'): // eta
                keyChar = 0x397;
                break;
            case ('i'):
            case ('I'): // iota
                keyChar = 0x399;
                break;
            case ('j'): // phi1
                keyChar = 0x3D5;
                break;
            case ('J'): // theta1
                keyChar = 0x3D1;
                break;
            case ('k'):
            case ('K'): // kappa
                keyChar = 0x39A;
                break;
            case ('l'):
            case ('L'): // lambda
                keyChar = 0x39B;
                break;
            case ('m'):
            case ('M'): // mu
                keyChar = 0x39C;
                break;
            case ('n'):
            case ('N'): // nu
                keyChar = 0x39D;
                break;
            case ('o'):
            case ('O'): // omicron
                keyChar = 0x39F;
                break;
            case ('p'):
            case ('P'): // pi
                keyChar = 0x3A0;
                break;
            case ('q'):
            case ('Q'): // theta
                keyChar = 0x398;
                break;
            case ('r'):
            case ('R'): // rho
                keyChar = 0x3A1;
                break;
            case ('s'):
            case ('S'): // sigma
                keyChar = 0x3A3;
                break;
            case ('t'):
            case ('T'): // tau
                keyChar = 0x3A4;
                break;
            case ('u'):
            case ('U'): // upsilon
                keyChar = 0x3A5;
                break;
            case ('v'):
                keyChar = 0x3D6; // omega1
                break;
            case ('V'):
                keyChar = 0x3C2; // final sigma, the last sigma in a word
                break;
            case ('w'):
            case ('W'): // omega
                keyChar = 0x3A9;
                break;
            case ('x'):
            case ('X'): // xi
                keyChar = 0x39E;
                break;
            case ('y'):
            case ('Y'): // psi
                keyChar = 0x3A8;
                break;
            case ('z'):
            case ('Z'): // zeta
                keyChar = 0x396;
                break;
            case ('^'): // perpendicular
                keyChar = 0x22A5;
                break;
            case ('\\'):// therefore
                keyChar = 0x2234;
                break;
            case ('"'): // for all
                keyChar = 0x2200;
                break;
            case ('$'): // there exists
                keyChar = 0x2203;
                break;
            case ('@'): // approx-equal
                keyChar = 0x2245;
                break;
            case ('\''): // such-that
                keyChar = 0x220D;
                break;
            default:
                break;
        }

        // lower-case keys give the lower-case Greek letter
        if (Character.isLowerCase(original)) {
            // Capital Greek letters run from 0x391 to 0x3A9, and their lower-case forms sit
            // exactly 32 code points higher, so 'a' goes from 0x391 to 0x3B1 (alpha). Variant
            // results such as 0x3D6 for 'v' lie outside this range and are left as they are.
            if ((keyChar >= 0x391) && (keyChar <= 0x3A9)) {
                keyChar += 32;
            }
        }
        return keyChar;
    }

    /**
     * Returns a string where each character was translated into Symbol font.
     */
    public static String textToSymbolFont(String text) {
        // Translates one char at a time with charToSymbol, so the result has the same length as
        // text and unmapped characters are copied unchanged.
        char[] mathText = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            mathText[i] = charToSymbol(text.charAt(i));
        }
        return new String(mathText);
    }

    /**
     * Replaces each comma with "&comma;" so that it is not taken as a
     * separator of the values in an itemlist attribute. The inserted text is
     * skipped over after each replacement.
     */
    public static String fixComma(String s) {
        final String comma = "&comma;";
        // This is one less than the length of "&comma;" (7); the loop's own i++ supplies the
        // seventh step.
        int commaLen = 6;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ',') {
                // Example: "a,b" becomes "a&comma;b" with i at 1; i += 6 and the loop's i++ then
                // move i to 8, the 'b', so the inserted text is never rescanned. Input without
                // commas is returned unchanged.
                s = s.substring(0, i).concat(comma).concat(s.substring(i + 1, s.length()));
                i += commaLen;

            }
        }
        return s;
    }

    /**
     * Opposite to fixComma(): turns each "&comma;" back into a comma.
     */
    public static String fixComma2(String s) {
        final String comma = "&comma;";
        int commaLen = 6;

        // commaLen is again 6, so substring(i, i + 7) is the full seven-character escape, and the
        // bound i + 6 < length keeps that window inside the string. Each match is replaced in
        // place and i then moves past the new ','; "a&comma;b" becomes "a,b", and "&comma;&comma;"
        // becomes ",,".
        for (int i = 0; i + commaLen < s.length(); i++) {
            if (s.substring(i, i + commaLen + 1).equals(comma)) {
                s = s.substring(0, i).concat(",").concat(s.substring(i + commaLen + 1, s.length()));
            }
        }
        return s;
    }

    /**
     * Replaces every occurrence of oldNeedle in string by newNeedle.
     */
    public static String replace(String string, final String oldNeedle, final String newNeedle) {
        // Each call replaces the first occurrence and recurses on the text after it, so the stack
        // grows by one frame per occurrence. Trace of replace("a-b-c", "-", "+"): the first '-' is
        // at 1, giving "a+", and the rest "b-c" returns "b+c", for "a+b+c". A string with no
        // occurrence is returned as it is, and a needle at the very end, as in "a-", ends the
        // recursion because r equals the length.
        String s1 = string;
        final int where = string.indexOf(oldNeedle);
        if (where >= 0) {
            String left = (where > 0) ? string.substring(0, where) : "";
            s1 = new StringBuffer().append(left).append(newNeedle).toString();
            final int r = where + oldNeedle.length();
            if (r < string.length()) {
                s1 = new StringBuffer().append(s1).append(replace(string.substring(r), oldNeedle, newNeedle)).toString();
            }
        }
        return s1;
    }
}
