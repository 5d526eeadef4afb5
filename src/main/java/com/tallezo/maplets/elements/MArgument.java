/*
 * Supplies only static metadata for the Argument element: its accepted attributes and the name of
 * its Maple procedure; instances add nothing to AbstractMElement.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;

/**
 * Describes the attributes and Maple procedure of the Argument element.
 * 
 */
public class MArgument extends AbstractMElement {

    public MArgument() {
    }

    public static String getAbbreviatedName() {

        return "Argument";
    }

    public static Attribute[] getAttributes() {

        Attribute[] acceptableAttributes;

        // source is typed IDREF; quotedtext takes a truefalse value with true as its last
        // argument.
        acceptableAttributes = new Attribute[] {
            new Attribute("source",      null,        "IDREF",  1, null, null),
            new Attribute("quotedtext",  "truefalse", null,     1, null, "true")};

        return (acceptableAttributes);
    }

    public static String getMapleProcedure() {
        
        return "Maplets:-Tools:-Elements:-Argument";
    }


}
