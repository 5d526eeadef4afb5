package com.tallezo.util;

/** 
 * Returns information on the platform in which the Java program is running.
 */
public class PlatformInfo
{

    // No one needs to be able to create one of these...
    private PlatformInfo()
    {
    }

    /**
     * An empty string means "not computed yet". Each getter fills its cache on the first call and
     * returns the cached value after that.
     */
    private static String platformName = "";
    private static String OSName = "";
    private static String OSVersion = "";

    // Constant values for OSName
    public final static String WINDOWS = "Windows";
    public final static String WIN = "Win";
    public final static String MACINTOSH = "Macintosh";
    public final static String MAC = "Mac";
    public final static String WIN32 = "Win32";
    public final static String UNIX = "Unix";

    public final static String SOLARIS = "SunOS";
    public final static String SPARC = "Sparc";
    public final static String INTEL = "Intel";

    public final static String SOLARIS_SPARC = "Solaris Sparc";
    public final static String SOLARIS_INTEL = "Solaris Intel";
    public final static String DEC_ALPHA = "alpha";
    public final static String WINDOWS_NT = "Windows NT";
    public final static String WINDOWS_95 = "Windows 95";
    public final static String WINDOWS_98 = "Windows 98";
    public final static String WINDOWS_2000 = "Windows 2000";

    // Constant values for some platforms, as reported by Java ("os.name")
    public final static String SPARCSOLARIS = "SparcSolaris";
    public final static String INTELSOLARIS = "IntelSolaris";
    public final static String AIX = "AIX";
    public final static String HPUX = "HPUX";
    public final static String SGI = "SGI";
    public final static String ALPHA = "Alpha";
    public final static String LINUX = "Linux";
    public final static String WINNT = "WinNT";
    public final static String WIN95 = "Win95";
    public final static String WIN98 = "Win98";
    public final static String WIN2000 = "Win2000";
    public final static String CLASSIC = "Classic";
    public final static String CARBON = "Carbon";
    public final static String COCOA = "Cocoa";


    /**
     * Returns the raw, unprocessed name of the current platform, as given
     * by the "os.name" system property.
     */
    public static String getPlatformName()
    {
        // Obviously, we don't need to calculate this stuff each time this
        // method is called.
        if (!platformName.equals(""))
        {
            return platformName;
        }
        else
        {
            platformName = System.getProperty("os.name");
        }
        return platformName;
    }

    /**
     * Returns one of the following:
     *   PlatformInfo.WINDOWS
     *   PlatformInfo.UNIX
     *   PlatformInfo.MACINTOSH
     * Note that the names we use have been "interpreted" by this class from
     * the platform name; anything not recognized is treated as UNIX.
     */
    public static String getOSName()
    {
        // Cached after the first call, so later changes to the os.name property are not seen.
        if (!OSName.equals(""))
        {
            return OSName;
        }

        String platformName = getPlatformName();

        // Prefix tests are case-sensitive and run in this order. Any name starting with "Win" maps
        // to WINDOWS before the others are tried. DEC_ALPHA is lowercase, so a name starting
        // "Alpha" does not match it and reaches the UNIX default instead.
        if (platformName.startsWith(WIN))
        {
            OSName = WINDOWS;
        }
        else if (platformName.startsWith(SOLARIS))
        {
            OSName = UNIX;
        }
        else if (platformName.startsWith(DEC_ALPHA))
        {
            OSName = UNIX;
        }
        else if (platformName.startsWith(SGI))
        {
            OSName = UNIX;
        }
        else if (platformName.startsWith(HPUX))
        {
            OSName = UNIX;
        }
        else if (platformName.startsWith(AIX))
        {
            OSName = UNIX;
        }
        else if (platformName.startsWith(LINUX))
        {
            OSName = UNIX;
        }
        else if (platformName.startsWith(MAC))
        {
            OSName = MACINTOSH;
        }
        else if (platformName.startsWith(CLASSIC))
        {
            OSName = MACINTOSH;
        }
        else if (platformName.startsWith(CARBON))
        {
            OSName = MACINTOSH;
        }
        else if (platformName.startsWith(COCOA))
        {
            OSName = MACINTOSH;
        }
        else
        {
            // This is obviously not a good guess, but we need to put 
            // something in this routine.
            OSName = UNIX;
        }

        return OSName;
    }


    /**
     * Returns the "os.name" and "os.version" properties joined by a space.
     */
    public static String getOSVersion()
    {
        if (!OSVersion.equals(""))
        {
            return OSVersion;
        }

        // Reads both properties directly rather than through the platform name cache.
        OSVersion = System.getProperty("os.name") + " " + System.getProperty("os.version");

        return OSVersion;
    }

    /** 
     * Builds the implementation class name for this platform from the
     * user-supplied baseName: on Windows the suffix is "Win32", on UNIX
     * "Unix" and on Macintosh "Mac". If that class cannot be found, the
     * class baseName + platform name is tried instead; if neither can be
     * loaded, a NoClassDefFoundError is thrown. The name built from the
     * OS name is returned.
     */
    public static String getImplementationClassName(String baseName) throws NoClassDefFoundError
    {
        String className;
        String osName = getOSName();
        String platformName = getPlatformName();

        // getOSName only ever returns these three values, so the final else throws only if that
        // mapping changes.
        if (osName.equals(PlatformInfo.WINDOWS))
        {
            // The suffix comes from the OS family, so baseName "Editor" on Windows gives
            // "EditorWin32".
            className = baseName + PlatformInfo.WIN32;
        }
        else if (osName.equals(PlatformInfo.UNIX))
        {
            className = baseName + PlatformInfo.UNIX;
        }
        else if (osName.equals(PlatformInfo.MACINTOSH))
        {
            className = baseName + PlatformInfo.MAC;
        }
        else
        {
            throw new NoClassDefFoundError("Platform is unsupported");
        }

        // Now test to see if the class exists
        try
        {
            // forName also initializes the class. A failing static initializer therefore lands in
            // the Throwable branch and is reported as a NoClassDefFoundError.
            Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // If we got here, then the class does not exist, so we'll
            // try by platform name
            try
            {
                // The platform-named class is only probed. Even when only this one loads, the
                // OS-based name built above is what gets returned.
                Class.forName(baseName + platformName);
            }
            catch (Throwable e2)
            {
                // Neither classes exist -- 
                throw new NoClassDefFoundError("Cannot initialize class " + baseName);
            }
        }
        catch (Throwable e)
        {
            throw new NoClassDefFoundError("Cannot initialize class " + baseName);
        }

        return className;
    }

}  // PlatformInfo
