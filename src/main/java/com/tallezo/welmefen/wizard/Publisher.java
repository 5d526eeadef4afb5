package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.ExpiredFrame;
import com.tallezo.welmefen.Key;
import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.util.AlertBox;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;
import com.tallezo.welmefen.util.Paths;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

/**
 * Publishes the input set in the wizard window through the Scanner.
 */
public class Publisher extends Frame {

    /**
     * start() reads its fields through this frame, so main has to set it before start runs.
     */
    static WizardFrame wf;

	static String outfile = null;
	static String eq = null;
	static String fg = null;
	static String bg = null;
	static String codebase = null;
	static String code = "com.tallezo.welmefen.ViewerControl";
	static String outtype = null;
	static String docbase = null;
	static String archive = null;
	static String cabbase = null;
	static String installdir = null;
	static String imgtype = null;
	static String quality = null;
	static String colorspace = null;
	static String imgsdir = null;
	static String imgsfilebase = null;
	static String prefix = null;
	static String macro = null;
	static String par = null;
	static String delims = null;
	static String errfile = null;
	/**
	 * "left" and "baseline" are the values writeMathTag leaves out of the applet params.
	 */
	static String align = "left";
	static String valign = "baseline";
	static String imgname = null;
	static String usersimgdir = null;
	static boolean doimages = false;
	static boolean install = true;
	static URL src = null;
	static URL lmacro = null;
	static int point = 0;
	static int breakWidth = 0;
	static double leading = 0;
	static double xscale = 1;
	static double yscale = 1;
	static int padding = 1;
	static int unicode = 1;
	static int namespace = 0;
	static boolean expand = true;
	static boolean domathml = false;
	static boolean writetags = true;
	static boolean mathmlcomments = false;
	static boolean iehead = false;
	static boolean allow_selection = false;
	static boolean linebreak = false;
	static boolean controls = true;
	static boolean htmlerrors = false;
	static String padsize = "";
    private static int licenseStatus;
    private static Key licenseKey = new Key();
    private static Handler handler;
    private static Scanner scan;


	public static void main(String args[]) {
        
        Publisher pub = new Publisher();
        
        // the parameters are initialized with null.
        handler = new Handler();
        handler.setParameters(pub, null);

        scan = new Scanner(handler);

        // get the status of the keyfile.  This lets the program know what to do next.
	    licenseStatus = licenseKey.getLicenseStatus();

	    // Only status 2 opens the wizard; any other status shows the expired frame and ends main.
	    switch (licenseStatus)
	    {
	    	case 2:	// valid license
	    		wf = new WizardFrame(pub);
	    		break;
	    		
	    	default:
	    		new ExpiredFrame();
	    		return;
	    }
	}

