/*
 * Describes, for syntax export, the grid row element: halign and valign attributes, MGridCell as
 * its only content, a Maple constructor name and a Swing presentation. During layout, a row's
 * halign and valign become the defaults for the cells inside it, and an empty value falls back to
 * center.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

public class MGridRow extends AbstractMElement implements SyntaxExportable {

    public String getAbbreviatedName() {
        return "GridRow";
    }

    public Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("halign", "{identical(left), identical(center), identical(right)}", null, 1, null, "center"),
            new Attribute("valign", "{identical(top), identical(center), identical(bottom)}", null, 1, null, "center"),
        };
    }

    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // When the layout finishes a row, it adds the row's last cell with a remainder
                // width, so that cell spans to the end of the line.
                return new String[] { "com.tallezo.maplets.elements.MGridCell" };
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-GridRow";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[] {"swing"};
    }
}
