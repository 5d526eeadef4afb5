/*
 * Pluralizes each word of a word list in place on the line buffer, choosing the suffix from the
 * last one to three letters and writing a new 0 terminator. Dropped words are those shorter than
 * two bytes, those ending in "ess", and those not ending in a lowercase letter.
 */
package com.tallezo.spellchecker;

public class WordPluralizer extends FileConverter {

    public boolean processLine() {
		super.processLine();
		int pos = 0;
		while (getAt(pos++) >= ' ');
		--pos;
		boolean valid = (pos > 1);
		if (!valid)
		    return false; // disregard invalid word
	    byte lastC = getAt(pos-1);
	    byte nextToLast = (pos > 2) ? getAt(pos-2) : (byte) 0;
	    byte nextNextToLast = (pos > 3) ? getAt(pos-3) : (byte) 0;
	    switch (lastC) {
	        case 102:
		        // A double f just takes s, as "cliff" to "cliffs"; otherwise f becomes "ves", as
		        // "leaf" to "leaves".
		        if (nextToLast == 102) {
	                setAt (pos++, (byte) 's');
	            }
	            else {
	                setAt (pos-1, (byte) 'v');
	                setAt (pos++, (byte) 'e'); 
	                setAt (pos++, (byte) 's'); 
	            }
	            break;
	        case 104: 	// h
		        if (nextToLast == 99 || nextToLast == 115) // ch, sh
		        	setAt (pos++, (byte) 'e');
                setAt (pos++, (byte) 's'); 
	            break;
	        case 121: 	// y
				// Both branches terminate the word and return on their own, so control never falls
				// into the x and z case below.
				switch (nextToLast) {
            		case 97: 	// a
		        	case 111: 	// o
		        	case 101: 	// e
		        	case 117: 	// u
		        	case 105: 	// i
		        		setAt (pos++, (byte) 's'); 
		        		setAt (pos++, (byte) 0);	
		        		return valid;
		        	default:	// y -> ies (cry -> cries)
		        		setAt (pos-1, (byte) 'i'); 
		                setAt (pos++, (byte) 'e'); 
		                setAt (pos++, (byte) 's'); 
		                setAt (pos++, (byte) 0);	
		        		return valid;
			}
	        case 120:
	        case 122:
	        	setAt (pos++, (byte) 'e'); 
	            setAt (pos++, (byte) 's'); 
	            break;
		    case 115: 	// s
		        // The i is replaced by e without changing the length, as "analysis" to "analyses".
		        if (nextToLast == 105) { // is-> es
		        	setAt (pos-2, (byte) 'e');
		        }
		        else {
			        if (nextToLast == 115) { // ss
				        if (nextNextToLast == 101) {
					        //remove the word
				            valid = false;	
				            // The break leaves the outer switch; the word is still terminated
				            // below but is not written, because processLine returns false.
				            break;
					    }
				    }
			        setAt (pos++, (byte) 'e');
		            setAt (pos++, (byte) 's');
			    }
			    break;	        
		    case 110: 	// n
		    	// "woman" becomes "women" by changing its a, while other words ending in n take s.
		    	if (nextToLast == 97 && nextNextToLast == 109) { // man -> men
		    		setAt(pos-2, (byte) 'e');
		    	}
		    	else {
		    		setAt (pos++, (byte) 's');
		    	}	        	
		    	break;	        
		    default:
		        if (lastC >= 'a' && lastC <= 'z') {
		            setAt (pos++, (byte) 's');
		        }
		        else
		            valid = false; // disregard words not ending in a lower case letter
	    }
	    setAt (pos++, (byte) 0);

	    return valid;
   	}
}
