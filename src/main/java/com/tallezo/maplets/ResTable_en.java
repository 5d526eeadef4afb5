/*
 * Holds English message templates in one array and hands them to the resource bundle base class
 * through acquireContents; {0} marks where an element or window name is inserted.
 */
package com.tallezo.maplets;

import com.tallezo.util.WMIArrayResourceBundle;

public class ResTable_en extends WMIArrayResourceBundle {
    /**
     * Each entry's array position matches its trailing index comment, so inserting an entry shifts
     * every later index.
     */
    private final static Object[] contents = { 
        "Cannot access \"{0}\": element not found.",            //0  
        "Element \"{0}\" does not allow getParameter.\nThe element''s class does not implement ParameterGettable.",
                                                                //1
        "Element \"{0}\" does not allow setParameter.\nThe element''s class does not implement ParameterSettable.",
                                                                //2

        "Cannot access \"{0}\": Window not found.",             //3
        
        "Evaluation failed: Access to Math Engine denied.",     //4
        "Math Engine returned unreadable result.",              //5
    };
    /**
     * Returns the shared array itself rather than a copy.
     */
    protected Object[] acquireContents() { return contents; }
}
