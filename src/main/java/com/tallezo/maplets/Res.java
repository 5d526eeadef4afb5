package com.tallezo.maplets;

import com.tallezo.util.WMIArrayResourceBundle;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static access to localized messages, keyed by the integer IDs below.
 */
final class Res {

    private static Res res = new Res();

    final static String resourceName = "com.tallezo.maplets.ResTable";

    final static Locale defaultLocale = Locale.ENGLISH;

    /**
     * This loads English at class initialization. initBundle can replace it later.
     */
    static WMIArrayResourceBundle bundle =  (WMIArrayResourceBundle) ResourceBundle.getBundle(resourceName, defaultLocale);

    /**
     * <p>Resource ID of the message for an element that was not found.</p>
     */
    static final int ELEMENT_NOT_FOUND = 0;

    /**
     * <p>Resource ID of the message for an element that does not implement <code>getParameter</code>.</p>
     */
    static final int ELEMENT_NO_IMPL_PARAM_GETTABLE = 1;

    /**
     * <p>Resource ID of the message for an element that does not implement <code>setParameter</code>.</p>
     */
    static final int ELEMENT_NO_IMPL_PARAM_SETTABLE = 2;

    /**
     * <p>Resource ID of the message for a window that was not found.</p>
     */
    static final int WINDOW_NOT_FOUND = 3;

    /**
     * <p>Resource ID of the message for an illegal access on evaluate.</p>
     */
    static final int ILLEGAL_ACCESS_ON_EVALUATE = 4;

    /**
     * The IDs must match the indices of the ResTable array.
     */
    static final int BAD_ACML = 5;


    /**
     * <p>Do not instantiate.</p>
     */
    private Res() {
    }

    /**
     * <p>This method is used to access the string objects in the <code>resourceName</code> resource file.</p>
     *
     * @param key an integer key that is used to access the corresponding object.
     * @return a string object in the <code>resourceName</code> resource file that corresponds to the key.
     *
     */
    static String getString(int key) {
        String s = null;

        // A bad key makes bundle.getObject fail; no fallback is applied here.
        s = (String) bundle.getObject(key);

        return s;
    }

    /**
     * <p>This method is used to access the string objects in the <code>resourceName</code> resource file.</p>
     *
     * @param fieldName the name of the static integer field in the <code>Res</code> class that corresponds to the object to be accessed.
     * @return a string object in the <code>resourceName</code> resource file that corresponds to the field name.
     *
     */
    static String getString(String fieldName) {
        String s = null;

        try {
            // Lookup uses reflection on the field name, so renaming a constant breaks string
            // lookups.
            Field field = Res.class.getDeclaredField(fieldName);
            s = getString(field.getInt(res));
        } catch (NoSuchFieldException e) {
            System.out.println("WARNING!  NoSuchFieldException: " + fieldName + " is not a valid ID.");
            // Falls back to key -1, whose result depends on WMIArrayResourceBundle.
            s = getString(-1);
        } catch (Throwable e) {
            s = getString(-1);
        }

        return s;
    }

    /**
     * <p>This method is used to access the <code>char</code> primitives defined in the <code>resourceName</code> resource file.</p>
     *
     * @param key an integer key that is used to access the corresponding object.
     * @return a <code>char</code> primitive type in the <code>resourceName</code> resource file that corresponds to the key.
     */
    static char getChar(int key) {
        Character c = null;

        c = (Character) bundle.getObject(key);

        // A missing entry throws NullPointerException.
        return c.charValue();
    }

    /**
     * <p>This method is used to access the <code>int</code> primitives defined in the <code>resourceName</code> resource file.</p>
     *
     * @param key an integer key that is used to access the corresponding object.
     * @return a <code>int</code> primitive type in the <code>resourceName</code> resource file that corresponds to the key.
     */
    static int getInt(int key) {
        Integer i = null;

        i = (Integer) bundle.getObject(key);

        return i.intValue();
    }

    static Object getObject(int id) {
        return bundle.getObject(id);
    }

    static void initBundle(Locale locale) {
        // This replaces the shared bundle for all later lookups. It is not synchronized.
        bundle =  (WMIArrayResourceBundle) ResourceBundle.getBundle(resourceName, locale);
    }

}
