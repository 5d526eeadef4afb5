/*
 * A selectable entry whose object is the text of its value attribute. getObject throws
 * ComponentAccessException when that attribute is absent. The static methods give its short name,
 * its single value attribute and its procedure name.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.syntax.Attribute;

public class MItem extends AbstractMElement implements Selectable {
    //  constants
    private static final String category = "maplets.elements.MItem";

    /**
     * Returns the attribute string itself; the assert fires first only when assertions are
     * enabled.
     */
    public Object getObject() throws ComponentAccessException {
        String value = this.getAttribute("value");

        assert (value != null);

        if (value == null) {
            throw new ComponentAccessException();
        }

        return value;
    }

    public static String getAbbreviatedName() {
        return "Item";
    }

    public static Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("value", null, null,
                        0, "Maplets:-Tools:-Attributes:-string", null)
        };
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Item";
    }

}
