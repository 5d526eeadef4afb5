package welmefen.wizard;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

import welmefen.app.Handler;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**This class processes requests made to the sizeserver.
 * <p/>
 * It starts out by getting a list of options from the input stream,
 * then creates an output stream, then creates a Scanner to process it.
 */

public class ProcessingThread extends Frame implements Runnable {
    /**
     * The socket is owned by this object and run() always closes it at the end; log receives every
     * progress and error line.
     */
    Socket theConnection;
    PrintStream log;


    /**
     * Nothing is read here; all reading and processing happens in run().
     */
    public ProcessingThread(Socket connection, PrintStream output) {
        theConnection = connection;
        log = output;
    }

/**Read the options from the socket, and interpret them.*/

    public void run() {

/******************************************************************************

   Options are read from the socket as lines of the form key=value, ending
   with a line holding a single ".".  Lines without a value are skipped.
   If an option is not given, the default listed below is used.


   Applet options
   ==============

   codebase             Codebase of the applet. Default none.
   archive              Archive of the applet. Default none.
   code                 Class name of the applet.
                          Default welmefen.ViewerControl.
   controls             Default false.

   Output options
   ==============

   o                    Output file name. Default out.html.
   outtype              Type of output. One of:
                             "MathML_Applets"
                             "Applets"
                             "MathML_Only"
                             "Images_Only"
                          Default "MathML_Applets".
   installer            If given, the installer is used. Default none.
   errors               Name of file to which errors go. Default errors.
   htmlerrors           Default false.
   iehead               Default false.
   namespace            Default false.
   prefix               Namespace prefix for MathML elements. Default none.

   Display options
   ===============

   bg                   Background color for applets. Default none.
   wrapto               Wrap width; 0 means no wrapping. Default 0.
   xscale               Horizontal scale of images. Default 1.
   yscale               Vertical scale of images. Default 1.
   padding              Padding around images. Default 1.
   allow_selection      Default true.
   size                 Point size. Default 18.
   align                Default center.
   valign               Default top.

   Image options
   =============

   imgdir               Directory where image files are written, relative
                          to the directory of the output file. Default none.
   imgname              Image base name. Default empty.
   imgtype              none, jpeg or png. Default none; jpeg is used when
                          images are wanted but no type is given.
   colorspace           Default colors.
   quality              "excellent", "verygood", "good" or "notsogood".
                          Default excellent.

   Input
   =====

   src                  URL of the source file. Required.

******************************************************************************/

        String o = null,
                installer = null,
                par = "mathml", delims = "mathml", macro = null,
                archive = null, cabbase = null,
                bg = null, imgsdir = null, imgsfilebase = null,
                imgdir = null, imgname = null,
                prefix = null, align, valign,
                outtype, imgtype, colorspace, quality, errors,
                macroText = "";

        String vcodebase = null, vcode = "welmefen.ViewerControl";

        String[] a = null;
        int allow_selection = 0, quoteFile = 0;
        int size = 18, wrapTo = 0;
        double xscale = 1, yscale = 1;
        int padding = 1;
        URL src = null;
        String eq = null;
        OutputHandler jp = null;
        ErrorHandler je = null;
        Scanner scan = null;
        boolean expand = false, iehead = false, namespace = false,
                install = false, controls = true,
                mathmlcomments = false, htmlerrors = false;
        double leading = 0;
        Handler handler = null;

        new Long((new Date()).getTime()).toString();
        String suffix = "";


        // Every expected failure is logged and then turned into a ProcessingException, so the
        // outer catch only adds the termination line. Cleanup below runs in every case.
        try {

/* Set up to read from the socket */
            DataInputStream myInput;
            try {
                myInput = new DataInputStream(theConnection.getInputStream());
                new PrintStream(theConnection.getOutputStream());
            } catch (IOException e) {
                log.println("  Socket problem:" + e);
                throw new ProcessingException();
            }

/******************************************************************
 * This block reads the options from the socket into the
 * strings[] array, in the form of arguments to a method.
 * ********************************************************/

            String[] strings = new String[50];
            // Each accepted option takes two slots, "-key" then value. More than 25 options run
            // past the 50 slots, and the ArrayIndexOutOfBoundsException reaches the catch-all at
            // the end.
            String thisLine = null;
            int i = 0;
            CommandLineProcessor clp;
            try {
                DataInputStream dis = new DataInputStream(myInput);
                thisLine = dis.readLine();
                // Reading stops at a line holding only "." or at end of stream. The value is
                // everything after the first "=", so "a=b=c" gives key "a" and value "b=c". Lines
                // without "=" or ending in "=" are dropped.
                while (thisLine != null && !thisLine.equals(".")) {
                    int eq_i = thisLine.indexOf("=");
                    if ((eq_i >= 0) && (eq_i < thisLine.length() - 1)) {
                        String key = thisLine.substring(0, eq_i);
                        String value = thisLine.substring(eq_i + 1);
                        strings[i] = "-" + key;
                        strings[i + 1] = value;
                        i += 2;
                    }
                    thisLine = dis.readLine();
                }
                // The current working directory as a file URL is passed to the processor as its
                // base. It is null if the URL cannot be formed.
                URL baseurl;
                try {
                    baseurl = new URL("file:" + (new File("").getAbsolutePath()));
                } catch (MalformedURLException e) {
                    baseurl = null;
                }
                // Only the first i filled slots are copied, so the processor and the handler never
                // see the unused null slots.
                a = new String[i];
                int j;
                for (j = 0; j < i; j++) {
                    a[j] = strings[j];
                }
                clp = new CommandLineProcessor(baseurl, a);
            } catch (IOException e) {
                log.println("  Problems reading options.");
                throw new ProcessingException();
            }
            try {
                // Stored as 1/0 and turned back into a boolean in the Scanner call.
                allow_selection = clp.getBoolean("allow_selection", true) ? 1 : 0;

                archive = clp.getString("archive", null);

                bg = clp.getString("bg", null);

                vcode = clp.getString("code", "welmefen.ViewerControl");

                vcodebase = clp.getString("codebase", null);

                // colorspace, imgname, imgtype, outtype and quality are lowercased, so the
                // comparisons below use lowercase names. align, valign, bg and the paths keep
                // their case.
                colorspace = clp.getString("colorspace", "colors").toLowerCase();

                controls = clp.getBoolean("controls", false);

                // suffix is empty, so the defaults are "errors" and "out.html".
                errors = clp.getString("errors", "errors" + suffix);

                htmlerrors = clp.getBoolean("htmlerrors", false);

                imgname = clp.getString("imgname", "").toLowerCase();

                imgtype = clp.getString("imgtype", "none").toLowerCase();

                align = clp.getString("align", "center");

                valign = clp.getString("valign", "top");

                outtype = clp.getString("outtype", "mathml_applets").toLowerCase();

                size = clp.getInteger("size", 18);

                quality = clp.getString("quality", "excellent").toLowerCase();

                clp.getString("saveoptions", null);

                imgdir = clp.getString("imgdir", null);

                xscale = clp.getDouble("xscale", 1);
                yscale = clp.getDouble("yscale", 1);

                padding = clp.getInteger("padding", 1);

                namespace = clp.getBoolean("namespace", false);

                prefix = clp.getString("prefix", null);

                iehead = clp.getBoolean("iehead", false);

                installer = clp.getString("installer", null);

                clp.getString("keyfile", null);

                wrapTo = clp.getInteger("wrapto", 0);

                src = clp.getURL("src", null);

                o = clp.getString("o", "out" + suffix + ".html");
            } catch (ParameterException e) {
                log.println("  Parameter exception: " + e);
                throw new ProcessingException();
            }

            // The handler gets the same argument array as the processor.
            handler = new Handler();
            handler.setParameters(this, a);

            if (htmlerrors)
                je = new ErrorHandler(new StringBuffer());
            else
                je = new ErrorHandler(errors);
            // Set the input
            if (src == null && eq == null) {
                log.println("  No " + "src or eq specified...");
                throw new ProcessingException();
            }


            Reader rdr;
            if (src != null) {
                try {
                    rdr = new BufferedReader(new InputStreamReader(src.openStream()));
                } catch (Exception e) {
                    log.println("  Bad source file: " + src);
                    throw new ProcessingException();
                }
            } else {
                rdr = new StringReader(eq);
            }
            jp = new OutputHandler(o, null);
            boolean domathml = true;
            // Flags come from the outtype name. "mathml_applets" sets both domathml and writetags,
            // while "mathml_only" sets domathml alone.
            if (outtype.startsWith("mathml"))
                domathml = true;
            else
                domathml = false;
            boolean writetags = true;
            if (outtype.endsWith("applets"))
                writetags = true;
            else
                writetags = false;
            boolean doimages = false;
            // "images_only" always wants images. Any other type except "mathml_only" wants them
            // only when imgtype is not "none".
            if ((outtype.equals("images_only")) ||
                    ((!imgtype.equals("none")) &&
                            (!outtype.equals("mathml_only"))))
                doimages = true;
            if (doimages && imgtype.equals("none"))
                imgtype = "jpeg";
            if (installer != null)
                install = true;
            // Any nonzero wrap width turns on quoteFile.
            if (wrapTo != 0)
                quoteFile = 1;
            // Image paths are derived from the output name, so without one no images are made.
            if (o == null)
                doimages = false;
            if (doimages) {
                // Split at the last separator of either kind. For example, "docs/eq.html" gives
                // imgsdir "docs/" and imgsfilebase "eq.html". With no separator, oLast is -1, so
                // imgsdir is "" and the base is the whole name.
                int oLast1 = o.lastIndexOf('\\');
                int oLast2 = o.lastIndexOf('/');
                int oLast = oLast1 > oLast2 ? oLast1 : oLast2;
                try {
                    imgsfilebase = o.substring(oLast + 1);
                    imgsdir = o.substring(0, oLast + 1);
                } catch (StringIndexOutOfBoundsException e) {
                }
                if (imgdir != null) {
                    // An absolute imgdir must start with the output directory and is made relative
                    // to it. For example, o "/www/a.html" with imgdir "/www/img" leaves imgdir
                    // "img".
                    if (imgdir.startsWith("/")) {
                        if (imgdir.startsWith(imgsdir))
                            imgdir = imgdir.substring(imgsdir.length());
                        else {
                            log.println(
                                    "  The -imgdir directory must be a subdirectory " +
                                            "of the directory containing the output file.");
                            throw new ProcessingException();
                        }
                    }
                    // Only the last level is created; missing parents make mkdir fail.
                    File f = new File(imgsdir + imgdir);
                    if (f.exists()) {
                        if (f.isDirectory())
                            imgsdir += imgdir;
                        else {
                            log.println(
                                    "  The -imgdir argument must be a directory");
                            throw new ProcessingException();
                        }
                    } else if (f.mkdir())
                        imgsdir += imgdir;
                    else {
                        log.println("  Could not create the image directory " +
                                imgdir + ".\n" +
                                "You may need to create one or more of" +
                                " the parent directories.");
                        throw new ProcessingException();
                    }
                    // The "/" is added to both imgsdir and imgdir together, so imgdir stays the
                    // tail of imgsdir.
                    if (!imgsdir.endsWith("/")) {
                        imgsdir += '/';
                        imgdir += '/';
                    }
                }
                // strip the extension from the image base name
                int dl = imgsfilebase.lastIndexOf('.');
                if (dl != -1)
                    try {
                        imgsfilebase = imgsfilebase.substring(0, dl);
                    } catch (StringIndexOutOfBoundsException e) {
                    }
            } else {
                // Both stay null when no images are made.
                imgsfilebase = null;
                imgsdir = null;
            }

            scan = new Scanner(rdr, jp, je, handler, domathml, writetags, macroText, size, bg,
                    wrapTo, align, valign, vcodebase,
                    vcode, archive, cabbase, par, macro, delims,
                    expand, mathmlcomments, namespace, prefix, iehead,
                    install, installer, doimages, imgtype, imgname,
                    imgsdir, imgsfilebase, colorspace, quality,
                    allow_selection == 1, quoteFile == 1, controls, htmlerrors,
                    imgdir, leading, xscale, yscale, padding);

            scan.process();

        } catch (ProcessingException e) {
            log.println("  Terminating thread because of problems.");
        } catch (Exception e) {
            log.println("  Terminating thread because of unknown problems: " + e);
        }
        // je or jp may still be null if an earlier step failed; the swallowed exception covers
        // that.
        try {
            je.close();
        } catch (Exception e) {
        }
        try {
            jp.close();
        } catch (Exception e) {
        }
        try {
            theConnection.close();
        } catch (IOException e) {
            log.println("  Couldn't close socket: " + e);
        }
        // o is null if the thread ended before the options were read.
        log.println("exiting thread for " + o);
    }

