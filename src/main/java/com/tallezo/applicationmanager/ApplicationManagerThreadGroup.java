/*
 * Shows uncaught exceptions from the group's threads in an error dialog and tells the application
 * manager which thread died.
 */
package com.tallezo.applicationmanager;

import com.tallezo.maplets.MapletError;

class ApplicationManagerThreadGroup extends ThreadGroup
{
	private ApplicationManager appMgr;
	
    ApplicationManagerThreadGroup(ApplicationManager	appMgr) {
    	super("Application Manager");
    	this.appMgr = appMgr;
    }

    public void 
    uncaughtException(Thread t, Throwable e) 
    {
        // The inherited handling runs only when the maple.logging property is exactly "on"; the
        // dialog and death notice happen either way.
        if("on".equals(System.getProperty("maple.logging"))) {
        	super.uncaughtException(t, e);
        }
        MapletError.showError(e.getLocalizedMessage(), "Maplets Error");    
        appMgr.applicationDied( t);
    }

}
