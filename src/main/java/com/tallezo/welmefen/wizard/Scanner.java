/*
 * Turns an HTML page with embedded math into a page where each equation is replaced by generated
 * markup. The whole input is read into page, then process_bg edits the html, head and body tags
 * for the chosen namespace and install options, process_defs lifts the first webeq comment out as
 * macro text, and process_math re-reads the edited page through a StringReader one char at a time.
 * Plain text is copied to out; each <math>...</math> element or $...$ / \[...\] span goes to
 * writeMathTag, which calls sizeEq to parse the equation into the one shared PEquation, size it,
 * optionally save an image and emit the equation text. Fields carry the run settings plus
 * per-equation state such as markupType, fullwidth and appltct between these steps.
 */
package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.jpeg.Jpeg;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.mathml;
import com.tallezo.welmefen.parser.webtex.webtex;
import com.tallezo.welmefen.png.PNGEncoder;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MStyle;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;

/**
 * Every setting is a package-level field written by a constructor or by the long process(...)
 * overload and read throughout, so one run's options stay in force until the next call overwrites
 * them. The long overload is synchronized, so two calls on one instance cannot interleave their
 * field writes or their use of the shared eq and parsers.
 */
public class Scanner implements AttributeConstants {

    /**
     * Starts as the caller's reader, then is replaced by a StringReader over the edited page;
     * readChar always reads from whichever one is current.
     */
    Reader in = null;
    /**
     * Set by readChar: true after a read returned -1, false after any char was appended;
     * processTeXMath checks it before padding its buffer.
     */
    boolean eof = false;
    OutputHandler out = null;
    ErrorHandler err = null;
    boolean htmlerrors = false;
    /**
     * The whole input document; process_bg and process_defs rewrite it before process_math scans
     * it.
     */
    String page = "";
    /**
     * Text handed to the parsers as macro definitions for every equation: file_macros, if given,
     * followed by the body of the page's webeq comment.
     */
    String macro_defs = "";
    String file_macros = null;
    String macro = null;
    /**
     * Only the webeq comment body, without file_macros; written as the macros param when equations
     * are not expanded.
     */
    String header_defs = "";
    Handler handler;
    int point = 0;
    String fg = null;
    String bg = null;
    String codebase = null;
    String code = null;
    String archive = null;
    String cabbase = null;  // where the user wants .cab to be
    String installdir = "";
    String parser = null;
    boolean texdelims = false;
    boolean expand_eqn = false;
    boolean allow_selection = false;
    boolean linebreak = false;
    int breakWidth = 0;
    String align = null;
    String valign = null;
    boolean controls = true;
    boolean domathml = false;
    boolean writetags = true;
    boolean doimages = false;
    boolean iehead = false;
    boolean namespace = true;
    /**
     * Chooses the case in process_bg's switch: 0 adds install markup, while 1 to 4 add namespace
     * or plug-in markup and take effect only when domathml is set and writetags is not.
     */
    int nmsp_type = 0;
    boolean install = true;
    String prefix = null;
    String imgtype = null;
    String imgname = null;
    String imgsdir = null;
    String imgsfilebase = null;
    String usersimgdir = null;  // alt image path to be inserted in <img>
    String colorspace = null;
    String quality = null;
    boolean mathmlcomments = false;
    int unicode = 0;
    double leading = 0;
    double xscale = 1.0;
    double yscale = 1.0;
    int padding = 1;

    /**
     * One equation object reused for every formula; sizeEq gives it a new root each time before
     * parsing.
     */
    PEquation eq = null;
    Parser webtexparser = null;
    Parser mathmlparser = null;
    /**
     * Count of equations handled with doimages on, used to number image files; the long
     * process(...) resets it to 0.
     */
    int appltct = 0;
    boolean debug = false;
    /**
     * Set by sizeEq and read afterwards by writeMathTag: true when the equation was wider than
     * breakWidth and was laid out at that width.
     */
    boolean fullwidth = false;
    /**
     * Either "mathml" or "webtex", set just before each writeMathTag call; sizeEq picks the parser
     * by it, and writeMathTag uses it as the parser param when parser is "auto".
     */
    String markupType = null;


    /**
     * Builds both parsers bound to the handler, initialises FontBroker and the shared PEquation,
     * and calls addNotify on the handler's component, the same component sizeEq later asks for
     * createImage. Apart from handler no run settings are set here; the long process(...) supplies
     * them all on each call.
     */
    public Scanner(Handler handler) {

        this.handler = handler;

        webtexparser = new webtex();
        mathmlparser = new mathml();

        webtexparser.init(this.handler);
        mathmlparser.init(this.handler);

        FontBroker.initialize(true);
        eq = new PEquation(this.handler);
        eq.WizardIsRunning = true;
        eq.getHandler().getComponent().addNotify();
    }

