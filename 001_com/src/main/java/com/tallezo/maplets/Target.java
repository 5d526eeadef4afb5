package com.tallezo.maplets;

import com.tallezo.debug.Debug;

/** This class encapsulates a Maplet element and the ability to set its
 * parameters.
 */

public class Target {
    private String elementID;
    /**
     * Parameter that receives the value when no settable name is given.
     */
    private String parameter  = "value";

    /**
     * The element ID must be non-empty. A null or empty settable keeps the default "value".
     */
    public Target (String elementID, String settable) {
        Debug.assert_(elementID != null && !elementID.equals(""));
        this.elementID = elementID;
        if (settable == null || settable.equals(""))
            return;
        else
            parameter = settable;
    }

    public String getElementID () {
        return elementID;
    }

    public String getParameter () {
        return parameter;
    }
}
