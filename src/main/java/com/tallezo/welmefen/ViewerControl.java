package com.tallezo.welmefen;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.constants.ColorDictionary;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.util.ErrorHandler;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The viewer applet of published pages: shows the equation of its "eq" parameter, read by the
 * parser its "parser" parameter names (mathml by default; webtex with the "macrofile" and
 * "macros" definitions), at the "size" point size in the "foreground" and "background" colours.
 * The parser's errors show in an error window.
 */
public class ViewerControl extends Applet {

    protected Handler handler = new Handler();
    ErrorHandler err = new ErrorHandler(Color.lightGray);
    public PEquation eq;

    /**
     * The equation is parsed and drawn here; eq is set only when it is ready, since the host may
     * paint the applet while init runs.
     */
    public void init() {
        // The handler is given the applet first, so it holds it before the equation and the parser
        // are built with it.
        handler.setParameters(this);
        FontBroker.initialize(true);
        Color c = ColorDictionary.resolveColor(getParameter("foreground"));
        if (c != null) setForeground(c);
        c = ColorDictionary.resolveColor(getParameter("background"));
        if (c != null) setBackground(c);

        PEquation e = new PEquation(handler);
        e.applet = this;
        // The publisher leaves out size 18 and padding 1 as the applet's defaults.
        e.setPadding(1);
        String size = getParameter("size");
        // size must be a decimal integer; anything else throws out of init before eq is set, and
        // the applet then paints nothing.
        e.setPointSize(size == null ? 18 : Integer.parseInt(size));
        e.initBG();
        e.initFG();

        // Definitions of the macro file (a URL relative to the page) come before the page's own.
        StringBuffer macros = new StringBuffer();
        String file = getParameter("macrofile");
        if (file != null) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        new URL(getDocumentBase(), file).openStream()));
                // Every line gets its newline, the last one too, so the "macros" parameter
                // appended below starts on a line of its own.
                for (String line = in.readLine(); line != null; line = in.readLine())
                    macros.append(line).append('\n');
                in.close();
            } catch (IOException ioe) {
                // Lines read before the failure stay in macros, and parsing goes on with them and
                // the page's own definitions.
                System.out.println("Can't read the macro file " + file + ": " + ioe);
            }
        }
        if (getParameter("macros") != null)
            macros.append(getParameter("macros"));

        String name = getParameter("parser");
        if (name == null) name = "mathml";
        try {
            // Parsers are found by name as in ViewerPanel, e.g. com.tallezo.welmefen.parser.webtex.webtex.
            Parser parser = (Parser) Class.forName("com.tallezo.welmefen.parser." + name + "." + name).newInstance();
            parser.init(handler);
            parser.parse(getParameter("eq"), macros.toString(), e.markupRoot, err);
        } catch (Exception ex) {
            // A parser that refuses the equation has reported why to err, whose window shows it.
            System.out.println(ex);
        }
        e.registerActions();
        e.setSize(getSize().width, getSize().height);
        e.redraw();
        eq = e;
        // Any paint that ran during init drew nothing because eq was still null, so a repaint is
        // asked for now.
        repaint();
    }

    public void paint(Graphics g) {
        if (eq != null) {
            // The size is set again on every paint, so the equation follows any resizing of the
            // applet.
            eq.setSize(getSize().width, getSize().height);
            eq.paint(g);
        }
    }

    public boolean handleEvent(java.awt.Event evt) {
        // Events that come before init has set eq are refused.
        return eq != null && eq.handleEvent(evt);
    }
}
