/*
 * Turns each word of a word list into its third-person, past or -ing form, chosen by mode, by
 * appending to the line buffer in place and writing a new 0 terminator. Lines shorter than two
 * bytes are dropped, and an unknown mode keeps the word unchanged.
 */
package com.tallezo.spellchecker;

public class WordConjugator extends FileConverter  {

	public static final int MODE_S   = 1;
	public static final int MODE_ED  = 2;
	public static final int MODE_ING = 3;
	
	int mode;
	
	public WordConjugator(int mode) {
		this.mode = mode;
	}
	
    public boolean processLine(){
    	super.processLine();
		int pos = 0;
		while (getAt(pos++) >= ' ');
		// pos now equals the word length: for "cry" the scan stops at the 0 after index 2, and pos
		// ends as 3.
		--pos;
		boolean valid = (pos > 1);
		if (!valid)
		    return false; // disregard invalid word
	    byte lastC = getAt(pos-1);
	    // Two-letter words get 0 here, so they take the default branches wherever the letter
	    // before last is tested.
	    byte nextToLast = (pos > 2) ? getAt(pos-2) : (byte) 0;
	    switch(mode){
	    case MODE_S:
	    	pos = Conjugate3s(pos,lastC,nextToLast);
	    	break;
	    case MODE_ED:
	    	pos = ConjugatePast(pos,lastC,nextToLast);
	    	break;
	    case MODE_ING:
	    	pos = ConjugateParticiple(pos,lastC,nextToLast);
	    	break;
	    }
	    // Re-terminates the lengthened word so that writeLine stops right after the added suffix.
	    setAt(pos++, (byte) 0);

	    return valid;
    }
    
    private int Conjugate3s(int position,byte lastChar,byte nextToLastChar){
    	switch (lastChar) {
        case 115: 	// s
        case 120: 	// x
        case 111: 	// o
        	setAt (position++, (byte) 'e'); 
        	setAt (position++, (byte) 's'); 
        	break;
        // A final z is doubled, so "quiz" becomes "quizzes".
        case 122: 	// z
        	setAt (position++, (byte) 'z'); 
        	setAt (position++, (byte) 'e'); 
        	setAt (position++, (byte) 's'); 
        	break;
        case 104: 	// h
        	// Both "sh" and "ch" take "es" here.
        	switch (nextToLastChar) {
            case 115:
            case 99:
            	setAt (position++, (byte) 'e'); 
            }
            setAt (position++, (byte) 's'); 
            break;
        case 121: 	// y
        switch (nextToLastChar) {
        	case 97: 	// a
        	case 111: 	// o
        	case 101: 	// e
        	case 117: 	// u
        	case 105: 	// i
        		setAt (position++, (byte) 's'); 
                break;
			// Overwrites the y at position-1 before appending, so "cry" gives "cries" while "play"
			// gives "plays".
			default:	// y -> ies (cry -> cries)
				setAt (position-1, (byte) 'i'); 
				setAt (position++, (byte) 'e'); 
				setAt (position++, (byte) 's'); 
        }
        	break;
        default:	// + s
        	setAt (position++, (byte) 's'); 
        	break;
    	}
    	return position;
    }
    
    private int ConjugatePast(int position,byte lastChar,byte nextToLastChar){
    	switch (lastChar) {
        // A final e takes only d, so "bake" gives "baked".
        case 101:
        	setAt (position++, (byte) 'd'); 
        	break;
        // Falls through to the default after y becomes i (unless after a vowel), giving "ied".
        case 121: 	// y -> ied (pry -> pried)
        	// After a vowel the y stays, so "play" gives "played".
        	switch (nextToLastChar) {
        	case 97: 	// a
        	case 111: 	// o
        	case 101: 	// e
        	case 117: 	// u
        	case 105: 	// i
        		break;
        	default:
        		setAt (position-1, (byte) 'i'); 
        	}
        default:	// + ed
        	setAt (position++, (byte) 'e'); 
        	setAt (position++, (byte) 'd'); 
        }
        return position;
    }

    private int ConjugateParticiple(int position,byte lastChar,byte nextToLastChar){
    	switch (lastChar) {
        // The final e is overwritten by i and only "ng" is appended, so the word grows by two.
        case 101: 	// e -> ing (compose -> composing)
        	setAt (position-1, (byte) 'i'); 
        	setAt (position++, (byte) 'n'); 
        	setAt (position++, (byte) 'g');
        	break;
        default:	// + ing
        	setAt (position++, (byte) 'i'); 
        	setAt (position++, (byte) 'n'); 
        	setAt (position++, (byte) 'g');
        }
        return position;
     }
}
