/*
 * Declares only the metadata of a grid row: two alignment attributes, the child element classes
 * (the two grid cell kinds) and its procedure path. It has no layout code; MGridLayout2's preVisit
 * does nothing when it reaches a row.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;

public class MGridRow extends AbstractMElement
{
    public static String getAbbreviatedName()
    {
        return "GridRow";
    }

    public static Attribute[] getAttributes()
    {
        // Each alignment accepts exactly one of four keywords and has no default value.
        return new Attribute[]{
            /* key, syntax, restriction, min_occur, default_proc, default_value */
            new Attribute("halign", "{identical(left), identical(center), identical(right), identical(full)}", null, 1, null, null),
            new Attribute("valign", "{identical(top), identical(center), identical(bottom), identical(full)}", null, 1, null, null)
        };
    }

    public static Content getContent()
    {
        return new Content() {
            public String[] getContentList() {
                return new String[] { "com.tallezo.maplets.elements.MGridCell",
                                       "com.tallezo.maplets.elements.MGridCell2" };
            }
        };
    }

    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-GridRow";
    }

}
