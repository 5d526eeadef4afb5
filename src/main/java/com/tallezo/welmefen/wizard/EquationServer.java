/*
 * Runs a batch equation translator from the command line. main builds a CommandLineProcessor from
 * the arguments, resolves the license status and calls start only when that status is 2. start
 * reads every option through the static cl. A -readoptions file can replace cl, and -saveoptions
 * can write the settings back in the same key=value form. It then opens the source, either a file
 * or URL or the -eq string, loads any -lmacro text and works out the output and image paths before
 * handing everything to Scanner.process. Most argument and input errors print a message and end
 * the program with exit status 0.
 */
package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.Key;
import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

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

/**
 *
 * This application is designed to automatically translate equations embedded in a web
 * page into applets that will be correctly matched for the end user. Furthermore, it is
 * also designed to be a command-line version of the Wizard, which allows the user to
 * translate pages using a batch process.
 *
 */

public class EquationServer extends Frame{
    /**
     * Set by main and read by start, so start must not run before main has created it; start may
     * replace it with a processor built from a -readoptions file.
     */
    static CommandLineProcessor cl = null;

    /**
     * Only the value 2 lets main go on to start; any other value ends the run.
     */
    private static int licenseStatus;
        
    /**
     * Created once when the class loads; main uses it only for the license lookup.
     */
    private static Key key = new Key();


    public static void main(String args[]) {
        EquationServer eqServ = new EquationServer();

        URL basepath;
        try {
            // Makes a file URL for the current working directory, so relative source or macro
            // paths resolve against the directory the tool was started from.
            basepath = new URL("file:" + (new File("")).getAbsolutePath());
        }
        catch (MalformedURLException e) {
            basepath = null;
        }
    
        // Arguments that have no leading dash are stored under the empty key, so later in start
        // cl.getURL("") yields the last such argument as the source file.
        cl = new CommandLineProcessor(basepath, args);
        
        /*  read the license key file, if one is given */
        String keyFilename = null;
        // Any failure here leaves keyFilename null, so the license is then checked without a key
        // file.
        try {
            keyFilename = cl.getString("keyfile", null);
        }
        catch (Exception e) {}

        if (keyFilename == null) {
            licenseStatus = key.getLicenseStatus();
        }
        else {
            licenseStatus = key.getLicenseStatus(keyFilename);
        }

        /*  show license errors */
        switch (licenseStatus) {
        // Only this status continues; it passes the original args on, although start reads options
        // through the static cl.
        case 2 :
            eqServ.start(args);
            break;

        default :
            // Printed to standard output, and the process still exits with status 0.
            System.out.println("WebEQ License is invalid or has expired");
            System.exit(0);
            break;
        }
    }


