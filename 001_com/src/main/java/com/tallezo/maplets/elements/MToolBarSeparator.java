/*
 * Describes the toolbar separator element for syntax export: only a reference attribute, no child
 * content list, its Maple procedure and swing presentation; it builds no component itself, and
 * MToolBar adds a separator when a child resolves to this type.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

public class MToolBarSeparator extends AbstractMElement
    implements SyntaxExportable
{
    
    public String getAbbreviatedName() {
        return "ToolBarSeparator";
    }
    
    public Attribute[] getAttributes() {
        return new Attribute[] {
            // REFERENCE = name
            new Attribute(
                    "reference", null, "ID", 1, null, null)
        };
    }
    
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // Null here, as in MToggleButton and MToolBarButton, whereas MToolBar lists the
                // classes it accepts as children.
                return null;
            }
        };
    }
    
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-ToolBarSeparator";
    }

    
    public String getMapleCleanUpProcedure() {
        return null;
    }
    
    public String[] getPresentations() {
        return new String[] {
            "swing"
        };
    }

}
