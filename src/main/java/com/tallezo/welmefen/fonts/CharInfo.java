/*
 * Mutable holder of nine integer metrics for one character. copy builds a new instance with every
 * field copied, and toString lists all nine values.
 */
package com.tallezo.welmefen.fonts;

public class CharInfo {
    public int x, y, ascent, descent, h, w, aw, lsb, p;

    public CharInfo() {}

    public CharInfo copy() {
	CharInfo cp = new CharInfo();
	cp.w = w; cp.aw = aw; cp.lsb = lsb; cp.h = h;
	cp.ascent = ascent; cp.descent = descent; cp.x = x; cp.y = y;
	cp.p = p;
	return(cp);
    }

    public String toString() {
	String output = "CharInfo[";
	output+="x="+x+", y="+y+", a="+ascent+", d="+descent;
	output+=", h="+h+", w="+w+", aw="+aw+", lsb="+lsb+", p="+p;
	
	return(output);
    }

}