    /**
     * Copies every setting into fields, reads the whole reader into page, then runs process_bg,
     * process_defs and process_math in that order. delimiters must not be null, since equals is
     * called on it. Namespace output is kept only for native MathML output (domathml without
     * writetags) with a nonzero nmsp_type; otherwise namespace is off and the prefix is emptied.
     */
    public synchronized void process(Reader in, OutputHandler out,
                                     ErrorHandler err,
                                     boolean domathml, boolean writetags,
                                     String file_macros, int point,
                                     String fg, String bg,
                                     int breakWidth, String align, String valign,
                                     String codebase, String code,
                                     String archive, String cabbase, String parser,
                                     String macro, String delimiters,
                                     boolean expand_eqn, boolean mathmlcomments,
                                     int nmsp_type,
                                     String nmspname, boolean iehead,
                                     boolean install,
                                     String installdir, boolean doimages,
                                     String imgtype, String imgname, String imgsdir,
                                     String imgsfilebase, String colorspace,
                                     String quality, boolean allow_selection,
                                     boolean default_breaking,
                                     boolean controls, boolean htmlerrors,
                                     String usersimgdir, double leading,
                                     double xscale, double yscale, int padding, int unicode) {

        this.in = in;
        this.out = out;
        this.err = err;
        this.file_macros = file_macros;
        this.htmlerrors = htmlerrors;
        this.usersimgdir = usersimgdir==null?"":usersimgdir;
        appltct = 0;
        this.nmsp_type = nmsp_type;
        this.prefix = nmspname==null?"":nmspname;
        if (!"".equals(this.prefix)) {
            // Only the part before the first colon is kept, e.g. "m:math" becomes "m"; a null name
            // becomes empty.
            int colon = this.prefix.indexOf(":");
            if (colon != -1) {
                this.prefix = this.prefix.substring(0, colon);
            }
        }
        if (domathml && !writetags) {
            this.namespace = this.nmsp_type != 0;
        } else {
            namespace = false;
            this.prefix = "";
        }
        this.domathml = domathml;
        this.writetags = writetags;
        this.point = point;
        this.fg = fg;
        this.bg = bg;
        this.codebase = codebase;
        this.code = code;
        this.archive = archive;
        this.cabbase = cabbase;
        this.install = install;
        this.installdir = installdir;
        this.macro = macro;
        this.allow_selection = allow_selection;
        this.breakWidth = breakWidth;
        // A positive breakWidth forces line breaking on; zero or less leaves default_breaking in
        // charge.
        this.linebreak = this.breakWidth>0?true:default_breaking;
        this.align = align;
        this.valign = valign;
        this.controls = controls;
        this.parser = parser;
        this.texdelims = delimiters.equals("webtex");
        this.expand_eqn = expand_eqn;
        this.mathmlcomments = mathmlcomments;
        this.iehead = iehead;
        this.unicode = unicode;
        this.doimages = doimages;
        this.imgtype = imgtype;
        this.imgname = imgname;
        this.imgsdir = imgsdir;
        this.imgsfilebase = imgsfilebase;
        this.colorspace = colorspace;
        this.quality = quality;
        this.leading = leading;
        this.xscale = xscale;
        this.yscale = yscale;
        this.padding = padding;

        // Reads 1024 chars at a time and appends each chunk to page, so page holds the full text
        // before any editing starts.
        char[] buffer = new char[1024];
        int len;

        page = "";
        while (true) {
            try {
                // A read error is reported and reading stops; the loop also ends when the reader
                // returns -1.
                len = this.in.read(buffer);
                if (len == -1)
                    break;
                page = page + new String(buffer, 0, len);
            } catch (IOException e) {
                this.err.println("****** Error reading input stream *******");
                this.err.println(e.toString());
                this.err.println("       Check the output       ");
                this.err.println("*****************************************");
                break;
            }
        }

        process_bg();
        process_defs();
        // process_math reads through readChar, so in is swapped for a reader over the edited page;
        // the original reader has already been read to its end.
        this.in = new StringReader(page);
        process_math();
    }

    /**
     * Edits page in place: adds namespace, script or object markup chosen by nmsp_type, places it
     * before </head> (or before <body>, or at the very start), then rewrites the opening body tag
     * to carry a bgcolor and, for install in modes 0 and 2, an onload call, and puts addToApplet
     * right after that tag. bg is also filled in here, and writeMathTag later writes it as the
     * background param.
     */
    void process_bg() {
        String insert = "";
        String addToApplet = "";
        // start is the index of "<body>", looked up after the html tag edits, used only to place
        // the insert when there is no "</head>".
        int start;
        // Found before any edit; only cases 3 and 4 use it, and neither changes page before using
        // it, so the index is still valid there.
        int hrefStart = page.indexOf("<html");
        if (hrefStart == -1) hrefStart = page.indexOf("<HTML");

        switch (this.nmsp_type) {
            case 0:     // nmsp_type=default
                // Install markup is added in mode 0 whatever domathml and writetags are.
                if (this.install) {
                    insert += "<script src=\"" + this.installdir + "\"></script>\n";
                    addToApplet = "\n<applet codebase=\"not_here\" code=\"com.tallezo.welmefen.ViewerControl\" width=1 height=1 name=tester><param name=eq value=\"x\"></applet>\n";
                }
                break;
            case 1:     // render using browser's native support
                if (this.domathml && !writetags) {
                    // The declarations are prepended first, so the html tag is searched again in
                    // the new text before the xmlns attribute is spliced in just before its
                    // closing '>'.
                    page = "<?xml version=\"1.0\"?>\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"mathml.dtd\">\n" + page;
                    int ptr = page.indexOf("<html");
                    if (ptr == -1) ptr = page.indexOf("<HTML");
                    if (ptr != -1) {
                        ptr = page.indexOf(">", ptr);
                        page = page.substring(0, ptr) + " xmlns=\"http://www.w3.org/1999/xhtml\"" + page.substring(ptr);
                    }
                }
                break;
            case 2:     // nmsp_type=IE: render using the mml.htc behavior
                if (this.domathml && !writetags) {
                    // The backslash makes the colon literal in the CSS selector, so prefix "m"
                    // gives the rule m\:math {behavior: url(mml.htc)}.
                    insert += "<xml:namespace prefix=\"" + this.prefix +
                        "\" />\n<style> " + this.prefix + "\\" + ":math {behavior: url(mml.htc)} </style>\n" +
                        "<script for=\"webeq\" event=\"webeqResize(lbl)\" src=\"webeqResize.js\"></script>\n";
                    if (this.install) {
                        insert += "<script src=\"" + this.installdir + "\"></script>\n";
                        addToApplet = "<applet codebase=\"not_here\" code=\"com.tallezo.welmefen.ViewerControl\" width=1 height=1 name=tester><param name=eq value=\"x\"></applet>\n";
                    }
                }
                break;
            case 3:     // nmsp_type=IE: render using MathPlayer
                if (this.domathml && !writetags) {
                    // The MathML namespace is bound to the user prefix on the html tag, just
                    // before its '>', matching the prefix the import line names.
                    if (hrefStart != -1) {
                        hrefStart = page.indexOf(">", hrefStart);
                        page = page.substring(0, hrefStart) +
                            " xmlns:" + this.prefix + "=\"http://www.w3.org/1998/Math/MathML\"" +
                            page.substring(hrefStart);
                    }
                    insert += "<object id=\"mathplayer\" codebase=\"http://www.dessci.com/dl/mathplayer.cab\" classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\"></object>\n" +
                        "<?import namespace=\"" + this.prefix +
                        "\" implementation=\"#mathplayer\" />\n";
                }
                break;
            case 4:     // nmsp_type=IE: render using Techexplorer
                // Unlike case 3, the prefix is fixed to mml here rather than taken from
                // this.prefix.
                if (this.domathml && !writetags) {
                    if (hrefStart != -1) {
                        hrefStart = page.indexOf(">", hrefStart);
                        page = page.substring(0, hrefStart) +
                            " xmlns:mml=\"http://www.w3.org/1998/Math/MathML\"" +
                            page.substring(hrefStart);
                    }
                    insert += "<object id=\"techexplorer\" classid=\"clsid:0E76D59A-C088-11D4-9920-002035EFB1A4\"></object>\n" +
                        "<?import namespace=\"mml\" implementation=\"#techexplorer\" />\n";
                }
                break;
        }
        // The head end is matched only as </head> or </HEAD>, and the body fallback only as an
        // exact <body> with no attributes.
        if (!insert.equals("")) {
            int end = page.indexOf("</head>");
            if (end == -1) end = page.indexOf("</HEAD>");
            if (end != -1)
                page = page.substring(0, end) + "\n" + insert +
                    page.substring(end);
            else if ((start = page.indexOf("<body>")) != -1)
                page = page.substring(0, start) + insert +
                    page.substring(start);
            else
                page = insert + page;
        }

        // Without a body tag the method stops here, so no bgcolor, onload call or addToApplet is
        // added.
        start = page.indexOf("<body");
        if (start == -1)
            start = page.indexOf("<BODY");
        if (start == -1)
            return;
        int end = page.indexOf(">", start);
        // Attribute names in the body tag are matched without regard to case; the values in it
        // are kept as written.
        String tag = page.substring(start, end + 1);
        int bgc = tag.toLowerCase().indexOf("bgcolor=");
        // With no bgcolor in the tag, the given bg is appended, or white is appended and bg set to
        // "#ffffff", so later steps have a background value in this case.
        if (bgc == -1) {
            if (bg != null) {
                tag = tag.substring(0, tag.length() - 1) + " bgcolor=" + bg +
                    ">";
            } else {
                tag = tag.substring(0, tag.length() - 1) +
                    " bgcolor=#ffffff>";
                bg = "#ffffff";
            }
        } else {
            int hash = tag.indexOf("#", bgc);
            // Takes up to seven chars, stopping before the closing ">", from the first "#" after
            // bgcolor=, e.g. "#a0b0c0", as the background colour used later.
            if (hash != -1)
                bg = tag.substring(hash, Math.min(hash + 7, tag.length() - 1));
        }
        if (this.install && (this.nmsp_type == 2 || this.nmsp_type == 0)) {
            bgc = tag.toLowerCase().indexOf("onload=");
            // Example: <body onload="init()"> becomes <body onload="webeqInstall();init()">, since
            // bgc + 8 is just past onload= and its opening quote; a tag with no onload gets
            // onload="webeqInstall();" added before its '>'.
            if (bgc == -1) {
                tag = tag.substring(0, tag.length() - 1) +
                    " onload=\"webeqInstall();\">";
            } else {
                // insert the install call at the start of the existing onload value
                tag = tag.substring(0, bgc + 8) +
                    "webeqInstall();" + tag.substring(bgc + 8);
            }
        }
        // The tag is rebuilt in place, and addToApplet, set only when install is on in modes 0 and
        // 2, follows directly after it.
        page = page.substring(0, start) + tag + addToApplet +
            page.substring(end + 1);
    }