	public void start() {
	   
	  String macrotext = "";
	  Reader FileInput = null;

	  // ----------- Check slot settings and get input ------------

	  ErrorHandler errhandler = new ErrorHandler(wf,5,45);

          try { 
        	  	// A ParameterException ends the run before any input is opened.
        	  	wf.getFields();
          } catch (ParameterException e) {
        	  	errhandler.println(e.toString());
        	  	errhandler.close();
                return;
	      }

	  // At least one input is required; when both are set, the file is used.
	  if ((src == null) && (eq == null)) {
	    errhandler.println("No input file or equation has been entered.");
	    errhandler.close();
		return;
	  }

	  // Open the input file/string and wrap it in a Reader

	  if (src != null) {

		  try {
			FileInput = new BufferedReader(new InputStreamReader(src.openStream()));
		  } catch (Exception e) {
			errhandler.println("Bad source file: ");
			errhandler.println();
			errhandler.println(src.getFile());
			errhandler.close();
			return;
		  }

	  } else {
		FileInput = new StringReader(eq);
	  }

	  if (lmacro != null) {
		try {
      		InputStream MacIS = lmacro.openStream();

      		byte[] b;

      		b = new byte[1024];

      		while ( true ) {
	        	int nread = 0;
		        try {
		          nread = MacIS.read(b);  // read all
		        } catch (IOException iex) {
		    	    errhandler.println(iex.getMessage());
		    	    throw iex;
		        }
	        	if (nread == -1) {	// end of File
	        		break;
	        	}
	        	// Each byte becomes one char with a zero high byte. The macro file is read without
	        	// any charset decoding, and a char is never split between two reads.
	        	macrotext = macrotext + new String(b, 0, 0, nread);	// append to pre
	        }

		} catch (Exception e) {
		  errhandler.println("Bad macro file: " + lmacro);
		  errhandler.close();
		  return;
		}
	  }


	  // trim carriage returns off the macro
	  try {
            // An empty macro text makes charAt(-1) throw and is left as is. The catch also ends
            // the loop when every char was a line end, leaving "".
            int len = macrotext.length() - 1;
            char testChar = macrotext.charAt(len);
            while ((testChar == '\n') || (testChar == '\r'))
            {
                 macrotext = macrotext.substring(0, len);
                 len = len - 1;
                 testChar = macrotext.charAt(len);
            }
    	  }
        catch (Exception ex) {;}

	  // The output window is shown only when output does not go to a file.
	  OutputHandler outhandler = new OutputHandler(outfile, wf);

      if (!outhandler.fileout) {
        outhandler.setVisible(true);
      }

	  // outtype has to be non-null here; the tests below match it in lower case.
	  String tmpouttype = outtype.toLowerCase();

	  // The "mathml" test comes first, so any type naming MathML turns MathML on and tags off. A
	  // type matching none of the three keeps the current flag values.
	  if (tmpouttype.indexOf("mathml") != -1) {
              domathml = true;
              writetags = false;
          } else if (tmpouttype.indexOf("applet") != -1) {
              writetags = true;
          } else if (tmpouttype.equals("images only")) {
              writetags = false;
              domathml = false;
          }

          doimages = tmpouttype.equals("images only") ||
			  tmpouttype.startsWith("applets with");

	  // Image output needs a format, so "none" falls back to "jpeg" when images are written.
	  if (doimages && imgtype.equals("none")) {
		imgtype = "jpeg";
	  }

	  // Cuts docbase back to its directory, keeping the last separator of either kind; e.g.
	  // "/site/pages/a.html" gives "/site/pages/". With no separator ix is -1, docbase becomes ""
	  // and the paths below stay unchanged.
	  if ((docbase != null) && (docbase.length() > 0)) {
		int bsix = docbase.lastIndexOf('\\');
		int fsix = docbase.lastIndexOf('/');
		int ix = bsix > fsix ? bsix : fsix;
		docbase = docbase.substring(0,ix+1);
		int len = docbase.length();
		// Each path that contains docbase loses its first len chars; e.g. codebase
		// "/site/pages/classes" becomes "classes".
		if ((codebase != null) && (codebase.indexOf(docbase) != -1))
		  codebase = codebase.substring(len);
		if ((archive != null) && (archive.indexOf(docbase) != -1))
		  archive = archive.substring(len);
		if ((cabbase != null) && (cabbase.indexOf(docbase) != -1))
		  cabbase = cabbase.substring(len);
		if ((installdir != null) && (installdir.indexOf(docbase) != -1))
		  installdir = installdir.substring(len);
	  }

	  if (doimages) {
		if (outfile != null) {
		  // With no separator six is -1, so the whole name is the base and imgsdir is "".
		  int six = outfile.lastIndexOf(Paths.slash);
		  try {
			imgsfilebase = outfile.substring(six + 1);
			imgsdir = outfile.substring(0,six + 1);
		  } catch (StringIndexOutOfBoundsException e) { ; }
		} else {
		  imgsfilebase = "untitled";
		  imgsdir = "./";
		}

		if ((usersimgdir != null) && (!usersimgdir.equals(""))) {
		  /* If the name the user entered for the image directory
		     does not end in a slash, add a slash. */
		  if (!usersimgdir.endsWith(Paths.slash)) {
			usersimgdir = usersimgdir + Paths.slash;
		  }
		  // first we test to see if this is a subdirectory of the
		  // path to the HTML file (use paths.slash so it works in
		  // Unix, Mac, and on Windows).
		  if (usersimgdir.startsWith(imgsdir)) {
			usersimgdir = usersimgdir.substring(imgsdir.length());
		  } else {
			/* A path that starts with a drive letter, a colon and the
			   separator (on Windows or OS/2), or with the separator
			   itself, is absolute and so not a subdirectory of the
			   directory containing the output file. */

			  boolean ispc = false;
			  try {				
				// charAt(1) and charAt(2) throw on names shorter than three chars; the catch
				// treats those as not a drive path.
				String os = System.getProperty("os.name").toLowerCase();
				String slash = Paths.slash;
				if ((("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(usersimgdir.toUpperCase().charAt(0)) != -1) &&
					(':' == usersimgdir.charAt(1)) &&
					(slash.charAt(0) == usersimgdir.charAt(2))) &&
					(   os.startsWith("windows")          // for Windows
					|| os.startsWith("os/2"))) {          // for OS/2
					ispc = true;
				} else {
					ispc = false;
				}
			  } catch (StringIndexOutOfBoundsException e) {
				ispc = false;
			  }
			
			// usersimgdir holds at least the separator added above, so charAt(0) is in range.
			if ((ispc == true) || (Paths.slash.charAt(0) == usersimgdir.charAt(0))) {
			  errhandler.print("The Image directory must be a subdirectory of the " +
							  "\ndirectory containing the output file.");                       
	 		  errhandler.close();
			  return;
			}
		  }
		  File imgsdirf = new File(imgsdir + usersimgdir);

		  if (imgsdirf.exists()) {
			if (!imgsdirf.isDirectory()) {
			  ErrorHandler eh = new ErrorHandler(wf, 2, 50);
			  eh.print("The Image Dir. option must be a directory.");
              eh.close();
			  return;
			} else {
			  // This is an existing subdirectory. Append it to
			  // imgsdir.
			  imgsdir = imgsdir + usersimgdir;
			}
		  } else {
			// mkdir creates only the last directory level, hence the hint about parent
			// directories.
			if (!imgsdirf.mkdir()) {
			  ErrorHandler eh = new ErrorHandler(wf, 3, 68);
			  eh.print("Could not create the directory specified by the Image Dir. option.\n" +
					 "You may need to create one or more of" +
					 " the parent directories.");
              eh.close();
			  return;
			} else {
			  // This was a new subdirectory that we
			  // successfully made.  Append it to imgsdir.

			  imgsdir = imgsdir + usersimgdir;
			}

		  }

		  if (! imgsdir.endsWith(Paths.slash)) {
			// Add a trailing slash so the image files names will
			// start correctly.
			  imgsdir = imgsdir + Paths.slash;
		  }
		  // convert the usersimgdir slashes to forward slashes for the HTML.
		  if (Paths.slash.charAt(0) != '/')
		  {
		  	String sim2 = "";
		  	char c2;
		  	char c3 = Paths.slash.charAt(0);
		  	for (int ij = 0; ij < usersimgdir.length(); ij++)
		  	{
		  		c2 = usersimgdir.charAt(ij);
		  		
		  		if (c2 == c3)
		  			sim2 = sim2 + "/";
		  		else
		  			sim2 = sim2 + c2;
		  	}
		  	// The result always ends in "/" unless it is empty; e.g. "imgs\eq\" on Windows becomes
		  	// "imgs/eq/".
		  	if ((sim2.equals("")) || (sim2.endsWith("/")))
		  		usersimgdir = sim2;
		  	else
		  		usersimgdir = sim2 + "/";
		  }
		} // done with the user wanting to specify a subdirectory for image files.

		int i1;
		String sTmp = "";
		// The extension is cut from the base name, e.g. "page.html" gives "page". An output name
		// ending in jpg, jpeg or png turns image writing off and shows an alert.
		if ((i1 = imgsfilebase.lastIndexOf('.')) != -1) {
		  try {
			sTmp = imgsfilebase.substring(i1 + 1).toLowerCase();
			imgsfilebase = imgsfilebase.substring(0,i1);
		  } catch (StringIndexOutOfBoundsException e) { ; }
          if (sTmp.equals("jpg") || sTmp.equals("jpeg") ||
              sTmp.equals("png")) {
		    doimages = false;
            new AlertBox(wf, "You have to save it to a web page, with images embedded.").setVisible(true);
          }
		}

	  } else {
		imgsfilebase = null;
		imgsdir = null;
	  }

	  errhandler.close();

	  // An empty error file name is passed on as null.
	  if (("").equals(errfile)) {
		  errfile = null;
	  }

	  errhandler = new ErrorHandler(errfile, wf);

	    scan.process(FileInput, outhandler, errhandler,
			       domathml, writetags, macrotext, point, fg, bg,
			       breakWidth, align, valign, codebase, code, archive,
			       cabbase, par,
			       macro, delims, expand, mathmlcomments, namespace, prefix, iehead,
			       install, installdir, doimages, imgtype, imgname, imgsdir,
			       imgsfilebase,
			       colorspace, quality, allow_selection, linebreak, controls,
			       htmlerrors, usersimgdir, leading, xscale, yscale, padding, unicode);


	
	// close the input stream(s)
	try {
	  // Closed only after process has read the whole input into its page.
	  FileInput.close();
	} catch (IOException ioex) {
	  errhandler.println(ioex.toString());
	}

	errhandler.close();

	outhandler.close();
  }

}
