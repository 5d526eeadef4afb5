package com.tallezo.applicationmanager;

/*
 * This exception is used to throw if the application thread is not found.
 */

class ApplicationNotFoundException extends Exception
{
    
    /**
     * Thrown when the application thread being looked for is not found.
     */
    ApplicationNotFoundException()
	    {
	        super();
	    }
	
	    ApplicationNotFoundException(String s) 
	    {
	       super(s);
	    }
	}
