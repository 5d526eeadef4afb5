/*
 * Command-line entry point that converts an equation, given inline or as a source file, into
 * output through a Scanner. main parses the arguments into the shared static CommandLineProcessor,
 * checks the license status and calls start only when it equals LICENSE_VALID. start reads the
 * source, equation and options-file settings first, may replace the parsed options with the lines
 * of that file, then reads every other option and optionally saves them in name=value form. It
 * then opens the input and macro text, derives output flags and image paths, and hands everything
 * to Scanner.process before closing the handlers and exiting.
 */
package welmefen.wizard;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import welmefen.Key;
import welmefen.app.Handler;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * The instance is passed as the Frame argument of handler.setParameters; no window method is
 * called on it in this class.
 */
public class EquationServer extends Frame {
	/**
	 * Shared by main and start; start replaces it when -readoptions names a readable file.
	 */
	static CommandLineProcessor parameter = null;
	private static int licenseStatus;
	private final static int LICENSE_VALID = 2;
	private static Key key = new Key();
	
	public static void main(String[] args) {
		EquationServer equationServer = new EquationServer();
		URL current_directory;
		try {
			// The current working directory as a file: URL, used as the base for relative source
			// and macro paths.
			current_directory = new URL("file:" + new File("").getAbsolutePath());
		}
		catch (MalformedURLException e) {
			current_directory = null;
		}
		parameter = new CommandLineProcessor(current_directory, args);
		String keyfilename = null;
		try {
			// Any exception while reading -keyfile is ignored, leaving the default key lookup in
			// use.
			keyfilename = parameter.getString("keyfile", null);
		}
		catch(Exception e) {
		}
		if (keyfilename == null)
			licenseStatus = key.getLicenseStatus();
		else
			licenseStatus = key.getLicenseStatus(keyfilename);
		// Only LICENSE_VALID lets start run; any other status prints a message and exits with
		// status 0.
		switch(licenseStatus)
		{
			case LICENSE_VALID:
				equationServer.start(args);
				break;
			default:
				System.out.println("WebEQ License is invalid or has expired");
				System.exit(0);
				break;
		}
	}
	