    /**
     * Sets macro_defs to file_macros when given, then moves the first webeq comment, matched as
     * "<!-- webeq" or "<!-- WEBEQ", out of page, appending its body to macro_defs and keeping it
     * alone in header_defs. Only the first such comment is taken; later ones stay in page.
     */
    void process_defs() {

        if (file_macros != null)
            macro_defs = file_macros;

        int start = page.indexOf("<!-- webeq");
        if (start == -1)
            start = page.indexOf("<!-- WEBEQ");

        if (start != -1) {
            int end = page.indexOf("-->", start);
            // start + 10 skips the ten chars of "<!-- webeq", so for "<!-- webeq \def\a{x} -->"
            // the kept body is " \def\a{x} "; end + 3 drops the closing "-->".
            macro_defs += page.substring(start + 10, end);
            header_defs = page.substring(start + 10, end);
            page = page.substring(0, start) + page.substring(end + 3);
        }
    }

    /**
     * Scans page through a sliding window of five chars: each readChar adds a char at index 4, and
     * at the end of each pass the window is cut back to indices 1 to 4. Index 0 is written once i,
     * the count of chars read since the last reset, shows it holds input rather than padding.
     * MathML and TeX starts are spotted in the window and handed to processMathMLMath or
     * processTeXMath; the window is then reset or refilled with the chars they read past the
     * equation.
     */
    void process_math() {

        // Four spaces of padding, so the first read makes a full five-char window.
        StringBuffer tag_buffer = new StringBuffer("    ");
        int i = 0;
        int stt;
        int ip;
        String tmps = "";
        boolean text = true;


        while (readChar(tag_buffer)) {
            tmps = tag_buffer.toString().toLowerCase();
            // Math is not looked for inside HTML comments or pre blocks: the flag turns off when
            // the window starts with <!-- or <pre in any case and back on at --> or </pre; text
            // there is still copied.
            if (tmps.startsWith("<!--") || tmps.startsWith("<pre")) {
                text = false;
            }
            if (tmps.startsWith("-->") || tmps.startsWith("</pre")) {
                text = true;
            }
            // ip shifts the TeX check onto the newest chars while padding still fills the front: i
            // = 0 gives ip = 3, testing indices 3 and 4, while from i = 3 on ip is 0 and index 1
            // is tested with index 0 as the char before it.
            ip = (i > 2) ? 0 : 3 - i;
            if (debug) {
                System.out.println("tag_buffer=" + tag_buffer + " stt=" +
                    startTeXTag(tag_buffer, ip));
            }
            stt = startTeXTag(tag_buffer, ip);
            // The window matches only when it is exactly <math in any case, and only when parser
            // allows MathML. The <math chars are not written; the window is reset to five spaces
            // with i = -1, which the i++ below brings to 0 as at the start.
            if (startMathMLTag(tag_buffer) && text &&
                (parser.startsWith("auto") || parser.equals("mathml"))) {
                processMathMLMath();
                tag_buffer = new StringBuffer("     ");
                i = -1;
            } else if (text && (stt > 0) &&
                (parser.startsWith("auto") || parser.equals("webtex"))) {
                if (stt > 0) {
                    if (debug) {
                        System.out.println("considering writing char from " +
                            tag_buffer + " ip=" + ip + " i=" + i +
                            " dm=" + stt);
                    }
                    // In the steady state (ip 0) this writes the char just before the opening
                    // delimiter, still at index 0, which would otherwise be lost when the window
                    // is replaced.
                    if (((stt == 1) && (ip != 3)) || ((i != 3) && (stt == 2))) {
                        writeChar(tag_buffer);
                    }
                    // \[...\] display math is wrapped in a centred paragraph; inline $...$ stays
                    // in the line.
                    if (stt > 1) {
                        out.println();
                        out.print("<p><center>");
                        out.println();  // line break before <applet>
                    }
                    String leftover = processTeXMath(stt, tag_buffer, ip);
                    if (debug) {
                        System.out.println("tail=>" + leftover + "<");
                    }
                    if (stt > 1) {
                        out.println("</center><p>");
                    }
                    // processTeXMath returns the chars it read after the closing delimiter. They
                    // go back at the end of the window with i set so that, after i++, the next
                    // pass treats them as new input: two chars give i = 1, one gives i = 0, none
                    // gives the reset state.
                    if (leftover.length() == 2) {
                        tag_buffer = new StringBuffer("   " + leftover);
                        i = 1;
                    } else if (leftover.length() == 1) {
                        tag_buffer = new StringBuffer("    " + leftover);
                        i = 0;
                    } else {
                        tag_buffer = new StringBuffer("     ");
                        i = -1;
                    }
                }
            } else if ((i > 3) && (stt >= 0)) {
                // Plain text path: index 0 is written once i is past 3. stt of -1 means index 0 is
                // the backslash of \$, so the backslash is not written, and that $ does not start
                // math because it was tested at index 1 while the backslash sat at index 0.
                writeChar(tag_buffer);
            }
            // Dropping index 0 here keeps the window at four chars, so the next readChar makes it
            // five again.
            i++;
            tmps = tag_buffer.toString().substring(1, 5);
            tag_buffer = new StringBuffer(tmps);
        }
        //process the end
        ip = 4 - i;
        // At end of input the window still holds unwritten chars, and the loop below writes 4 - ip
        // of them from index 0. After a long run of plain text such as "...abcdef", i is well past
        // 4, ip is 0, and the four remaining chars c, d, e and f are written.
        ip = ip < 0 ? 0 : ip;
        // A $x$ whose closing $ is the last char of input never reaches processTeXMath, because
        // the opening $ never got to index 1 before reading stopped: with the window ending as
        // "a$x$", a is written and x is sent as a one-char webtex equation.
        if ((ip < 2) && (tag_buffer.charAt(1) == '$') &&
            (tag_buffer.charAt(3) == '$') &&
            (parser.startsWith("auto") || parser.equals("webtex"))) {
            if (debug)
                System.out.println("pathological end case: i=" + ip + " tb=" +
                    tag_buffer);
            out.print(tag_buffer.charAt(0));
            StringBuffer leftover = new StringBuffer();
            leftover.append(tag_buffer.charAt(2));
            markupType="webtex";
            writeMathTag(leftover);
        } else
            for (int j = ip; j < 4; j++) {
                // Each pass writes index 0, pads with a space and slides, so the following chars
                // move up in turn.
                writeChar(tag_buffer);
                tag_buffer.append(" ");
                tmps = tag_buffer.toString().substring(1, 5);
                tag_buffer = new StringBuffer(tmps);
            }
    }

