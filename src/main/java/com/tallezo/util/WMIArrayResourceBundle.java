package com.tallezo.util;

import com.tallezo.debug.Debug;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * The WMIArrayResourceBundle class provides a very simple 
 * implementation of a ResourceBundle whose items are looked up by
 * index in an array supplied by a subclass rather than by key.
 */
public abstract class WMIArrayResourceBundle extends ResourceBundle
{
    /**
     * Set once from acquireContents during construction. Items are reached only by index.
     */
    private Object[] contents = null;

    /**
     *  Construct an array ResourceBundle from the array supplied by the subclass.
     */
    public WMIArrayResourceBundle()
    {
        // This runs inside the superclass constructor, before subclass field initializers.
        // acquireContents must not depend on subclass instance fields.
        contents = acquireContents();
        Debug.postcondition(contents != null, "The contents member of WMIArrayResourceBundle was not properly initialized by a subclass.");
    }

    /**
     *  This abstract method will initialize the object array internal to this class 
     */
    protected abstract Object[] acquireContents();


    /**
     *  Returns the index'th item of the array being represented by this array resource bundle
     */
    public Object getObject(int index)
    {
        Debug.precondition(contents != null, "The contents member of WMIArrayResourceBundle was not properly initialized by a subclass.");
        try
        {
            // An out-of-range index is reported through Debug.precondition. If that call returns,
            // null is returned.
            return contents[index];
        }
        catch (IndexOutOfBoundsException e)
        {
            Debug.precondition(false, "Index is out of bounds for getObject method of WMIArrayResourceBundle.");
        }
        return null;
    }


    /**
     *  Return a null object, since you should never need to use this. Use the 
     *  other get Object method for this ResourceBundle
     */
    protected Object handleGetObject(String key)
    {
        // Returning null here makes ResourceBundle.getObject(String) fall through to any parent
        // bundle and then throw MissingResourceException.
        Debug.assert__2(false, "Do not use the handleGetObject method of WMIArrayResourceBundle.");
        return null;
    }


    /**
     *  Return a null, since you should never need to use this. Use the 
     *  other getObject method for this ResourceBundle
     */

    public Enumeration getKeys()
    {
        Debug.assert__2(false, "Do not use the getKeys method of WMIArrayResourceBundle.");
        return null;
    }


}
