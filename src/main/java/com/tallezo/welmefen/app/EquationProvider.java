package com.tallezo.welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 *  This is the interface to be implemented by an equation provider.
 */

public interface EquationProvider extends Cloneable
{
    /**
     *  Return the equation as Presentation MathML. 
     */

    public String getMathML(); 

    /**
     *  Return the currently used pointsize. 
     */

    public int getFontPointSize(); 

    /**
     *  Return the currently used foreground color.
     */

    public Color getFgColor(); 

    /**
     *  Return the currently used background color. 
     */

    public Color getBgColor(); 

    /**
     *  Return the bounding box of the equation. 
     */

    public Dimension getEquationSize(); 

    /**
     *  Return the ascent of the equation. 
     */

    public int getEquationAscent(); 

    /**
     *  Return an image for offscreen image rendering.
     */

    public Image instantiateImage(); 

    /**
     *  Update the pointsize, foreground color, and background color
     *  of the equation. 
     */

    public void updateProperties(int pointsize, Color fgcolor, Color bgcolor); 

    /**
     *  Update the properties of the equation according to the
     *  supplied EquationOptions object. 
     */

    public void updateProperties(EquationOptions options); 

    /**
     *  Returns a clone of this equation provider. 
     */

    public EquationProvider cloneEquation(); 

    /**
     *  Paint the equation at the location x, y, using the supplied
     *  Graphics object.
     */

    public void paintEquation(Graphics graphics, int x, int y, 
			      boolean printing); 
}