    /**
     * True only for a buffer of exactly five chars spelling <math in any case; any attributes
     * after it are read later by processMathMLMath.
     */
    boolean startMathMLTag(StringBuffer unknownBuffer) {
        String tmps = "";

        tmps = unknownBuffer.toString().toLowerCase();

        return "<math".equals(tmps);
    }

    /**
     * Compares the last seven chars, lowercased, with </math>, so the closing tag is found in any
     * case as soon as its '>' is read.
     */
    boolean endMathMLTag(StringBuffer unknownBuffer) {
        String tmps = "";

        tmps = unknownBuffer.toString().toLowerCase();
        if (tmps.length() > 7) {
            tmps = tmps.substring(unknownBuffer.length() - 7);
        }

        return ("</math>".equals(tmps));
    }

    /**
     * Collects from <math up to and including the first </math>, then writes it as one MathML
     * equation. Nesting is not counted, so the first closing tag ends the equation; if input ends
     * first, the loop exits and nothing is written for the text read.
     */
    void processMathMLMath() {
        StringBuffer mathml_buffer = new StringBuffer("<math");

        while (readChar(mathml_buffer)) {
            if (!endMathMLTag(mathml_buffer)) {
                continue;
            }
            String s;
            if (this.parser.toLowerCase().equals("webtex")) {
                s = mathml_buffer.toString();
                s = s.substring(s.indexOf(">") + 1, s.length() - 7);
                mathml_buffer = new StringBuffer(s);
            }
            markupType = "mathml";
            writeMathTag(mathml_buffer);
            break;
        }
    }

    /**
     * Classifies the pair at offset and offset + 1: -1 for an escaped \$, 2 for the \[ display
     * opener, 1 for a $ at offset + 1, else 0. The [ test reads index 2 directly, so with offset
     * 0, the steady state, it matches \ at index 1 and [ at index 2. Example: window "a$x$b" with
     * offset 0 gives 1.
     */
    int startTeXTag(StringBuffer unknownBuffer, int offset) {

        if (unknownBuffer.charAt(0 + offset) == '\\') {
            if (unknownBuffer.charAt(1 + offset) == '$')
                return -1; // escaped $
            else
                return 0;
        }
        else if (unknownBuffer.charAt(1 + offset) == '\\' &&
            unknownBuffer.charAt(2) == '[')
            return 2;
        else if (unknownBuffer.charAt(1 + offset) == '$')
            return 1;
        else
            return 0;
    }

    /**
     * Tests whether the buffer ends on an unescaped closing delimiter. For inline math (dt 1) the
     * closing $ must sit third from the end, with two chars after it read as lookahead; for
     * display math the buffer must end in \] exactly. In both, a backslash just before the
     * delimiter means it is escaped and does not close. Buffers shorter than two chars never
     * match.
     */
    boolean endTeXTag(StringBuffer unknownBuffer, int dt) {

        String tmps = "";

        tmps = unknownBuffer.toString().toLowerCase();

        if (unknownBuffer.length() < 2)
            return false;
        if (debug)
            System.out.println("checking tmp=" + tmps);
        // With four or fewer chars the whole buffer is tested, so "x$" (length 2) and "x$b"
        // (length 3) already match.
        if (dt == 1) {
            if (tmps.length() > 4) {
                tmps = tmps.substring(unknownBuffer.length() - 4);
            }
            if (debug)
                System.out.println("rechecking tmp=" + tmps);
            if (tmps.charAt(1) != '$')
                return false;
        } else {
            if (tmps.length() > 3) {
                tmps = tmps.substring(unknownBuffer.length() - 3);
            }
            if (!tmps.substring(1).equals("\\]"))
                return false;
        }
        if (tmps.charAt(0) == '\\')
            return false;
        else
            return true;
    }

