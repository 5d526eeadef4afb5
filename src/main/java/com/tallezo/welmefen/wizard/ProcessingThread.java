/*
 * Serves one client connection per thread. The run method reads "name=value" lines from the socket
 * until a line holding only "." or the end of the stream, turns each line into a "-name value"
 * pair, and hands the pairs to a CommandLineProcessor. The parsed options are checked against the
 * server's working folder, and the source is opened from a URL or from an inline equation. The
 * output, error and image locations are then derived, and a Scanner is built and processed. The
 * error handler, the output handler and the socket are closed at the end, whatever happened
 * before; inFolder and allowed hold the path and address checks that run uses.
 */
package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;

/**
 * Reads publishing options from a socket connection, one "name=value"
 * line each up to a line holding a single ".", and runs the Scanner
 * with them.
 */
public class ProcessingThread	extends Frame
	implements Runnable
{

  /**
   * Client socket; its input stream supplies the options, and it is closed when run finishes.
   */
  Socket theConnection;
  /**
   * Server-side log that receives each progress and failure message written by run.
   */
  PrintStream log;

  /**
   * Only stores the connection and the log; nothing is read until run is called.
   */
  public ProcessingThread(Socket s, PrintStream log)
  {
    theConnection = s;
    this.log = log;
  }

  /**
   * Each failing step logs a line and throws ProcessingException, which the outer catch turns into
   * one termination message, so control still reaches the cleanup at the end.
   */
  public void run()
  {
	Scanner scan = null;
	String outFileName = null,
		   errFileName = null;
	OutputHandler outhandler = null;
	ErrorHandler errhandler = null;
	int PointSize = 0;
    URL Source = null;
	CommandLineProcessor clp = null;
	String EQString = null;
	String ImgDir = null;
	String ImgName = "";
	String Par = null;
	String InPar = "mathml";
	boolean install = false;
	double LineSpacing = 0;
	double XScale = 1.0, YScale = 1.0;
	int Padding = 1;
	int breakWidth =0;
	String Delims = "mathml";
	String Align = "center", VAlign = "top",
		ImgsDir = null, ImgsFileBase = null;
	boolean Iehead = false;
	boolean Expand = false;
	boolean dummy, doimages = false;
	String CodeBase = null, Code = null, Archive = null,
		Cabbase = null,
		ImgType = null, Quality = null, ColorSpace = null;
	String macrotext = "";
	String bg = null;
	Reader FileInput = null;
	String outputType = null;
	boolean domathml, dowritetags;
	boolean mathmlcomments = false;
	boolean namespace = false;
	String prefix = null;
	boolean allow_selection, linebreak = false, controls, htmlerrors;
	String installer = null;

    String numStr = new Long(new Date().getTime()).toString();
    String suffix = "";

	try {
		DataInputStream is;
		try {
		  is = new DataInputStream(theConnection.getInputStream());
		  new PrintStream(theConnection.getOutputStream());
		} catch (IOException e) {

		  log.println( "  Socket problem:" + e );
		  throw new ProcessingException();
		}

        // read in all the options.  After, we'll send these over to a CommandLineProcessor.
        String[] args = new String[50];
        // Each option fills two slots of args, so the 50 slots hold 25 options.
        int argcount = 0, i = 0;
        String[] tmp;

		try {

			DataInputStream in=new DataInputStream(is);
			
			// readLine returns null when the client closes the stream before sending ".", which
			// also ends the loop.
			String strLine = in.readLine();
			int pos = 0;
			while ((strLine !=null) && (!strLine.equals("."))) {	//read the file options.
				// A line is used only when it has "=" with at least one character after it. For
				// example, "size=24" gives pos 4 and becomes "-size", "24", while "size=" or
				// "size" is skipped. A line starting with "=" yields the key "-".
				if (((pos = strLine.indexOf("="))>= 0) && (pos < (strLine.length()-1))){

					String key = strLine.substring(0,pos);					
					String par2 = strLine.substring(pos+1);
				
					args[argcount] = "-" + key;
					argcount++;
				
					args[argcount] = par2;
					argcount++;
					strLine = in.readLine();
				} else {
					strLine = in.readLine();	//here for lines that are not of the form "option=xyz".
				}
			}
					
			// The file URL of the server's working directory, since new File("") resolves against
			// it; if no URL can be formed, null is passed on.
			URL codebase = null; 
			try {
				codebase = new URL("file:" + 
					(new File("")).getAbsolutePath());
			} catch (MalformedURLException e) {
				codebase = null;
			} 
			
			//now send the arguments to the CommandLineProcessor
			tmp = new String[argcount];
			// Copies only the filled slots, so the processor sees exactly argcount entries; the
			// same tmp array is given to the Handler later.
			for (i = 0;i<argcount;i++) tmp[i] = args[i];
			clp = new CommandLineProcessor(codebase, tmp);
		} catch(IOException e){
			log.println("  Problems reading options.");
			throw new ProcessingException();	
		}

	  // ------------ Get the command-line options ------------

	  try {
	    // Each call names an option and passes a fallback; a ParameterException from any of them
	    // ends the thread.
	    allow_selection = clp.getBoolean("allow_selection", true); 
	    Archive = clp.getString("archive", null); 
	    bg = clp.getString("bg", null); 
	    Code = clp.getString("code", "com.tallezo.welmefen.ViewerControl"); 
	    CodeBase = clp.getString("codebase", null); 
	    ColorSpace = clp.getString("colorspace", "colors"); 
	    controls = clp.getBoolean("controls", false);
	    errFileName = clp.getString("errors", "errors" + suffix);  
	    htmlerrors = clp.getBoolean("htmlerrors", false);
	    ImgName = clp.getString("imgname", "");
	    ImgType = clp.getString("imgtype", "none"); 
	    Align = clp.getString("align", "center");  
	    VAlign = clp.getString("valign", "top");  
	    outputType = clp.getString("outtype", "mathml_applets");
	    PointSize = clp.getInteger("size", 18); 
	    Quality = clp.getString("quality", "excellent");
	    clp.getString("saveoptions", null);
	    ImgDir = clp.getString("imgdir", null); 
	    XScale = clp.getDouble("xscale", 1.0); 
	    YScale = clp.getDouble("yscale", 1.0); 
	    Padding = clp.getInteger("padding", 1); 
	    namespace = clp.getBoolean("namespace", false); 
	    prefix = clp.getString("prefix", null); 
	    Iehead = clp.getBoolean("iehead", false); 
	    installer = clp.getString("installer", null); 
	    clp.getString("keyfile", null); 
	    breakWidth = clp.getInteger("wrapto", 0); 
	    Source = clp.getURL("src", null); 
	    EQString = clp.getString("eq", null);
	    // Lowercased, so "MathML" and "mathml" select the same parser; the current InPar,
	    // "mathml", is the fallback.
	    InPar = clp.getString("parser", InPar).toLowerCase();
	    outFileName = clp.getString("o","out" + suffix + ".html");
	} catch (ParameterException e) {	
		log.println("  Parameter exception: " + e);
		throw new ProcessingException();		
	} 

	  // The files a client names are written only inside the server's folder.
	  if (!inFolder(outFileName) || (!htmlerrors && !inFolder(errFileName))) {
		log.println("  The output and error files must lie inside the server's folder.");
		throw new ProcessingException();
	  }

	  // ----------- Check the command-line options ------------

      Handler scanHandler = new Handler();
      // The Handler gets this frame and the raw option array, and is passed on to the Scanner.
      scanHandler.setParameters(this, tmp);

	  // With htmlerrors, the ErrorHandler collects its text in a StringBuffer, which is why the
	  // folder check above skips the error file in that case.
	  if (htmlerrors == true) {
		errhandler = new ErrorHandler(new StringBuffer());
	  } else {
		errhandler = new ErrorHandler(errFileName);
	  }

	  // One input is required; when both src and eq are given, src is used.
	  if ((Source == null) && (EQString == null)) {
		log.println("  No src or eq specified...");
		throw new ProcessingException();
	  }

	  // Open the input file, or read the equation from a string.

	  if (Source != null) {
		try {
		  // allowed limits file URLs to the server's folder and http or https hosts to public
		  // addresses; a rejection is raised as IOException so it shares the bad-source handling
		  // below.
		  if (!allowed(Source))
			throw new IOException("outside the server's folder or on an internal address");
		  URLConnection c = Source.openConnection();
		  if (c instanceof HttpURLConnection)
			((HttpURLConnection) c).setInstanceFollowRedirects(false);
		  FileInput = new BufferedReader(new InputStreamReader(c.getInputStream()));
		} catch (Exception e) {
		  log.println("  Bad source file: " + Source);
		  throw new ProcessingException();
		}
	  } else {
		FileInput = new StringReader(EQString);
	  }

	  // Open the output file.
	  outhandler = new OutputHandler(outFileName, null);

	  // Set up the booleans that will be passed to the scanner. 

	  domathml = outputType.startsWith("mathml");
	  // With the default "mathml_applets" both flags are true; "applets" sets only dowritetags,
	  // "mathml_only" only domathml, and "images_only" neither.
	  dowritetags = outputType.endsWith("applets");

	  // Images are made for images_only, or when an image type is set and the output is not
	  // mathml_only; for example, imgtype "png" with outtype "applets" gives true.
	  dummy = outputType.equals("images_only")
			  || (!ImgType.equals("none")
				  && !outputType.equals("mathml_only"));
	  doimages = dummy;

	  // images_only with imgtype "none" falls back to jpeg, so the Scanner has a format.
	  if (doimages && ImgType.equals("none")) {
		ImgType = "jpeg";
	  }

	  if (installer != null) {
		install = true;
	  }

	  if (breakWidth != 0) {
		linebreak = true;
	  }
	  
	  if (outFileName == null) {
		doimages = false;
	  }

	  // Compute the necessary names of the directory and various files
	  // that are used.

	  if (doimages) {
		// find directory that image files will go into
		int bsix = outFileName.lastIndexOf('\\');
		int fsix = outFileName.lastIndexOf('/');
		// ix is the last separator of either kind, or -1 when there is none. So "pages/out.html"
		// gives ix 5, ImgsDir "pages/" and ImgsFileBase "out.html", while "out.html" gives "" and
		// "out.html".
		int ix = bsix > fsix ? bsix : fsix;
		try {
			ImgsFileBase = outFileName.substring( ix + 1);
			ImgsDir = outFileName.substring(0,ix + 1);
		} catch (StringIndexOutOfBoundsException e) {
		}
		if (ImgDir != null) {
	    /* If the argument to -imgdir starts with "/", it must lie below the
	       directory of the output file, and that leading part is removed.
	       Otherwise it is used as is. */
		  if (ImgDir.startsWith("/")) {
			if (! ImgDir.startsWith(ImgsDir)) {
			  log.println("  The -imgdir directory must be a subdirectory of the directory containing the output file.");
			  throw new ProcessingException();
			} else {
			  // For example, ImgsDir "/srv/" with ImgDir "/srv/img" leaves ImgDir "img", so the
			  // folder becomes "/srv/img".
			  ImgDir = ImgDir.substring(ImgsDir.length());
			}
		  }
		  File imgsdirf = new File(ImgsDir + ImgDir);
		  // Checked before the directory may be created, so mkdir runs only for a path inside the
		  // server's folder.
		  if (!inFolder(imgsdirf.getPath())) {
			log.println("  The -imgdir directory must lie inside the server's folder.");
			throw new ProcessingException();
		  }
		  if (imgsdirf.exists()) {
			if (!imgsdirf.isDirectory()) {
			  log.println("  The -imgdir argument must be a directory");
			  throw new ProcessingException();
			} else {
			  // This is an existing subdirectory. Append it to ImgsDir.
			  ImgsDir = ImgsDir + ImgDir;
			}
		  } else {
			// mkdir creates only the last level; missing parents make it fail, as the message
			// says.
			if (! imgsdirf.mkdir()) {
			  log.println("  Could not create the image directory " + ImgDir +
					 ".\n" + "You may need to create one or more of" +
					 " the parent directories.");
			  throw new ProcessingException();
			} else {
			  // This was a new subdirectory that we successfully
			  // made.  Append it to ImgsDir.
			  ImgsDir = ImgsDir + ImgDir;
			}
		  }
		  // Both get the slash, so a file name appended to either starts a new path segment.
		  if (! ImgsDir.endsWith("/")) {
			// Add a trailing slash so the image files names will
			// start correctly.
			ImgsDir = ImgsDir + '/';
			ImgDir = ImgDir + '/';
		  }
		}
		// The image name is checked as a path under ImgsDir, the same way as the output file.
		if (!ImgName.equals("") && !inFolder(ImgsDir + ImgName)) {
		  log.println("  The -imgname files must lie inside the server's folder.");
		  throw new ProcessingException();
		}
		int i1;
		// Drops the extension, so "out.html" becomes "out", the base passed to the Scanner.
		if ((i1 = ImgsFileBase.lastIndexOf('.')) != -1) {
		  try {
			ImgsFileBase = ImgsFileBase.substring(0,i1);
		  } catch (StringIndexOutOfBoundsException e) { ; }
		}
	  } else {
		// Without images, the Scanner gets null for both the directory and the base name.
		ImgsFileBase = null;
		ImgsDir = null;
	  }

	  scan = new Scanner(FileInput, outhandler, errhandler, scanHandler,
						 domathml, dowritetags, macrotext, PointSize, bg,
						 breakWidth, Align, VAlign,
						 CodeBase, Code, Archive, Cabbase, InPar, Par, Delims,
						 Expand, mathmlcomments, namespace, prefix, Iehead,
						 install, installer, doimages, 
						 ImgType, ImgName, ImgsDir, ImgsFileBase,
						 ColorSpace, Quality, allow_selection, linebreak,
						 controls, htmlerrors, ImgDir, LineSpacing,
						 XScale, YScale, Padding);

	  // process does the conversion; any exception it throws lands in the generic catch below.
	  scan.process();

	} catch(ProcessingException exc) {
	  log.println("  Terminating thread because of problems.");
	} catch (Exception e) {
			  log.println("  Terminating thread because of unknown problems: " + e);
	}

	// close the output streams
	try {
	  // The handlers are still null when an earlier step failed; the NullPointerException is
	  // swallowed like any other close failure.
	  errhandler.close();
	} catch (Exception e) {
	  ; // no stream to close. Don't sweat it.
	}
	try {
	  outhandler.close();
	} catch (Exception e) {
	  ; // no stream to close. Don't sweat it.
	}

    try {
		theConnection.close();
    } catch (IOException e2) {
		log.println("  Couldn't close socket: " + e2);
		// Returning here skips the exit message when the socket cannot be closed.
		return;
    }
    log.println( "exiting thread for " + outFileName);
  }

  /** Whether the named file lies inside the server's working folder. */
  private static boolean inFolder(String name) throws IOException {
	// Canonical paths resolve "..", "." and symbolic links. The separator added to the working
	// folder keeps a sibling such as "/srv2" from passing for "/srv", and the folder itself does
	// not pass. For example, with folder "/srv", "sub/../out.html" becomes "/srv/out.html" and
	// passes.
	return new File(name).getCanonicalPath().startsWith(new File("").getCanonicalPath() + File.separator);
  }

  /** Whether a client may have the source read: a file inside the server's folder, or a page on a public address. */
  private static boolean allowed(URL source) throws IOException {
	if (source.getProtocol().equals("file"))
	  return inFolder(URLDecoder.decode(source.getPath(), "UTF-8"));
	if (!source.getProtocol().equals("http") && !source.getProtocol().equals("https"))
	  return false;
	// Every address the host resolves to must be public: a loopback, wildcard, link-local or
	// site-local address rejects the source. An unknown host throws, which run treats as a bad
	// source.
	for (InetAddress a : InetAddress.getAllByName(source.getHost()))
	  if (a.isLoopbackAddress() || a.isAnyLocalAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress())
		return false;
	return true;
  }

  /**
   * Lists the options and their documented defaults on the given stream.
   */
  public void printUsage(PrintStream out) {
    out.println("com.tallezo.welmefen.wizard.sizeserver v3.01");
    out.println("Usage:  java sizeserver [options] -eq 'equation' | sourcefile \n");
    out.println("Default values for options are listed first or indicated in parentheses.\n");
    out.println("Applet Options:     -archive name             (none)");
    out.println("                    -code name                (com.tallezo.mathmlviewer)");
    out.println("                    -codebase URL             (.)");
    out.println("                    -controls false | true");
    out.println("\nOutput Options:     -outtype MathML_Applets|Applets|MathML_Only|Images_Only");
    out.println("                    -o outputfile");
    out.println("                    -installer URL            (none)");
    out.println("                    -iehead false | true");
    out.println("                    -namespace false | true");
    out.println("                    -prefix string            (none)");
    out.println("                    -errors filename          (errors to console)");
    out.println("                    -htmlerrors false | true");
    out.println("\nDisplay Options:    -selection true | false");
    out.println("                    -size pointsize           (18)");
    out.println("                    -wrapto number            (no wrapping unless set)");
    out.println("                    -xscale number            (1.0)");
    out.println("                    -yscale number            (1.0)");
    out.println("                    -padding number           (1)");
    out.println("                    -bg #rrggbb               (gray)");
    out.println("\nImage Options:      -imgdir dir               (current dir)");
    out.println("                    -imgname name             (outputfile + number)");
    out.println("                    -imgtype none | jpeg | png");
    out.println("                    -colorspace colors | grayscale");
    out.println("                    -quality excellent | verygood | good | notsogood");
    out.println("");
    out.println("\nsizeserver Options: -keyfile filename         (determined by runtime)");
    out.println("                    -readoptions filename");
    out.println("                    -saveoptions filename");
  }


}