    /**
     * Runs one whole translation and always ends in System.exit, so nothing after a call to start
     * in main runs.
     */
    public void start(String[] args) {
        
        // This Handler receives the frame and the raw arguments and is later passed to the Scanner
        // constructor.
        Handler aFrame = new Handler();
        aFrame.setParameters(this,args);
        
        String aMath = null;
        Reader in = null;
        URL sourceURL = null;
        URL metafile = null;
        String macro = "";
        String fg = null;
        // Like bg, fg is taken as a plain string and is not checked here.
        String bg = null;
        // Never set from the command line.
        boolean iehead = false;
        String codebase = null;
        String code = null;
        String aParser = null;
        String cabbase = null;
        String archive = null;
        String prefix = null;
        String imgName = null;
        String errorsFile = null;
        boolean htmlErrors = false;
        boolean addComments = false;
        String namespace = null;
        int namespaceCode;
        int unicode = 0;
        String outType = null;
        
        String installer = null;
        String delims = null;
        String macroFile = null;
        String outPath = null;
        boolean expandFramed = true;
        String saveOptions = null;
        String readOptions = null;
        double leading = 0;
        double xScale = 1;
        double yScale = 1;
        int breakWidth = 0;
        String imgPath = null;
        String imgType = null;
        String quality = null;
        String colorspace = null;
        boolean allowSelection = false;
        boolean breakLines = false;
        String align = null;
        String valign = null;
        boolean controls = true;
        boolean installed = false;
        // Always 1 here and passed unchanged to Scanner.process.
        int startingLine = 1;
        int pointSize = 0;
        String keyFile = null;
        String imgDir = null;
        
        try {
            // These first reads use the original command line, so the source file and -eq keep
            // their values even when -readoptions later replaces cl.
            sourceURL = cl.getURL("",(URL)null);
            aMath = cl.getString("eq",null);
            readOptions = cl.getString("readoptions",null);
            // -o and -imgdir are never saved, so they are read here, before options from a file
            // take the place of the command line.
            outPath = cl.getString("o",null);
            imgDir = cl.getString("imgdir", null);
        }
        catch(ParameterException e) {
            System.out.println(e);
            printUsage();
            System.exit(0);
        }
    
        if(readOptions != null) {
            // Holds the "-key" and "value" pairs built from the file; it starts at 50 slots and
            // doubles whenever the next pair would not fit.
            String[] new_args = new String[50];
            int count = 0;
            
            try {
                DataInputStream opts = new DataInputStream(new FileInputStream(readOptions));
                String opt = opts.readLine();
                while(opt != null) {
                    // Skips lines with no '=' and lines whose '=' is the last character, so
                    // "size=24" becomes "-size", "24" while "size=" and "#note" are ignored.
                    int equalsPos = opt.indexOf("=");
                    if (equalsPos < 0 || equalsPos >= opt.length() - 1) {
                        opt = opts.readLine();
                        continue;
                    }
                    // Only the first '=' splits the line, so the value may itself contain '=';
                    // CommandLineProcessor later lowercases the key.
                    String key = opt.substring(0,equalsPos);
                    String val = opt.substring(equalsPos + 1);
                    if (count + 2 > new_args.length) {
                        String[] grown = new String[new_args.length * 2];
                        System.arraycopy(new_args, 0, grown, 0, count);
                        new_args = grown;
                    }
                    new_args[count++] = "-" + key;
                    new_args[count++] = val;
                    opt = opts.readLine();
                }
                
                URL basepath;
                try {
                    basepath = new URL("file:" + (new File("")).getAbsolutePath());
                }   catch (MalformedURLException e) {
                    basepath = null;
                }
                // Options from the file replace the other command-line arguments, so a source file
                // or -eq given on the command line is not reread here.
                args = new String[count];
                for (int i = 0; i < count; i++) {
                    args[i] = new_args[i];
                }
                // From here on, every cl lookup sees only the options from the file.
                cl = new CommandLineProcessor(basepath, args);
            }
            catch (IOException e) {
                // A missing or unreadable file keeps the command-line cl, and processing goes on.
                System.out.println("Problems reading options from file: " + readOptions);
                System.out.println("Going on anyway...");
            }
        }

        try {
            // The earlier value is the default, so an -o from the command line survives unless the
            // options file sets its own.
            outPath = cl.getString("o",outPath);
            allowSelection = cl.getBoolean("allow_selection", false);
            archive = cl.getString("archive",null);
            bg = cl.getString("bg", null);
            fg = cl.getString("fg", null);
            cabbase = cl.getString("cabbase",null);
            // Defaults to the ViewerControl class name when no -code is given.
            code = cl.getString("code","com.tallezo.welmefen.ViewerControl");
            codebase = cl.getString("codebase",null);
            // colorspace, delims, imgtype, quality, outtype and namespace are already lowercased
            // and checked against fixed lists by getString. parser has no such check, so this
            // toLowerCase is what turns "-parser WebTeX" into "webtex".
            colorspace = cl.getString("colorspace", "colors").toLowerCase();
            controls = cl.getBoolean("controls", true);
            delims = cl.getString("delims","auto").toLowerCase();
            errorsFile = cl.getString("errors",null);
            expandFramed = cl.getBoolean("expand", true);
            htmlErrors = cl.getBoolean("htmlerrors",false);
            imgName = cl.getString("imgname","");
            imgType = cl.getString("imgtype","none").toLowerCase();
            // getDouble first rejects anything other than digits and at most one '.', so a value
            // such as "-1" or "1e2" for leading, xscale or yscale is refused.
            leading = cl.getDouble("leading",0);
            breakLines = cl.getBoolean("linebreak",false);
            align = cl.getString("align","left");
            valign = cl.getString("valign","baseline");
            // A value that is not a URL is taken as a file path, either absolute or relative to
            // the working directory.
            metafile = cl.getURL("lmacro",(URL)null);
            macroFile = cl.getString("macro",null);
            addComments = cl.getBoolean("mathmlcomments", false);
            outType = cl.getString("outtype", "applets").toLowerCase();
            aParser = cl.getString("parser", "auto").toLowerCase();
            // The default point size is 18; a value that is not an integer prints the usage and
            // exits.
            pointSize = cl.getInteger("size", 18);
            quality = cl.getString("quality","excellent").toLowerCase();
            saveOptions = cl.getString("saveoptions", null);
            // As with -o, the value read before the options file is kept unless the file supplies
            // its own -imgdir.
            imgDir = cl.getString("imgdir", imgDir);
            xScale = cl.getDouble("xscale", 1.0);
            yScale = cl.getDouble("yscale", 1.0);
            namespace = cl.getString("namespace", "none").toLowerCase();
            prefix = cl.getString("prefix", null);
            installer = cl.getString("installer", null);
            keyFile = cl.getString("keyfile", null);
            breakWidth = cl.getInteger("breakwidth", 0);
            // Only an integer is checked here; the usage text lists 0, 1 and 2 as its meanings.
            unicode = cl.getInteger("unicode", 0);
        }
        catch(ParameterException e) {
            System.out.println(e);
            printUsage();
            System.exit(0);
        }

        // namespace is checked against a fixed list, so the final else can only mean
        // "techexplorer", which maps to 4; saveoptions writes the name, not this number.
        if(namespace.equals("none"))
            namespaceCode = 0;
        else if(namespace.equals("mozilla"))
            namespaceCode = 1;
        else if(namespace.equals("viewercontrol"))
            namespaceCode = 2;
        else if(namespace.equals("mathplayer"))
            namespaceCode = 3;
        else
            namespaceCode = 4;

        ErrorHandler errors;

        // With -htmlerrors the messages go to an in-memory StringBuffer; otherwise the
        // ErrorHandler is given the -errors file name, which may be null.
        if(htmlErrors) {
            errors = new ErrorHandler(new StringBuffer());
        }
        else {
            errors = new ErrorHandler(errorsFile);
        }


        /* save out options for later use */
        if (saveOptions != null){
            try{
                PrintStream out = new PrintStream(new FileOutputStream(saveOptions));

                // Writes the same key=value lines that -readoptions parses, so a saved file can be
                // read back.
                out.println("size=" + pointSize);

                // Options that are still null are left out rather than written as the text "null",
                // which would be read back as a real value.
                if(bg != null)
                    out.println("bg=" + bg);
                out.println("parser=" + aParser);
                out.println("delims=" + delims);
                out.println("expand=" + expandFramed);
                if(codebase != null)
                    out.println("codebase=" + codebase);
                if(code != null)
                    out.println("code=" + code);
                if(archive != null)
                    out.println("archive=" + archive);
                if(cabbase != null)
                    out.println("cabbase=" + cabbase);
                if(macroFile != null)
                    out.println("macro=" + macroFile);
                // Writes the URL's string form, such as a file: URL, which getURL parses directly
                // when the file is read back.
                if(metafile != null)
                    out.println("lmacro=" + metafile);
                out.println("xscale=" + xScale);
                out.println("yscale=" + yScale);
                out.println("leading=" + leading);
                if(errorsFile != null)
                    out.println("errors=" + errorsFile);
                out.println("mathmlcomments=" + addComments);
                out.println("outtype=" + outType);
                out.println("imgtype=" + imgType);
                out.println("imgname=" + imgName);
                out.println("quality=" + quality);
                out.println("colorspace=" + colorspace);
                out.println("allow_selection=" + allowSelection);
                out.println("linebreak=" + breakLines);
                out.println("breakwidth=" + breakWidth);
                out.println("unicode=" + unicode);
                out.println("align=" + align);
                out.println("valign=" + valign);
                out.println("controls=" + controls);
                out.println("htmlerrors=" + htmlErrors);
                if(keyFile != null)
                    out.println("keyfile=" + keyFile);
                out.println("namespace=" + namespace);
                if(prefix != null)
                    out.println("prefix=" + prefix);
                out.println("iehead=" + iehead);
                if(installer != null)
                    out.println("installer=" + installer);
                out.close();
            }
            catch (IOException e) {
                // Reported through the error handler rather than standard output, and the run goes
                // on.
                errors.println("Problems saving the options to file: " + saveOptions);
                errors.println("Going on anyway...");
            }
        }

        // Only the original command line can supply either of these, so an options file alone
        // cannot give the input.
        if(sourceURL == null && aMath == null) {
            printUsage();
            System.exit(0);
        }

        // A -eq equation is ignored when a source file is also given.
        if(sourceURL != null) {
            try {
                in = new BufferedReader(new InputStreamReader(sourceURL.openStream()));
            }
            catch(Exception e) {
                System.out.println("Bad source file: " + sourceURL);
                System.exit(0);
            }
        }
        else {
            in = new StringReader(aMath);
        }

        // Receives outPath, which is null when no -o was given anywhere and images are not being
        // made.
        OutputHandler outHandler = new OutputHandler(outPath, null);

        if(metafile != null){
            /*  read the macro file */
            try {
                InputStream mac;
                mac = metafile.openStream();

                // Reads in 1024-byte chunks; the four-argument String constructor turns each byte
                // into one char with a zero high byte and does no charset decoding.
                byte[] rawData = new byte[1024];
                    for(;;) {
                        try {
                            int num = mac.read(rawData);
                            if (num == -1)
                                break;
                            macro += new String(rawData,0,0,num);
                        }
                        catch (IOException e) {
                            System.out.println(e);
                            // A failing read ends the loop and is reported as a bad macro file.
                            throw e;
                        }
                }
            }
            catch(Exception e) {
                System.out.println("Bad macro file: " + metafile);
                System.exit(0);
            }
        }
        // Strip trailing line breaks from the macro text.
        try{
          // An empty macro makes charAt(-1) throw, and the empty catch leaves it as it is. For
          // "abc\r\n" the loop drops '\n', then '\r', and stops at 'c', giving "abc". Text made
          // only of line breaks ends up empty when the index reaches -1.
          int last = macro.length() - 1;
          char tmp = macro.charAt(last);
          while(tmp == '\n' || tmp == '\r') {
            macro = macro.substring(0,last);
            last--;
            tmp = macro.charAt(last);
          }
        }
        catch(Exception e) {}

        // For "mathml_applets" both useML and createApplets are true, for "applets" only
        // createApplets, and for "images_only" neither is.
        boolean useML = outType.startsWith("mathml");
        boolean createApplets = outType.endsWith("applets");
        // Images are made for "images_only" or whenever an image type is set and outtype is not
        // "mathml_only". For example, "-outtype applets -imgtype png" gives true, while "-outtype
        // mathml_only -imgtype png" gives false.
        boolean doImages =
            outType.equals("images_only") || (!(imgType.equals("none") || outType.equals("mathml_only")));
        
        // images_only with no image type falls back to JPEG.
        if(doImages && imgType.equals("none"))
            imgType = "jpeg";
        if(installer != null)
            installed = true;

        // Image names come from the output name, so a missing -o gets the name "Untitled".
        if(outPath == null && doImages)
            outPath = "Untitled";
        String base_name = null;

        if(doImages) {
            // The last '\' or '/' splits the path. For "out/page.html", sep is 3, base_name is
            // "page.html" and imgPath is "out/". With no separator, sep is -1, so imgPath is ""
            // and base_name is the whole name.
            int backSlash = outPath.lastIndexOf('\\');
            int forwardSlash = outPath.lastIndexOf('/');
            int sep = backSlash > forwardSlash ? backSlash : forwardSlash;
            try {
                base_name = outPath.substring(sep + 1);
                imgPath = outPath.substring(0,sep + 1);
            }
            catch(StringIndexOutOfBoundsException ex1){}

            /*  place the images in the -imgdir subdirectory of the output directory */
            if (imgDir != null) {
                // An absolute -imgdir has to start with the output directory and is made relative
                // to it. For example, with imgPath "/site/" the value "/site/img" becomes "img".
                if (imgDir.startsWith("/")) {
                    if (imgDir.startsWith(imgPath)) {
                        imgDir = imgDir.substring(imgPath.length());
                    }
                    else {
                        System.out.println("The -imgdir directory must be a subdirectory of the directory containing the output file.");
                        System.exit(0);
                    }
                }
                File path = new File(imgPath + imgDir);
                if (path.exists()) {
                    if (path.isDirectory()) {
                        // An existing directory gives imgPath + imgDir, the same path as a newly
                        // made one.
                        imgPath = imgPath + imgDir;
                    }
                    else {
                        System.out.println("The -imgdir argument must be a directory");
                        System.exit(0);
                    }
                }
                else {
                    // mkdir makes only the last directory level, so missing parents end the run
                    // with the message below.
                    if (path.mkdir()) {
                        imgPath = imgPath + imgDir;
                    }
                    else {
                        System.out.println("Could not create the image directory " +
                                           imgDir + "." + "\n" + "You may need to create one " +
                                           "or more of the parent directories.");
                        System.exit(0);
                    }
                }
                // Keeps a trailing '/' on both values so file names can be appended to them
                // directly.
                if (!imgPath.endsWith("/")) {
                    imgPath = imgPath + '/';
                    imgDir = imgDir + '/';
                }
            }
            
            // Removes only the last extension, so "page.v2.html" becomes "page.v2".
            int extension = base_name.lastIndexOf('.');
            if(extension != -1) {
                try {
                    base_name = base_name.substring(0,extension);
                }
                catch(StringIndexOutOfBoundsException ex2){}
            }
        }

        else {
            // No image directory is passed on when images are off.
            imgPath = null;
        }
        // Every option gathered above goes to process in a fixed order, so the argument order here
        // has to match its parameter list.
        Scanner s = new Scanner(aFrame);
        s.process(in,outHandler,errors,useML,createApplets,macro,pointSize,fg,bg,breakWidth,align,valign,
                  codebase,code,archive,cabbase,aParser,macroFile,delims,expandFramed,addComments, namespaceCode, prefix, iehead,
                  installed, installer, doImages,imgType,imgName,imgPath,base_name,colorspace,quality,allowSelection,
                  breakLines,controls,htmlErrors,imgDir,leading,xScale,yScale,startingLine,unicode);
        // The error handler and the output are closed only after processing returns, and then the
        // process exits.
        errors.close();
        outHandler.close();
        System.exit(0);
    }


    /**
     * Does not exit by itself; each caller calls System.exit(0) right after it. getString
     * lowercases outtype before checking it, so the mixed-case values listed here are also
     * accepted.
     */
    public void printUsage() {
        System.out.println("EquationServer v3.01");
        System.out.println("Usage:  java EquationServer [options] -eq 'equation' | sourcefile \n");
        System.out.println("Options include: ");
        System.out.println("       -allow_selection true | false");
        System.out.println("       -align left | center | right");
        System.out.println("       -valign top | center | middle | baseline | bottom");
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
