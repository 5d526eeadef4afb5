/*
 * Describes the GridCell element only through static description methods: its attribute table, the
 * kinds of content it may hold, and its Maple procedure name. It defines no behaviour of its own
 * beyond the no-argument constructor.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;

/**
 * This class is the implementation of the GridCell Element.
 * It defines the properties of the GridCell Element.
 *
 */
public class MGridCell extends AbstractMElement {
    public MGridCell() {
        super();
    }
    
    // Element description methods, looked up by name.
    public static String getAbbreviatedName() {
        // Cutting after the last ":-" turns "Maplets:-Tools:-Elements:-GridCell" into "GridCell".
        return getMapleProcedure().substring(getMapleProcedure().lastIndexOf(":-") + 2);

    }
    
    public static Attribute [] getAttributes() {
        // Alignment and scroll attributes accept only the listed identifiers. "value" is the only
        // reference attribute, declared IDREF.
        Attribute[] values = {
            new Attribute("halign", "{identical(left), identical(center), identical(right), identical(full)}", null, 1, null, null),
            new Attribute("height", "posint", null, 1, null, null),
            new Attribute("hscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never"),
            new Attribute("hweight", "nonnegint", null, 1, null, null),
            new Attribute("valign", "{identical(top), identical(center), identical(bottom), identical(full)}", null, 1, null, null),
            new Attribute("vscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never"),
            new Attribute("vweight", "nonnegint", null, 1, null, null),
            new Attribute("value", null, "IDREF", 1, null, null),
            new Attribute("width", "posint", null, 1, null, null),
        };
        return values;
    }
    
    public static Content getContent() {
        // The content list names a single type, JComponentGettable.
        return new Content() {
                public String[] getContentList() {
                    String[] values = {
                        "com.tallezo.maplets.elements.JComponentGettable",
                    };
                    return values;
                }
            };
    }
    
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-GridCell";
    }
}
