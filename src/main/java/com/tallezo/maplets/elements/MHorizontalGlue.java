/*
 * Element with only a reference attribute, whose component is whatever Glue.createHorizontalGlue
 * returns each time createJComponent is called.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.syntax.Attribute;

import javax.swing.JComponent;

public class MHorizontalGlue extends AbstractJComponentGettableMElement
{

    protected JComponent createJComponent()
    {
        return Glue.createHorizontalGlue();
    }

    public static String getAbbreviatedName()
    {
        return "HorizontalGlue";
    }

    public static Attribute[] getAttributes()
    {
        return new Attribute[]{
            /* key, syntax, restriction, min_occur, default_proc, default_value */
            new Attribute("reference", null, "ID", 1, null, null)
        };
    }

}