    /**
     * Reads the rest of an equation whose opening delimiter is in unknownBuffer, writes it through
     * writeMathTag, and returns the chars read past the closing delimiter for process_math to
     * rescan. dm 1 is inline $...$, dm 2 is display \[...\], whose body is wrapped as
     * \displaystyle {...}.
     */
    String processTeXMath(int dm, StringBuffer unknownBuffer, int ip) {

        StringBuffer math_buf;
        String tmps = "";
        int miss_missing = 0;

        if (debug)
            System.out.println("dm=" + dm + " buf=" + unknownBuffer + " ip=" + ip);

        // The chars already in the window after the opening $ start the body: with ip 0 the $ is
        // at index 1, so indices 2 to 4 are copied, e.g. "x$b" from the window "a$x$b".
        if (dm == 1) {
            math_buf = new StringBuffer();
            for (int i = ip; i < 3; i++) {
                math_buf.append(unknownBuffer.charAt(i + 2));
            }
        }
        else {
            // After \[ at indices 1 and 2, the two chars at indices 3 and 4 begin the body when ip
            // is 0.
            math_buf = new StringBuffer("\\displaystyle {");
            for (int i = ip; i < 2; i++) {
                math_buf.append(unknownBuffer.charAt(i + 3));
            }
        }
        if (debug)
            System.out.println("final math_buf=" + math_buf);

        while (true) {
            // On end of input the buffer is padded with one space, at most twice, so endTeXTag can
            // still match a delimiter sitting in the last chars; after that the delimiter and the
            // text read after it are written as they were, and "  " is returned, which the caller
            // treats as two leftover chars.
            if (!readChar(math_buf))
                if (miss_missing < 2) {
                    if (eof) {
                        math_buf.append(' '); // if the parser fails to find the ending delimiter then pad the buffer for one more shot
                        ++miss_missing;
                    }
                } else {
                    System.out.println("missing ending delimiter");
                    // When the equation is given up, the \displaystyle { prefix is left out, the
                    // opening delimiter is put back, the last two chars (the pad spaces) are cut
                    // off, and the notice goes to standard output rather than err.
                    out.print((dm == 1 ? "$" : "\\[") + math_buf.substring(dm == 1 ? 0 : "\\displaystyle {".length(), math_buf.length() - 2));
                    return "  ";
                }
            if (debug)
                System.out.println("in ptm checking math_buffer=" + math_buf);
            if (endTeXTag(math_buf, dm)) {
                break;
            }
        }
        tmps = math_buf.toString();
        // The body drops the closing delimiter and the lookahead. Inline: "x$" and "x$b" both give
        // x, and for length 4 or more the last three chars go, so "a+b$cd" gives a+b. Display: the
        // last two chars \] go, so "\displaystyle {x^2\]" becomes "\displaystyle {x^2" and then
        // gets its closing brace.
        int shift = (dm == 1) ? 1 : 0;
        String body;
        if (tmps.length() == 2) {
            body = tmps.substring(0, tmps.length() - shift);
        } else if (tmps.length() == 3)
            body = tmps.substring(0, tmps.length() - shift - 1);
        else
            body = tmps.substring(0, tmps.length() - shift - 2);
        math_buf = new StringBuffer(body);
        if (dm == 2) {
            math_buf.append('}');
        }
        markupType = "webtex";
        writeMathTag(math_buf);

        // Leftover is the lookahead after an inline $: "x$b" returns "b" and "a+b$cd" returns
        // "cd"; display math reads no lookahead, so it returns an empty string.
        if (tmps.length() == 2) {
            return "";
        } else if (tmps.length() == 3) {
            if (dm == 1)
                return tmps.substring(tmps.length() - 1);
            else
                return "";
        } else {
            if (dm == 1)
                return tmps.substring(tmps.length() - 2);
            else
                return "";
        }
    }

    /**
     * Appends one char from in and reports whether it did; -1 sets eof and appends nothing. An
     * exception from read leaves c at 0, so a NUL char is appended and true is returned.
     */
    boolean readChar(StringBuffer buffer) {

        int c = 0;
        try {
            c = in.read();
        } catch (Exception e) {
        }
        if (c == -1) {
            this.eof = true;
            return false;
        }
        buffer.append((char) c);
        eof = false;
        return true;
    }

    /**
     * Writes the char at index 0, using index 1 to tell line-end forms apart: a lone \r or a \n
     * becomes one println, while the \r of a \r\n pair is skipped so the pair gives one line end.
     */
    void writeChar(StringBuffer unknownBuffer) {
        char c1 = unknownBuffer.charAt(0);
        char c2 = unknownBuffer.charAt(1);

        if ((c1 == '\r') && (c2 != '\n'))
            out.println();
        else if (c1 == '\n')
            out.println();
        else if (c1 == '\r')
            ;
        else
            out.print(unknownBuffer.charAt(0));
    }

