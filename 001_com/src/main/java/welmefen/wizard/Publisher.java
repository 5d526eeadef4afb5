/*
 * Starts the publisher from main, which checks the license status and opens a WizardFrame only
 * when it is 2; start then converts one input. start pulls the options into the static fields
 * through wf.getFields, opens the source URL or the equation text and loads an optional macro
 * file. It then works out the output mode, image directory and image base name from outtype,
 * outfile and usersimgdir. Last, it hands everything to the Scanner built in main, so start
 * depends on main having set wf and scan first.
 */
package welmefen.wizard;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import welmefen.ExpiredFrame;
import welmefen.Key;
import welmefen.app.Handler;
import welmefen.util.AlertBox;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**Entry point of the publisher. It checks the license, opens the wizard
 * frame, and converts the input with the options gathered from it.
 */

public class Publisher extends Frame {

    /**
     * Set only when the license status is 2; start reads the form through it and uses it as the
     * parent of its error and alert windows.
     */
    static WizardFrame wf;
    /**
     * Options shared as static state between the wizard and start. start rewrites several of them
     * in place (docbase, codebase, archive, cabbase, installdir, imgtype, imgsdir, imgsfilebase,
     * usersimgdir), and the rewritten values remain for any later call.
     */
    static String
            outfile, eq, fg, bg, codebase, code = "welmefen.ViewerControl",
            outtype, docbase, archive, cabbase, installdir, imgtype, quality,
            colorspace, imgsdir, imgsfilebase, prefix, macro, par, delims, errfile;

    static String align = "left", valign = "baseline", imgname, usersimgdir;
    static boolean doimages = false, install = true;
    static URL src, lmacro;

    static int point = 0, breakWidth = 0;
    static double leading = 0, xscale = 1, yscale = 1;
    static int padding = 1, unicode = 1, namespace = 0;

    static boolean expand = true, domathml = false, writetags = true,
            mathmlcomments = false, iehead = false,
            allow_selection = false, linebreak = false,
            controls = true, htmlerrors = false;
    static String padsize = "";


    private static int licenseStatus;
    private static Key k = new Key();
    private static Handler handler;
    private static Scanner scan;

    public static void main(String args[]) {
        Publisher pub = new Publisher();

        handler = new Handler();
        handler.setParameters(pub, null);
        scan = new Scanner(handler);

        // Only status 2 opens the wizard; any other value shows an ExpiredFrame instead.
        licenseStatus = k.getLicenseStatus();
        switch (licenseStatus) {
            case 2: // valid license
                wf = new WizardFrame(pub);
                break;
            default:
                new ExpiredFrame();
                break;
        }
    }


