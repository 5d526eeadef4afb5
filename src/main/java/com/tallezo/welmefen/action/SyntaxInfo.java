/*
 * Holds the display colors for one syntax token and recomputes them whenever its type, error
 * status or frame changes. The integer constants double as indexes into three parallel color
 * tables. refresh picks the row for the current state, so each setter that should change the look
 * calls it afterwards.
 */
package com.tallezo.welmefen.action;

import java.awt.Color;

public class SyntaxInfo 
{
	// Syntax types
	public static final int NONE = 0;
	public static final int OPERATOR = 1;
	public static final int OPERAND = 2;
	public static final int FUNCTION = 3;
	public static final int WHITESPACE = 4;
	public static final int FENCE = 5;
	public static final int WARNING = 6;
	public static final int ERROR = 7;

    /**
     * Indexed by the constants above, so each table needs eight entries in that order; a type
     * outside 0 to 7 makes refresh throw an index error.
     */
    static Color []fgcolors = {
        Color.black,   // NONE
        Color.red,
        Color.blue,    // OPERAND
        Color.green.darker(),
        Color.black,
        Color.black,
        Color.black,
        Color.black
    };
    static Color []bgcolors = {
        null,          // NONE
        null,
        null,
        null,
        null,          // WHITESPACE
        null,
        Color.yellow, 
        Color.red
    };
    static Color []framecolors = {
        Color.white,   // NONE
        Color.white,
        Color.white,
        Color.white,
        Color.white,          // WHITESPACE
        Color.gray,
        Color.yellow, 
        Color.red
    };
	public int type = NONE;
	public int errorStatus = NONE;
    public int framestyle;
    public boolean blink;
    private Color fgcolor;
    private Color bgcolor;
    private Color framecolor;
    protected boolean blink_on;

    public SyntaxInfo ()
    {
        type = NONE;
        refresh ();
    }    
	public SyntaxInfo (int t)
	{
        type = t;
        refresh ();
	}
	public Color getFGcolor ()
	{
		return fgcolor;
	}
	public Color getBGcolor ()
	{
		return bgcolor;
	}
	public Color getFramecolor ()
	{
		return framecolor;
	}

	public void setType (int t)
	{
        type = t;
		refresh ();
	}
	
	/**
	 * Any nonzero status switches refresh to the error rows and turns blinking on.
	 */
	public void setError (int e)
	{
		errorStatus = e;
        blink = true;
		refresh ();
	}

    /**
     * Does not call refresh, so the new value only shows after the next refresh.
     */
    public void setBlink (boolean b)
    {
        blink = b;
    }

    public void setFrame (int f)
    {
        framestyle = f;
        refresh ();
    }

    /**
     * With an error set and blinking in its off phase, the plain type colors show; otherwise the
     * error row does, e.g. ERROR gives black text on red with a red frame. Without an error, the
     * off phase of a blink sets all three colors to null.
     */
    protected void refresh ()
    {
        if (errorStatus != NONE) {
            if (!blink_on && blink) {
                fgcolor = fgcolors [type];
                bgcolor = bgcolors [type];
                framecolor = framecolors [type];
            } else {
                fgcolor = fgcolors [errorStatus];
                bgcolor = bgcolors [errorStatus];
                framecolor = framecolors [errorStatus];
            }
        } else {
            if (!blink_on && blink) {
                fgcolor = null;
                bgcolor = null;
                framecolor = null;
            } else {
                fgcolor = fgcolors [type];
                bgcolor = bgcolors [type];
                framecolor = framecolors [type];
            }
        }
    }
}