    public void printUsage(PrintStream err) {
        err.println("welmefen.wizard.sizeserver v3.0b2");
        err.println("Usage:  java sizeserver [options] -eq 'equation' | sourcefile \n");
        err.println("Default values for options are listed first or indicated in parentheses.\n");
        err.println("Applet Options:     -archive name             (none)");
        err.println("                    -code name                (com.tallezo.mathmlviewer)");
        err.println("                    -codebase URL             (.)");
        err.println("                    -controls false | true");
        err.println("\nOutput Options:     -outtype MathML_Applets|Applets|MathML_Only|Images_Only");
        err.println("                    -o outputfile");
        err.println("                    -installer URL            (none)");
        err.println("                    -iehead false | true");
        err.println("                    -namespace false | true");
        err.println("                    -prefix string            (none)");
        err.println("                    -errors filename          (errors to console)");
        err.println("                    -htmlerrors false | true");
        err.println("\nDisplay Options:    -selection true | false");
        err.println("                    -size pointsize           (18)");
        err.println("                    -wrapto number            (no wrapping unless set)");
        err.println("                    -xscale number            (1.0)");
        err.println("                    -yscale number            (1.0)");
        err.println("                    -padding number           (1)");
        err.println("                    -bg #rrggbb               (gray)");
        err.println("\nImage Options:      -imgdir dir               (current dir)");
        err.println("                    -imgname name             (outputfile + number)");
        err.println("                    -imgtype none | jpeg | png");
        err.println("                    -colorspace colors | grayscale");
        err.println("                    -quality excellent | verygood | good | notsogood");
        err.println("");
        err.println("\nsizeserver Options: -keyfile filename         (determined by runtime)");
        err.println("                    -readoptions filename");
        err.println("                    -saveoptions filename");
    }
}