    public void start() {

        String macroText = "";
        InputStream maccess;


        ErrorHandler je = new ErrorHandler(wf, 5, 45);

        try {
            // Fills the static fields from the form; a ParameterException is printed to je and
            // ends this run before any input is opened.
            wf.getFields();
        }
        catch (ParameterException e) {
            je.println(e.toString());
            je.close();
            return;
        }

        // At least one input is required; when both are set, src is used and eq is ignored.
        if (src == null && eq == null) {
            je.println("No input file or equation has been entered.");
            je.close();
            return;
        }
        Reader r;
        if (src != null) {
            try {
                r = new BufferedReader(new InputStreamReader(src.openStream()));
            }
            catch (Exception e) {
                je.println("Bad source file: ");
                je.println();
                je.println(src.getFile());
                je.close();
                return;
            }
        } else {
            r = new StringReader(eq);
        }
        if (lmacro != null) {
            try {
                maccess = (lmacro).openStream();
                // Reads the macro file in 1024-byte chunks. The hibyte constructor turns each byte
                // into a char whose high byte is 0; offset i stays 0, so the n bytes of each read
                // are appended. A read failure is printed and rethrown so the outer catch reports
                // the bad file and returns.
                byte[] inbyte = new byte[1024];
                int n;
                int i = 0;
                while (true) {
                    try {
                        n = maccess.read(inbyte);
                        if (n == -1) break;
                        macroText += new String(inbyte, 0, i, n);
                    }
                    catch (java.io.IOException e) {
                        je.println(e.getMessage());
                        throw e;
                    }
                }
            }
            catch (Exception e) {
                je.println("Bad macro file: " + lmacro);
                je.close();
                return;
            }
        }

        // drop trailing line breaks from the macro text
        try {
            // For "abc\r\n", l=4 removes '\n', l=3 removes '\r', and 'c' stops the loop. An empty
            // text throws at charAt(-1) and stays empty; a text of only line breaks is cut down to
            // "" before the same exception ends the loop.
            int l = macroText.length() - 1;
            char c = macroText.charAt(l);
            while (c == '\n' || c == '\r') {
                macroText = macroText.substring(0, l);
                l--;
                c = macroText.charAt(l);
            }
        }
        catch (Exception e) {
            ;
        }

        OutputHandler jp = new OutputHandler(outfile, wf);
        if (!jp.fileout) jp.setVisible(true);

        // An outtype containing "mathml" selects MathML without applet tags. One containing
        // "applet" only turns tags on and leaves domathml unchanged. "images only" turns both off.
        // Images are made for "images only" or any type starting with "applets with", with jpeg
        // used when imgtype is none.
        String outt = outtype.toLowerCase();
        if (outt.indexOf("mathml") != -1) {
            domathml = true;
            writetags = false;
        } else if (outt.indexOf("applet") != -1)
            writetags = true;
        else if (outt.equals("images only")) {
            writetags = false;
            domathml = false;
        }
        doimages = outt.equals("images only") ||
                outt.startsWith("applets with");
        if (doimages && imgtype.equals("none"))
            imgtype = "jpeg";
        // Cuts docbase back to its directory, then removes that many leading characters from
        // codebase, archive, cabbase and installdir when they contain it. For example,
        // "C:\web\page.html" becomes "C:\web\" (7 chars), so codebase "C:\web\classes" becomes
        // "classes".
        if (docbase != null && docbase.length() > 0) {
            int baseLast1, baseLast2, baseLast, dfl;
            baseLast1 = docbase.lastIndexOf('\\');
            baseLast2 = docbase.lastIndexOf('/');
            baseLast = baseLast1 > baseLast2 ? baseLast1 : baseLast2;
            docbase = docbase.substring(0, baseLast + 1);
            dfl = docbase.length();
            if ((codebase != null) && (codebase.indexOf(docbase) != -1))
                codebase = codebase.substring(dfl);
            if ((archive != null) && (archive.indexOf(docbase) != -1))
                archive = archive.substring(dfl);
            if ((cabbase != null) && (cabbase.indexOf(docbase) != -1))
                cabbase = cabbase.substring(dfl);
            if ((installdir != null) && (installdir.indexOf(docbase) != -1))
                installdir = installdir.substring(dfl);
        }

        if (doimages) {

// The value of fileSeparatorChar is different on different platforms.
            String slash = System.getProperty("file.separator");
            // Splits outfile at the last platform separator into a directory and a base name. With
            // no separator, lastSlash is -1, giving an empty imgsdir and the whole name as the
            // base.
            if (outfile != null) {
                int lastSlash = outfile.lastIndexOf(slash);
                try {
                    imgsfilebase = outfile.substring(lastSlash + 1);
                    imgsdir = outfile.substring(0, lastSlash + 1);
                }
                catch (StringIndexOutOfBoundsException e) {
                    ;
                }
            } else {
                imgsfilebase = "untitled";
                imgsdir = "./";
            }
            if ((usersimgdir != null) && !(usersimgdir.equals(""))) {

                // A user directory that already starts with imgsdir is made relative to it;
                // otherwise it is rejected if it looks absolute.
                if (usersimgdir.startsWith(imgsdir))
                    usersimgdir = usersimgdir.substring(imgsdir.length());
                else {
                    // usersimgdir must be a subdirectory of imgsdir;
                    // absolute paths are rejected.
                    int errorFlag = 0;
                    try {
                        String osName = System.getProperty("os.name").toLowerCase();
                        // Flags a drive-letter path such as "D:\img" on Windows or OS/2; a value
                        // shorter than three characters throws in charAt and counts as not a drive
                        // path.
                        if (("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(usersimgdir.toUpperCase().charAt(0)) != -1) &&
                                (':' == usersimgdir.charAt(1)) &&
                                (slash.charAt(0) == usersimgdir.charAt(2)) &&
                                (osName.startsWith("windows") || osName.startsWith("os/2")))
                            errorFlag = 1;
                        // absolute pathname
                    }
                    catch (StringIndexOutOfBoundsException e) {
                        errorFlag = 0;
                    }
                    // usersimgdir is non-empty here, so charAt(0) is in range; a leading separator
                    // also marks an absolute path.
                    if (errorFlag == 1 || (slash.charAt(0) == usersimgdir.charAt(0))) {
                        je.print("The Image directory must be a subdirectory of the \n" +
                                "directory containing the output file.");
                        je.close();
                        return;
                    }
                }

                // Check that the directory exists, creating it if needed.
                File f = new File(imgsdir + usersimgdir);
                // The image directory must already be a directory or be created here; mkdir
                // creates one level only, so missing parents make it fail.
                if (f.exists()) {
                    if (f.isDirectory())
                        imgsdir += usersimgdir;
                    else {
                        // pop up error message to say that option should be a directory
                        ErrorHandler we = new ErrorHandler(wf, 2, 50);
                        we.print("The Image Dir. option must be a directory.");
                        we.close();
                        return;

                    }
                } else {
                    if (f.mkdir())
                        imgsdir += usersimgdir;
                    else {

                        // pop up error message to say that the directory could not be created
                        ErrorHandler we = new ErrorHandler(wf, 3, 68);
                        we.print("Could not create the directory specified by the Image Dir. option.\n" +
                                "You may need to create one or more of the parent directories.");
                        we.close();
                        return;

                    }
                }
                // Next, if "slash" does NOT appear at the end of
                // imgsdir, insert one there.
                if (!imgsdir.endsWith(slash))
                    imgsdir += slash;

                // If "slash" isn't "/", convert it to "/" in usersimgdir
                // and make sure it ends with "/".
                if (slash.charAt(0) != '/') {
                    // With a separator other than '/', rewrites usersimgdir using '/' and makes it
                    // end in one: "img\sub" becomes "img/sub/". c ends as the last character, so a
                    // trailing separator is already a '/' in workStr.
                    String workStr = "";
                    char c = 0;
                    for (int i = 0; i < usersimgdir.length(); i++) {
                        c = usersimgdir.charAt(i);
                        if (c == slash.charAt(0))
                            workStr += "/";
                        else
                            workStr += c;
                    }
                    if (c != '/' && c != slash.charAt(0))
                        usersimgdir = workStr + "/";
                    else
                        usersimgdir = workStr;
                }
            }


            // Drops the extension from the base name and keeps it in fmt: "page.png" gives base
            // "page" and fmt "png".
            int dl = imgsfilebase.lastIndexOf('.');
            String fmt = "";
            if (dl != -1)
                try {
                    fmt = imgsfilebase.substring(dl + 1).toLowerCase();
                    imgsfilebase = imgsfilebase.substring(0, dl);
                }
                catch (StringIndexOutOfBoundsException e) {
                }

            // An output file named as an image turns image generation off, and the user is told to
            // save to a web page instead.
            if (fmt.equals("jpg") || fmt.equals("jpeg") || fmt.equals("png")) {
                doimages = false;
                AlertBox a;
                a = new AlertBox(wf, "You have to save it to a web page, with images embedded.");
                a.setVisible(true);
            }
        } else {
            imgsfilebase = null;
            imgsdir = null;
        }

        je.close();
        // An empty error file name is passed on as null, the same as none given.
        if ("".equals(errfile)) errfile = null;
        ErrorHandler thisError = new ErrorHandler(errfile, wf);

        scan.process(r, jp, thisError, domathml, writetags, macroText, point, fg, bg, breakWidth,
                align, valign, codebase, code, archive, cabbase, par, macro, delims,
                expand, mathmlcomments, namespace, prefix, iehead, install, installdir,
                doimages, imgtype, imgname, imgsdir, imgsfilebase, colorspace, quality,
                allow_selection, linebreak, controls, htmlerrors, usersimgdir, leading,
                xscale, yscale, padding, unicode);

        // The reader is closed only after process returns; a close failure is reported through the
        // same error handler before both handlers are closed.
        try {
            r.close();
        }
        catch (IOException e) {
            thisError.println(e.toString());
        }
        thisError.close();
        jp.close();
    }
}
