package com.tallezo.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up user interface strings in resource bundles. A key that a bundle lacks maps to itself, so
 * the interface still shows something readable.
 */
public class StringTools {

    /** Marks the mnemonic character of a component name: "&Browse..." has 'B' as its mnemonic. */
    private static final char MNEMONIC_MARK = '&';

    /**
     * @return the bundle, or null when there is none by that name
     */
    public static ResourceBundle getResourceBundle(String name) {
        try {
            return ResourceBundle.getBundle(name);
        }
        catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * A null bundle, a null key or a missing key gives back the key itself, so a null key returns
     * null.
     */
    public static String mapString(String key, ResourceBundle bundle) {
        if (bundle == null || key == null)
            return key;
        try {
            return bundle.getString(key);
        }
        catch (MissingResourceException e) {
            return key;
        }
    }

    /** Maps the key and puts sub in the place of %1. */
    public static String mapString(String key, String sub, ResourceBundle bundle) {
        return mapString(key, new String[] { sub }, bundle);
    }

    /** Maps the key and puts subs[i] in the place of %(i+1). */
    public static String mapString(String key, String[] subs, ResourceBundle bundle) {
        String text = mapString(key, bundle);
        // Replaces from the highest index down so that %1 does not eat the start of %10 or %11.
        // With eleven subs, "%11" is replaced before "%1".
        for (int i = subs.length - 1; i >= 0; i--)
            text = text.replace("%" + (i + 1), subs[i]);
        return text;
    }

    /**
     * Removes the mnemonic mark from a mapped name.
     * @param pos pos[0] gets the index of the mnemonic character in the result, -1 when there is none
     */
    public static String mapComponentName(String name, ResourceBundle bundle, int[] pos) {
        // Only the first mark is removed. A mark as the last char gives pos -1 but is still
        // dropped, so "Save&" gives "Save".
        int mark = name.indexOf(MNEMONIC_MARK);
        pos[0] = (mark >= 0 && mark + 1 < name.length()) ? mark : -1;
        return mark >= 0 ? name.substring(0, mark) + name.substring(mark + 1) : name;
    }
}