	/**
	 * Runs its phases in a fixed order: settings that choose where options come from, then all
	 * other options, optional saving, input and macro loading, output flags, image paths and
	 * processing; most failures print a message and exit with status 0.
	 */
	public void start(String[] args) {
		// Begin: Parse parameters
		Handler handler = new Handler();
		// Handler receives the raw argument array, not the options that may later be read from a
		// file.
		handler.setParameters(this, args);
		String outfile = null;
		URL sourcefile = null;
		String eq = null;
		Reader textInStream = null;
		OutputHandler output = null;
		int size = 0;
		String fg = null;
		String bg = null;
		String codebase = null;
		String code = null;
		String archive = null;
		String cabbase = null;
		String macro = null;
		String macroStr = "";
		URL lmacro = null;
		String parser = null;
		String delims = null;
		boolean expand = true;
		int default_fontid = 0;
		int dpi = 1;
		boolean allow_selection = false;
		boolean linebreak = false;
		int breakwidth = 0;
		int unicode = 0;
		String align = null;
		String valign = null;
		boolean controls = true;
		boolean mathmlcomments = false;
		String outtype = null;
		boolean htmlerrors = false;
		String errors = null;
		String imgdir = null;
		int red1 = 0;
		String namespace = null;
		String prefix = null;
		boolean iehead = false;
		boolean l2t = false;
		String installer2 = null;
		double leading = 0.0;
		double xscale = 1.0;
		double yscale = 1.0;
		int highlevel = 1;
		int rgb = 1;
		String imgtype = null;
		String outdir = null;
		String imgname = null;
		String basename = null;
		String colorspace = null;
		String quality = null;
		String keyfile = null;
		String saveoptions = null;
		String readoptions = null;
		
		try {
			// The empty key holds the last positional argument, read as a URL or as a path
			// resolved against the current directory.
			sourcefile = parameter.getURL("", (URL)null);
			eq = parameter.getString("eq", null);
			// These three are read before any options file is loaded, so they always come from the
			// real command line.
			readoptions = parameter.getString("readoptions", null);
		}
		catch (ParameterException e) {
			System.out.println(e);
			printUsage();
			System.exit(0);
		}
		if (readoptions != null) {
			// The array grows as needed to hold every name=value line of the options file.
			// Lines without "=", or with nothing after it, are skipped.
			String newargs[] = new String[50];
			int i2 = 0;
			URL current_directory;
			try {
				// Each line is turned into a -name value pair, e.g. size=24 becomes -size and 24,
				// building an argument array in the form setArgs expects.
				DataInputStream dIn = new DataInputStream(new FileInputStream(readoptions) );
				String str = dIn.readLine();
				int eqIndex = 0;
				while (str != null) {
					eqIndex = str.indexOf("=");
					// Requires an equals sign with at least one character after it, so a line such
					// as size= is skipped.
					if (eqIndex >= 0 && eqIndex < str.length() - 1) {
						String optName = str.substring(0,eqIndex);
						String optVal = str.substring(eqIndex + 1);
						// Doubles the array when two more slots do not fit, e.g. from 50 to 100
						// when the 26th pair arrives.
						if (i2 + 2 > newargs.length) {
							String grown[] = new String[newargs.length * 2];
							System.arraycopy(newargs, 0, grown, 0, i2);
							newargs = grown;
						}
						newargs[i2] = "-" + optName;
						newargs[i2+1] = optVal;
						i2 += 2;
						str = dIn.readLine();	
					}
					else
						str = dIn.readLine();
				}
				try {
					current_directory = new URL("file:" + new File("").getAbsolutePath());
				}
				catch (MalformedURLException e) {
					current_directory = null;
				}
				// Copies only the filled slots so no null entries reach setArgs.
				String realargs[] = new String[i2];
				for (int i = 0;i < i2;i++)
					realargs[i] = newargs[i];
				// The new processor replaces the command-line options entirely, so every setting
				// read below comes from the file or from defaults.
				parameter = new CommandLineProcessor(current_directory, realargs);
			} catch(IOException e) {
				System.out.println("Problems reading options from file: " + readoptions);
				System.out.println("Going on anyway...");
			}
		}
		try {
			// getString lowercases every non-empty value, so file names and URLs such as -o,
			// -codebase and -errors come back lowercased too; the toLowerCase calls below change
			// nothing for them.
			outfile = parameter.getString("o", null);
			allow_selection = parameter.getBoolean("allow_selection", false);
			archive = parameter.getString("archive", null);
			bg = parameter.getString("bg", null);
			fg = parameter.getString("fg", null);
			cabbase = parameter.getString("cabbase", null);
			// Only a given value is lowercased, so the default class name keeps its case while one
			// passed with -code is lowercased.
			code = parameter.getString("code", "welmefen.ViewerControl");
			codebase = parameter.getString("codebase", null);
			colorspace = parameter.getString("colorspace", "colors").toLowerCase();
			controls = parameter.getBoolean("controls", true);
			delims = parameter.getString("delims", "auto").toLowerCase();
			errors = parameter.getString("errors", null);
			expand = parameter.getBoolean("expand", true);
			htmlerrors = parameter.getBoolean("htmlerrors", false);
			imgname = parameter.getString("imgname", "").toLowerCase();
			imgtype = parameter.getString("imgtype", "none").toLowerCase();
			leading = parameter.getDouble("leading", 0.0);
			linebreak = parameter.getBoolean("linebreak", false);
			align = parameter.getString("align", "left");
			valign = parameter.getString("valign", "baseline");
			lmacro = parameter.getURL("lmacro", (URL)null);
			macro = parameter.getString("macro", null);
			mathmlcomments = parameter.getBoolean("mathmlcomments",false);
			outtype = parameter.getString("outtype", "applets").toLowerCase();
			parser = parameter.getString("parser", "auto").toLowerCase();
			size = parameter.getInteger("size", 18);
			quality = parameter.getString("quality", "excellent").toLowerCase();
			saveoptions = parameter.getString("saveoptions", null);
			imgdir = parameter.getString("imgdir", null);
			xscale = parameter.getDouble("xscale", 1.0);
			yscale = parameter.getDouble("yscale", 1.0);
			namespace = parameter.getString("namespace", "none").toLowerCase();
			prefix = parameter.getString("prefix", null);
			installer2 = parameter.getString("installer", null);
			keyfile = parameter.getString("keyfile", null);
			breakwidth = parameter.getInteger("breakwidth", 0);
			unicode = parameter.getInteger("unicode", 0);
		} catch (ParameterException ex) {
			System.out.println(ex);
			printUsage();
			System.exit(0);
		}
		
		// Maps the validated namespace to a number: none 0, mozilla 1, viewercontrol 2, mathplayer
		// 3; the only other accepted value, techexplorer, gives 4.
		if (namespace.equals("none"))
			red1 = 0;
		else if (namespace.equals("mozilla"))
			red1 = 1;
		else if (namespace.equals("viewercontrol"))
			red1 = 2;
		else if (namespace.equals("mathplayer"))
			red1 = 3;
		else
			red1 = 4;
			
		ErrorHandler error_output;
		// With -htmlerrors the handler is built over a StringBuffer; otherwise it gets the -errors
		// file name, which may be null.
		if (htmlerrors)
			error_output = new ErrorHandler(new StringBuffer());
		else
			error_output = new ErrorHandler(errors);
		
		// save options to a file
		if (saveoptions != null) {
			try {
				// Writes one name=value line per setting, the format -readoptions reads back;
				// optional strings are written only when set, and the output file, equation,
				// source file, fg and imgdir are not written.
				PrintStream options_file = new PrintStream(new FileOutputStream(saveoptions));
				options_file.println("size=" + size);
				if (bg != null)
					options_file.println("bg=" + bg);
				options_file.println("parser=" + parser);
				options_file.println("delims=" + delims);
				options_file.println("expand=" + expand);
				if (codebase != null)
					options_file.println("codebase=" + codebase);
				if (code != null)
					options_file.println("code=" + code);
				if (archive != null)
					options_file.println("archive=" + archive);
				if (cabbase != null)
					options_file.println("cabbase=" + cabbase);
				if (macro != null)
					options_file.println("macro=" + macro);
				if (lmacro != null)
					options_file.println("lmacro=" + lmacro);
				options_file.println("xscale=" + xscale);
				options_file.println("yscale=" + yscale);
				options_file.println("leading=" + leading);
				if (errors != null)
					options_file.println("errors=" + errors);
				options_file.println("mathmlcomments=" + mathmlcomments);
				options_file.println("outtype=" + outtype);
				options_file.println("imgtype=" + imgtype);
				options_file.println("imgname=" + imgname);
				options_file.println("quality=" + quality);
				options_file.println("colorspace=" + colorspace);
				options_file.println("allow_selection=" + allow_selection);
				options_file.println("linebreak=" + linebreak);
				options_file.println("breakwidth=" + breakwidth);
				options_file.println("unicode=" + unicode);
				options_file.println("align=" + align);
				options_file.println("valign=" + valign);
				options_file.println("controls=" + controls);
				options_file.println("htmlerrors=" + htmlerrors);
				if (keyfile != null)
					options_file.println("keyfile=" + keyfile);
				// The namespace is saved as its name, so reading this file back with -readoptions
				// passes the namespace validation in getString.
				options_file.println("namespace=" + namespace);
				if (prefix != null)
					options_file.println("prefix=" + prefix);
				// iehead is never changed in start, so it is always saved as false.
				options_file.println("iehead=" + iehead);
				if (installer2 != null)
					options_file.println("installer=" + installer2);
				options_file.close();
			} catch (IOException e) {
				// A save failure is reported through the error handler and processing continues.
				error_output.println("Problems saving the options to file: " +  saveoptions);
				error_output.println("Going on anyway...");
			}
		}
		// Begin: check for equation and source file
		if (sourcefile == null && eq == null) {
			printUsage();
			System.exit(0);
		}
		// End: check for equation and source file
		// Begin: create a stream to read the equation from 
		if (sourcefile != null) { //read from file
			InputStreamReader frIn;
			try {
				// Decodes the source with the platform default charset; any failure to open it
				// ends the program.
				frIn = new InputStreamReader(sourcefile.openStream());
				textInStream = new BufferedReader(frIn);
			} catch(Exception e) {
				System.out.println("Bad source file: " +  sourcefile);
				System.exit(0);
			}
		}
		else { //there's a string
			textInStream = new StringReader(eq);
		}
		// outfile is still null here when -o was not given; the Untitled default below is set only
		// afterwards.
		output = new OutputHandler(outfile, null);
		if (lmacro != null) {
			try {
				// Reads the macro file in 1024-byte chunks; the String constructor with high byte
				// 0 maps each byte to the character with the same code, 0 to 255.
				InputStream stream = lmacro.openStream();
				byte[] buf = new byte[1024];
				int len;
				while(true) {
					try {
						if ((len = stream.read(buf)) == -1) break;
						macroStr += new String(buf,0,0,len);
					} catch(IOException e) {
						System.out.println(e);
						// The rethrow reaches the outer catch, which reports the macro file and
						// exits.
						throw e;
					}
				}
			} catch(Exception e) {
				System.out.println("Bad macro file: " +  lmacro);
				System.exit(0);
			}
		}
		// strip trailing line breaks from the macro text
		try {
			// Removes line breaks from the end one at a time, e.g. a\r\n becomes a; an empty or
			// all-break string makes charAt(-1) throw, and the empty catch leaves it empty.
			int eolindex = macroStr.length() - 1;
			char eolchar = macroStr.charAt(eolindex);
			while ( eolchar == '\n' || eolchar == '\r') {
				macroStr = macroStr.substring(0,eolindex);
				eolindex--;
				eolchar = macroStr.charAt(eolindex);
			}
		} catch(Exception e) {
		}
			
		
			
		
		// End: create a stream to read equation from
		// Begin: variables that control what gets produced
		boolean mathml = outtype.startsWith("mathml");	
		// applets is true for applets and mathml_applets, mathml for mathml_applets and
		// mathml_only.
		boolean applets = outtype.endsWith("applets");
		// Images are made for images_only, or alongside other output when an image type is set
		// unless the type is mathml_only; e.g. applets with -imgtype png gives both applets and
		// images.
		boolean images = (outtype.equals("images_only") || (!imgtype.equals("none") && !outtype.equals("mathml_only")));
		// images_only without an image type falls back to jpeg.
		if (images && imgtype.equals("none"))
			imgtype = "jpeg";
		if (installer2 != null)
			l2t = true;
		// Image names are derived from the output file, so a missing -o becomes Untitled.
		if (outfile == null && images)
			outfile = "Untitled";
		// End: variables that control what gets produced
		// Begin: parse outfile for image naming
		if (images) { 
			int index1;
			// The later of the last backslash and last slash splits directory from name, e.g.
			// out/page.html gives outdir out/ and name page.html; with neither, index1 is -1,
			// outdir is empty and name is the whole path.
			int index2 = outfile.lastIndexOf('\\');
			int index3 = outfile.lastIndexOf('/');
			if (index2 > index3) {
				index1 = index2;
			}
			else {
				index1 = index3;    
			}
			String name;
			try {
				name = outfile.substring(index1+1);
				outdir = outfile.substring(0,index1+1);
			} catch(StringIndexOutOfBoundsException e) {
				name = outfile;
			}
			if (imgdir != null) {
				// An absolute image directory must start with outdir and is made relative to it,
				// e.g. /www/img with outdir /www/ becomes img.
				if (imgdir.startsWith("/")) {
					if (imgdir.startsWith(outdir))
						imgdir = imgdir.substring(outdir.length());
					else {
						System.out.println("The -imgdir directory must be a subdirectory of the directory containing the output file.");
						System.exit(0);
					}
				}
				// The image directory is resolved under outdir; an existing non-directory, or a
				// failed single-level mkdir, ends the program.
				File idir = new File(outdir + imgdir);
				if (idir.exists()) {
					if (idir.isDirectory())
						outdir = outdir + imgdir;
					else {
						System.out.println("The -imgdir argument must be a directory");
						System.exit(0);
					}
				}
				else {
					if (idir.mkdir())
						outdir = outdir + imgdir;
					else {
						System.out.println("Could not create the image directory " + imgdir + ".\nYou may need to create one or more of the parent directories.");
						System.exit(0);
					}
				}
				// Both paths get a trailing slash so image names can be appended; only outdir is
				// checked.
				if (!outdir.endsWith("/")) {
					outdir = outdir + '/';
					imgdir = imgdir + '/';
				}
			}
			// Only the last extension is dropped, e.g. page.html gives page and a.b.html gives
			// a.b; a name without a dot is used whole.
			int dot = name.lastIndexOf('.');
			if (dot != -1) {
				try {
					basename = name.substring(0,dot);
				} catch(StringIndexOutOfBoundsException e) {
					basename = name;
				}
			}
			else
				basename = name;
		}
		else {
			// Without images no directory or base name is passed on.
			basename = null;
			outdir = null;
		}

		Scanner scanner = new Scanner(handler);
		
		// Every setting is passed positionally, so the argument order must match the parameter
		// order of Scanner.process; highlevel stays 1 and l2t is true only when -installer was
		// given.
		scanner.process(textInStream, output, error_output, mathml, applets, macroStr, size,
			fg, bg, breakwidth, align, valign, codebase, code, archive, 
			cabbase, parser, macro, delims, expand, mathmlcomments,
			red1, prefix, iehead, l2t, installer2,
			images, imgtype, imgname, outdir, basename, colorspace,
			quality, allow_selection, linebreak, controls, htmlerrors,
			imgdir, leading, xscale, yscale, highlevel, unicode);
			
		// Both handlers are closed before System.exit, which ends the JVM without returning from
		// start.
		error_output.close();
		output.close();
		System.exit(0);
	}
	
