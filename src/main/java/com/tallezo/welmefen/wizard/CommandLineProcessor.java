package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.util.Paths;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * <p>Supports command-line parameters in stand-alone WebEQ Java applications. This class
 * takes an input set of String parameters from the command line and processes them into
 * a set of values that can be referenced using convenience methods. The parameter values 
 * can be Strings, integers, booleans, doubles, or URLs.</p>
 */
public class CommandLineProcessor {
    
    // A set of upper-case letters.
    static String upperCaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    // A set of local parameters used by this attributes object.
    Hashtable cmdline_opts;

    // The base path for relative URLs.
    URL basepath = null;

    
    /**
     * <p>Constructs a new <code>CommandLineProcessor</code> object from the supplied arguments.</p>
     * 
     * @param basePath
     *      a <code>URL</code> object that specifies the base path for relative URLs.
     * @param cmdLineArgs
     *      an array of strings specifying the command-line arguments.
     */
    public CommandLineProcessor(URL basePath, String[] cmdLineArgs) {
        setBasePath(basePath);
        setArgs(cmdLineArgs);
    }

  
    /**
     * <p>Sets the command-line arguments for this object.</p>
     * 
     * @param cmdLineArgs
     *      an array of strings specifying the command-line arguments.
     */
    public void setArgs(String[] cmdLineArgs) {

        // Create a hash table with keys for each argument.
        
        cmdline_opts = new Hashtable();
        // Arguments are read left to right, so when a name appears twice the later value replaces
        // the earlier one in the table.
        for (int i = 0; i < cmdLineArgs.length; ++i) {
            String argStr = cmdLineArgs[i];
            
            // An empty argument string makes charAt(0) throw StringIndexOutOfBoundsException here,
            // since nothing guards against zero length.
            if (argStr.charAt(0) == '-') {
                
                // A parameter name.
                // If there are more arguments, then the next one needs to be the value.
                if (i+1 < cmdLineArgs.length) {
                    // Names are lower-cased on the way in and getParameter lower-cases its lookup
                    // key, so "-Size 12" and "-size 12" both answer getInteger("size", ...).
                    String parameterName = cmdLineArgs[i].substring(1).toLowerCase();
                    // The pre-increment makes the value's slot be skipped by the loop, so a value
                    // that itself starts with '-' is stored as a value, not read as a name.
                    String value = cmdLineArgs[++i];
                    // Hashtable refuses null keys and values; every element of a String[] from
                    // main is non-null, but a caller-built array with a null would fail here.
                    cmdline_opts.put(parameterName, value);
                }
            }
            else
                cmdline_opts.put("", cmdLineArgs[i]);
        }
    }

    
    /**
     * <p>Sets the base path for this object.</p>
     * 
     * @param basePath
     *      a <code>URL</code> object that specifies the base path for relative URLs.
     */
    public void setBasePath(URL basePath) {
        basepath = basePath;
    }
    

