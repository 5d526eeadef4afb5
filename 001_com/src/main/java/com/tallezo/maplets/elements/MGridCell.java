/*
 * Describes, for syntax export, the grid cell element: its attributes, its allowed content, its
 * Maple constructor name and its single Swing presentation. MGridLayout reads these attribute
 * names from each cell; "value" names the element shown in the cell, width and height default to
 * 1, and an empty halign or valign takes the enclosing row's setting.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

public class MGridCell extends AbstractMElement implements SyntaxExportable {
    public String getAbbreviatedName() {
        return "GridCell";
    }

    public Attribute[] getAttributes() {
        // Width and height are posint here, matching the layout, which throws for any parsed value
        // of 0 or below.
        return new Attribute[] {
            new Attribute("halign", "{identical(left), identical(center), identical(right)}", null, 1, null, "center"),
            new Attribute("height", "posint", null, 1, null, null),
            new Attribute("hscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never"),
            new Attribute("valign", "{identical(top), identical(center), identical(bottom)}", null, 1, null, "center"),
            new Attribute("vscroll", "{identical(always), identical(never), identical(as_needed)}", null, 1, null, "never"),
            new Attribute("value", null, "IDREF", 1, null, null),
            new Attribute("width", "posint", null, 1, null, null),
        };
    }

    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // A cell may hold only a JComponentGettable; the layout makes the same check
                // before calling getJComponent and throws a LayoutException otherwise.
                return new String[] { "com.tallezo.maplets.elements.JComponentGettable" };
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-GridCell";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[] {"swing"};
    }
}
