package com.tallezo.maplets;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.applicationmanager.Application;
import com.tallezo.applicationmanager.ApplicationRequestBuffer;
import com.tallezo.applicationmanager.MapleEngineErrorType;
import com.tallezo.applicationmanager.MathEngineApplication;
import com.tallezo.applicationmanager.MathEngineErrorType;
import com.tallezo.applicationmanager.MathEngineRequestBuffer;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ADMLInterpreter.ADMLInterpreter;
import com.tallezo.maplets.elements.ElementAttributes;
import com.tallezo.maplets.elements.MButton;
import com.tallezo.maplets.elements.MMaplet;
import com.tallezo.maplets.elements.MaplePlotObjectSettable;
import com.tallezo.maplets.elements.MapletElement;
import com.tallezo.maplets.elements.MathObjectSettable;
import com.tallezo.maplets.elements.ParameterGettable;
import com.tallezo.maplets.elements.ParameterSettable;
import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;
import com.tallezo.mathobject.MathObject;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.Format;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.UIManager;

public class MapletContext
	implements  MathEngineApplication,
				MathResultListener,
				CommandListener,
				MapletCreateListener,
				MathObjectEvaluator,
				CommandDictator,
				MapletShutdownHandler,
				WindowListener
{

    // Logging Category
    private static final Category category = new Category("maplets.MapletContext");

    private Hashtable elementList = new Hashtable();

    private Vector windowList = new Vector();

    private Vector disabledWindowList = new Vector();

    private Stack visibleWindowStack = new Stack();

    private com.tallezo.maplets.MapleConnection theMapleConnection;

    private com.tallezo.applicationmanager.ApplicationRequestBuffer appRequester;

    private com.tallezo.mathconnection.MathEngine mathEngineConnection;

    private Application rootApp = this;

    private com.tallezo.maplets.elements.MMaplet theMaplet;

    private String returnValue = null;

    private String source;

    private MapleConnection.SourceType sourceType;

    private boolean noWindows = true;

    private boolean noEvaluations = true;

    private boolean noActions = true;

    private boolean isPrivateShutdown = false;

    // actionCount MUST never be negative
    private int actionCount = 0;


    /**
     * MapletContext Constructor
     *
     * @param type one of -command, -file or -adml
     * @param source the source of the Maplet
     */
    public MapletContext(String type,
                         String source) {

        WMILogging.info(category, "Starting MapletContext");

        if (type.equalsIgnoreCase("-command")) {

            this.sourceType = MapleConnection.SourceType.SOURCE_IS_COMMAND;

        } else if (type.equalsIgnoreCase("-file")) {

            this.sourceType = MapleConnection.SourceType.SOURCE_IS_FILE;

        } else if (type.equalsIgnoreCase("-adml")) {

            this.sourceType = MapleConnection.SourceType.SOURCE_IS_ADML;

        } else {
            // An unknown type leaves sourceType null after the assertion.
            Debug.assert__2(false, "" + type + "is not a valid  source type - \n" +
                      "use -command, -file, or -adml");
        }

        // Set the LAF to be the Native Java LAF for the platform that you are on
        //------------------------------------------------
        try {

            // Set System L&F
            //---------------
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        }
        catch (Exception e) {}

        Debug.assert_(source != null);
        this.source = source;
    }


    private void init() {
    }


    /**
     * setMapleConnection
     *
     * This function sets the maple connection of this maplet and sets its parameters.
     *
     * @param conn
     */
    public void setMapleConnection(MapleConnection conn) {
        // appRequester must be set before the connection is attached; setAppRequester or
        // setApplicationRequest has to run first.
        Debug.precondition(conn != null);
        Debug.precondition(appRequester != null);
        this.theMapleConnection = conn;
        theMapleConnection.addMathResultListener(this);  // This sets this.result() as the function to call upon the MathResultListener client sending a result.
        theMapleConnection.addCommandListener(this);
        theMapleConnection.addMapletCreateListener(this); // This sets this.createMaplet() as the function to call upon MapletCreateListener client receiving a create maplet signal.
        theMapleConnection.setMapletContext(this);        // This ensures that the maple Connection can call back to the maplet context if needed.

        WMILogging.debug(category, "In setMapleConnection(), before calling initialize!");

        // Initialize it if not already initialized
        if (!theMapleConnection.isValid()) {
            theMapleConnection.initialize();
        }
        Debug.postcondition(theMapleConnection.isValid());
    }


    public void setAppRequester(Application app, ApplicationRequestBuffer  req) {
        rootApp = app;
        appRequester = req;
    }


    /**
      * result
      *
      * This function sends the mathObject that is passed to it
      * to the element and parameter name that is also passed
      * to it. It is part of the MathResultListener implementation
      * in the MapletContext class. It is called by the MapleConnection upon it result method
      * being invoked.
      *
      * @param e the MathObject to send and the data needed to send it.
      */
    public void result(MathResultEvent e ) {
    	WMILogging.info(category, "result received - transmitting");
    	if (e != null) {
		    MathObject mathObject = e.getResult();
		    Target[] targets = e.getTargets();
		    Debug.assert__2(targets != null, "Trying to send a result to a null target list.");
		    for (int k =0; k < targets.length ; k++) {
		    	try {
				    Target theTarget = targets[k];
				    // Targets with this exact element ID receive nothing; they exist only so the
				    // result round trip completes.
				    if (!theTarget.getElementID().equals( "_____null_target_____" ) ) {
				    	MapletElement element = this.getElement(theTarget.getElementID());

				    	if (element instanceof MathObjectSettable) {
				    		((MathObjectSettable)element).setMathObject(theTarget.getParameter(), mathObject);
				    	} else if (element instanceof MaplePlotObjectSettable){
				    		MaplePlotObjectSettable el = (MaplePlotObjectSettable)element;
		    				Debug.assert_(mathObject instanceof MaplePlotObject);
				    		try {
				    			el.setMaplePlotObject(theTarget.getParameter(), (MaplePlotObject)mathObject);
				    		} catch (ComponentAccessException ex) {
				    		} catch (ParameterNotFoundException ex2) {
				    		}

				    		// A plot result counts as the completion of one action, which may
				    		// trigger abnormal shutdown if no windows or evaluations remain.
				    		setNoActionsFlag(true);
				    	}
				    	else {
					    	WMILogging.warn(category, "Result to be sent to Element "+targets[k]+"that does not allow results" +
					    						"to be sent" );
					    }
				    }
			    } catch (ElementNotFoundException ex){
	          WMILogging.error(category, "Result to be sent to Element "+targets[k]+"which does not exist in this " +
	          							"Application." );
			    }
	    	}
    	}
    	WMILogging.info(category, "result transmission complete");
    	// The wait cursor set by evaluate is reset here once all targets have been served,
    	// including when the event is null.
    	changeActiveCursor(false);
    }

    /**
     * doShutdown
     *
     * This function forces the executable to shutdown. Called in case of a
     * runtime error or during normal termination. It is a part of the execution
     * control of the MapletContext.
     *
     */
    public void doShutdown() {
    	// Shutdown the Maple connection so that the Engine thread is properly shutdown.
    	shutdownRequest( Clients.MATH_ENGINE );
    	// Properly close all windows in the maplet window management scheme
    	closeWindows();
    }

    /**
     * doShutdown
     *
     * This function forces the executable to shutdown with the specified return
     * value. Called in case of a runtime error or during normal termination.
     * It is a part of the execution control of the MapletContext.
     *
     */
    public void doShutdown(String returnStr) {
    	returnValue = returnStr;
    	shutdownRequest( Clients.MATH_ENGINE );
    }

    /**
     * getParameter
     *
     * This function returns the value of the parameter specified by the passed
     * in parameter.
     *
     * @param elementID the ID of the element that contains the parameter we are concerned with having
     * @param parameterName the parameter we wish to find the value of
     *
     * This function is part of the functional control of the MapletContext.
     *
     * @return String which contains the value of the parameter
     *
     * @exception throws if the specified element is not a ParameterGettable
     * @exception throws if the ParameterGettable component does not contain the parameter being Gotten
     */
    public String getParameter ( String elementID , String parameterName  )
        throws ElementNotFoundException, ParameterNotFoundException {

		WMILogging.info(category, "Get parameter" + parameterName + " from element " + elementID);
        MapletElement element = this.getElement ( elementID );

        if (element instanceof ParameterGettable) {
            try {
                return ( (ParameterGettable) element).getParameter(parameterName);
            }
            catch (ComponentAccessException cae) {

                // Element access failures are reported as a missing element and parameter access
                // failures as a missing parameter, so callers see only the declared exception
                // types.
                throw new ElementNotFoundException (cae.getLocalizedMessage());

            }
            catch (ParameterAccessException pae) {

                throw new ParameterNotFoundException (pae.getLocalizedMessage());

            }
        }

        // We will only get to this section in the event that we are looking for a parameter in an element
        // that has no parameters to speek of.  This means we have an erroneous request, so let some one know!
        MessageFormat message = new MessageFormat(Res.getString(1));
        Object args[] = { elementID };

        WMILogging.debug(category, message.format(args));

        throw new ParameterNotFoundException (message.format(args));
    }

    /**
     * setParameter
     *
     * This function sets the value of the parameter specified with the
     * parmName parameter to the value specified in the value parameter.
     *
     * @param elementID this is the ID of the element that contains the parameter we are concerned with
     * @param parmName this is the parameter we wish to set
     * @param value this is the value we wish to set the parameter to
     *
     * This function is part of the functional control of the MapletContext.
     *
     * @exception throws if the specified element is not a ParameterSettable
     * @exception throws if the ParameterSettable component does not contain the parameter being Set.
     */
    public void setParameter( String elementID , String parmName , String value )
        throws ElementNotFoundException, ParameterNotFoundException,
        TypeMismatchException, IllegalValueException {

		WMILogging.info(category, "Set Parameter " + parmName + " in element " + elementID + " to value " + value);

        MapletElement element = this.getElement( elementID );

        if (element instanceof ParameterSettable) {
            try {
                ((ParameterSettable)element).setParameter(parmName, value);
                return;
            }
            catch (ComponentAccessException cae) {

                throw new ElementNotFoundException (cae.getLocalizedMessage());

            }
            catch (ParameterAccessException pae) {

                throw new ParameterNotFoundException (pae.getLocalizedMessage());

            }
        }

        // We will only get to this section in the event that we are looking for a parameter in an element
        // that has no parameters to speek of.  This means we have an erroneous request, so let some one know!
        MessageFormat message = new MessageFormat(Res.getString(2));
        Object args[] = { elementID };

        WMILogging.debug(category, message.format(args));

        throw new ParameterNotFoundException (message.format(args));

    }
    private static int numStarted = 0;


    /**
     * MapletContext.createMaplet()
     *
     * This function starts up a new Maplet from ADML passed to it. The MapletContext
     * only does this in response to MapletCreateListener clients invoking the createMaplet
     * call back.
     *
     * @param ADML this is the string CDATA that contains the script required to start the Maplet
     *
     * This function is part of the functional control of the MapletContext.
     */
    public void createMaplet(String ADML) {

        WMILogging.info(category, "createMaplet entered");

        if (ADMLInterpreter.interpretADML(ADML, this)) {
            startMaplet();
        }

    }

    public void changeActiveCursor(boolean cursorIsWaitState) {

    	Window window = this.getActiveWindow();
    	if (window != null) {
    		if (cursorIsWaitState) {
    			window.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    		} else {
    			window.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
    		}
    	}
    }

    /**
     * <p>This function goes through the text parameter given to it and
     * replaces all characters with their equivalent xml escape characters
     * This is so that folks can embed any sort of character in adml, and
     * when we parse the adml and the folks explicitly type any escape
     * characters in their arguements, we will be able to show the escape
     * characters when required, yet interpret them correctly.<p>
     *
     * @param text - the arguement that needs to be made xml clean
     * @return The cleansed text string
     */
    public static String makeStringXMLClean(String text) {
    	// Null and empty input are returned unchanged rather than escaped.
    	if ( (text == null) || (text.length() == 0) ) {
    		return text;
    	}

        // The order matters: '&' must come first, otherwise the '&' inside the entities produced
        // for the later characters would be escaped a second time.
        char chSet[] = { '&', '"', '\'', '>', '<' };
        String strSet[] = { "&amp;", "&quot;", "&apos;", "&gt;", "&lt;" };
        int headBuffer = 0;

    	for (int j = 0; j < chSet.length; j++) {
    		int cPos;

    		// Each character class is scanned from the start again, and after a replacement the
    		// search resumes past the inserted entity, so "&" is handled first and its own "&amp;"
    		// is never re-escaped; for example "a<b" becomes "a&lt;b" and "&lt;" becomes
    		// "&amp;lt;".
    		while ( ( cPos = text.indexOf(chSet[j], headBuffer ) ) != -1 ) {
				text = text.substring(0, cPos) + strSet[j] + text.substring(cPos + 1);
				// continue searching right after the escape sequence just inserted
				headBuffer = cPos + strSet[j].length();
    		  }
    		//reset the header buffer if we want to go over the string again
    		headBuffer = 0;
    	  }
    	return text;
    }

    public void evaluate(MathObject target, Target replyFormat) {
    	// noEvaluations is cleared before the call and set again after it, so
    	// setNoEvaluationsFlag(true) may run doAbnormalShutdown once the evaluation returns.
    	setNoEvaluationsFlag(false);
    	changeActiveCursor(true);

        theMapleConnection.evaluate(target, replyFormat);

    	setNoEvaluationsFlag(true);
    }

    public void evaluate(MathObject target, Target[] targets) {
    	setNoEvaluationsFlag(false);
    	changeActiveCursor(true);

        theMapleConnection.evaluate(target, targets);

    	setNoEvaluationsFlag(true);
    }

    public void evaluate(String target, Target replyFormat) {
    	setNoEvaluationsFlag(false);
    	changeActiveCursor(true);

        theMapleConnection.evaluate(target, replyFormat);

    	setNoEvaluationsFlag(true);
    }

    /**
     * Unlike the other evaluate overloads, this one does not touch the noEvaluations flag.
     */
    public void evaluate(String target, Target[] targets) {
    	changeActiveCursor(true);
        theMapleConnection.evaluate(target, targets);
    }

    public com.tallezo.mathobject.MathObject wrapExpression(String string) {
        return theMapleConnection.wrapExpression(string);
    }

    public void shutdownMapleConnection() {
        theMapleConnection.shutdownMapleConnection();
    }

    public void interrupt() {
        theMapleConnection.interrupt();
    }

    public void restart(RestartCondition rc) {
        theMapleConnection.restart(rc);
    }

    /**
     * shutdownRequest - Part of the MapletShutdownHandler interface
     *
     * @param shutdownClient The component that requested the shutdown
     * @return <code>true</code> if called out of Normal Termination.
     * <code>false</code> if out of Abnormal Termination.
     */
	public boolean shutdownRequest(Clients shutdownClient) {

		// If you got to the point of shutting down the
		// ApplicationManager, then you are at the end of Normal Execution
		//----------------------------------------------------------------
		if (shutdownClient == Clients.APPLICATION_MANAGER) {
	    	theMapleConnection.shutdown();
	    	privateShutdown();
	    	return true;   	// Normal Termination
	    }

		// Shutdown the Maplet, and end MapletContext
		// execution thread
		//-------------------------------------------
		else if (shutdownClient == Clients.MATH_ENGINE) {

			// returnValue is passed back through the connection before windows close and the
			// application exits; doShutdown(String) sets it first for this reason.
			theMapleConnection.disconnectMapleConnection ( returnValue );
			privateShutdown();
			rootApp.exit();

			return true; 	// Normal Termination
        }

		// Case of an ElementListener that contained
		// an unrecoverable error
		//-------------------------------------------
		else if (shutdownClient == Clients.ELEMENT_UNRECOVERABLE_ERROR) {

			theMapleConnection.disconnectMapleConnection ( returnValue );
			privateShutdown();
			rootApp.exit();
			return true; 	// Normal Termination
		}

		else if (shutdownClient == Clients.USER_EXIT) {

			// A user exit closes windows and exits without disconnecting the Maple connection.
			privateShutdown ();
			rootApp.exit();
			return true; 	// Normal Termination
		}

		else {

			Debug.assert__2( false, "shutdownType " + shutdownClient + " not understood." );

		} // End - SHUTDOWN PROCESSING CHOICES

		// Unrecognized clients fall through to an assertion and report abnormal termination.
		return false;   // Abnormal Termination
	}


	private void privateShutdown () {

		// The flag is raised around closeWindows so that window-close callbacks reaching
		// setNoWindowsFlag do not trigger a second, abnormal shutdown during an intentional one.
		isPrivateShutdown = true;
		closeWindows();
		isPrivateShutdown = false;
	}


    public void registerMaplet(MMaplet theMaplet) {
        this.theMaplet = theMaplet;
    }


    public void registerWindow(com.tallezo.maplets.elements.MapletElement window)
    {
        WMILogging.info(category, "Adding window element " );
        windowList.add(window);
    }


    public void windowClosing(WindowEvent e)
    {
    }


    public void windowActivated(WindowEvent e)
    {
    }


    public void windowDeactivated(WindowEvent e)
    {
    }


    public void windowIconified(WindowEvent e)
    {
    }


    public void windowDeiconified(WindowEvent e)
    {
    }


    public void windowClosed(WindowEvent e)
    {
    	WMILogging.info(category, "Called windowClosed." + (e.getWindow() instanceof JDialog ? " window=JDialog" : " window=JFrame"));
    	removeVisibleWindow( e.getWindow() );
    }


    public void windowOpened(WindowEvent e)
    {
    	WMILogging.info(category, "Called windowOpened." + (e.getWindow() instanceof JDialog ? " window=JDialog" : " window=JFrame"));
    	addVisibleWindow( e.getWindow() );
    }


    public Window GetTopWindow() {

        // Reads and changes of the window stack synchronize on the stack itself because window
        // events and evaluation callbacks can come from different threads.
        synchronized (visibleWindowStack) {
            if ( !visibleWindowStack.isEmpty() ) {
                return (Window)visibleWindowStack.peek();
            } else {
                return null;
            }
        }

    }


    public void addVisibleWindow(Window w) {

        synchronized (visibleWindowStack) {

        	// A window already on the stack is refused, since pushing it twice would leave a
        	// disabled duplicate beneath it that could never be re-enabled.
        	if (visibleWindowStack.contains(w)) {
        		WMILogging.warn(category, "In addVisibleWindow: tried to launch existing disabled window or top window");
        		MapletError.showError(
        			"Cannot launch this window, since it is already displayed and disabled\nPlease close current window first.",
        			"Window Error");
        		return;
        	}
            // if this is the first window you are adding
            // then you are no longer in the no window state
            // so flag the app as having window(s)
            //-----------------------------------------------
            if ( noWindows ) {
                setNoWindowsFlag( false );
            }

            WMILogging.warn(category, "Called MapletContext.addVisibleWindow() "
                + " window=" + (w instanceof JDialog ? "JDialog" : "JFrame") );
            // Only the top of the stack stays enabled; the previous top is disabled so the newest
            // window behaves modally over it.
            if (!visibleWindowStack.isEmpty()) {
                Window tmpWin = (Window)visibleWindowStack.peek();
                WMILogging.info(category, "stack.top = " + (tmpWin instanceof JDialog ? "JDialog" : "JFrame"));
                tmpWin.setEnabled(false);
            }
            w.setEnabled(true);
            w.toFront();
            visibleWindowStack.push(w);
        }
    }


    public void removeVisibleWindow(Window w) {

        synchronized (visibleWindowStack) {
            WMILogging.warn(category, "Called MapletContext.removeVisibleWindow()"
                    + (w instanceof JDialog ? " window=JDialog" : " window=JFrame") );
            if (visibleWindowStack.empty()) {
                return;
            }
            // Only the top window is removed; if a window other than the top closes, the stack is
            // restored unchanged and the call does nothing.
            Window win = (Window) visibleWindowStack.pop();
            if (win != w) {
                visibleWindowStack.push(win);
                WMILogging.warn(category, "In removeVisibleWindow: top != window.");
                return;
            } else {
                win.setVisible(false);
                // Closing the last visible window sets noWindows, which may start abnormal
                // shutdown; otherwise the window underneath is re-enabled and shown again.
                if ( visibleWindowStack.isEmpty() ) {
                	setNoWindowsFlag(true);
                } else {
                    win = (Window)visibleWindowStack.pop();
                    win.setEnabled(true);
                    win.setVisible(true);
                    visibleWindowStack.push(win);
                }
            }
        }
    }

    // return the active window in the window stack, returns null if
    // no window is visible
    public Window getActiveWindow() {

    	synchronized (visibleWindowStack) {
    		if ( !visibleWindowStack.empty() ) {
    			return (Window)visibleWindowStack.peek();
    		} else {
    			return null;
    		}
    	}
    }

    public void doAbnormalShutdown() {

    	// Abnormal shutdown fires only when nothing is left to keep the maplet alive: no visible
    	// window, no evaluation running and no pending actions. It is suppressed while
    	// privateShutdown is closing windows, because each close drops to setNoWindowsFlag(true)
    	// and would otherwise recurse into doShutdown.
    	if ( !isPrivateShutdown && noWindows && noEvaluations && noActions ) {
    		String acml = "<acml><reply_modal";
    		// The reply carries the maplet's "abnormalshutdown" attribute as its value only when
    		// that attribute is non-empty; otherwise a bare reply_modal is returned. theMaplet
    		// must already be registered here.
    		if (ElementAttributes.isAttributeNonEmpty( theMaplet.getAttribute( "abnormalshutdown" ))) {
    			acml += " value='" + theMaplet.getAttribute( "abnormalshutdown" ) + "'";
    		}
    		String returnAcml = acml + "/></acml>";

    		WMILogging.warn(category, "About to perform abnormal shutdown.\n\tReturn ACML=" + returnAcml);
            this.doShutdown(returnAcml);
    	}
    }

	public synchronized void setNoActionsFlag(boolean noActions) {

		// These guys must have finished part of their list of actions to
		// perform so drop that count off the total action count!
		//----------------------------------------------------------------
		if (noActions) {
			// actionCount counts outstanding actions; each true call retires one, each false call
			// adds one. For example two false calls then three true calls would give -1, which is
			// clamped back to 0.
			actionCount--;

			// safety net, in case an action element did not call this
			// function enough times, actionCount should never dip below 0!
			if (actionCount <= 0) {
				this.noActions = true;
				actionCount = 0;
			}
		}
		else {
			actionCount++;
			this.noActions = false;
		}

		WMILogging.warn(category, "Called setNoActions( " + ( noActions ? "true" : "false" ) + " )" );
		WMILogging.warn("\nAfter setting:"
			+ "\n\tnoWindows= " + (  this.noWindows ? "true" : "false" ) + "."
			+ "\n\t" + "noActions= " + ( this.noActions ? "true" : "false" ) + "."
			+ "\n\t" + "noEvaluations= " + ( this.noEvaluations ? "true" : "false" ) + "."
			+ "\n\t" + "actionCount= " + this.actionCount + "."
			+ "\n");

		// if no more actions are elements have no remaining actions in their
		// list to perform then entert the possible state of abnormal shutdown
		if (noActions && actionCount <= 0) {
			doAbnormalShutdown();
		}
	}

	public boolean getNoActionsFlag() {
		return noActions;
	}

	public synchronized void setNoWindowsFlag(boolean noWindows) {
		this.noWindows = noWindows;

		WMILogging.warn(category, "Called setNoWindows( " + ( noWindows ? "true" : "false" ) + " )" );
		WMILogging.warn("\nAfter setting:"
			+ "\n\tnoWindows= " + (  this.noWindows ? "true" : "false" ) + "."
			+ "\n\t" + "noActions= " + ( this.noActions ? "true" : "false" ) + "."
			+ "\n\t" + "noEvaluations= " + ( this.noEvaluations ? "true" : "false" ) + "."
			+ "\n\t" + "actionCount= " + this.actionCount + "."
			+ "\n");

		// you are now in a state of no windows that are visible
		// if you have no total evaluations or actions to perform
		// in the Maplet, then shutdown the app gracefully
		if (noWindows) {
			doAbnormalShutdown();
		}
	}
	public boolean getNoWindowsFlag() {
		return noWindows;
	}


	public synchronized void setNoEvaluationsFlag(boolean noEvaluations) {
		this.noEvaluations = noEvaluations;

		WMILogging.warn(category, "Called setNoEvaluations( " + ( noEvaluations ? "true" : "false" ) + " )" );
		WMILogging.warn("\nAfter setting:"
			+ "\n\tnoWindows= " + (  this.noWindows ? "true" : "false" ) + "."
			+ "\n\t" + "noActions= " + ( this.noActions ? "true" : "false" ) + "."
			+ "\n\t" + "noEvaluations= " + ( this.noEvaluations ? "true" : "false" ) + "."
			+ "\n\t" + "actionCount= " + this.actionCount + "."
			+ "\n");

		// if there aren't any evaluations left
		// shutdown the maplet
		if (noEvaluations) {
			doAbnormalShutdown();
		}
	}
	public boolean getNoEvaluationsFlag() {
		return noEvaluations;
	}


    public void enableWindows(boolean f) {
        // Passing false disables every enabled window element and records it; passing true
        // re-enables the recorded ones in reverse order. Windows already disabled are not
        // recorded, so they stay disabled afterwards.
        if (f == false) {
            WMILogging.info(category, "Enabling window elements");
            for (int k=0; k<windowList.size(); k++) {
                MapletElement el = (MapletElement)windowList.get(k);
                if (el instanceof ParameterGettable && el instanceof ParameterSettable) {
                    try {
                        // try to disable each instance of a window
                        if ("true".equals(((ParameterGettable)el).getParameter("enabled"))) {
                            ((ParameterSettable)el).setParameter("enabled", "false");
                            disabledWindowList.add(el);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            WMILogging.info(category, "Disabling window elements");
            for (int k=disabledWindowList.size()-1; k>=0; k--) {
                // try to enable from a stack of disabled windows
                MapletElement el = (MapletElement)disabledWindowList.get(k);
                try {
                    ((ParameterSettable)el).setParameter("enabled", "true");
                    // An element is dropped from the record only when re-enabling succeeds, so a
                    // failed element is tried again on the next call.
                    disabledWindowList.remove(el);
                } catch (Exception ex) {
                }
            }
        }
    }


    public void closeWindows() {
        WMILogging.info(category, "Closing window elements");
        // This pops and hides windows without locking the stack and without the re-enable step of
        // removeVisibleWindow, so the whole stack is emptied in one pass.
        while (!visibleWindowStack.isEmpty()) {
            Window w = (Window)visibleWindowStack.pop();
            ((Window)w).setVisible(false);
        }
    }


    private HashSet invalidFontsSpecified = new HashSet();

    public void specifiedInvalidFont( String fontName ) {
        invalidFontsSpecified.add( fontName );
    }


    public boolean invalidFontAlreadySpecified( String fontName ) {
        return invalidFontsSpecified.contains( fontName );
    }

    private MButton theDefaultButton = null;
    private boolean defaultButtonFound = false;

    public void setDefaultButton( MButton defaultButton ) {
        // The first default button registered wins; later calls are ignored until
        // clearDefaultButtonFound resets the choice.
        if ( !defaultButtonFound ) {
            theDefaultButton = defaultButton;
            defaultButtonFound = true;
        }
    }

    /**
     *
     * @return theDefaultButton (Can be null)
     */
    public MButton getDefaultButton() {
        return theDefaultButton;
    }

    public void clearDefaultButtonFound() {
        defaultButtonFound = false;
        theDefaultButton = null;
    }

    public void startMaplet() {

    	Debug.precondition( theMaplet != null );

        WMILogging.info(category, "Running the Maplet...");

        if ( theMaplet != null ) {
            theMaplet.run();
        } else {
        	Debug.assert__2( false, "There is no Maplet to run (missing Maplet Element)!");
        }
    }

    public void addElement(String id,MapletElement element) {
        WMILogging.info(category, "Adding element " + id);
        this.elementList.put(id, element);
    }


    public MapletElement getElement(String id) throws ElementNotFoundException {
        MapletElement element = (MapletElement)this.elementList.get(id);
        if(element==null) {
             MessageFormat message = new MessageFormat(Res.getString(0));
             Object args[] = { id };

             WMILogging.debug(category, message.format(args));

             // The localized message is only logged; the thrown exception carries a fixed English
             // text with the ID.
             throw new ElementNotFoundException("Element <" + id + "> not found.");
        }
        return element;
    }

    public void run() {

        WMILogging.info(category, "Entering MapletContext.run");

        Debug.precondition(mathEngineConnection != null);
        Debug.precondition(appRequester != null);

        WMILogging.info(category, "Creating MapleConnection");

        // run must follow setMathEngineRequest and setApplicationRequest, since both fields are
        // preconditions of building the connection.
        MapleConnection conn = new MapleConnection(mathEngineConnection,source,sourceType);
        setMapleConnection(conn);

    }


	public void shutdown() {
		shutdownRequest( MapletShutdownHandler.Clients.APPLICATION_MANAGER );
	}

	public void exit() {
		appRequester.exit(this);
	}
    public void setMathEngineRequest(MathEngineRequestBuffer mathEngineConnection) {
        this.mathEngineConnection = mathEngineConnection;
    }


    public void mathEngineError(MathEngineErrorType code, String message) {

    	// Only evaluation exceptions are recoverable: the pending action is retired, the error is
    	// shown and the cursor restored; other codes fail an assertion.
    	if (code.equals(MapleEngineErrorType.EVALUATE_EXCEPTION)) {
    		setNoActionsFlag( true );
    		MapletError.showError(message, "Evaluation Exception" );

    		changeActiveCursor(false);
    	} else {
	    	Debug.assert__2( false, code.toString() );
    	}
    }


    public void setApplicationRequest(ApplicationRequestBuffer appRequester) {
        this.appRequester = appRequester;

    }
}