    /**
     * Produces the output for one equation: picks an image file name when doimages is on, opens
     * the applet start tag when writetags is on, lets sizeEq add size, image and eq param, then
     * adds params only where a setting differs from its default. The markup is built in a separate
     * buffer so that, with htmlerrors on, an error report can be printed in its place.
     */
    void writeMathTag(StringBuffer mathtag_buffer) {

        String softid = null;
        String sbi = mathtag_buffer.toString();
        String applet_tag = macro_defs;

        if (debug)
            System.out.println("sbi=>" + sbi + "<");
        OutputHandler applet_buffer = new OutputHandler(new StringBuffer());

        // Names are numbered per run: with imgname "eq" the files are eq, eq2, eq3 plus the
        // extension; without imgname they are imgsfilebase followed by 1, 2, 3. jpeg maps to .jpg,
        // gif to .gif and any other type to .png.
        if (this.doimages) {
            ++(appltct);
            if (this.imgname != null && !"".equals(this.imgname)) {
                softid = ((appltct > 1) ? this.imgname + appltct : this.imgname);
            }
            else {
                softid = this.imgsfilebase + appltct;
            }
            if (this.imgtype.equals("jpeg")) {
                softid += ".jpg";
            }
            else if (this.imgtype.equals("gif")) {
                softid += ".gif";
            }
            else {
                softid += ".png";
            }
        }
        if (writetags) {
            applet_buffer.print("<applet ");
            if (archive != null && archive.length() > 0)
                applet_buffer.print("archive=\"" + archive + '"' + " ");
            if (codebase != null && codebase.length() > 0)
                applet_buffer.print("codebase=\"" + codebase + '"' + " ");
            applet_buffer.print("code=\"" + code + '"' + " ");
        }
        // sizeEq must come before the params below: it closes the start tag with width and height
        // and sets fullwidth, which the valign and linebreak params read.
        sizeEq(applet_buffer, mathtag_buffer, sbi, applet_tag, softid);
        if (writetags) {
            if (cabbase != null)
                applet_buffer.println("<param name=cabbase value=\""+cabbase +'"'+">");
            if (fg != null)
                applet_buffer.println("<param name=foreground value=\"" +
                    fg + '"' + ">");
            if (bg != null)
                applet_buffer.println("<param name=background value=\"" +
                    bg + '"' + ">");
            // Each of these params is written only when it differs from the value assumed when
            // absent: align left, valign baseline, size 18 and padding 1.
            if (!"left".equals(align))
                applet_buffer.println("<param name=align value=\"" + align +
                    '"' + ">");
            // An equation laid out at breakWidth is top-aligned with line breaking on, whatever
            // valign says.
            if (this.linebreak && this.fullwidth) {
                applet_buffer.println("<param name=valign value=\"top\">");
                applet_buffer.println("<param name=linebreak value=true>");
            } else
            if (!"baseline".equals(valign))
                applet_buffer.println("<param name=valign value=\"" + valign +
                    '"' + ">");
            if (point != 18)
                applet_buffer.println("<param name=size value=" + point +
                    " >");

            if (padding != 1)
                applet_buffer.println("<param name=padding value=" + padding +
                    " >");

            if (allow_selection)
                applet_buffer.println("<param name=selection value=true>");
            if (this.controls) {
                applet_buffer.println("<param name=controls value=true>");
            }
            // With domathml the eq param holds MathML printed by sizeEq, so the parser param is
            // mathml whatever the source markup; otherwise a parser of exactly "auto" is replaced
            // by the markup found for this equation.
            if (this.domathml) {
                applet_buffer.println("<param name=parser value=\"mathml" + "\">");
            } else {
                String parserType = this.parser;
                if (parserType == null)
                    parserType = "mathml";
                else if (parserType.equals("auto"))
                    parserType = this.markupType;
                applet_buffer.println("<param name=parser value=\"" +
                    parserType + '"' + ">");
            }

            // Macro params are left out when expand_eqn is on; sizeEq then writes webtex equations
            // through expandedSrc.
            if (!this.expand_eqn) {
                if (this.macro != null) {
                    applet_buffer.println("<param name=macrofile value=\"" +
                        this.macro + '"' +
                        ">");
                }
                if (this.header_defs.length() > 0) {
                    applet_buffer.println("<param name=macros value=\"" +
                        this.header_defs +
                        '"' + ">");
                }
            }

        }
        // The image tag sits inside the applet element when writetags is on and stands alone
        // otherwise; src and alt both use usersimgdir plus the file name.
        if (this.doimages) {
            applet_buffer.println("<img src=\"" + this.usersimgdir + softid + '"' + " alt=" + '"' + this.usersimgdir + softid + '"' + " align=middle" + ">");
        }
        if (writetags) {
            applet_buffer.print("</applet>");
        }
        // With htmlerrors on, a pending error on err replaces this equation's markup with the
        // escaped error text and the escaped source, then clears the flag so the next equation is
        // judged on its own.
        if (this.htmlerrors) {
            if (err.errorOccurred) {
                out.println("<p><font color=#dd0000><b>WebEQ Error</b><br/><pre>");
                String emsg = err.getString();
                out.print(getHTMLString(emsg));
                out.println("</pre></font>");
                out.println("<font color=#0000ee><b>Original Code</b><br/><pre>");
                String owq = mathtag_buffer.toString();
                out.print(getHTMLString(owq));
                out.println("</pre></font><p>");
                err.errorOccurred = false;
            } else {
                out.print(applet_buffer.getString());
            }
            applet_buffer.reset();
        } else out.print(applet_buffer.getString());
    }

    /**
     * Escapes &, < and > for display inside HTML; & goes first so the & chars added for < and >
     * are not escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c".
     */
    public String getHTMLString(String str) {
        StringBuffer sbuf = new StringBuffer(str);
        int index = sbuf.toString().indexOf("&");
        // After each & the search restarts just past it, so the inserted amp; is skipped.
        while(index > -1) {
              sbuf.insert(index + 1,"amp;");
              index = sbuf.toString().indexOf("&",index + 1);
        }
        // < chars are replaced from the last one backwards; each becomes & followed by lt;, so
        // none is left to be found again.
        index = sbuf.toString().lastIndexOf("<");
        while(index > -1) {
           sbuf.setCharAt(index,'&');
           sbuf.insert(index + 1,"lt;");
           index = sbuf.toString().lastIndexOf("<");
        }
        index = sbuf.toString().lastIndexOf(">");
        while(index > -1) {
           sbuf.setCharAt(index,'&');
           sbuf.insert(index + 1,"gt;");
           index = sbuf.toString().lastIndexOf(">");
        }
        return sbuf.toString();
    }

