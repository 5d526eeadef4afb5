/*
 * Turns an HTML page that holds MathML or TeX-style math into a page where each equation becomes
 * applet markup, an image file, or both. Either process overload reads the whole input into page.
 * It then lets process_bg add head and body markup for the chosen namespace mode and lets
 * process_defs pull macro definitions out of a "<!-- webeq" comment. Finally it wraps page in a
 * StringReader so process_math can scan it one character at a time through readChar. process_math
 * copies plain text to out and hands each equation to processMathMLMath or processTeXMath; both
 * end in writeMathTag, which has sizeEq parse, lay out and measure the equation with the shared
 * PEquation. All settings of a run live in fields, so these calls share state instead of passing
 * it.
 */
package welmefen.wizard;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import welmefen.app.Handler;
import welmefen.app.PEquation;
import welmefen.constants.AttributeConstants;
import welmefen.fonts.FontBroker;
import welmefen.jpeg.Jpeg;
import welmefen.parser.Parser;
import welmefen.parser.mathml.mathml;
import welmefen.parser.webtex.webtex;
import welmefen.png.PNGEncoder;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * Holds every output setting of one run in fields; the parsers and the one PEquation used for
 * layout and drawing are reused for each equation found in the page.
 */
public class Scanner
    implements AttributeConstants
{
    /**
     * Source of characters; once the page has been collected it is replaced by a StringReader over
     * page, which readChar then consumes.
     */
    Reader in=null;
    /**
     * Set by readChar when the last read hit end of input; processTeXMath checks it to pad the
     * math buffer.
     */
    boolean eof=false;
    OutputHandler out=null;
    ErrorHandler err=null;
    boolean htmlerrors=false;
    
    /**
     * page holds the whole document while it is edited; macro_defs is file_macros plus the page's
     * webeq comment and goes to the parsers, while header_defs is only the page's part and is
     * written as the macros param.
     */
    String page="",macro_defs="", file_macros=null,macro=null,header_defs="";
    
    Handler handler;
    
    int point=0;
    String fg=null, bg=null, codebase=null, code=null, archive=null, cabbase=null; 

    String installdir="", parser=null;

    boolean texdelims=false,expand_eqn=false, allow_selection=false;
    boolean linebreak=false; int breakWidth=0;
    String align=null, valign=null;
    boolean controls=true,domathml=false, writetags=true,doimages=false;
    boolean iehead=false, namespace=true;
    /**
     * 0 turns namespace off; 1 to 4 choose the head and html tag edits in process_bg.
     */
    int nmsp_type=0;
    boolean install=true;
    String prefix=null;
    String imgtype=null,imgname=null,imgsdir=null,imgsfilebase=null,usersimgdir=null;
    String colorspace=null,quality=null;
    boolean mathmlcomments=false;
    int unicode=0;
    double leading=0,xscale=1.0,yscale=1.0;
    int padding=1;
    /**
     * One equation object shared by every equation; sizeEq gives it a new root each time.
     */
    PEquation eq=null;
    Parser webtexparser=null, mathmlparser=null;
    
    /**
     * Counts equations written in this run and numbers the image file names.
     */
    int appltct=0;
    boolean debug=false;

    /**
     * Set by sizeEq when the equation was wider than breakWidth and was broken; writeMathTag reads
     * it afterwards to write top alignment and the linebreak param.
     */
    boolean fullwidth=false;
    /**
     * Either "mathml" or "webtex", set just before each writeMathTag call; it picks the parser in
     * sizeEq and the parser param when parser is "auto".
     */
    String markupType=null;

    /**
     * Builds both parsers and the layout equation once, so one Scanner can serve many process
     * calls with different settings.
     */
    public Scanner(Handler handler)
    {
             this.handler=handler;
             webtexparser = new webtex();
             mathmlparser = new mathml();

             webtexparser.init(this.handler);
             mathmlparser.init(this.handler);

             FontBroker.initialize(true);
             eq=new PEquation(this.handler);
             // addNotify makes the handler's component displayable, which AWT needs before
             // createImage(width,height) returns an image in sizeEq.
             eq.getHandler().getComponent().addNotify();
    }

    /**
     * Copies every setting into fields, reads the input to its end, then runs the page edits and
     * the math scan in that order; because every step reads and writes the same fields, the lock
     * keeps two calls on one Scanner from interleaving.
     */
    public synchronized void process(Reader in, OutputHandler out, ErrorHandler err, boolean domathml, boolean writetags,
         String file_macros, int point,
        String fg, String bg, int breakWidth, String align, String valign,
        String codebase, String code, String archive, String cabbase, String parser,
        String macro, String delims, boolean expand_eqn,boolean mathmlcomments,
         int nmsp_type, String prefix, boolean iehead,
        boolean install, String installdir, boolean doimages, String imgtype, String imgname,
        String imgsdir, String imgsfilebase, String colorspace, String quality,
        boolean allow_selection,    boolean linebreak, boolean controls, boolean htmlerrors,
        String usersimgdir, double leading, double xscale, double yscale, int padding, int unicode )
    {
        this.in=in;
        this.out=out;
        this.err=err;
        this.file_macros=file_macros;
        this.htmlerrors=htmlerrors;
        this.usersimgdir=(usersimgdir==null)?"":usersimgdir;
        
        this.domathml=domathml;
       
        this.nmsp_type=nmsp_type;
        namespace=(this.nmsp_type==0)?false:true;
        // The counter restarts for each page, so image names begin again with the first name.
        appltct=0;
        this.prefix=(prefix==null)?"":prefix;

        // Everything from the first colon on is dropped, so a prefix of "m:" becomes "m".
        if (!"".equals(this.prefix))
        {
            // in case they accidentally add :
            int ix=this.prefix.indexOf(":");
            if (ix != -1)
                this.prefix=this.prefix.substring(0,ix);
        }

        this.writetags=writetags;
        this.point=point;
        this.fg=fg;
        this.bg=bg;
        this.codebase=codebase;
        this.code=code;
        this.archive=archive;
        this.cabbase=cabbase;
        this.install=install;
        this.installdir=installdir;
        this.macro=macro;
        this.allow_selection=allow_selection;

        // a break width always turns linebreaking on
        this.breakWidth = breakWidth;
        this.linebreak=(this.breakWidth>0)?true:linebreak;
        this.align=align;
        this.valign=valign;

        this.controls=controls;
         this.parser=parser;
        // delims must not be null here.
        this.texdelims=(delims.equals("webtex"))?true:false;
        this.expand_eqn=expand_eqn;
        this.mathmlcomments=mathmlcomments;
        this.iehead=iehead;
        this.unicode=unicode;

        this.doimages=doimages;
        this.imgtype=imgtype;
        this.imgname=imgname;
        this.imgsdir=imgsdir;
        this.imgsfilebase=imgsfilebase;
        this.colorspace=colorspace;
        this.quality=quality;
        
        this.leading=leading;
        this.xscale=xscale;
        this.yscale=yscale;
        
        this.padding=padding;

              // The input is read in chunks of 1024 characters and joined into page, so the whole
              // document is in memory before any edit.
              char [] cline=new char[1024];
              page="";

              while (true)
              {
                  try
                  {
                        // After an IOException reading stops. Characters already collected are
                        // kept.
                        int len=in.read(cline);
                      if (len==-1)
                          break;
                      String line=new String(cline,0,len);

                      page = page + line;
                  }
                  catch (IOException e)
                  {
                    err.println("****** Error reading input stream *******");
                    err.println(e.toString());
                    err.println("       Check the output       ");
                    err.println("*****************************************");
                    break;
                  }
              }

              // process_bg runs before process_defs, and both edit page as a string; in is then
              // replaced because process_math reads only through readChar, never from page.
              process_bg();
              process_defs();
              this.in=new StringReader(page);

             process_math();
    }

    /**
     * Edits page in place: it adds the scripts, objects or namespace declarations chosen by
     * nmsp_type, makes sure the body tag has a bgcolor (taking bg from it when present) and puts
     * applet_prefix right after the body tag.
     */
    void process_bg()
    {
        String tag="";
        String applet_prefix="";
        
        // Only the exact lowercase "<body>" counts here. It is searched again before tags are
        // inserted, as the html tag edits can shift it, and as "<body" (or "<BODY") afterwards.
        int body_start=page.indexOf("<body>");
        int html_match=page.indexOf("<html");
        if (html_match==-1)
            html_match=page.indexOf("<HTML");
        
        switch (nmsp_type)
        {
        // Mode 0 adds only the install script and a 1x1 test applet, and only when install is set.
        case 0:
            if (install)
            {                
                tag+="<script src=\"" + installdir + "\"></script>\n";
                applet_prefix="<applet codebase=\"not_here\" code=\"welmefen.ViewerControl\" width=1 height=1 name=tester><param name=eq value=\"x\"></applet>\n";
            }
            break;
        
        case 1:

            // The XML prolog goes before everything, so the "<html" position found above moves on
            // by the prolog length.
            int before=page.length();
            page="<?xml version=\"1.0\"?>\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"mathml.dtd\">" + page;
            // Without an html tag only the prolog is added.
            if (html_match != -1)
            {
                int j=page.indexOf(">",html_match+page.length()-before); // put namespace in html tag
                page=page.substring(0,j)+" xmlns=\"http://www.w3.org/1999/xhtml\""+page.substring(j);
            }
            break;
            
        // Mode 2 declares prefix as an XML namespace, gives prefix:math elements a behavior, adds
        // a resize script, and when install is set adds the install script and test applet as mode
        // 0 does.
        case 2:
            tag+="<xml:namespace prefix=\""+prefix+"\"/>\n";
            tag+="<style> "+prefix+"\\"+":math {behavior: url(mml.htc)} </style>\n";
            tag+="<script for=\"webeq\" event=\"webeqResize(lbl)\" src=\"webeqResize.js\"></script>";
            if (install)
            {
                tag+="<script src=\"" + installdir + "\"></script>\n";
                applet_prefix="<applet codebase=\"not_here\" code=\"welmefen.ViewerControl\" width=1 height=1 name=tester><param name=eq value=\"x\"></applet>\n";
            }
            break;
            
        // Mode 3 declares prefix for MathML on the html tag and imports it from an object element;
        // html_match is still right here because nothing was added before it.
        case 3:
            if (html_match != -1)
            {
                int j=page.indexOf(">",html_match); // put namespace in html tag
                page=page.substring(0,j)+" xmlns:"+prefix+"=\"http://www.w3.org/1998/Math/MathML\""+page.substring(j);
            }

            tag+="<object id=\"mathplayer\" codebase=\"http://www.vendor.example/dl/mathplayer.cab\" "+
                                "classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\"></object>\n";
            tag+="<?import namespace=\""+prefix+"\" implementation=\"#mathplayer\" />";
            break;
            
        // Mode 4 does the same with the fixed prefix mml and does not use prefix.
        case 4:
            if (html_match != -1)
            {
                int j=page.indexOf(">",html_match); // put namespace in html tag
                page=page.substring(0,j)+" xmlns:mml=\"http://www.w3.org/1998/Math/MathML\""+page.substring(j);
            }

            tag+="<object id=\"techexplorer\" classid=\"clsid:0E76D59A-C088-11D4-9920-002035EFB1A4\"></object>\n";
            tag+="<?import namespace=\"mml\" implementation=\"#techexplorer\" />";
           break;
        
        }
            
        // The tag goes before the closing head tag, else before an exact "<body>", else at the
        // very start of page.
        if (!tag.equals(""))
        {
            int headj = page.indexOf("</head>");
            if (headj == -1)
                headj = page.indexOf("</HEAD>");
            if (headj != -1)
            {
                page=page.substring(0,headj)+tag+page.substring(headj);
            }
            else if ((body_start=page.indexOf("<body>")) != -1)
            {
                page=page.substring(0,body_start)+tag+page.substring(body_start);
            }
            else
            {
                page=tag+page;
            }
        }
        body_start = page.indexOf("<body");

        if (body_start == -1)
            body_start = page.indexOf("<BODY");
        if (body_start==-1)
            return;

        // body runs from "<body" through the first '>' after it.
        int body_end=page.indexOf(">",body_start);
        // Attribute names in the body tag are matched without regard to case; the values in it
        // are kept as written.
        String body=page.substring(body_start,body_end+1);

        int j= body.toLowerCase().indexOf("bgcolor=");

        // With no bgcolor the tag gets bg, or white when bg is null, and bg is then set to white
        // so the later params and images use the same color.
        if (j == -1)
            if (bg != null)
                body=body.substring(0,body.length()-1)+" bgcolor="+bg+">";
            else
            {
                body=body.substring(0,body.length()-1)+" bgcolor=#ffffff>";
                bg="#ffffff";
            }
        else
        {
            // With a bgcolor, bg becomes up to seven characters from the '#', cut before the
            // closing '>'; bgcolor="#ff0000" gives "#ff0000". When no '#' follows bgcolor=, bg is
            // left as it was.
            int hash = body.indexOf("#", j);
            if (hash!=-1)
                bg= body.substring(hash,Math.min(hash+7,body.length()-1));
        }

        if (install && nmsp_type==2)
        {
            // loadj+8 is just past onload= and its opening quote, so onload="init()" becomes
            // onload="webeqInstall();init()".
            int loadj= body.toLowerCase().indexOf("onload=");
            if (loadj==-1)
                body=body.substring(0,body.length()-1)+" onload=\"webeqInstall();\">";
            else
            {
                // insert the call right after the opening quote of the existing handler
                body=body.substring(0,loadj+8)+
                      "webeqInstall();"+
                      body.substring(loadj+8);
            }
         }
         
        // applet_prefix follows the body tag, so the test applet is the first body content.
        page=page.substring(0,body_start)+body+applet_prefix+page.substring(body_end+1);
    }

    /**
     * Collects macro definitions: file_macros, when given, replaces macro_defs; the text of the
     * first webeq comment is appended to it and also kept alone in header_defs, and the comment is
     * cut out of page so the scan never sees it.
     */
    void process_defs()
    {        
        if (file_macros != null)
            macro_defs=file_macros;

        int defs_start=page.indexOf("<!-- webeq");
        if (defs_start==-1)
            defs_start=page.indexOf("<!-- WEBEQ");
        if (defs_start!=-1)
        {
            int defs_end=page.indexOf("-->",defs_start);

            // +10 skips "<!-- webeq" and +3 skips "-->"; only the first such comment is read.
            macro_defs += page.substring(defs_start+10,defs_end);
            header_defs = page.substring(defs_start+10,defs_end);
            page=page.substring(0,defs_start)+page.substring(defs_end+3);
        }
    }

    /**
     * Slides a window over the page: buf holds 4 characters between reads and 5 after readChar
     * appends one, and buf[0] is written once it leaves the window unmatched. i counts real
     * characters since the last restart; while i is below 4 the front of the window is 4-i padding
     * blanks, which are never written. Math found in the window is handed off, and any characters
     * its handler read too far are pushed back with a matching i.
     */
    void process_math()
    {
            StringBuffer buf= new StringBuffer("    ");

            int i=0, dm;
            // False between <!-- and -->, and between <pre and </pre, so math-like text there is
            // copied unchanged.
            boolean notcomment=true;

            while (readChar(buf))
            {
                // Lowercased, so the comment and pre markers match in any case.
                String postag=buf.toString().toLowerCase();
                
                if (postag.startsWith("<!--") || postag.startsWith("<pre"))
                    notcomment=false;
                if (postag.startsWith("-->") || postag.startsWith("</pre"))
                    notcomment=true;

                // ip skips the padding: i of 0 gives 3, 1 gives 2, 2 gives 1 and 3 or more gives
                // 0, so buf[1+ip] is the oldest real character not yet written and buf[ip] is the
                // one before it or a blank.
                int ip=((i>2)?0:3-i);
                if (debug) System.out.println("tag_buffer="+buf+" stt="+startTeXTag(buf,ip));

                // -1 marks a backslash before a delimiter; that backslash is then neither written
                // nor rendered.
                dm=startTeXTag(buf,ip); // 1 inline math, 2 display math

                // Write MathML tag
                if (startMathMLTag(buf) && notcomment && (parser.startsWith("auto") || parser.equals("mathml")))
                {
                    // The whole element is read and written there; i of -1 and five blanks become
                    // i 0 and four blanks after the shift below, the same state as at the start.
                    processMathMLMath();
                    i=-1;
                    buf=new StringBuffer("     ");
                }
                // Write TeX tag
                else
                    if (notcomment && (dm > 0) && (parser.startsWith("auto") || parser.equals("webtex")))
                {
                    if (dm > 0)
                    {
                        if (debug)
                            System.out.println("considering writing char from "+buf+" ip="+ip+" i="+i+" dm="+dm);
                        // For i above 3, buf[0] is the character just before the opening delimiter
                        // and is written before the math tag.
                        if ((dm==1 && ip != 3) || (i != 3 &&  dm == 2))
                            writeChar(buf);
                    }

                    // Display math is placed in its own centered paragraph.
                    if (dm > 1) // block style math
                    {
                        out.println();
                        out.print("<P><CENTER>");
                    }
                    String saved=processTeXMath(dm,buf,ip); // tail of buffer is returned.
                   if (debug) System.out.println("tail=>"+saved+"<");              

                    if (dm > 1)
                    {
                        out.println("</CENTER><P>");
                    }

                        // saved holds characters read after the closing delimiter; with two of
                        // them, i 1 and three blanks become, after the shift, i 2 with both
                        // characters at the end of the window, the same state as two fresh reads.
                        if (saved.length() == 2)
                        {
                            i = 1;
                            buf = new StringBuffer("   "
                                                   + saved);
                        }
                        else
                        if (saved.length() == 1)
                        {
                            // One pushed-back character gives i 1 after the shift.
                            i = 0;
                            buf = new StringBuffer("    "
                                                   + saved);
                        }
                        else
                        {
                          // Nothing pushed back restarts the window empty.
                          i = -1;
                          buf = new StringBuffer("     ");
                        }
                }

                else if (i > 3 &&  dm >= 0)
                    writeChar(buf);

                i++;
                // Drops buf[0], which was written or consumed above, so buf is back to 4
                // characters.
                buf=new StringBuffer(buf.toString().substring(1,5));
            }

        // After the last read, the first 4-i characters of buf are blanks; i now indexes the first
        // real one, or is 0 when the window is full.
        if ((i=4-i)<0)
            i=0;
        // When the window ends in "$x$" (buf[1] and buf[3] are '$'), buf[0] is written as text and
        // buf[2] is rendered as a one-character webtex equation.
        if (i<2 && buf.charAt(1)=='$' && buf.charAt(3)=='$' && (parser.startsWith("auto") || (parser.equals("webtex"))))
            {
            if (debug) System.out.println("pathological end case: i="+i+" tb="+buf);
            out.print(buf.charAt(0));
            StringBuffer math_buf= new StringBuffer();
            math_buf.append(buf.charAt(2));

            markupType="webtex";

            writeMathTag(math_buf);
        }
        else
            for (int k=i; k<4; k++)
                out.print(buf.charAt(k));
    }

    /**
     * True only when the 5-character window is exactly <math in any case, so any tag beginning
     * that way starts MathML handling as soon as its fifth character arrives.
     */
    boolean startMathMLTag( StringBuffer buf)
    {
        return "<math".equals(buf.toString().toLowerCase());
    }

    /**
     * Compares the last seven characters, ignoring case, with </math>; shorter buffers are
     * compared whole.
     */
    boolean endMathMLTag(StringBuffer buf)
    {
    	String t=buf.toString().toLowerCase();
        if (t.length()>7)
        	t= t.substring(buf.length()-7);
        return "</math>".equals(t);
    }

    /**
     * Reads the rest of the element into buf, after the five characters already matched, until the
     * buffer ends with </math>. If input ends first the loop stops and nothing is written.
     */
    void processMathMLMath()
    {
        StringBuffer buf=new StringBuffer("<math");

        while (readChar(buf))
        {
            if (endMathMLTag(buf))
            {
                // When parser names webtex in any case, only the text between the opening tag's
                // first '>' and the closing tag is passed on.
                if (parser.toLowerCase().equals("webtex"))
                {
                    String buf_val=buf.toString();
                    int math_start=buf_val.indexOf(">")+1;
                    buf=new StringBuffer(buf_val.substring(math_start,buf_val.length()-7));
                }
            markupType="mathml";
            	
                writeMathTag(buf);
                return;
            }
        }
    }

    /**
     * Classifies the window at buf[1+ip]: '$' there gives 1, and a backslash there with '[' at
     * buf[2] gives 2. A backslash at buf[ip] is checked first and returns 0 when another backslash
     * follows it, -1 otherwise.
     */
    int startTeXTag(StringBuffer buf,int ip)
    {
            if (buf.charAt(0+ip)=='\\')
            {
                if (buf.charAt(1+ip)=='\\') // escaped backslash
                    return 0;

                return -1; // escaped delimiter
            }
            else if (buf.charAt(1+ip)=='\\' && buf.charAt(2)=='[') // display math \[
                return 2;
            else if (buf.charAt(1+ip)=='$') // inline math $
                return 1;

            return 0; // neither
    }

    // Checks the tail of the buffer for an unescaped closing delimiter ($ inline, \] display).
    boolean endTeXTag(StringBuffer tag_buffer, int dm)
    {
            // Inline math ends when the third character from the end is '$' and the fourth is not
            // a backslash, so a closing '$' counts only once two characters follow it; for
            // "a+b$cd" the tail "b$cd" matches. Display math ends as soon as the buffer ends in \]
            // not preceded by a backslash.
            String tmp=tag_buffer.toString().toLowerCase();
            // A buffer under 2 characters never ends the math.
            if (tag_buffer.length() < 2)
                return false;
            if (debug) System.out.println("checking tmp="+tmp);
            
            if (dm == 1) // $  single
            {
		if (tmp.length()>4)
			tmp= tmp.substring(tag_buffer.length()-4);
                if (debug) System.out.println("rechecking tmp="+tmp);
                if (tmp.charAt(1) != '$')
                    return false;
            }
            else
            {
                if (tmp.length()>3)
			tmp= tmp.substring(tag_buffer.length()-3);
                if (!tmp.substring(1).equals("\\]"))
                    return false;
            }

            if (tmp.charAt(0) == '\\')
                return false;
        return true;
    }


    /**
     * Reads the math body after an opening delimiter into math_buf until endTeXTag accepts the
     * end, strips the closing delimiter and the lookahead, writes the equation and returns the
     * lookahead for the caller to push back into its window. Display math is wrapped as
     * \displaystyle {...}.
     */
    String processTeXMath(int dm, StringBuffer buf, int ip)
    {
            String tex_math, tmp_math="";          
            StringBuffer math_buf=null;
              int k=0;

            if (debug) System.out.println("dm="+dm+" buf="+buf+" ip="+ip);
            // seed the math buffer with the characters already read after the opening delimiter
            if (dm==1)
                {
                // For inline math, buf[ip+2] through buf[4] were read after the '$'; with ip 0
                // that is three characters.
                math_buf=new StringBuffer();
                for (k=ip; k<3;k++)
                    math_buf.append(buf.charAt(k+2));
                }
            else
            {
                // For display math, buf[ip+3] through buf[4] follow the \[.
                math_buf=new StringBuffer("\\displaystyle {");
                for (k=ip; k<2;k++)
                    math_buf.append(buf.charAt(k+3));
            }
                if (debug) System.out.println("final math_buf="+math_buf);
                k=0;
                // readChar alone would stop at end of input; k<2 keeps the loop going for two more
                // passes so a '$' in the last character still gets its two following characters.
                while (readChar(math_buf) || k<2)
                {
                    // At end of input, pad with up to 2 blanks so the tail is returned ok.
                    if (eof && (k<2))
                    {
                        math_buf.append(' ');
                        k++;
                    }
                    if (debug) System.out.println("in ptm checking math_buffer="+math_buf);
                    if (endTeXTag(math_buf,dm))
                    {
                        tmp_math=math_buf.toString();

                        // Example: "a+b$cd" has 6 characters, so off 1 keeps substring(0,3) "a+b"
                        // and "cd" is returned; for display, off 0 with the -2 drops just the
                        // trailing \].
                        int off=(dm==1)?1:0;
                            // Lengths 2 and 3 occur when fewer than two characters follow the '$';
                            // "a$" gives "a", and "a$c" gives "a" with "c" returned.
                            if (tmp_math.length() == 2)
                                {                                
                                tex_math=tmp_math.substring(0,tmp_math.length()-off);
                                }
                            else if (tmp_math.length() == 3)                               
                                tex_math=tmp_math.substring(0,
                                        tmp_math.length()-off-1); // 2 case
                            else
                                {
                                tex_math=tmp_math.substring(0,
                                        tmp_math.length()-off-2); // 3 case
                                }
                        math_buf=new StringBuffer(tex_math);

                        // Closes the brace opened by \displaystyle {.
                        if (dm==2)   // closing brace of "displaystyle"
                            math_buf.append('}');

                        markupType="webtex";
                        writeMathTag( math_buf);

                        // Return pushback characters i.e.. tail of buffer.
                        switch (tmp_math.length())
                        {
                           case 2:    return "";
                           case 3:   if (dm==1)
                                            return tmp_math.substring(tmp_math.length()-1);
						else	
                                            return "";
                            default:   if (dm==1)
                                            return tmp_math.substring(tmp_math.length()-2);
						else
                                            return "";
                        }

                    }
                }
        // On a missing closing delimiter, the delimiter and the text read after it are written as
        // they were, and two blanks are returned, so the caller restarts its window with two blank
        // characters.
        System.out.println("missing ending delimiter");
        // Slicing past the \displaystyle { prefix and before the two padding blanks writes back
        // exactly what was read after the opening delimiter; this message goes to standard output,
        // not to err.
        out.print((dm==1 ? "$" : "\\[")+math_buf.substring(dm==1 ? 0 : "\\displaystyle {".length(), math_buf.length()-2));
        tex_math="  ";
        return tex_math;
    }

    /**
     * Appends one character from in to buf and returns true, or sets eof and returns false at end
     * of input; exceptions from read are caught here and not reported.
     */
    boolean readChar(StringBuffer buf)
    {
        int ch=0;
        try {ch=in.read();} catch (Exception e) {};
        if (ch==-1)
        {
            eof=true;
            return false;
        }
        buf.append((char) ch);

        eof=false;
        return true;
    }
    /**
     * Writes only buf[0], the oldest character of the window.
     */
    void writeChar(StringBuffer buf)
    {
        out.print(buf.charAt(0));
    }


/* Write MarkUp Language tag */
    void writeMathTag( StringBuffer buf)
    {
        // Builds one equation's markup in the temporary buffer tb and writes it to out at the end.
        // The order is fixed: the applet open tag is started here, sizeEq appends width, height,
        // the closing '>' of that tag and the eq param, and only then are the other params
        // written, since they read fullwidth and bg, which sizeEq sets.
        String src=buf.toString();
        String macro_defs_local=macro_defs;
        String imgFile=null;

        if (debug) System.out.println("sbi=>"+src+"<");

        OutputHandler tb = new OutputHandler(new StringBuffer());      // temp buffer
        // With imgname empty the name is imgsfilebase plus the count, as img1, img2 for base img;
        // otherwise the first is imgname itself and later ones add the count, as eq, eq2, eq3.
        if (doimages)
        {
            appltct++;
            String filebase=null;
            if (imgname==null || "".equals(imgname))
                filebase=imgsfilebase+appltct;
            else
                filebase=(appltct > 1)?imgname+appltct:imgname;

            // "jpeg" gives .jpg and "gif" gives .gif; every other imgtype gives .png.
            if (imgtype.equals("jpeg"))
                imgFile=filebase+".jpg";
            else if (imgtype.equals("gif"))
                imgFile=filebase+".gif";
            else
                imgFile=filebase+".png";
        }

    if (writetags)
            {
            tb.print("<applet ");
            if ((archive != null) && (archive.length() > 0))
                tb.print("archive=\""+archive+'"'+" ");
            if ((codebase!=null) && (codebase.length() > 0))
                tb.print("codebase=\""+codebase+'"'+" ");

            tb.print("code=\""+code+'"'+" ");
            }

        sizeEq(tb,buf,src,macro_defs_local,imgFile);

        if (writetags)
        {
            if (cabbase != null)
                tb.println("<param name=cabbase value=\""+cabbase+'"'+">");
            
            if (fg != null) 
                tb.println("<param name=foreground value=\""+fg+'"'+">");
            // sizeEq has already replaced a null bg with white, so this param is always written.
            if (bg!=null)
                tb.println("<param name=background value=\""+bg+'"'+">");
            
            if (!"left".equals(align))
                tb.println("<param name=align value=\""+align+'"'+">");
        
            // After a broken equation the applet is aligned to the top and told to break lines,
            // whatever valign says.
            if (linebreak && fullwidth)
            {
                tb.println("<param name=valign value=\"top\">");
                tb.println("<param name=linebreak value=true>");
            }
            else
                if (!"baseline".equals(valign))
                    tb.println("<param name=valign value=\""+valign+'"'+">");
            
            if (point!=18)
                tb.println("<param name=size value="+point+" >");
            
            if (padding!=1)
                tb.println("<param name=padding value="+padding+" >");
        
            if (allow_selection)  
                tb.println("<param name=selection value=true>");
            
            if (controls)       
                tb.println("<param name=controls value=true>");
            
            // With domathml the eq param holds MathML printed by sizeEq, so the parser param says
            // mathml whatever the input was; a null parser also means mathml, and "auto" resolves
            // to this equation's markupType.
            if (domathml) 
                tb.println("<param name=parser value=\"mathml\">");
            else
            {
                String tPar=parser;
                
                if (tPar==null)
                    tPar="mathml";
                else if (tPar.equals("auto"))
                    tPar=markupType;

                tb.println("<param name=parser value=\""+tPar+'"'+">");
            }
            
            // When expand_eqn is set, the macro file and the page's macros are not passed to the
            // applet.
            if (!expand_eqn)
            {           
                if (macro != null)
                    tb.println("<param name=macrofile value=\""+ macro+'"'+">");
                if (header_defs.length() > 0)
                    tb.println("<param name=macros value=\""+header_defs+'"'+">");
            }
        }

        // The img tag uses usersimgdir as the path seen from the page, while sizeEq writes the
        // file under imgsdir.
        if (doimages)
            tb.println("<img src=\"" + usersimgdir + imgFile + "\""+
                       " alt="+'"'+ usersimgdir + imgFile +'"'+
                       " align=middle>");

        if (writetags)
            tb.print("</applet>");

        // With htmlerrors, a reported error replaces the whole tag by the error text and the
        // source, both escaped by getHTMLString.
        if (htmlerrors)
        {
            if (err.errorOccurred)
            {
                out.println("<P><font color=#dd0000><B>WebEQ Error</B><BR><pre>");
                out.print(getHTMLString(err.getString()));
                out.println("</pre></font>");
                out.println("<font color=#0000ee><B>Original Code</B><BR><pre>");
                out.print(getHTMLString(buf.toString()));
                out.println("</pre></font><P>");
            }
            else
                out.print(tb.getString());

            tb.reset();
        }
        else
            out.print(tb.getString());
    }

    /**
     * Escapes in three passes; '&' goes first, or the '&' put in for &lt; and &gt; would be
     * escaped again. Each '&' gets amp; inserted after it, with the search going on from i+1 so
     * the new text is skipped; each '<' and then each '>' is replaced starting from the last one,
     * which ends once none is left. Example: "a<b&c" becomes "a&lt;b&amp;c".
     */
    public String getHTMLString(String s)  // escapes '&', '<' and '>' for HTML
    {
        StringBuffer s1 = new StringBuffer(s);
        int i = s1.toString().indexOf("&");
        while( i > -1)
        {
            s1.insert(i+1, "amp;");
            i = s1.toString().indexOf("&", i+1);
        }

        i = s1.toString().lastIndexOf("<");
        while( i > -1)
        {
            s1.setCharAt(i, '&');
            s1.insert(i+1, "lt;");
            i = s1.toString().lastIndexOf("<");
        }

        i = s1.toString().lastIndexOf(">");
        while( i > -1)
        {
            s1.setCharAt(i, '&');
            s1.insert(i+1, "gt;");
            i = s1.toString().lastIndexOf(">");
        }
        return s1.toString();
    }

    /**
     * Parses src into eq with the parser chosen by markupType, lays it out with the current
     * settings, writes width, height and the eq param into tb, and writes the image file when
     * doimages is set. A parse exception is only printed and layout still runs; a layout exception
     * is reported to err and the method returns before anything is written to tb.
     */
    public void sizeEq(OutputHandler tb, StringBuffer buf, String src, String macros, String imgFile)
    {
        try {
             // A fresh root each time, so nothing from the previous equation stays in the shared
             // eq.
             eq.setRoot(new Box(eq),new ContentBox(eq));

             if (markupType.equals("mathml"))
                mathmlparser.parse(src, macros,eq.markupRoot, err);
             else
                webtexparser.parse(src, macros,eq.markupRoot, err);
        }
        catch(Exception e1)
          {
            System.out.println(e1);
            e1.printStackTrace();
        }
        
        eq.setPadding(padding);
        eq.setAlign(align);
        eq.setVAlign(valign);
        eq.setPointSize(point);
        // With a break width the equation is first laid out top-aligned in a box breakWidth wide.
        if (breakWidth!=0)
        {
            eq.setVAlign("top");
            eq.setSize(breakWidth,1000);
        }
        eq.setLinebreak(linebreak);
        
        // bg and fg default to white and black and stay in the fields, so the params written later
        // match the colors used here; bg goes on index 17, the same index resolved below to fill
        // the image background, and fg goes on index 4.
        if (bg==null) bg="#ffffff";
        eq.root.attribute_stack[17].push(bg);

        if (fg==null) fg="#000000";
        eq.root.attribute_stack[4].push(fg);

        int lebox_width=0, lebox_height=0, lebox_ascent=0;
        try
        {
        eq.root.layout();

        lebox_width= eq.getPreferredWidth();
        lebox_height=eq.getPreferredHeight();
        lebox_ascent=eq.getPreferredAscent();

        // Cleared for each equation so a previous break does not carry over.
        fullwidth=false;
        
        if (breakWidth != 0)
        {
            // Wider than breakWidth: the box is narrowed to breakWidth so the equation breaks into
            // lines, the height grows by eq.offsety and the width becomes exactly breakWidth.
            if (lebox_width>breakWidth)
            {
                eq.setSize(breakWidth,100); // trigger linebreak
                eq.redraw();

                lebox_height += eq.offsety;
                lebox_width  = breakWidth;
                fullwidth=true;
            }
            else
                if (!valign.equals("top"))
                {
                    eq.setVAlign(valign);

                    eq.root.layout();

                    lebox_width= eq.getPreferredWidth();
                    lebox_height=eq.getPreferredHeight();
                    lebox_ascent=eq.getPreferredAscent();
                }
        }
 
        if (doimages==true)
        {
            // eq is resized to the measured box and redrawn before its face is copied into the
            // image below.
            eq.WizardIsRunning=false;
            eq.setSize(lebox_width, lebox_height);
            eq.redraw();
            eq.WizardIsRunning=true;
        }
        }
        catch(Exception e1)
        {
            err.println("****** Publisher error -- check output *******");
            err.println(e1.toString());
            err.println("******************************************");
            return;
        }

        if (writetags)
        {
            // Sizes are scaled and truncated; width 101 with xscale 1.5 gives width=151.
            tb.print("width="+((int)(xscale*(double)lebox_width)));

            tb.print(" height="+((int)(yscale*(double)lebox_height)));

            // Baseline alignment is written as align=middle, and this println closes the applet
            // open tag.
            if ("baseline".equals(valign))
                tb.println(" align=middle>");
            else
                tb.println(">");
        }

        if (doimages==true)
        {
            // Each side is raised to 1 when the scaled size truncates to 0 or less.
            int width=(int) (xscale*(double)lebox_width)>0 ?(int) (xscale*(double)lebox_width) : 1;
            int height=(int)(yscale*(double)lebox_height)>0?(int)(yscale*(double)lebox_height) : 1;
            Image img = handler.getComponent().createImage(width,height);
            
            Graphics g= img.getGraphics();

            g.setColor(eq.root.resolveColor(17));
            g.fillRect(0, 0,(int) (xscale*(double)lebox_width), (int)(yscale*(double)lebox_height));

            // The offsets center the unscaled equation in the scaled image: width 100 with xscale
            // 1.2 makes a 120-wide image and x_offset 10.
            int x_offset=(int)((xscale-1.0)*0.5*(double)lebox_width);
            int y_offset=(int)((yscale-1.0)*0.5*(double)lebox_height);

            g.drawImage(eq.getFace(),eq.canvas_xoff+eq.padding+x_offset,eq.canvas_yoff+eq.padding+y_offset,handler.getImageObserver());

            if (imgtype.equals("jpeg"))
            {
                // quality and colorspace must not be null here; a quality name not listed keeps
                // 75, and any colorspace but grayscale gives 1.
                int qual=75;
                int colors=1;

                if (quality.equals("excellent"))
                    qual=100;
                else
                    if (quality.equals("good"))
                        qual=50;
                    else
                        if (quality.equals("notsogood") || quality.equals("not so good"))
                            qual=30;

                if (colorspace.equals("grayscale"))
                    colors=0;

                new Jpeg(img,imgsdir+imgFile, qual, colors);
            }
            else
            {
                PNGEncoder pngenc = new PNGEncoder(img);
                pngenc.write(imgsdir+imgFile);
            }
        }


        // The eq param value is the MathML printed from the parsed tree when domathml is set, or
        // else the expanded or original source text, and the quote and '>' below close it.
        if (writetags)
            tb.print("<param name=eq value=\"");

        if (domathml)
        {
            if (writetags)
                tb.println();

            if (markupType.equals("mathml"))
                eq.root.printSelected("",tb,false, namespace, prefix,true,
                                unicode);
            else
                eq.root.printSelected("",tb,false, namespace, prefix,false,
                                unicode);
        }
        else if (writetags)
        {
            if (expand_eqn && markupType.equals("webtex"))
            {
                tb.print(expandedSrc());
            }
            else
            {
                tb.print(buf.toString());
            }
        }

        if (writetags)
        {
            tb.println("\">");
        }

        // The MathML comment follows the eq param, inside the applet when tags are written.
        if (mathmlcomments)
        {
            tb.println("<!--");
            eq.root.print("",tb, namespace, prefix);
            tb.println("-->");
        }
    }

    /**
     * Casts webtexparser to webtex and asks it for the expanded source; sizeEq calls this right
     * after webtex has parsed the equation.
     */
    public String expandedSrc()
    {
        return ((webtex)webtexparser).expandedSrc();
    }

  // Stores the settings and prepares the parser for the chosen markup; call process() to run.
    public Scanner(Reader in, OutputHandler out, ErrorHandler err,  Handler handler,  boolean domathml, boolean writetags,
         String file_macros, int point,
        String bg, int breakWidth, String align, String valign,
        String codebase, String code, String archive, String cabbase, String parser,
        String macro, String delims, boolean expand_eqn,boolean mathmlcomments,
         boolean namespace, String prefix, boolean iehead,
        boolean install, String installdir, boolean doimages, String imgtype, String imgname,
        String imgsdir, String imgsfilebase, String colorspace, String quality,
        boolean allow_selection, boolean linebreak, boolean controls,boolean htmlerrors,
        String usersimgdir, double leading, double xscale, double yscale, int padding )
   {
        // Unlike the first constructor, this one takes the reader and outputs up front and sets
        // namespace directly, leaving nmsp_type at 0 so process_bg uses mode 0; fg and unicode
        // keep their field values, and sizeEq later turns the null fg into black.
        this.in=in;
        this.out=out;
        this.err=err;
        this.handler=handler;
        this.file_macros=file_macros;
        this.htmlerrors=htmlerrors;
           this.usersimgdir=(usersimgdir==null)?"":usersimgdir;
       
        this.domathml=domathml;
        this.namespace=namespace;
        this.prefix=(prefix==null)?"":prefix;

        if (!"".equals(this.prefix))
            {
                // in case they accidentally add :
                int ix=this.prefix.indexOf(":");
                if (ix != -1)
                    this.prefix=this.prefix.substring(0,ix);
            }

        this.writetags=writetags;
        this.point=point;
        this.bg=bg;
        this.codebase=codebase;
        this.code=code;
        this.archive=archive;
        this.cabbase=cabbase;
        this.install=install;
        this.installdir=installdir;
        this.macro=macro;
        this.allow_selection=allow_selection;

        // a break width always turns linebreaking on
        this.breakWidth = breakWidth;
        this.linebreak=(this.breakWidth>0)?true:linebreak;
        this.align=align;
        this.valign=valign;

        this.controls=controls;
         this.parser=parser;

        // delims must not be null here.
        this.texdelims=(delims.equals("webtex"))?true:false;
        this.expand_eqn=expand_eqn;
        this.mathmlcomments=mathmlcomments;
        this.iehead=iehead;

        // This constructor creates only the parser named by parser; "auto" gets both. sizeEq needs
        // the parser matching markupType.
        if (!"mathml".equals(this.parser))
        {
            webtexparser=new webtex(); 
            webtexparser.init(handler);
        }
        if (!"webtex".equals(this.parser))
        {
            mathmlparser= new mathml();
            mathmlparser.init(handler);
        }

        this.doimages=doimages;
        this.imgtype=imgtype;
        this.imgname=imgname;
        this.imgsdir=imgsdir;
        this.imgsfilebase=imgsfilebase;
        this.colorspace=colorspace;
        this.quality=quality;
        this.leading=leading;
        this.xscale=xscale;
        this.yscale=yscale;
        
        this.padding=padding;

        FontBroker.initialize(true);
        eq=new PEquation(handler);
        // As in the first constructor, the component is made displayable so sizeEq can create
        // images.
        eq.getHandler().getComponent().addNotify();
    }

    /**
     * Runs the same steps as the other process overload, with the settings given to the
     * constructor.
     */
    public void process()
    {
            char [] cline=new char[1024];

            while (true)
            {
                try
                {
                    int len=in.read(cline);
                    if (len==-1)
                        break;
                    String line=new String(cline,0,len);

                page = page + line;
            }
            catch (IOException e)
            {
                err.println("****** Error reading input stream *******");
                err.println(e.toString());
                err.println("       Check the output       ");
                err.println("*****************************************");
                break;
            }
        }

        process_bg();
        process_defs();
        // in is swapped for a reader over the edited page, since process_math reads only through
        // in.
        in=new StringReader(page);
        process_math();
    }
} // End of Class
