/*
 * When the class loads, finds a preferences directory and a help URL from java.home. Both stay
 * null if they can't be found.
 */
package com.tallezo.welmefen.util;

import java.awt.Color;
import java.io.File;

public class Paths {
    
    public static String username = System.getProperty("user.name");
    public static String slash = System.getProperty("file.separator");
    public static String javahome = System.getProperty("java.home");
    public static String userhome = System.getProperty("user.home");

    public static String prefs_path = null;
    public static String help_path = null;

    static {
        String jh = javahome;
        // Collapses the first doubled separator, so "C:\\J\\\\jre" becomes "C:\\J\\jre".
        int i = jh.indexOf(slash + slash);
        // collapse a doubled separator
        if (i > -1) {
            jh = jh.substring(0,i) + jh.substring(i+1);
        }
        if (jh != null) {
            // Everything from "jre" onward is replaced by "3.0", so "/opt/app/jre" becomes
            // "/opt/app/3.0". Without "jre", the user's home directory is used.
            i = jh.toLowerCase().indexOf("jre");
            if (i > -1) 
                jh = jh.substring(0,i) + "3.0";
            else
                jh = System.getProperty("user.home");
        }
        if (!jh.endsWith(slash))
            jh = jh + slash;

        // A missing preferences directory for the current user is created, and any failure is
        // shown in an error window.
        File f = new File(jh + "preferences" + slash + username);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                ErrorHandler e = new ErrorHandler(Color.lightGray);
                e.print("Can't create directory: " + f.getName());
                e.show();
            }
        }
        if (f.isDirectory()) {
            prefs_path = f.getPath();
            if (!prefs_path.endsWith(slash))
                prefs_path += slash;
        }

        if (Paths.javahome != null) {
            i = Paths.javahome.toLowerCase().indexOf("jre");
            if (i > -1) {
                String s = jh.substring(0,i) + "3.0" + slash + "classes" +
                    slash + "com.tallezo.welmefen" + slash + "html";
                File fi = new File(s);
                if (fi != null && fi.exists()) { 
                    String s0 = s.replace(slash.charAt(0), '/');
                    if (!s0.startsWith("/"))
                        s0 = "/" + s0;
                    help_path = "file://" + s0;
                }
            }
        }
    }
}
