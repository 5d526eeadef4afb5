/*
 * Supplies the English message strings for maplets as a plain array handed back through
 * acquireContents.
 */
package com.tallezo.maplets;

import com.tallezo.util.WMIArrayResourceBundle;

/** This resource bundle contains the English strings for Maplets.
 */

public class ResTable_en extends com.tallezo.util.WMIArrayResourceBundle {

    protected Object[] acquireContents() {
        return contents;
    }

    /**
     * Array positions are the integer tags in Res, from ELEMENT_NOT_FOUND at 0 to BAD_ACML at 5,
     * so entries must keep this order.
     */
    private static final Object[] contents = {
        // LOCALIZE THIS
            "Cannot access \"{0}\": element not found.",

            "Element \"{0}\" does not allow getParameter.\n" +
            "The element''s class does not implement ParameterGettable.",

            "Element \"{0}\" does not allow setParameter.\n" +
            "The element''s class does not implement ParameterSettable.",

            "Cannot access \"{0}\": Window not found.",
            "Evaluation failed: Access to Math Engine denied.",
            "Math Engine returned unreadable result.",
        // END OF MATERIAL TO LOCALIZE
    };
}
