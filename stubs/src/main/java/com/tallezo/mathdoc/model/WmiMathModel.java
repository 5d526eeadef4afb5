package com.tallezo.mathdoc.model;

import com.tallezo.welmefen.app.DEquationFactory;
import com.tallezo.welmefen.app.EquationException;
import com.tallezo.welmefen.app.EquationProvider;

import java.awt.Color;
import java.awt.Frame;

/*
 * Stands in for the document library's math model (outside code, not part of this repository):
 * one piece of math in a document, held as presentation MathML with the point size and colour it
 * is shown in. Its laid-out form comes from this repository's equation components
 * (com.tallezo.welmefen.app.DEquationFactory); the views show it with ViewerPanel or EditorPanel.
 */
public class WmiMathModel extends WmiModel {
    /** The component that gives the laid-out equations their fonts and images; never shown. */
    private static Frame context;

    private final String mathML;
    private final int fontSize;
    private final Color foreground;
    private EquationProvider equation;

    public WmiMathModel(String mathML, int fontSize, Color foreground) {
        this.mathML = mathML;
        this.fontSize = fontSize;
        this.foreground = foreground;
    }

    public Object getTag() {
        return "math";
    }

    public String getMathML() {
        return mathML;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Color getForeground() {
        return foreground;
    }

    /** The math laid out (made once); EquationException when the MathML does not parse. */
    public synchronized EquationProvider getEquation() throws EquationException {
        if (equation == null) {
            equation = DEquationFactory.instantiateEquationProvider(mathML, fontSize, foreground, Color.white, contextFrame());
        }
        return equation;
    }

    /** A frame that is never shown, for equation components that need one. */
    public static synchronized Frame contextFrame() {
        if (context == null) {
            context = new Frame();
            context.addNotify();
        }
        return context;
    }
}