	public void printUsage() {
		// The words listed here match the lists getString enforces, but getString compares
		// lowercased values, so Applets and applets are both accepted for -outtype.
		System.out.println("EquationServer v3.0b2");
		System.out.println("Usage:  java EquationServer [options] -eq 'equation' | sourcefile \n");
		System.out.println("Options include: ");
		System.out.println("       -allow_selection true | false");
		System.out.println("       -align left | center | right");
		System.out.println("       -valign top | center | baseline | bottom");
		System.out.println("       -archive name");
		System.out.println("       -fg #rrggbb");
		System.out.println("       -bg #rrggbb");
		System.out.println("       -breakwidth number");
		System.out.println("       -cabbase name");
		System.out.println("       -codebase URL");
		System.out.println("       -colorspace colors | grayscale");
		System.out.println("       -controls true | false");
		System.out.println("       -delims webtex | mathml | auto");
		System.out.println("       -errors filename");
		System.out.println("       -expand true | false");
		System.out.println("       -htmlerrors true | false");
		System.out.println("       -imgdir dir");
		System.out.println("       -imgname name");
		System.out.println("       -imgtype none | jpeg | png");
		System.out.println("       -installer URL");
		System.out.println("       -keyfile filename");
		System.out.println("       -leading number");
		System.out.println("       -lmacro filename");
		System.out.println("       -macro filename");
		System.out.println("       -mathmlcomments true | false");
		System.out.println("       -namespace none | mozilla | viewercontrol | mathplayer | techexplorer");
		System.out.println("       -o outputfile");
		System.out.println("       -outtype Applets | MathML_Applets | MathML_Only | Images_Only");
		System.out.println("       -parser webtex | mathml | auto");
		System.out.println("       -prefix string");
		System.out.println("       -quality excellent | verygood | good | notsogood");
		System.out.println("       -readoptions filename");
		System.out.println("       -saveoptions filename");
		System.out.println("       -size pointsize");
		System.out.println("       -unicode 0=MathML name | 1=numerical | 2=raw character");
		System.out.println("       -xscale number");
		System.out.println("       -yscale number");
	}
}
