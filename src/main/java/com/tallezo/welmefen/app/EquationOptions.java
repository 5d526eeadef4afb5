/*
 * Bundles the rendering settings that EquationProvider.updateProperties(EquationOptions) accepts:
 * padding, point size, break width, left margin, preferred width and height, three flags,
 * horizontal and vertical alignment words, and foreground and background colors. The no-argument
 * constructor keeps the field defaults (18 point, black on white, center and middle, every flag
 * false, every size zero), while the other constructor replaces all thirteen values at once. Each
 * setter stores its argument unchanged, with no range, null or keyword check, so whatever reads
 * these options must cope with any stored value.
 */
package com.tallezo.welmefen.app;

import java.awt.Color;

public class EquationOptions
{
    private int padding = 0; 
    private int pointsize = 18; 
    private int breakwidth = 0; 
    private int leftmargin = 0;
    /**
     * Read and written through getWidth and setWidth; those accessor names drop the preferred
     * prefix, as do getHeight and setHeight for the field below.
     */
    private int preferredwidth = 0; 
    private int preferredheight = 0;
    private boolean fullsize = false;
    private boolean overflow = false; 
    private boolean selection = false;
    /**
     * Alignment values are free-form strings; nothing here checks them against a fixed set of
     * words.
     */
    private String align = "center";
    private String valign = "middle";
    private Color fgcolor = Color.black; 
    private Color bgcolor = Color.white;

    public EquationOptions() 
    {
	// Empty
    }
    /**
     * Arguments are copied in declaration order; null strings or colors are stored as given and
     * replace the defaults.
     */
    public EquationOptions(int padding, int pointsize, int breakwidth, 
			   int leftmargin, int preferredwidth, 
			   int preferredheight, boolean fullsize, 
			   boolean overflow, boolean selection, String align, 
			   String valign, Color fgcolor,  Color bgcolor) 
    {
	this.padding = padding; 
	this.pointsize = pointsize; 
	this.breakwidth = breakwidth; 
	this.leftmargin = leftmargin; 
	this.preferredwidth = preferredwidth; 
	this.preferredheight = preferredheight; 
	this.fullsize = fullsize; 
	this.overflow = overflow; 
	this.selection = selection; 
	this.align = align; 
	this.valign = valign; 
	this.fgcolor = fgcolor; 
	this.bgcolor = bgcolor; 
    }


    // Accessing Functions

    public int getPadding() {
	return padding; 
    }

    public void setPadding(int padding) {
	this.padding = padding; 
    }

    public int getPointsize() {
	return pointsize; 
    }

    public void setPointsize(int pointsize) {
	this.pointsize = pointsize; 
    }

    public int getBreakWidth() {
	return breakwidth; 
    }

    public void setBreakWidth(int breakwidth) {
	this.breakwidth = breakwidth; 
    }

    public int getLeftMargin() {
	return leftmargin; 
    }

    public void setLeftMargin(int leftmargin) {
	this.leftmargin = leftmargin; 
    }

    public int getWidth() {
	return preferredwidth; 
    }

    public void setWidth(int preferredwidth) {
	this.preferredwidth = preferredwidth; 
    }

    public int getHeight() {
	return preferredheight; 
    }

    public void setHeight(int preferredheight) {
	this.preferredheight = preferredheight; 
    }

    public boolean getFullSize() {
	return fullsize; 
    }

    public void setFullSize(boolean fullsize) {
	this.fullsize = fullsize; 
    }

    public boolean getOverflow() {
	return overflow; 
    }

    public void setOverflow(boolean overflow) {
	this.overflow = overflow; 
    }

    public boolean getSelection() {
	return selection; 
    }

    public void setSelection(boolean selection) {
	this.selection = selection; 
    }

    public String getAlign() {
	return align; 
    }

    public void setAlign(String align) {
	this.align = align; 
    }

    public String getVAlign() {
	return valign; 
    }

    public void setVAlign(String valign) {
	this.valign = valign; 
    }

    public Color getFGColor() {
	return fgcolor; 
    }

    public void setFGColor(Color fgcolor) {
	this.fgcolor = fgcolor; 
    }

    public Color getBGColor() {
	return bgcolor; 
    }

    public void setBGColor(Color bgcolor) {
	this.bgcolor = bgcolor; 
    }
}