    /**
     * <p>Gets the string value for the supplied parameter name.</p>
     *  
     * @param key
     *      The name of the parameter to return.
     * @param def
     *      The default value for the parameter.
     * @return 
     *      Returns the string for the supplied parameter name. If the parameter 
     *      name is not found, or if its value is <code>null</code>, then 
     *      return the default value.
     */
    public String getString(String key, String def)
        throws ParameterException
    {
        // A null here means the parameter was never given; the case-folding and validation below
        // both skip null.
        String ret = getParameter(key);
        
        // Convert the value to lower-case, so that comparisons are not case sensitive.
        if (ret != null && (
                key.equals("align")
                || key.equals("valign")
                || key.equals("colorspace")
                || key.equals("delims")
                || key.equals("imgtype")
                || key.equals("quality")
                || key.equals("namespace")
                || key.equals("outtype"))) {
            // Only these keys are lower-cased, so "-align Center" becomes "center" while free-text
            // values such as file names keep their case.
            ret = ret.toLowerCase();
        }
        
        // Validate the string value is an acceptable option.
        if (ret != null && !ret.equals("")) {
            if (key.equals("align") && !(ret.equals("left") || ret.equals("center") 
                    || ret.equals("middle") || ret.equals("right")))
                throw new ParameterException(key, ret);
            
            else if (key.equals("valign") && !(ret.equals("top") || ret.equals("center") 
                    || ret.equals("middle") || ret.equals("baseline") || ret.equals("bottom")))
                throw new ParameterException(key, ret);
            
            else if (key.equals("colorspace") && !(ret.equals("colors") || ret.equals("grayscale")))
                throw new ParameterException(key, ret);
            
            else if (key.equals("delims") && !(ret.equals("webtex") || ret.equals("mathml") 
                    || ret.equals("auto")))
                throw new ParameterException(key, ret);
            
            else if (key.equals("imgtype") && !(ret.equals("none") || ret.equals("jpeg") 
                    || ret.equals("png")))
                throw new ParameterException(key, ret);
            
            else if (key.equals("quality") && !(ret.equals("excellent") || ret.equals("verygood") 
                    || ret.equals("good") || ret.equals("notsogood")))
                throw new ParameterException(key, ret);
            
            else if (key.equals("namespace") && !(ret.equals("none") 
                    || ret.equals("mozilla") 
                    || ret.equals("viewercontrol") 
                    || ret.equals("mathplayer") 
                    || ret.equals("techexplorer")))
                throw new ParameterException(key, ret);
            
            else if (key.equals("outtype") && !(ret.equals("applets") || ret.equals("mathml_applets")
                    || ret.equals("mathml_only") || ret.equals("images_only")))
                throw new ParameterException(key, ret);
        }
        
        // Null and empty both give def, so a caller whose default is non-null never receives null.
        return (ret == null || ret.equals("")) ? def : ret;
    }

    
    /**
     * <p>Gets the integer value for the supplied parameter name.</p>
     *  
     * @param key
     *      The name of the parameter to return.
     * @param def
     *      The default value for the parameter.
     * @return 
     *      If the parameter exists, returns the integer value for the parameter. 
     *      If the parameter does not exist, or if its value is <code>null</code>, 
     *      returns the default value.
     * @exception ParameterException
     *      If the parameter specifies an <code>int</code> value but the value is not 
     *      an integer.
     */
    public int getInteger(String key, int def)
        throws ParameterException
    {
        // Unlike getString, an empty value here is not turned into the default; parseInt("")
        // throws, and that becomes a ParameterException.
        String ret = getParameter(key);
        if (ret == null)
            return def;
        
        try {
            // parseInt accepts a leading sign, so "-5" is returned as -5; values past the int
            // range throw and are reported as invalid.
            return Integer.parseInt(ret);
        }
        catch (NumberFormatException nfe) {
            throw new ParameterException(key, ret);
        }
    }

    
    /**
     * <p>Gets the boolean value for the supplied parameter name.</p>
     *  
     * @param key
     *      The name of the parameter to return.
     * @param def
     *      The default value for the parameter.
     * @return 
     *      If the parameter exists, returns the boolean value for the parameter. 
     *      Otherwise, returns the default value.
     * @exception ParameterException
     *      If the parameter specifies a <code>bool</code> value but the value is not 
     *      a boolean.
     */
    public boolean getBoolean(String key, boolean def)
        throws ParameterException
    {
        String parameter = getParameter(key);
        if (parameter != null) {
            // Matching is case-insensitive, so "TRUE" and "False" are accepted, but "yes", "1" or
            // an empty string throw.
            if ("false".equals(parameter.toLowerCase()))
                return false;
            if ("true".equals(parameter.toLowerCase()))
                return true;

            throw new ParameterException(key, parameter);
        }
        return def;
    }

    
    /**
     * <p>Gets the double value for the supplied parameter name.</p>
     *  
     * @param key
     *      The name of the parameter.
     * @param def
     *      The default value for the parameter.
     * @return 
     *      If the parameter exists, returns the double value for the parameter. 
     *      If the parameter does not exist, or if its value is <code>null</code>, 
     *      returns the default value.
     * @exception ParameterException
     *      If the parameter specifies a <code>double</code> value but the value is not 
     *      a decimal number.
     */
    public double getDouble(String key, double def)
        throws ParameterException
    {
        double ret;
        String parameter = getParameter(key);
        
        if (parameter != null) {
            try {
                // DigitCheck runs first so that only plain digits with at most one '.' get
                // through; "1e3", "-2", "+1" and "NaN", which the Double parser alone would take,
                // are rejected.
                DigitCheck.check(parameter);
                // DigitCheck allows "." and "", and new Double rejects both, so they still end as
                // a ParameterException via the catch below.
                ret = new Double(parameter).doubleValue();
            }
            catch (NumberFormatException nfe) {
                throw new ParameterException(key, parameter);
            }
        }
        else
            ret = def;
        
        return ret;
    }

    
    /**
     * <p>Gets the URL for the supplied parameter name.</p>
     *  
     * @param key
     *      The name of the parameter to find in the attributes list.
     * @param def
     *      The default URL for the parameter.
     * @return 
     *      If the parameter exists, returns the URL for the parameter. 
     *      If the parameter does not exist, or if its value is <code>null</code>, 
     *      returns the default URL.
     * @exception ParameterException
     *      If the parameter specifies a URL value but the specified string is not 
     *      a valid URL.
     */
    public URL getURL(String key, URL def)
        throws ParameterException
    {
        URL ret = null;
        String parameter = getParameter(key);
        
        // An empty value gives the default, as in getString.
        if (parameter != null && !parameter.equals("")) {
            
            try {
                // A string that already has a known protocol, such as "http:" or "file:", is taken
                // as is; anything else falls through to the file-path handling.
                ret = new URL(parameter);
            }
            catch (MalformedURLException exc0) {

                // Is the file an absolute Windows path (drive letter) on this machine?
                boolean isAbsoluteWindowsPath = false;
                try {
                    // Holds only for something like "C:\x" on a Windows host: a letter, a colon,
                    // and then Paths.slash as the third character.
                    isAbsoluteWindowsPath = 
                            upperCaseLetters.indexOf(parameter.toUpperCase().charAt(0)) != -1 &&
                            parameter.charAt(1) == ':' &&
                            Paths.slash.charAt(0) == parameter.charAt(2) &&
                            System.getProperty("os.name").toLowerCase().startsWith("windows");
                }
                catch (StringIndexOutOfBoundsException exc1) {}
                
                // Strings starting with the separator, such as "/tmp/a.html" where Paths.slash is
                // "/", are taken as absolute.
                if (isAbsoluteWindowsPath ||
                        Paths.slash.charAt(0) == parameter.charAt(0)) {
                    
                    // The URL is an absolute path on this system.
                    try {
                        ret = new URL("file:" + parameter);
                    }
                    catch (MalformedURLException exc1) {
                        throw new ParameterException(key, parameter);
                    }
                }
                else {
                    // The path should be relative to the base path.
                    try {
                        // Relative paths are joined to the base with "/": base file "/home/u" and
                        // "a.html" give "file:/home/u/a.html". A null base path makes getFile
                        // throw NullPointerException, which this catch does not handle.
                        ret = new URL("file:" + basepath.getFile() + "/" + parameter);
                    }
                    catch (MalformedURLException e) {
                        throw new ParameterException(key, parameter);
                    }
                }
            }
        }
        else
            ret = def;
        
        return ret;
    }
    
    /**
     * <p>Gets a parameter value for a specified key.</p>
     * @param key
     *      The name of the parameter to return.
     * @return
     *      If the parameter name is in the internal parameter list, returns the value 
     *      from the list. If the parameter does not exist, or if the parameter's value
     *      is <code>null</code>, then return <code>null</code>.
     */
    private String getParameter(String key) {
        // Lower-casing here pairs with the lower-casing in setArgs; a key with any capitals still
        // finds its value.
        return (String)cmdline_opts.get(key.toLowerCase());
    }
}