    /**
     * Parses the equation into eq, lays it out, computes its pixel size, and writes to
     * unknownBuffer the width and height that close the start tag, an optional image file, and the
     * eq param. sbi is the text parsed, orig_math_buffer the text written as the eq param,
     * macro_str the macro text, and currentImgFileName the name chosen by writeMathTag.
     */
    public void sizeEq(OutputHandler unknownBuffer, StringBuffer orig_math_buffer, String sbi, String macro_str, String currentImgFileName) {

        int pw = 0, ph = 0;
        StringBuffer tmp = new StringBuffer(sbi.toString());

        try {
            // A fresh root is set for each equation so nothing from the previous one stays in the
            // shared eq. Exceptions from parsing are dropped here; the parser is given err for its
            // messages.
            eq.setRoot(new Box(eq), new ContentBox(eq));
            if (this.markupType.equals("mathml")) {
                mathmlparser.parse(tmp.toString(), macro_str, eq.markupRoot, err);
            } else {
                webtexparser.parse(tmp.toString(), macro_str, eq.markupRoot, err);
            }
        } catch (Exception e) {}
        eq.setPadding(padding);
        eq.setAlign(align);
        eq.setVAlign(valign);
        eq.setPointSize(point);
        // With a break width, layout starts top-aligned in a breakWidth by 1000 area; the size is
        // recomputed below.
        if (breakWidth != 0) {
            eq.setVAlign("top");
            eq.setSize(breakWidth, 1000);
        }
        eq.setLinebreak(linebreak);
        eq.initBG(Color.white);
        eq.initFG(Color.black);

        String rootColour = null;
        // When the root's first child is an MStyle, its attributes[81], then attributes[17], give
        // the colour pushed below, and if both are empty bg or white is used. Without an MStyle
        // the colour is white.
        if(eq.root.getChild(0) instanceof MStyle) {
          rootColour = eq.root.getChild(0).attributes[81];
          if (rootColour==null || rootColour.length()==0) {
              rootColour = eq.root.getChild(0).attributes[17];
          }
          if (rootColour==null || rootColour.length()==0)
              rootColour = (bg==null)?"#ffffff":bg;
        }
        if (rootColour == null) rootColour = "#ffffff";

        eq.root.attribute_stack[17].push(rootColour);
        // The field itself is set, so after the first equation writeMathTag always finds fg
        // non-null and writes a foreground param.
        if (fg == null)
            fg = "#000000";
        eq.root.attribute_stack[4].push(fg);

        try {
            eq.root.layout();
            pw = eq.getPreferredWidth();
            ph = eq.getPreferredHeight();
            fullwidth = false;
            // An equation wider than breakWidth is redrawn at that width: its width becomes
            // breakWidth, its height grows by eq.offsety and fullwidth is set. A narrower one is
            // laid out again with the requested valign unless that is top, so its size reflects
            // that alignment.
            if (breakWidth != 0) {
                if (pw > breakWidth) {
                    eq.setSize(breakWidth, 100);
                    eq.redraw();

                    pw = breakWidth;
                    ph = ph + eq.offsety;
                    fullwidth = true;
                } else {
                    if (!valign.equals("top")) {
                        eq.setVAlign(valign);
                        eq.root.layout();
                        pw = eq.getPreferredWidth();
                        ph = eq.getPreferredHeight();
                    }
                }
            } else {
                eq.redraw();
                int maxWidth, lastBreak, thisBreak;
                // Without a break width, any breaks found by redraw shrink the width to the widest
                // segment between consecutive break positions, counting from 0 to the first and
                // from the last to the full width. Example: breaks 120 and 300 with width 380 give
                // segments 120, 180 and 80, so pw becomes 180.
                if (!eq.breaks.isEmpty()) {
                    ph = ph + eq.offsety;
                    int tw = pw;
                    maxWidth = 0;
                    lastBreak = 0;
                    thisBreak = 0;
                    for (Enumeration p = eq.breaks.elements(); p.hasMoreElements(); ) {
                        thisBreak = Math.abs(((Integer) p.nextElement()).intValue());
                        if (maxWidth < (thisBreak - lastBreak)) {
                            maxWidth = (thisBreak - lastBreak);
                        }
                        lastBreak = thisBreak;
                    }
                    if (maxWidth < (tw - lastBreak)) {
                        maxWidth = (tw - lastBreak);
                    }
                    pw = maxWidth;
                }
            }
            // For image output eq is resized to the computed size and redrawn with WizardIsRunning
            // off, then the flag is set back on.
            if (this.doimages) {
                // if we're saving the image need to call redraw first
                eq.WizardIsRunning = false;
                eq.setSize(pw, ph);
                eq.redraw();
                eq.WizardIsRunning = true;
            }
        } catch (Exception e) {
            // On any layout failure the error goes to err and the method returns, writing nothing
            // more for this equation.
            err.println("****** Publisher error -- check output *******");
            err.println(e.toString());
            err.println(e);
            err.println("******************************************");
            return;
        }
        // Sizes are scaled and truncated to int: pw 200 with xscale 1.5 gives width=300. Baseline
        // valign adds align=middle.
        if (writetags) {
            unknownBuffer.print("width=" + (int) (pw * xscale));
            unknownBuffer.print(" height=" + (int) (ph * yscale));
            if ("baseline".equals(valign))
                unknownBuffer.println(" align=middle>");
            else
                unknownBuffer.println(">");
        }
        // attempt to write images
        if (this.doimages) {
            // Image sides are at least 1 pixel, since a scaled size can truncate to 0.
            int img_w = ((int) (pw * xscale) > 0) ? (int) (pw * xscale) : 1;
            int img_h = ((int) (ph * yscale) > 0) ? (int) (ph * yscale) : 1;
            Image image = this.handler.getComponent().createImage(img_w, img_h);
            Graphics gr = image.getGraphics();
            gr.setColor(eq.root.resolveColor(81));
            gr.fillRect(0, 0, (int) (pw * xscale), (int) (ph * yscale));
            // The unscaled face is centred in the scaled image: with pw 200 and xscale 1.5 the x
            // offset is 0.5 * 0.5 * 200 = 50.
            int scaleXoffset = (int) (0.5 * (xscale - 1.0) * pw);
            int scaleYoffset = (int) (0.5 * (yscale - 1.0) * ph);
            gr.drawImage(this.eq.getFace(), eq.canvas_xoff+eq.padding+scaleXoffset, eq.canvas_yoff+eq.padding+scaleYoffset, this.handler.getImageObserver());
            if (this.imgtype.equals("jpeg")) {
            // JPEG quality defaults to 75; excellent gives 100, good 50, and notsogood or not so
            // good 30. cm is 1 unless colorspace is grayscale. quality and colorspace must be
            // non-null here.
            int q=75, cm=1;
            if (this.quality.equals("excellent")) {
                q = 100;
            }
            else if (this.quality.equals("good")) {
                q = 50;
            }
            else if (this.quality.equals("notsogood") || this.quality.equals("not so good")) {
                q = 30;
            }
            if (this.colorspace.equals("grayscale")) {
                cm = 0;
            }
                new Jpeg(image, this.imgsdir + currentImgFileName, q, cm);
            }
            else {
                PNGEncoder pngenc = new PNGEncoder(image);
                pngenc.write(this.imgsdir + currentImgFileName);
            }
        }

        // The eq param holds MathML printed from the parsed tree when domathml is on, which is
        // written even without writetags so the MathML lands directly in the page; otherwise, and
        // only with writetags, it holds the source text.
        if (writetags) {
            unknownBuffer.print("<param name=eq value=\"");
        }
        // write out MathML or TeX as the equation parameter here
        if (this.domathml) {
            if (writetags) {
                unknownBuffer.println();
            }
            if (this.markupType.equals("mathml")) {
                eq.root.printSelected("", unknownBuffer, false, this.namespace, this.prefix, true, this.unicode);
            } else {
                eq.root.printSelected("", unknownBuffer, false, this.namespace, this.prefix, false, this.unicode);
            }
        } else if (writetags) {
            // webtex source is written with macros expanded when expand_eqn is on; anything else
            // is written as read from the page.
            String toBeWritten = null;
            if (this.expand_eqn && this.markupType.equals("webtex")) {
                toBeWritten = this.expandedSrc();
            } else {
                toBeWritten = orig_math_buffer.toString();
            }
            // Line ends are normalised as in writeChar, but each is preceded by a space: a lone \r
            // or a \n becomes a space and a newline, and a \r\n pair becomes one.
            char rc1=0, rc2=0;
            for (int i = 0; i < toBeWritten.length(); ++i) {
                rc1 = toBeWritten.charAt(i);
                rc2 = ((i+1 < toBeWritten.length())?toBeWritten.charAt(i+1):0);
                if ((rc1 == '\r') && (rc2 != '\n')) {
                    unknownBuffer.print(" ");
                    unknownBuffer.println();
                }
                else if (rc1 == '\n') {
                    unknownBuffer.print(" ");
                    unknownBuffer.println();
                }
                else if (rc1 == '\r') {
                    // do nothing
                }
                else
                    unknownBuffer.print(toBeWritten.charAt(i));
            }
        }
        if (writetags) {
            unknownBuffer.println("\">");
        }
        // The parsed tree can also be printed inside an HTML comment after the eq param.
        if (this.mathmlcomments) {
                unknownBuffer.println("<!--");
                eq.root.print("", unknownBuffer, this.namespace,this.prefix);
                unknownBuffer.println("-->");
        }
    }

