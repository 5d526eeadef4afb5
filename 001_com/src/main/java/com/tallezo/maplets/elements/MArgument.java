/*
 * Describes an Argument element for syntax export: it takes one IDREF attribute, source, lists no
 * child content, names no clean-up procedure and offers only the swing presentation.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

public class MArgument extends AbstractMElement implements SyntaxExportable {

    public String getAbbreviatedName() {
        return "Argument";
    }

    public Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("source", null, "IDREF", 1, null, null)
        };
    }

    public Content getContent() {
        Content ret = new Content() {
            public String[] getContentList() {
                return null;
            }
        };
        return ret;
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Argument";
    }

    /**
     * Returning null means no clean-up procedure is named for this element.
     */
    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[] { "swing" };
    }
}
