/*
 * Command-line tool that scans the given directories and .class, .zip or .jar files for concrete
 * classes implementing SyntaxExportable, then prints their syntax description as XML. main parses
 * the options and builds the exporter over the remaining paths. It runs findElements, which walks
 * each path and records qualifying names in knownElements, and only then calls toDCMLString, which
 * hands that table to DCMLBuilder. Each candidate is first defined by a BinaryClassProcessor to
 * test the interface, then loaded through mainLoader, built over the same paths, to check it is
 * not abstract.
 */
package com.tallezo.maplets.syntax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ElementSyntaxExporter {

	FileClassLoader		mainLoader;
	File[]				searchPath;
	/**
	 * Maps each found class name to itself, so keys and values both hold the names and duplicates
	 * collapse.
	 */
	private Hashtable 	knownElements;
	/**
	 * No method of this class assigns it, so it stays null and the path echo in findElements is
	 * off.
	 */
	private PrintStream infoStream = null;

	public ElementSyntaxExporter(String[] paths) {

		this.knownElements 	= new Hashtable();
		
		this.searchPath = new File[paths.length];
		
		for (int i = 0; i < paths.length; i++)
			this.searchPath[i] = new File(paths[i]);

		this.mainLoader 	= new FileClassLoader(searchPath);
	}

	public Hashtable getKnownElements() {
		return this.knownElements;
	}

	/**
	 * Returns null, after printing the trace, if building or writing the document fails.
	 */
	public String toDCMLString() {
		StringWriter sw = new StringWriter();
		try {
			DCMLBuilder dcml = new DCMLBuilder(getKnownElements());
			dcml.createDocument();
			dcml.printDocument( sw );
		} catch (Exception e) {
			e.printStackTrace();
			sw = null;
		}
		return (sw != null) ? sw.toString() : null;
	}
	
	/**
	 * Appends the JVM's java.class.path after the loader's directories. With directory paths "a:b"
	 * and a default of "c", the result is "a:b:c" where ':' is the separator. It never returns
	 * null, only an empty string when both are missing.
	 */
	protected String getClassPath() throws IOException {

		String dirPaths = mainLoader.getClassPath();
		String defPath = System.getProperty("java.class.path");
		String path = null;

		// force default path to be added to the search path
		if (defPath == null && dirPaths == null) {
			path = "";
		}else if (defPath != null && dirPaths == null) {
			path = defPath;
		} else if (defPath == null && dirPaths != null) {
			path = dirPaths;
		}else {
			path = dirPaths + File.pathSeparator + defPath;
		}

		return path;
	}
	
	private void findElements() throws IOException {
		for (int i = 0; i < searchPath.length; i++) {
			findElements(searchPath[i]);
		}
	}
	
	/**
	 * Recurses depth-first into directories. A directory whose listing returns null is skipped,
	 * and an entry that is neither a directory nor a file is ignored.
	 */
	private void findElements(File entry) throws IOException {
		if (infoStream != null)
			infoStream.println(entry.getPath());
		if (entry.isDirectory()) {
			try {
				File[] dir = entry.listFiles();
				if (dir != null) {
					for (int i = 0; i < dir.length; i++) {
						findElements(dir[i]);
					}
				}
			} catch (SecurityException ex) {
				ex.printStackTrace();
			}

		}else if (entry.isFile()) {
			processFile(entry);
		}
	}

	private void processClassFile(File file) {

		try {
			BinaryClassProcessor bcp = new BinaryClassProcessor(file);
			if (bcp.isElement()) {
				String className = bcp.getClassName();
				// Load the class through the main loader to check its modifiers
				Class cls = null;
				cls = mainLoader.loadClass(className);
				// Interfaces also carry the abstract modifier, so only concrete classes are
				// recorded.
				if (!Modifier.isAbstract(cls.getModifiers())) {
					if (!knownElements.containsKey(className))
						knownElements.put(className, className);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	
	/**
	 * Calls the first declared constructor that takes no parameters and returns the new object, or
	 * null if there is none. Exceptions other than LinkageError propagate to the caller.
	 */
	protected Object newInstance(Class cls)
	throws Exception {

		try {
			Constructor[] consts = cls.getDeclaredConstructors();
			Constructor cons = null;
			for (int i = 0; i < consts.length; i++) {
				cons = consts[i];
				Class[] parmz = cons.getParameterTypes();
				if(parmz.length == 0){
					return cons.newInstance(null);
				}
			}
		} catch (LinkageError le) {
			le.printStackTrace();
		}
		
		return null;
	}

	private void processZipFile( File file ) {
		Enumeration entries = null;
		ZipFile zf = null;
		try {
			zf = new ZipFile(file);
			entries = zf.entries();
		} catch (Exception e) {e.printStackTrace(); return;}

		// A bad entry is printed and skipped, so the rest of the archive is still scanned.
		while (entries.hasMoreElements()) {
			try {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.getName().endsWith(".class")) {
					BinaryClassProcessor bcp = new BinaryClassProcessor(zf, entry);
					if (bcp.isElement()) {
						String className = bcp.getClassName();
						// Load the class through the main loader to check its modifiers
						Class cls = null;
						cls = mainLoader.loadClass(className);
						if (!Modifier.isAbstract(cls.getModifiers())) {
							if (!knownElements.containsKey(className))
								knownElements.put(className, className);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try { zf.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
	}
	protected void processJarFile( File file ) {
		processZipFile( file );
	}

	/**
	 * Files with any other extension are ignored.
	 */
	private void processFile(File file) {
		String fname = file.getName();
		if (fname.endsWith(".class")) {
			processClassFile(file);
		}else if (fname.endsWith(".zip")) {
			processZipFile( file );
		} else if( fname.endsWith( ".jar" ) ) {
			processZipFile( file );
		}
	}

	private void printKnownElements() {
		System.err.print("ELEMENTS FOUND: ");
		for (Enumeration e = knownElements.elements(); e.hasMoreElements();) {
			String element = e.nextElement().toString();
			// Prints only the simple name, the part after the last dot.
			System.err.print(element.substring(element.lastIndexOf(".") + 1) + " ");
		}
		System.err.println();
	}

	public static void main(String argv[]) {
		// command line parameters
		String outpath 			= null;
		// input can be directories or files, separated by spaces

		// handle command line parameters
		int pos = 0;
		// Options are read only until the first argument not starting with "--"; the rest are
		// input paths. --log-config and --logging skip their value unused. A missing value or
		// --help prints usage and exits with status 1, and other "--" arguments are passed over.
		for ( ; pos < argv.length; pos++) {
			String arg = argv[pos];
			if (!arg.startsWith("--"))
				break;
			if (arg.equals("--output")) {
				if (pos == argv.length - 1) {
					printUsage();
					System.exit(1);
				}
				outpath = argv[++pos];
			} else if (arg.equals("--log-config")) {
				if (pos == argv.length - 1) {
					printUsage();
					System.exit(1);
				}
				pos++;
			} else if (arg.equals("--logging")) {
				if (pos == argv.length - 1) {
					printUsage();
					System.exit(1);
				}
				pos++;
			} else if (arg.equals("--help")) {
				printUsage();
				System.exit(1);
			}
		}

		String[] inputLocation = new String[argv.length - pos];
		for (int i = 0; i < argv.length - pos; i++) {
			inputLocation[i] = argv[pos + i];
			System.err.println(inputLocation[i]);
		}
		PrintWriter out;
		String strOut;
		// An IOException, such as an output file that cannot be opened, is reported by its message
		// only, and main returns without calling exit.
		try{
			ElementSyntaxExporter ese = new ElementSyntaxExporter(inputLocation);
			// exporter is created and query method is called
			ese.findElements();
			if (outpath == null)
				out = new PrintWriter(System.out);
			else
				out = new PrintWriter(new FileOutputStream(outpath));
			strOut = ese.toDCMLString();
			ese.printKnownElements();
			out.println(strOut);
			out.close();
			System.exit(0);
		} catch( IOException e ) {
			System.err.println(e.getMessage());
		}
	}

	private static void printUsage() {
		System.err.println( "Usage: java com.tallezo.maplets.syntax.ElementSyntaxExporter" +
							" [--output name] [--log-config name]" +
							" [--logging on|off] [--help] files ..." );
		System.err.println();
		System.err.println( "Options:" );
		System.err.println( "  --output name      name of the output file" );
		System.err.println( "  --log-config name  name of the log config file" );
		System.err.println( "  --logging          turn logging on (off by default); " +
							"\n                     this options is ignored if --log-config is present" );
		System.err.println( "  --help             this help screen");
		System.err.println();
	}

}
