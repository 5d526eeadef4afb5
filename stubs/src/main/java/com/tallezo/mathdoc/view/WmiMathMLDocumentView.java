package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiMathModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.welmefen.app.EquationException;
import com.tallezo.welmefen.app.EquationOptions;
import com.tallezo.welmefen.app.EquationProvider;
import com.tallezo.welmefen.app.ViewerPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/*
 * Stands in for the document library's MathML document view (outside code, not part of this
 * repository): shows each piece of math of its document with this repository's ViewerPanel,
 * sized by DEquationFactory's layout. Math wider than the break width is broken into lines of
 * that width (the break width applies to math shown after it is set; 0 or less: no breaking).
 */
public class WmiMathMLDocumentView extends WmiMathDocumentView {
    /** Room around the laid-out equation inside its panel. */
    private static final int MARGIN = 4;

    private int breakWidth;

    public void setBreakWidth(int w) {
        breakWidth = w;
    }

    public int getBreakWidth() {
        return breakWidth;
    }

    protected Component createChildView(WmiModel child) {
        return child instanceof WmiMathModel ? createMathView((WmiMathModel) child) : super.createChildView(child);
    }

    /** A read-only panel showing the math. */
    protected Component createMathView(WmiMathModel math) {
        Dimension size;
        boolean broken = false;
        try {
            EquationProvider eq = math.getEquation();
            size = eq.getEquationSize();
            if (breakWidth > 0 && size.width > breakWidth) {
                EquationOptions opts = new EquationOptions();
                opts.setPointsize(math.getFontSize());
                opts.setFGColor(math.getForeground());
                opts.setFullSize(false);
                opts.setHeight(0);
                opts.setBreakWidth(breakWidth);
                eq = eq.cloneEquation();
                eq.updateProperties(opts);
                size = new Dimension(breakWidth, eq.getEquationSize().height);
                broken = true;
            }
        } catch (EquationException e) {
            // the parser accepted it, so it lays out
            throw new IllegalStateException(e);
        }
        final Dimension panelSize = new Dimension(size.width + MARGIN, size.height + MARGIN);
        ViewerPanel v = new ViewerPanel() {
            public Dimension getPreferredSize() {
                return panelSize;
            }
        };
        v.setPointsize(math.getFontSize());
        v.setAlign("left");
        v.setVAlign("top");
        v.setLinebreak(broken);
        v.setBackground(getBackground());
        v.setForeground(math.getForeground());
        v.setEquation(math.getMathML());
        return v;
    }

    /** The MathML that the view of the child shows. */
    public String getMathML(WmiMathModel child) {
        return child.getMathML();
    }

    /** Room for all child views. */
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || getComponentCount() == 0) {
            return super.getPreferredSize();
        }
        Rectangle all = new Rectangle();
        for (Component c : getComponents()) {
            all.add(c.getBounds());
        }
        return new Dimension(all.x + all.width, all.y + all.height);
    }
}