    /**
     * Returns what the webtex parser reports as expanded source for its last parse; the cast needs
     * webtexparser to be a webtex, and sizeEq calls this only for webtex markup.
     */
    public String expandedSrc() {
        return ((webtex)this.webtexparser).expandedSrc();
    }

    /**
     * Sets up a run entirely from arguments for use with process(). Unlike the long overload it
     * takes namespace directly and has no nmsp_type, fg or unicode argument, so those keep their
     * field defaults of 0, null and 0. process_math routes markup only to a parser created here:
     * MathML needs parser "mathml" or a name starting with "auto", TeX needs "webtex" or a name
     * starting with "auto".
     */
    public Scanner(Reader in, OutputHandler out, ErrorHandler err,
                   Handler han, boolean domathml, boolean writetags,
                   String file_macros, int point, String bg,
                   int breakWidth, String align, String valign,
                   String codebase, String code, String archive, String cabbase,
                   String parser, String macro, String delimiters,
                   boolean expand_eqn, boolean mathmlcomments,
                   boolean namespace, String nmspname, boolean iehead,
                   boolean install,
                   String installdir, boolean doimages,
                   String imgtype, String imgname, String imgsdir, String imgsfilebase, String colorspace,
                   String quality, boolean allow_selection, boolean linebreak, boolean controls,
                   boolean htmlerrors, String usersimgdir, double leading,
                   double xscale, double yscale, int padding) {
        this.in = in;
        this.out = out;
        this.err = err;
        this.handler = han;
        this.file_macros = file_macros;
        this.htmlerrors = htmlerrors;
        this.usersimgdir = usersimgdir==null?"":usersimgdir;
        this.domathml = domathml;
        this.namespace = namespace;
        this.prefix = nmspname==null?"":nmspname;
        if (!"".equals(this.prefix)) {
            int colon = this.prefix.indexOf(":");
            if (colon != -1) {
                this.prefix = this.prefix.substring(0, colon);
            }
        }
        this.writetags = writetags;
        this.point = point;
        this.bg = bg;
        this.codebase = codebase;
        this.code = code;
        this.archive = archive;
        this.cabbase = cabbase;
        this.install = install;
        this.installdir = installdir;
        this.macro = macro;
        this.allow_selection = allow_selection;
        this.breakWidth = breakWidth;
        this.linebreak = this.breakWidth>0?true:linebreak;
        this.align = align;
        this.valign = valign;
        this.controls = controls;
        this.parser = parser;
        this.texdelims = delimiters.equals("webtex");
        this.expand_eqn = expand_eqn;
        this.mathmlcomments = mathmlcomments;
        this.iehead = iehead;
        // This constructor makes only the parser named by parser; "auto" gets both.
        if (!"mathml".equals(this.parser)) {
            webtexparser = new webtex();
            webtexparser.init(han);
        }
        if (!"webtex".equals(this.parser)) {
            mathmlparser = new mathml();
            mathmlparser.init(han);
        }
        this.doimages = doimages;
        this.imgtype = imgtype;
        this.imgname = imgname;
        this.imgsdir = imgsdir;
        this.imgsfilebase = imgsfilebase;
        this.colorspace = colorspace;
        this.quality = quality;
        this.leading = leading;
        this.xscale = xscale;
        this.yscale = yscale;
        this.padding = padding;
        FontBroker.initialize(true);
        eq = new PEquation(han);
        eq.WizardIsRunning = true;
        eq.getHandler().getComponent().addNotify();
    }


    /**
     * Runs the same three steps as the long process(...) with the constructor's settings: read all
     * of in into page, edit it with process_bg and process_defs, then scan it from a StringReader
     * with process_math. Chunks are appended to page as it stands.
     */
    public void process() {
        char[] buffer = new char[1024];
        int len;

        while (true) {
            try {
                len = in.read(buffer);
                if (len == -1)
                    break;
                page = page + new String(buffer, 0, len);
            } catch (IOException e) {
                err.println("****** Error reading input stream *******");
                err.println(e.toString());
                err.println("       Check the output       ");
                err.println("*****************************************");
                break;
            }
        }

        process_bg();
        process_defs();
        in = new StringReader(page);
        process_math();
    }


}
