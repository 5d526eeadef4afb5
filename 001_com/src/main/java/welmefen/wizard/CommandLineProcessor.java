/*
 * Turns a command-line argument array into a case-insensitive table of option values and hands
 * them out as typed, checked values. Each getter looks the option up through getParameter, returns
 * the caller's default when it is missing, and throws ParameterException for a value it rejects;
 * getURL also turns plain paths into file: URLs against the stored base URL.
 */
package welmefen.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class CommandLineProcessor {

	/**
	 * Only the first character of the separator is compared in getURL, e.g. '/' on Unix or '\' on
	 * Windows.
	 */
	static String slash = System.getProperty("file.separator");
	/**
	 * Letters accepted as a drive letter in getURL; the path is uppercased before the lookup, so a
	 * lowercase drive letter matches too.
	 */
	static String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Maps lowercased option names to their raw values; setArgs rebuilds it on each call, so
	 * earlier options are dropped.
	 */
	Hashtable options;
	URL basepath = null;
	
	public CommandLineProcessor(URL basepath, String args[]) {
		setBasePath(basepath);
		setArgs(args);
	}
		
	/**
	 * Pairs each argument that starts with '-' with the argument after it, so -Size 24 stores
	 * "size" to "24"; any other argument is stored under the empty key, where a later one replaces
	 * an earlier one.
	 */
	public void setArgs(String args[]) {
		String token;
		options = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			if (args[i].charAt(0) == '-') {
				// A trailing option with no value after it is ignored.
				if (i+1 < args.length) {
					token = args[i].substring(1).toLowerCase();
					String value = args[i+1];
					options.put(token, value);
					// Skips the value just consumed so it is not read again as an option or
					// positional argument.
					i++;
				}
			}
			else
				options.put("", args[i]);
		}
	}
	
	public void setBasePath(URL basepath) {
		this.basepath = basepath;
	}
	
	/**
	 * Returns the lowercased value, or def_value when the option is missing or empty; def_value
	 * itself is neither lowercased nor checked.
	 */
	public String getString(String name,String def_value) throws ParameterException {
		String value = getParameter(name);
		if (value != null)
			value = value.toLowerCase();
		// For the listed option names any value outside the fixed word list raises
		// ParameterException, e.g. -align Middle fails; other names such as -parser accept any
		// text.
		if (value != null && !value.equals("")) {
			/* begin: special for -align */
			if (name.equals("align") && !(value.equals("left") || value.equals("center") || value.equals("right")))
				throw new ParameterException(name, value);
			/* end: special for -align */
			/* begin: special for -valign */
			if (name.equals("valign") && !(value.equals("top") || value.equals("center") || value.equals("baseline")|| value.equals("bottom")))
				throw new ParameterException(name, value);
			/* end: special for -valign */
			/* begin: special for -colorspace */
			if (name.equals("colorspace") && !(value.equals("colors") || value.equals("grayscale")))
				throw new ParameterException(name, value);
			/* end: special for -colorspace */
			/* begin: special for -delims */
			if (name.equals("delims") && !(value.equals("webtex")|| value.equals("mathml")|| value.equals("auto")))
				throw new ParameterException(name, value);
			/* end: special for -delims */
			/* begin: special for -imgtype */
			if (name.equals("imgtype") && !(value.equals("none") || value.equals("jpeg") || value.equals("png")))
				throw new ParameterException(name, value);
			/* end: special for -imgtype */
			/* begin: special for -quality */
			if (name.equals("quality") && !(value.equals("excellent") || value.equals("verygood") || value.equals("good") || value.equals("notsogood")))
				throw new ParameterException(name, value);
			/* end: special for -quality */
			/* begin: special for -namespace */
			if (name.equals("namespace") && !(value.equals("none") || value.equals("mozilla") || value.equals("viewercontrol") || value.equals("mathplayer") || value.equals("techexplorer")))
				throw new ParameterException(name, value);
			/* end: special for -namespace */
			/* begin: special for -outtype */
			if (name.equals("outtype") && !(value.equals("applets") || value.equals("mathml_applets") || value.equals("mathml_only") || value.equals("images_only")))
				throw new ParameterException(name, value);
			/* end: special for -outtype */
		}
		return (value == null || value.equals(""))?
			def_value : value;
	}
	
	/**
	 * An option that is present but not an integer, even an empty one, raises ParameterException
	 * instead of falling back to the default.
	 */
	public int getInteger(String name, int default_value) throws ParameterException {
		String p_value = getParameter(name);
		int value;
		if (p_value != null) {
			try {
				value = Integer.parseInt(p_value);
			} catch(NumberFormatException e) {
				throw new ParameterException(name, p_value);
			}
		}
		else
			value = default_value;
		return value;
	}
	
	/**
	 * Accepts only true or false in any letter case; yes or 1 raises ParameterException.
	 */
	public boolean getBoolean(String name, boolean default_value) throws ParameterException {
		String p_value = getParameter(name);
		boolean value;
		if (p_value != null) {
			if ("false".equals(p_value.toLowerCase()))
				value = false;
			else if ("true".equals(p_value.toLowerCase()))
				value = true;
			else
				throw new ParameterException(name,p_value);
		}
		else
			value = default_value;
		return value;
	}
	
	public double getDouble(String name, double default_value) throws ParameterException {
		String p_value = getParameter(name);
		double value;
		if (p_value != null) {
			try {
				// DigitCheck.check runs before parsing; a NumberFormatException from either call
				// becomes a ParameterException.
				DigitCheck.check(p_value);
				value = Double.valueOf(p_value).doubleValue();
			} catch(NumberFormatException e) {
				throw new ParameterException(name, p_value);
			}
		}
		else
			value = default_value;
		return value;
	}
	
	/**
	 * Tries the value as a full URL first and treats it as a file path only when that is
	 * malformed, e.g. on Unix eq.txt with base file:/home/u becomes file:/home/u/eq.txt; missing
	 * or empty values give the default.
	 */
	public URL getURL(String name, URL default_value) throws ParameterException {
		String p_value = getParameter(name);
		URL url;
		if (p_value != null && !p_value.equals("")) {
			try {
				url = new URL(p_value);
			} catch (MalformedURLException e1) {
				boolean windrive = false;
				try {
					// True only for a letter, a colon and the separator on a Windows system, e.g.
					// C:\x; a value shorter than three characters throws here and is caught,
					// leaving windrive false.
					windrive = (abc.indexOf(p_value.toUpperCase().charAt(0)) != -1) && p_value.charAt(1) == ':' && slash.charAt(0) == p_value.charAt(2) && System.getProperty("os.name").toLowerCase().startsWith("windows");
				} catch(StringIndexOutOfBoundsException e) {
				}
				// Drive paths and paths starting with the separator are absolute and get only the
				// file: prefix.
				if (windrive || slash.charAt(0) == p_value.charAt(0)) {
					try {
						url = new URL("file:" + p_value);
					} catch (MalformedURLException e2) {
						throw new ParameterException(name, p_value);
					}
				}
				else {
						try {
							url = new URL("file:" + basepath.getFile() + "/" + p_value);
						} catch (MalformedURLException e3) {
							throw new ParameterException(name, p_value);
						}
				}
			}
		}
		else
			url = default_value;
		return url;
		
	}
	
	private String getParameter(String name) {
		// Lowercases the name to match the keys setArgs stores, so lookups ignore case; returns
		// null when the option was not given.
		return (String)options.get(name.toLowerCase());
	}
	
}
