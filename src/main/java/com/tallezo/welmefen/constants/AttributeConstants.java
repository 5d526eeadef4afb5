/*
 * Three parallel tables, each with 87 entries, share one index per attribute, so entry i of each
 * array describes the same attribute: its name, its fallback value and how its lengths are
 * converted. The numeric index is the attribute's identity elsewhere. For example, ActionHandler
 * reads 68 and 69 and pushes 80 and 81, so inserting, removing or reordering an entry shifts every
 * later index in all three arrays at once. Every change must keep the three arrays aligned and
 * equal in length.
 */
package com.tallezo.welmefen.constants;

/**
 * The 87 attributes a box can hold, by index (the indexes of
 * MathMLDictionary.AttributeTypes): the name written out, the default used
 * when a box neither has nor inherits a value, and the kind of units
 * ('v' vertical, converted to ex; 'h' horizontal, to em; 'p' points;
 * ' ' none). An empty default means "automatic".
 */
public interface AttributeConstants {

    /**
     * Position gives the attribute's number, as the trailing range comments mark. For example,
     * index 72 is "dsi:href", which ActionHandler.follow reads as the link target, and 80 and 81
     * are "mathcolor" and "mathbackground", the slots ActionHandler pushes its highlight colours
     * into and pops on leave. Names containing "dsi:" sit among the standard MathML names and are
     * indexed the same way.
     */
    public static final String[] attribute_names = {
        "fontsize", "fontweight", "fontstyle", "fontfamily", "color",              //  0- 4
        "lspace", "rspace", "stretchy", "symmetric", "maxsize",                    //  5- 9
        "minsize", "largeop", "movablelimits", "form", "width",                    // 10-14
        "height", "depth", "background", "lquote", "rquote",                       // 15-19
        "scriptlevel", "displaystyle", "scriptsizemultiplier", "scriptminsize",
        "linethickness",                                                           // 20-24
        "subscriptshift", "superscriptshift", "accentunder", "accent", "align",    // 25-29
        "rowalign", "columnalign", "rowspacing", "columnspacing", "rowlines",      // 30-34
        "columnlines", "frame", "framespacing", "equalrows", "equalcolumns",       // 35-39
        "rowspan", "columnspan", "open", "close", "separator",                     // 40-44
        "other", "actiontype", "closure", "dsi:overlap", "dsi:filled",             // 45-49
        "type", "base", "separators", "fence", "definitionURL",                    // 50-54
        "encoding", "nargs", "occurrence", "order", "scope",                       // 55-59
        "edge", "groupalign", "alignmentscope", "selection", "class",              // 60-64
        "style", "id", "xref", "dsi:color", "dsi:background",                      // 65-69
        "dsi:cue1", "dsi:cue2", "dsi:href", "linebreak", "alt",                    // 70-74
        "index", "notation", "side", "minlabelspacing", "columnwidth",             // 75-79
        "mathcolor", "mathbackground", "mathsize", "mathvariant", "macros",        // 80-84
        "display", "mode"                                                          // 85-86
    };

    /**
     * Values are stored as written, not parsed. For example, index 37 (framespacing) holds two
     * lengths, "0.4em 0.5ex", index 22 (scriptsizemultiplier) holds the number "0.71", and 4 and
     * 17 hold colour names that ColorDictionary.resolveColor can turn into black and white. Fence
     * attributes 42 and 43 default to "(" and ")".
     */
    public static final String[] defaultValue = {
        "", "normal", "", "TimesRoman", "black",                                   //  0- 4
        "", "", "", "", "",                                                        //  5- 9
        "", "", "", "", "",                                                        // 10-14
        "", "", "white", "\"", "\"",                                               // 15-19
        "", "", "0.71", "8pt", "1",                                                // 20-24
        "", "", "", "", "axis",                                                    // 25-29
        "baseline", "center", "1.0ex", "0.8em", "none",                            // 30-34
        "none", "none", "0.4em 0.5ex", "false", "false",                           // 35-39
        "1", "1", "(", ")", "",                                                    // 40-44
        "", "", "", "", "",                                                        // 45-49
        "", "10", ",", "", "",                                                     // 50-54
        "", "1", "function-model", "numeric", "local",                             // 55-59
        "left", "", "true", "1", "",                                               // 60-64
        "", "", "", "", "",                                                        // 65-69
        "", "", "", "", "",                                                        // 70-74
        "", "", "right", "0.8em", "auto",                                          // 75-79
        "", "", "", "", "",                                                        // 80-84
        "inline", ""                                                               // 85-86
    };

    /**
     * The letter decides how a length is converted and matches the unit of the default where it
     * has one. For example, rowspacing (32) is 'v' with default "1.0ex", columnspacing (33) is 'h'
     * with default "0.8em", and scriptminsize (23) is 'p' with default "8pt". Both font size
     * entries, 0 (fontsize) and 82 (mathsize), use 'p'.
     */
    public static final char[] hasUnits = {
        'p', ' ', ' ', ' ', ' ',                                                   //  0- 4
        'h', 'h', ' ', ' ', 'v',                                                   //  5- 9
        'v', ' ', ' ', ' ', 'h',                                                   // 10-14
        'v', 'v', ' ', ' ', ' ',                                                   // 15-19
        ' ', ' ', ' ', 'p', ' ',                                                   // 20-24
        'v', 'v', ' ', ' ', ' ',                                                   // 25-29
        ' ', ' ', 'v', 'h', ' ',                                                   // 30-34
        ' ', ' ', ' ', ' ', ' ',                                                   // 35-39
        ' ', ' ', ' ', ' ', ' ',                                                   // 40-44
        ' ', ' ', ' ', ' ', ' ',                                                   // 45-49
        ' ', ' ', ' ', ' ', ' ',                                                   // 50-54
        ' ', ' ', ' ', ' ', ' ',                                                   // 55-59
        ' ', ' ', ' ', ' ', ' ',                                                   // 60-64
        ' ', ' ', ' ', ' ', ' ',                                                   // 65-69
        ' ', ' ', ' ', ' ', ' ',                                                   // 70-74
        ' ', ' ', ' ', 'h', ' ',                                                   // 75-79
        ' ', ' ', 'p', ' ', ' ',                                                   // 80-84
        ' ', ' '                                                                   // 85-86
    };
}
