package com.tallezo.maplets;

import com.tallezo.util.WMIArrayResourceBundle;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;

/** This class is for accessing the resource in a bundle.  To use it
 * call getString(int) with a known int tag for the page.
 * 
 * @see ResTable_en
 */
final class Res {

    private static Res res = new Res();
    static final String resourceName = "com.tallezo.maplets.ResTable";
    static final Locale defaultLocale = Locale.ENGLISH;
    /**
     * Loaded in English when the class initializes; initBundle replaces it for another locale.
     */
    static com.tallezo.util.WMIArrayResourceBundle bundle = (com.tallezo.util.WMIArrayResourceBundle)
            ResourceBundle.getBundle(resourceName, defaultLocale);

    //Constants tags for resources.

    static final int ELEMENT_NOT_FOUND = 0;
    /**
     * Tag values are positional indexes into the bundle's contents array, so they must match the
     * order of entries in ResTable_en.
     */
    static final int ELEMENT_NO_IMPL_PARAM_GETTABLE = 1;
    static final int ELEMENT_NO_IMPL_PARAM_SETTABLE = 2;
    static final int WINDOW_NOT_FOUND = 3;
    static final int ILLEGAL_ACCESS_ON_EVALUATE = 4;
    static final int BAD_ACML = 5;

    static Class resClass = null;

    // This is a singleton pattern class.

    private Res() {}

    /**
     * The int lookup goes through the array bundle's own getObject(int), not the String-keyed
     * lookup.
     */
    static String getString(int rId) {
        return (String) bundle.getObject(rId);
    }

    /**
     * Resolves a tag by its field name, such as "BAD_ACML", via reflection. Unknown names fall
     * back to the entry for -1.
     */
    static String getString(String rId) {
        try {
            // The Class is found once and cached in resClass.
            Class thisClass = resClass ;
            if (thisClass == null) {
                resClass = classForName("com.tallezo.maplets.Res");
                thisClass = resClass;
            }
            Field f = thisClass.getDeclaredField(rId);
            return getString(f.getInt(res));
        } catch (NoSuchFieldException ex) {
            System.out.println("WARNING!  NoSuchFieldException: " + rId + " is not a valid ID.");
            return getString(-1); // error for invalid ID.
        } catch (Throwable e) {
            return getString(-1); // error for unknown error.
        }
    }

    static char getChar(int rId) {
        return ((Character)bundle.getObject(rId)).charValue();
    }

    static int getInt(int rId) {
        return ((Integer) bundle.getObject(rId)).intValue();
    }

    static Object getObject(int rId) {
        return bundle.getObject(rId);
    }

    static void initBundle(Locale l) {
        bundle = (com.tallezo.util.WMIArrayResourceBundle)ResourceBundle.getBundle(resourceName, l);
    }

    /**
     * Returns a Class object for the class with the given name
     *
     * @param clazz
     *            String containing the name of the class
     * @return the class corresponding to the given name
     */

    static Class classForName(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
