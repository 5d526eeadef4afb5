/*
 * Derives comparative and superlative forms of each word in place on the line buffer. The mode
 * picks adding er, adding est, or turning an -er word into its -est form. Words shorter than two
 * bytes are dropped, and in the last mode so are words not ending in er.
 */
package com.tallezo.spellchecker;

public class WordDegree extends FileConverter{

	public static final int MODE_ER = 1;
	public static final int MODE_EST = 2;
	public static final int MODE_ER_EST = 3;
	
	int mode;
	
	public WordDegree(int mode){
		this.mode = mode;
	}
	
    public boolean processLine(){
    	super.processLine();
		int pos = 0;
		while (getAt(pos++) >= ' ');
		--pos;
		boolean valid = (pos > 1);
		if (!valid)
		    return false; // disregard invalid word
	    byte lastC = getAt(pos-1);
	    // The er and est rules test only the last byte; the byte before it matters only to
	    // changeErEst.
	    byte nextToLast = (pos > 2) ? getAt(pos-2) : (byte) 0;
	    switch(mode){
	    case MODE_ER:
	    	pos = addEr(pos,lastC,nextToLast);
	    	break;
	    case MODE_EST:
	    	pos = addEst(pos,lastC,nextToLast);
	    	break;
	    case MODE_ER_EST:
	    	pos = changeErEst(pos,lastC,nextToLast);
	    	// changeErEst signals a word without the er ending by returning -1.
	    	if(pos <= 0) return false;
	    	break;
	    }
	    setAt(pos++, (byte) 0);

	    return valid;
    }
    
    private int addEr(int position,byte lastChar,byte nextToLastChar){
    	switch (lastChar) {
        case 101: 	// e -> + r (large -> larger)
        	setAt (position++, (byte) 'r'); 
        	break;
        case 121: 	// y -> i + er (early -> earlier)
        	// No break follows, so the y becomes i and the default appends er.
        	setAt (position-1, (byte) 'i'); 
        default:	// + er (xxx -> xxxer)
        	setAt (position++, (byte) 'e'); 
        	setAt (position++, (byte) 'r'); 
        }
        return position;
    }
    
    private int addEst(int position,byte lastChar,byte nextToLastChar){
    	switch (lastChar) {
        case 101: 	// e -> + st (large -> largest)
        	setAt (position++, (byte) 's'); 
        	setAt (position++, (byte) 't');	 
        	break;
        case 121: 	// y -> xxy -> xxi+est
        	// This case also falls through to the default, so "happy" gives "happiest".
        	setAt (position-1, (byte) 'i'); 
        default:	// + est (fast -> fastest)
        	setAt (position++, (byte) 'e');	 
        	setAt (position++, (byte) 's'); 
        	setAt (position++, (byte) 't');	 
        }
        return position;
    }

    private int changeErEst(int position,byte lastChar,byte nextToLastChar){
        if(lastChar == 'r' && nextToLastChar == 'e'){
        	// Keeps the length plus one: "larger" has its r turned into s and a t appended, giving
        	// "largest".
        	setAt (position-1, (byte) 's');
        	setAt (position++, (byte) 't');
        }
        else
        	position = -1; //word does not end by er, return err
        return position;
    }
}
