/*
 * Wraps a parsed MathML equation for embedding: it lays the equation out lazily, reports its size
 * and ascent, paints it at a given position and can render it to an image or clone it. Layout runs
 * on the first size or paint request and again whenever properties are updated. It applies sizing
 * options, lays out the box tree, then paints once into a throwaway one-pixel image so that line
 * breaks are recorded and width, height and ascent can be measured. Properties come either as
 * explicit size and colors or as an options object, and whichever was set last decides how
 * initialize and cloneEquation behave.
 */
package com.tallezo.welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.util.Enumeration;

public class DEquation
    extends Equation
    implements EquationProvider
{

    // font size used by this equation
    private int ptSize = 24;
    private Color bgcolor = Color.white;
    private Color fgcolor = Color.black;

    // flag indicating whether paramters for calculating the layout have
    // been set. If not, the layout will be calculated before this
    // equation is rendered for the first time.
    private boolean isInitialized = false;

    // the bounds of this equation
    private int pwidth = 0;
    private int pheight = 0;
    private int pascent = 0;
    private String mathml = null;
    private EquationOptions options = null;


    public DEquation(Handler aHandler, String mathml) {
    	this.handler = aHandler;
        this.mathml = mathml;
    }


    public String getMathML() {
        return this.mathml;
    }


    public Dimension getEquationSize() {

        if (!this.isInitialized) {
            this.layoutEquation();
        }

        return new Dimension(pwidth, pheight);
    }


    public int getEquationAscent() {
        if (!this.isInitialized) {
            this.layoutEquation();
        }

        return pascent;
    }


    /**
     * Builds a fresh equation by parsing the stored MathML again through the factory. It uses the
     * options object when one is set and the plain size and colors otherwise. A parse failure is
     * printed and null is returned.
     */
    public EquationProvider cloneEquation() {

        EquationProvider retEquation = null;

        try { // The handler's component supplies the rendering context
        	  // for the cloned equation
        	  if (this.options != null) {
        		  retEquation = DEquationFactory.instantiateEquationProvider(this.mathml,
                                                                 				this.options,
                                                                 				this.handler.getComponent());
        	  } else {
        		  retEquation = DEquationFactory.instantiateEquationProvider(this.mathml,
        		                                                         		  this.ptSize,
                                                                 			  this.fgcolor,
                                                                 			  this.bgcolor,
                                                                 			  this.handler.getComponent());
        	  }
        } catch (EquationException e) {
            System.out.println("Equation cloning problem" + e);
            e.printStackTrace();
        }

        return retEquation;
    }


    /**
     * Applies sizing settings without a full layout, redraws, and hands back the face image,
     * dropping this object's own reference to it.
     */
    public Image instantiateImage() {

        if (!this.isInitialized) {
            this.initialize();
        }

        this.redraw();
        Image retImage = this.getFace();
        this.my_face = null;

        return retImage;
    }


    public void paintEquation(Graphics g, int x, int y, boolean isPrinting) {

        if (!this.isInitialized) {
            this.layoutEquation();
        }

        // The clip box starts at -pascent+1, so the equation is drawn above y by its ascent,
        // matching what getEquationAscent reports.
        Shape savedClip = g.getClip();
        g.translate(x, y);
        g.setClip(0, -pascent+1, pwidth, pheight);

        if (isPrinting) {
            g.setColor(this.root.resolveColor(17));
            g.fillRect(0, -pascent+1, pwidth, pheight);
        }

        g.setColor(Color.black);
        // Offsets and breaks are refilled during paint, so they are cleared first or earlier lines
        // would be counted again.
        offsetx = 0;
        offsety = 0;
        breaks.removeAllElements();

        try {
            this.root.paint(g, 0, -pascent+1);
        } catch (Exception e) {
            System.out.println("Equation rendering error:" + e);
            e.printStackTrace();
        }

        // Undoes the translation and clip so the caller's Graphics is left as it was given.
        g.translate(-x, -y);
        g.setClip(savedClip);
    }


    /**
     * Clearing options makes initialize use its default branch and makes clones use these explicit
     * values.
     */
    public void updateProperties(int psize, Color fg, Color bg) {
        this.ptSize = psize;
        this.fgcolor = fg;
        this.bgcolor = bg;
        this.options = null;
        this.layoutEquation();
    }


    public void updateProperties(EquationOptions options) {
        this.options = options;
        this.fgcolor = this.options.getFGColor();
        this.bgcolor = this.options.getBGColor();
        this.ptSize  = this.options.getPointsize();
        this.layoutEquation();
    }


    /**
     * Gets the size of the font that is used to render this equation
     * @return The size, in pts, of the font used to render this equation
     */
    public int getFontPointSize() {
        return this.ptSize;
    }


    public Color getFgColor() {
        return this.fgcolor;
    }


    public Color getBgColor() {
        return this.bgcolor;
    }


    /**
     * Sizing precedence: a nonzero width and height fix the size, else full size, else a break
     * width with a height of 100. Any break width also turns on line breaking and top alignment. A
     * size still 0 by 0 becomes 1 by 1.
     */
    private void initialize() {
        this.setPointSize(ptSize);
        this.initBG(this.bgcolor);
        this.initFG(this.fgcolor);
        if (this.options != null) {
            this.setPadding(options.getPadding());
            this.setLeftMargin(options.getLeftMargin());
            this.setOverflow(options.getOverflow());
            this.setSelection(options.getSelection());
            this.setAlign(options.getAlign());
            this.setVAlign(options.getVAlign());

            if (options.getWidth() != 0 && options.getHeight() != 0) {
                this.fixSize(options.getWidth(), options.getHeight());
            } else if (options.getFullSize()) {
                this.fullSize();
            } else if (options.getBreakWidth() != 0) {
                setSize(options.getBreakWidth(), 100);
            }

            if (options.getBreakWidth() != 0) {
                this.setLinebreak(true);
                this.setAlign("top");
            }

        } else {
        	this.setPadding(0);
        	this.setLinebreak(false);
        	this.setOverflow(false);
        	this.setSelection(false);
            this.setAlign("center");
            this.setVAlign("middle");
        }

        if (this.getSize().width == 0 && this.getSize().height == 0) {
            this.setSize(1, 1);
        }
    }


    private synchronized void layoutEquation() {

        this.initialize();

        try {
            this.root.layout();
        } catch (Exception e) {
            System.out.println("Equation layout error:" + e);
            e.printStackTrace();
        }

        // The following is how we calculate the size of our equation window,
        // assuming everything has been layed out
        Component c = this.handler.getComponent();
        // addNotify makes the component displayable, which createImage needs in order to return an
        // image rather than null.
        c.addNotify();
        Image i = c.createImage(1, 1);
        Graphics g = i.getGraphics();
        offsetx = 0;
        offsety = 0;
        breaks.removeAllElements();
        // This paint only records line breaks and extents for the measurements below; the image is
        // then discarded.
        this.root.paint(g, 0, 0);
        g.dispose();

        i = null;
        g = null;
        this.pwidth = this.getPreferredWidth();
        this.pheight = this.getPreferredHeight();
        this.pascent = this.getPreferredAscent();
        // The component is sized one pixel larger than the measured box in each direction.
        this.setSize (this.pwidth + 1, this.pheight + 1);
        this.isInitialized = true;
    }


    /**
     * Breaks stack lines of equal height with 5 pixels between them: root height 20 with two
     * breaks gives 25*3-5 = 70, before padding on both sides plus one.
     */
    public int getPreferredHeight() {
        int height = this.root.getHeight();
        if (breaks.size() > 0) {
            height = (height + 5) * (breaks.size() + 1) - 5;
        }

        return height + 2 * this.padding + 1;
    }


    /**
     * Break entries are x positions from the start, taken as absolute values. The widest span
     * between consecutive breaks, or between the last break and the root width, wins. Breaks at
     * 100 and 250 with root width 300 give spans 100, 150 and 50, so 150, then padding and left
     * margin are added on both sides plus one.
     */
    public int getPreferredWidth() {
        int last_break = 0;
        int width = 0;
        int max = 0;
        Integer brk = null;
        for (Enumeration bk = breaks.elements (); bk.hasMoreElements (); ) {
            brk = (Integer)bk.nextElement ();
            width = Math.abs (brk.intValue ());
            if (width - last_break > max) {
                max = width - last_break;
            }
            last_break = width;
        }
        if (this.root.getWidth() - last_break > max) {
            max = this.root.getWidth() - last_break;
        }
        
        return max + 2 * this.padding + 1 + 2* this.leftMargin;
    }
}
