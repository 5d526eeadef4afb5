/*
 * Ties one maplet's interface elements to a math engine connection and tracks its windows and its
 * shutdown. run() either builds a MapleConnection from the engine given earlier through
 * setMathEngine or setMathEngineRequest, or interprets the source straight away. Elements send
 * work through evaluate, which shows a wait cursor and forwards to the connection; result() then
 * hands the answer to each target element and clears the cursor. Shown windows sit on a stack
 * where only the top one stays enabled, and the window listener methods keep that stack in step.
 * When the windows, evaluation and action flags are all idle, doAbnormalShutdown replies and shuts
 * down. Shutdown runs through shutdownRequest, exit and a delayed dispose, after which the context
 * is unusable.
 */
package com.tallezo.maplets;

import com.tallezo.applicationmanager.Application;
import com.tallezo.applicationmanager.ApplicationRequestBuffer;
import com.tallezo.applicationmanager.MapleEngineErrorType;
import com.tallezo.applicationmanager.MathEngineApplication;
import com.tallezo.applicationmanager.MathEngineErrorType;
import com.tallezo.applicationmanager.MathEngineRequestBuffer;
import com.tallezo.client.KernelInterfaceProperties;
import com.tallezo.maplets.ADMLInterpreter.ADMLInterpreter;
import com.tallezo.maplets.elements.AbstractMElement;
import com.tallezo.maplets.elements.ElementAttributes;
import com.tallezo.maplets.elements.MButton;
import com.tallezo.maplets.elements.MMaplet;
import com.tallezo.maplets.elements.MaplePlotObjectSettable;
import com.tallezo.maplets.elements.MapletElement;
import com.tallezo.maplets.elements.MathObjectSettable;
import com.tallezo.maplets.elements.ParameterGettable;
import com.tallezo.maplets.elements.ParameterSettable;
import com.tallezo.maplets.elements.PlotImageSettable;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectImage;
import com.tallezo.util.WmiEntityConverter;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Besides serving the engine callbacks, the context registers as its own WindowListener so that
 * opening and closing windows updates the visible-window stack.
 */
public class MapletContext implements MathEngineApplication, MathResultListener, 
		CommandListener, MapletCreateListener, MathObjectEvaluator, CommandDictator, 
		MapletShutdownHandler, WindowListener {

	
	/**
	 * Maps each id passed to addElement to its element; result, getParameter and setParameter find
	 * their targets here, and a repeated id replaces the earlier entry.
	 */
	private Map elementList = new HashMap();
	
	/**
	 * Window elements added through registerWindow; only enableWindows(false) reads this list.
	 */
	private List windowList = new ArrayList();
	/**
	 * Holds exactly the elements that enableWindows(false) turned off, so enableWindows(true)
	 * re-enables only those.
	 */
	private List disabledWindowList = new ArrayList();
	/**
	 * Shown windows with the active one on top; setParent puts the parent here too, and every
	 * window below the top is kept disabled.
	 */
	private Stack visibleWindowStack = new Stack();
	
    private MapletKernelConnection theMapleConnection;
    private ApplicationRequestBuffer appRequester;

    private MathEngine mathEngineConnection;
    /**
     * Defaults to this context, so the rootApp.exit() calls in shutdownRequest reach exit() here
     * unless setAppRequester supplies another Application.
     */
    private Application rootApp = this;
	
	private MMaplet theMaplet;
	/**
	 * Passed to the connection's shutdown; it stays null unless doShutdown(String) stores a reply
	 * first.
	 */
	private String returnValue = null;

    private String source;
    private MapleConnection.SourceType sourceType;
	private MapletFactory mapletFactory=null;
	
	/**
	 * All three idle flags start true, and doAbnormalShutdown acts only while all of them are
	 * true.
	 */
	private boolean noWindows = true;
	private boolean noEvaluations = true;
	private boolean noActions = true;
	/**
	 * True only while privateShutdown is closing windows; doAbnormalShutdown does nothing during
	 * that time.
	 */
	private boolean isPrivateShutdown = false;
	
	/**
	 * Number of outstanding actions, raised by setNoActionsFlag(false), lowered by
	 * setNoActionsFlag(true) and never left below zero.
	 */
	private int actionCount = 0;
	
	/**
	 * Once set by scheduleDispose or dispose, shutdownRequest, exit and doAbnormalShutdown return
	 * without acting.
	 */
	private boolean isDisposed = false;

	
	protected Component parent = null;
	protected Component interruptComp = null;
	
	private HashSet invalidFontsSpecified = new HashSet();
	/**
	 * The first button passed to setDefaultButton wins until clearDefaultButtonFound resets both
	 * fields.
	 */
	private MButton theDefaultButton = null;
	private boolean defaultButtonFound = false;

	static {
		// Runs once when the class loads and changes the shared UIManager defaults, so it affects
		// every option pane in the process.
		UIManager.put("OptionPane.cancelButtonMnemonic", "67");
	}
	
	public MapletContext(String sourceType, String source) {
		// A null connection makes run() build a MapleConnection later instead of interpreting the
		// source directly.
		this(sourceType, source, null);
	}
	
	public MapletContext(String sourceType, String source, MapletKernelConnection conn) {
		this.theMapleConnection = conn;
        // The comparison ignores case; any other value leaves this.sourceType null, and the assert
        // reports it only when assertions are enabled.
        if (sourceType.equalsIgnoreCase("-command")) {
            this.sourceType = MapleConnection.SourceType.SOURCE_IS_COMMAND;
        } else if (sourceType.equalsIgnoreCase("-file")) {
            this.sourceType = MapleConnection.SourceType.SOURCE_IS_FILE;
        } else if (sourceType.equalsIgnoreCase("-adml")) {
            this.sourceType = MapleConnection.SourceType.SOURCE_IS_ADML;    
        } else {
            assert (false) : sourceType + " is not a valid " + " source type - \n" +
                    "use -command, -file, or -adml";
        }
        
        // We don't want to allow the maplet to set the look and feel for us.         
        try {
            // A failure to set the look and feel is printed and construction carries on with the
            // current one.
            String currentLAF = UIManager.getSystemLookAndFeelClassName();
            
            // use the cross-platform look and feel instead of GTK
            if( "com.sun.java.swing.plaf.gtk.GTKLookAndFeel".equals( currentLAF ) ) {
                currentLAF = UIManager.getCrossPlatformLookAndFeelClassName();
            }
	        UIManager.setLookAndFeel( currentLAF );
		}
		catch (Exception e) {
            e.printStackTrace();
		}
		// Checked only with assertions enabled; otherwise a null source fails at replaceAll with a
		// NullPointerException.
		assert (source != null);
		
		// Convert all occurrences of '&amp;#' to '&#'
		source = source.replaceAll("&amp;#", "&#");
		
        // Convert all occurrences of entity names to the appropriate Unicode character
        source = WmiEntityConverter.convertEntityNameToUnicode(source, false, true);
        
        this.source = source;
	}
	
	public Class getMappedElementClass(Class elementClass) {
	    // setMapletFactory must be called first; with no factory this call throws a
	    // NullPointerException.
	    return mapletFactory.getMappedElementClass(elementClass);
	}
	
	public void setMapletFactory(MapletFactory factory) {
		this.mapletFactory = factory;
	}
	
	public MapletFactory getMapletFactory() {
		return this.mapletFactory;
	}

    public void setMapleConnection(MapletKernelConnection mapleConnection) {
        // Listeners are registered only for a MapleConnection, but initialize() runs for any
        // connection, so the argument must not be null.
        this.theMapleConnection = mapleConnection;
        
        if (this.theMapleConnection instanceof MapleConnection)
        {
            // Only a MapleConnection supports these listeners.
            
            ((MapleConnection) this.theMapleConnection).addMathResultListener(this);
            ((MapleConnection) this.theMapleConnection).addCommandListener(this);
            ((MapleConnection)this.theMapleConnection).addMapletCreateListener(this);
            ((MapleConnection) this.theMapleConnection).setMapletContext(this);
        }

        this.theMapleConnection.initialize();
    }

    public void setAppRequester(Application rootApp, ApplicationRequestBuffer appRequester) {
        // Lets shutdown exit through an outer application instead of this context.
        this.rootApp = rootApp;
        this.appRequester = appRequester;
    }

    /**
	 * Take in a result event and update the target elements.
	 */
	public void result(MathResultEvent mrEvent) {

		// A null event updates nothing, but the cursor is still reset below.
		if (mrEvent != null) {

			MathObject result = mrEvent.getResult();
			Target[] targets = mrEvent.getTargets();

			// Deal with each of the targets.
			for (int i = 0; i < targets.length; i++) {
				try {
					Target target = targets[i];
					// Targets carrying this marker id receive no update.
					if (!target.getElementID().equals("_____null_target_____")) {
						MapletElement elem = getElement(target.getElementID());
						// Only the first matching branch runs, in the order MathObjectSettable,
						// MaplePlotObjectSettable, PlotImageSettable, ParameterSettable, so an
						// element that implements several of them is updated only through the
						// first.
						if (elem instanceof MathObjectSettable) {
							// If we have something that wants a MathObject, just give the
							// object to the element.
							MathObjectSettable mathObjectObserver = (MathObjectSettable) elem;
							mathObjectObserver.setMathObject(target.getParameter(), result);
						}
						else if (elem instanceof MaplePlotObjectSettable) {
						    MaplePlotObjectSettable mapleplotObjectObserver = 
						        (MaplePlotObjectSettable) elem;
						    // Errors from setting the plot are ignored, and the flag call below
						    // lowers actionCount by one, which may lead to an abnormal shutdown.
						    assert (result instanceof MaplePlotObject);
						    try {
						        mapleplotObjectObserver.setMaplePlotObject(target.getParameter(), 
						                (MaplePlotObject)result);
						    } catch (ComponentAccessException exp) {
						    } catch (ParameterNotFoundException notFound) {
						    }
						    setNoActionsFlag(true);
                        }
						else if (elem instanceof PlotImageSettable) {
						    // A result that is not a MathObjectImage is skipped without a message.
						    if (result instanceof MathObjectImage) {
                                PlotImageSettable imageObserver = (PlotImageSettable) elem;
                                try {
                                    imageObserver.setPlotImage(target.getParameter(), (MathObjectImage) result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (elem instanceof ParameterSettable) {
							// If all else fails, make sure we set the parameter to the
							// string which is the result of whatever got evaluated.
							ParameterSettable paramObserver = (ParameterSettable) elem;
							try {
							    // The cast assumes a MapleObject; any other result throws here and
							    // is caught and printed below.
							    String expression = ((MapleObject) result).getExpression();
							    
							    // strip surrounding double quotes from the expression
							    if ((expression.length() > 1) && expression.startsWith("\"") && expression.endsWith("\"")) {
							        expression = expression.substring(1, expression.length() - 1);
							    }
                                paramObserver.setParameter(target.getParameter(), expression);
							} catch (Exception e) {
							    e.printStackTrace();
							}
						}
					}
				} catch (ElementNotFoundException e) {
				    e.printStackTrace();
				}
			}
		}
		// Clears the wait cursor that evaluate set.
		changeActiveCursor(false);		
	}

    /**
     * Leaves returnValue unchanged, then closes any windows still on the stack after the shutdown
     * request.
     */
    public void doShutdown() {
		shutdownRequest(Clients.MATH_ENGINE);
		closeWindows();
	}
	
	public void doShutdown(String code) {
		// The stored code is what shutdownRequest passes to the connection's shutdown.
		returnValue = code;
		shutdownRequest(Clients.MATH_ENGINE);
	}
    
	public String getParameter(String elementRef, String param) 
		throws ElementNotFoundException, ParameterNotFoundException {
		// Element errors are translated: ComponentAccessException becomes ElementNotFoundException
		// and ParameterAccessException becomes ParameterNotFoundException.
		MapletElement obj = getElement(elementRef);
		if (obj instanceof ParameterGettable) {
			try {
				return ((ParameterGettable) obj).getParameter(param);
			} catch (ComponentAccessException cae) {
				throw new ElementNotFoundException(cae.getLocalizedMessage());
			} catch (ParameterAccessException pae) {
				throw new ParameterNotFoundException(pae.getLocalizedMessage());
			}
		} else {
		    // An element that cannot report parameters gets the Res message with the element
		    // reference put into it.
		    MessageFormat errMsg = new MessageFormat(Res.getString(1));
		    Object[] argValues = new Object[] {elementRef};
			throw new ParameterNotFoundException(errMsg.format(argValues));
		}
	}

	public void setParameter(String elementRef, String param, String value)
		throws ElementNotFoundException, ParameterNotFoundException,
		TypeMismatchException, IllegalValueException {
		// Uses the same translation as getParameter; TypeMismatchException and
		// IllegalValueException come straight from the element.
		MapletElement obj = getElement(elementRef);

		if (obj instanceof ParameterSettable) {
			try {			
				((ParameterSettable) obj).setParameter(param, value);
			} catch (ComponentAccessException cae) {
				throw new ElementNotFoundException(cae.getLocalizedMessage());
			} catch (ParameterAccessException pae) {
				throw new ParameterNotFoundException(pae.getLocalizedMessage());
			}
		} else {
		    MessageFormat errMsg = new MessageFormat(Res.getString(2));
		    Object[] argValues = new Object[] {elementRef};
			throw new ParameterNotFoundException(errMsg.format(argValues));
		}
	}

	public void createMaplet(String source ) {
		
		// The maplet starts only if interpretation reports success; startMaplet throws
		// IllegalStateException if no maplet has been registered by then.
		if( ADMLInterpreter.interpretADML( source, this ) )
		{
			startMaplet();
		}
	}
	
	/**
	 * 
	 * This is a wrapper for the function getActiveWindow. 
	 * This function sets the cursor wait icon to a given frame. 
	 * 
	 * @param flg boolean value
	 *        true means the wait icon will be set
	 *        false means the normal icon will be set
	 */
	public void changeActiveCursor(boolean flg)
	{		
		// The active window is the top of the visible stack; with an empty stack the cursor is
		// left alone.
		Component act_frame = getActiveWindow();
		if( act_frame!=null )
			try{
				act_frame.setCursor(Cursor.getPredefinedCursor((flg)? Cursor.WAIT_CURSOR: Cursor.DEFAULT_CURSOR));
			}catch(NullPointerException npe){}
		
	}
	
	/**
	 * Replaces possible bad characters in the input string with
	 * valid XML expressions.
	 * This function is used on string inputs only, so only
	 * certain characters need to be dealt with.
	 **/
	public static String makeStringXMLClean(String strInput){
		// Null or empty input is returned unchanged.
		if(strInput==null || strInput.length()==0) return strInput;
		
		int nPos=0;
		char[] a_chSearch={'&','"','\'','>','<'};
		String[] a_szReplaceEntities=new String[]{"&amp;","&quot;","&apos;","&gt;","&lt;"};
		
		
		// The '&' pass runs first so ampersands added by later entities are not escaped again. For
		// example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		for(int i=0; i<a_chSearch.length; ++i){
			nPos=0;
			while((nPos=strInput.indexOf(a_chSearch[i],nPos))!=-1){
				strInput=strInput.substring(0,nPos)+a_szReplaceEntities[i]+strInput.substring(nPos+1);
				// Moves past the inserted entity so the '&' it contains is not found again.
				nPos=nPos+a_szReplaceEntities[i].length();
			}
		}
		
		return strInput;
	}

	public MathObject wrapExpression(String expr) { return null;}
	
	public void evaluate(MathObject mathObject, Target target) {
        // Clears noEvaluations for the call, and setting it back afterwards runs the
        // abnormal-shutdown check; the wait cursor stays until result or mathEngineError resets
        // it.
        setNoEvaluationsFlag(false);
		changeActiveCursor(true);
		theMapleConnection.evaluate(mathObject, target);
		setNoEvaluationsFlag(true);
	}

	public void evaluate(MathObject mathObject, Target[] targets) {
        setNoEvaluationsFlag(false);
		changeActiveCursor(true);
		theMapleConnection.evaluate(mathObject, targets);
		setNoEvaluationsFlag(true);
	}

	public void evaluate(String expression, Target target) {
		setNoEvaluationsFlag(false);
		changeActiveCursor(true);
		theMapleConnection.evaluate(expression, target);
		setNoEvaluationsFlag(true);
	}

    public void evaluate(String expression, Target[] targets) {
        changeActiveCursor(true);
        theMapleConnection.evaluate(expression, targets);
    }

	public void shutdownMapleConnection() {
	}

	public void restart(RestartCondition restartCondition) {
	}

	public void interrupt() {
		// Forwards to the connection, so it needs one to be set.
		theMapleConnection.interrupt();
	}

	/**
	 * Handles a shutdown request from the given client.
	 *
	 * @param client the client requesting the shutdown
	 * @return true if the request was handled
	 */
	public boolean shutdownRequest(Clients client) {

		// After disposal the connection is null, so the request is refused.
		if( isDisposed ){
			return false;
		}

        int errorCode=0;
        
		// A MapleConnection is shut down directly; any other connection type is shut down with the
		// stored return value.
		if (client == Clients.APPLICATION_MANAGER) {
			if (theMapleConnection instanceof MapleConnection)
				((MapleConnection) theMapleConnection).shutdown();
			else
				theMapleConnection.shutdown(returnValue);
			privateShutdown();
			return true;
		}

		/*
         * Odd case: called from the server to initiate a shutdown.
         */
		if (client == Clients.MATH_ENGINE) {
			// For MATH_ENGINE the connection is shut down with the stored reply, windows close and
			// the root application exits; the parent's focus request is queued so it runs after
			// the current event work.
			theMapleConnection.shutdown(returnValue);
            privateShutdown();
            rootApp.exit();
            
            if (parent != null) {
                // after the above line is called we'd still like to have the parent/ top window in focus again. 
                SwingUtilities.invokeLater(new FocusRequester());
            }
            
			return true;
        }

		// Here the connection is null-checked, but windows close and the application exits in any
		// case.
		if( client == Clients.ELEMENT_UNRECOVERABLE_ERROR ){
			// Shut down the math engine connection if there is one.
			if( theMapleConnection!=null )
				theMapleConnection.shutdown(returnValue);

			// We must shutdown no matter what.
			privateShutdown();
            rootApp.exit();
			return true;
        }

        // A user exit closes windows and exits without shutting down the connection here.
        if (client == Clients.USER_EXIT) {
        	privateShutdown();
            rootApp.exit();
			return true;
		}
      
		// An unknown client returns false, and the assert fires only when assertions are enabled.
		assert (false) : "shutdownType " + client + " not understood.";
		return false;
    }

	private void privateShutdown()
	{
        // Raises the flag around closeWindows so doAbnormalShutdown stays inactive while windows
        // close.
        isPrivateShutdown = true;
		closeWindows();		
        isPrivateShutdown = false;
	}
	
	public void registerMaplet(MMaplet maplet) {
		theMaplet = maplet;
	}
	public void registerWindow(MapletElement window) {
		windowList.add(window);
	}	
	
	  /**
	   * removeVisibleWindow leaves the stack unchanged for a window that is not on it, so closing,
	   * deactivation and closed events for the same window do no harm.
	   */
	  public void windowClosing(WindowEvent e) { 
	    	removeVisibleWindow(e.getWindow());
	    }
	    public void windowActivated(WindowEvent e){}
	    public void windowDeactivated(WindowEvent e){
	    	// A window that loses focus because it was hidden, not closed, is also taken off the
	    	// stack.
	    	if( !e.getWindow().isVisible() ){
	    		removeVisibleWindow(e.getWindow());
	    	}
	    }
	    public void windowIconified(WindowEvent e){}
	    public void windowDeiconified(WindowEvent e){}
	    public void windowClosed(WindowEvent e){
	    	removeVisibleWindow(e.getWindow());
	    }
	    public void windowOpened(WindowEvent e) {
	    	addVisibleWindow(e.getWindow());
		}
	    /**
	     * Same result as getActiveWindow: the top of the stack, or null when it is empty.
	     */
	    public Window GetTopWindow()
	    {
	    	Window m_nMainFrameRef=null;
	    	synchronized(visibleWindowStack){
		    	if( !visibleWindowStack.isEmpty() )
		    		m_nMainFrameRef = (Window)visibleWindowStack.peek();
	    	}
	    	return m_nMainFrameRef;
	    }
		
	public void setParent(Component parent)
	{
		this.parent = parent;
		// Called before any window opens, this puts the parent at the bottom of the stack, which
		// removeVisibleWindow and closeWindows test for.
		visibleWindowStack.push(parent);
	}
	public Component getParent(){
		// Returns the active window rather than the parent field whenever the stack has a non-null
		// top.
		if( visibleWindowStack.empty() )
			return parent;
	    Object o = visibleWindowStack.peek();
	    if( o != null )
		    return (Component) o;
		return parent;
	}

	public void setInterruptComp(Component comp)
	{
		interruptComp = comp;
		// The interrupt component is shown as soon as it is set; closeWindows and dispose hide it.
		if( interruptComp != null )
			interruptComp.setVisible(true);
	}
	
	public void addVisibleWindow(Window e){
    	
    	Component currWindow = null;
    	synchronized(visibleWindowStack) {
	    	// A window already on the stack is refused with an error dialog and is not pushed a
	    	// second time.
	    	if( visibleWindowStack.contains(e) ) {
	    		MapletError.showError("Cannot launch this window, since it is already displayed and disabled\n" +
	    				"Please close current window first.", "Window Error");
	    		return;
	    	}
	    	
	    	if( noWindows )
	    		setNoWindowsFlag(false);
	    	
	    	// Disabling the previous top leaves only the newest window accepting input.
	    	if( !visibleWindowStack.isEmpty() ){
				currWindow = (Component)visibleWindowStack.peek();
				currWindow.setEnabled(false);
			}
			e.setEnabled(true);  
			e.toFront();
	    	visibleWindowStack.push(e);
    	}
		
  	}
    /**
     * Takes the window out from any depth. For a stack P, A, B with B on top, removing A pops B
     * into temp_stack, finds A and pushes B back, leaving P, B; A is then hidden and disposed and
     * B is re-enabled.
     */
    public void removeVisibleWindow(Window e) {
		boolean flg = false;
    	synchronized(visibleWindowStack){
			if (visibleWindowStack.empty())
				return;
			Component currWindow = (Component) visibleWindowStack.pop();
			if (currWindow == e)
				flg = true;
			Stack temp_stack = new Stack();
			while (!visibleWindowStack.isEmpty() && currWindow != e) {
				temp_stack.push(currWindow);
				currWindow = (Component) visibleWindowStack.pop();
				if (currWindow == e)
					flg = true;
			}
			// If the window was not found, the last entry popped is restored and the stack ends
			// exactly as it began.
			if (!flg)
				visibleWindowStack.push(currWindow);
			while (!temp_stack.isEmpty())
				visibleWindowStack.push(temp_stack.pop());
			if (!flg)
				return;

			currWindow.setVisible(false);
			((Window) currWindow).dispose();
			// Once no window remains, or only the parent, noWindows is set true, which can start
			// an abnormal shutdown.
			if (visibleWindowStack.isEmpty()) {
				setNoWindowsFlag(true);
				return;
			}
			else if (visibleWindowStack.peek() == parent) {
				parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				parent.setEnabled(true);
				SwingUtilities.invokeLater(new FocusRequester());
				setNoWindowsFlag(true);
				return;
			}
			else {
				// Re-enables the window now on top, since addVisibleWindow disabled it when a
				// newer window opened.
				currWindow = (Component) visibleWindowStack.pop();
				currWindow.setEnabled(true);
				currWindow.setVisible(true);
				currWindow.requestFocus();
				currWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				visibleWindowStack.push(currWindow);
			}

    	}
	}
    
    public Window getActiveWindow(){
    	synchronized(visibleWindowStack){
	    	if( !visibleWindowStack.empty() ){
	    		return (Window)visibleWindowStack.peek();
	    	}
    	}
    	return null;
    }
    
	public void doAbnormalShutdown() {
		
		if ( isDisposed ) {
			return ;
		}
		// Acts only when no window is shown, no evaluation is running and no action is pending.
		// For example, a maplet attribute abnormalshutdown of cancel gives "<acml><reply_modal
		// value='cancel'/></acml>", and without the attribute the reply is
		// "<acml><reply_modal/></acml>".
		if (!isPrivateShutdown && noWindows && noEvaluations && noActions) {
			String replyXML = "<acml><reply_modal";
			if (theMaplet != null && ElementAttributes.isAttributeNonEmpty(theMaplet.getAttribute("abnormalshutdown"))) {
				replyXML += " value='" + theMaplet.getAttribute("abnormalshutdown") + "'";
			}
			replyXML += "/></acml>";
			doShutdown(replyXML);
		}
	}

	public synchronized void setNoActionsFlag(boolean flg) {
		// Example: two false calls raise actionCount to 2; the first true call lowers it to 1 and
		// noActions stays false; the second reaches 0, sets noActions and runs the shutdown check.
		// A further true call clamps -1 back to 0 and runs the check again.
		if( flg ){
			--actionCount;
			if( actionCount<=0 ){
				noActions=true;
				actionCount = 0;
			}
		}
		else {
			++actionCount;
			noActions=false;
		}
		if( flg && actionCount<=0 )
			doAbnormalShutdown();
	}
	
	public boolean getNoActionsFlag(){
		return noActions;
	}
	
	public synchronized void setNoWindowsFlag(boolean flg){
		// Only a true value runs the check; a false value simply records that a window is shown.
		noWindows=flg;
		if( flg )
			doAbnormalShutdown();
	}

	public boolean getNoWindowsFlag(){
		return (actionCount>0);
	}
	
	public synchronized void setNoEvaluationsFlag(boolean flg){
		// Setting true after an evaluation runs the abnormal-shutdown check.
		noEvaluations=flg;
		if( flg ) doAbnormalShutdown();
	}
	
	public boolean getNoEvaluationsFlag(){
		return noEvaluations;
	}

	public  void enableWindows(boolean enable ){
		if( !enable ){
			for(int i= 0; i < windowList.size(); i++) {
				MapletElement currElem = (MapletElement)windowList.get(i);	
				// Only elements that can both read and write parameters are considered.
				if (!(currElem instanceof ParameterGettable && currElem instanceof ParameterSettable)) {
					continue;
				}
				try {
					if(((ParameterGettable) currElem).getParameter("enabled") == "true") {    				    
						((ParameterSettable) currElem).setParameter("enabled", "false");
						disabledWindowList.add(currElem);
					}
				} catch (Exception e) {
					// no need to do anything
				}
			}
		}
		else {
			// The loop runs backwards so that removing entries during it does not skip any; an
			// element that fails to re-enable stays listed for the next call.
			for(int i= disabledWindowList.size()-1; i>=0; i--) {
				MapletElement currElem = (MapletElement)disabledWindowList.get(i);	
				try {
					((ParameterSettable) currElem).setParameter("enabled", "true");
					disabledWindowList.remove(currElem);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public void closeWindows(){
		// Empties the whole stack: every window other than the parent is hidden and disposed, and
		// when the parent is reached it is re-enabled and refocused later with the interrupt
		// component hidden.
		while (!visibleWindowStack.isEmpty()) {
			Component currComp = (Component) visibleWindowStack.pop(); 
			if (currComp != parent) {
				currComp.setVisible(false);
				((Window)currComp).dispose();
				continue;
			}
			
			// A null parent pushed by setParent(null) is popped and skipped.
			if (parent == null) continue;
			if (interruptComp != null)
				interruptComp.setVisible(false);
			parent.setEnabled(true);
			SwingUtilities.invokeLater(new FocusRequester());
		}
	}

	// records a font that has been specified as an invalid font
	public void specifiedInvalidFont(String fontName) {
		invalidFontsSpecified.add(fontName);
	}
	
	public boolean invalidFontAlreadySpecified(String fontName) {
		return invalidFontsSpecified.contains(fontName);
	}
	
	public void setDefaultButton(MButton defaultButton) {
		// only set the default button if a default button has not already been specified
		if(!defaultButtonFound) {
			this.theDefaultButton = defaultButton;
			defaultButtonFound = true;
		}
	}
	
	public MButton getDefaultButton() {
		return theDefaultButton;
	}

	// Guarantees at most one default button is specified for a given Maplet document
	public void clearDefaultButtonFound()  {
		// Resetting both fields lets the next document choose its own default button.
		defaultButtonFound = false;
		theDefaultButton = null;
	}
	
	public void startMaplet() {
		if (theMaplet != null) {
			theMaplet.run();
		}
		else {
			// startMaplet needs registerMaplet to have been called first, which happens by way of
			// createMaplet.
			throw new IllegalStateException("There is no Maplet to run (missing Maplet Element)!");
		}
	}

	public void addElement(String id, MapletElement element) {
		// A duplicate id is reported but still stored, so the last element added under that id
		// wins.
		if (elementList.containsKey(id)) {
			MapletError.showError("Duplicate use of this reference: \"" + id + "\"\n" +
					"The maplet may not appear as expected.", "Maplet Error");
		}

		elementList.put(id, element);		
	}
    
    public MapletElement getElement(String name) throws ElementNotFoundException {
    	
    	MapletElement elem = (MapletElement) elementList.get(name);
        // Any id not registered, including null, raises ElementNotFoundException rather than
        // returning null.
        if (elem == null) {
			   throw new ElementNotFoundException("Element <" + name + "> not found.");
		  	}
        return elem;
    }

	/**
	 * Call this method to start running the maplet.
	 *  
	 */
	public void run() {
		
		// Without a connection, setMathEngine or setMathEngineRequest must have run first; this
		// branch builds and initializes the connection but does not interpret the source itself.
		if (theMapleConnection == null) {
            setMapleConnection(new MapleConnection(mathEngineConnection, source, sourceType));
            ((MapleConnection) theMapleConnection).notifyGuiMLInit();
        } else {
            // With a connection supplied to the constructor, the source is interpreted here
            // directly.
            createMaplet(source);
        }
    }

    public void shutdown() {        
        // The APPLICATION_MANAGER path closes windows but does not call rootApp.exit.
        shutdownRequest(Clients.APPLICATION_MANAGER);
    }
    
    public void exit() {
        if( isDisposed ){
        	return;
        }

        if (appRequester != null) {
            // Informs the request buffer before disposal is scheduled.
            appRequester.exit(this);
        }
        scheduleDispose();
    }

	/**
	 * A panic timer will explicitly call the dispose() method if it expires
	 */
	private void scheduleDispose() {
		if( isDisposed )
			return;
		// Set now, so later shutdown requests are refused even though dispose runs five seconds
		// later.
		isDisposed=true;
		Timer panicTimer = new Timer(5000, new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// dispose runs on its own thread rather than on the Swing timer's event thread;
				// dispose is synchronized on this context.
				new Thread(new Runnable() {
					public void run() {
						dispose();
					}
				}).start();
			}
		});
		panicTimer.setRepeats(false);
		panicTimer.start();
	}
	
    public void setMathEngineRequest(MathEngineRequestBuffer request){
		// Either setter supplies the engine that run() hands to a new MapleConnection.
		mathEngineConnection = request;
	}

	public void setMathEngine(MathEngine engine){
		mathEngineConnection = engine;
	}

	public void mathEngineError(MathEngineErrorType errorType, String message) {

		// Only evaluation exceptions are handled: the pending action is counted as finished, the
		// message is shown and the wait cursor cleared; any other type only triggers the assert.
		if (errorType.equals(MapleEngineErrorType.EVALUATE_EXCEPTION)) {
			setNoActionsFlag(true);
			MapletError.showError(message, "Evaluation Exception");
			changeActiveCursor(false);
		} else {
			assert (false) : errorType.toString();
		}
	}

	/**
	 * Dispose of all resources used by this MapletContext.  Once a call
	 * to dispose() has been made the MapletContext is no longer valid.
	 */
	public synchronized void dispose() {

		// After this method the context must not be reused, since the connection, the font set and
		// the other fields become null.
		isDisposed = true;

		// Dispose of the disabled and active windows.
		if (disabledWindowList != null && !disabledWindowList.isEmpty()) {
			for (Iterator iter = disabledWindowList.iterator(); iter.hasNext();) {
				Window window = (Window) iter.next();
				// The parent was supplied from outside, so it is skipped during disposal.
				if( window != parent ) {
					ComponentDisposal.dispose(window);
					window.dispose();
				}
			}
			disabledWindowList.clear();
		}
		if (visibleWindowStack != null && !visibleWindowStack.isEmpty()) {
			for (Iterator iter = visibleWindowStack.iterator(); iter
					.hasNext();) {
				Window window = (Window) iter.next();
				if (window != parent) {
					ComponentDisposal.dispose(window);
					window.dispose();
				}
			}
			visibleWindowStack.clear();
		}
		if (windowList != null && !windowList.isEmpty()) {
			windowList.clear();
		}
		
		// Dispose and remove all elements.
		for (Iterator iter = elementList.values().iterator(); iter.hasNext();) {
			((AbstractMElement) iter.next()).dispose();
			iter.remove();
		}
		elementList.clear();

		invalidFontsSpecified.clear();
		invalidFontsSpecified = null;
		
		if (theMaplet != null ) {
			theMaplet.dispose();
			theMaplet = null;
		}
		
		// Set all fields to null.
		theMapleConnection = null;
		if ( mapletFactory != null) {
			// Unregisters this context from the factory's interrupt listener so it no longer holds
			// a reference.
			mapletFactory.getInterruptListener().removeMaplet(this);
			mapletFactory = null;
		}
		if(interruptComp != null) {
			if (interruptComp.isShowing()) interruptComp.setVisible(false);
			interruptComp = null;
		}
		parent = null; 	// We didn't create this one so we shouldn't delete it.
		appRequester = null;
		theDefaultButton = null;
		mathEngineConnection = null;
		returnValue = null; 
		source = null;
		sourceType = null;
		theDefaultButton = null;

		// Tell the MapletLauncher to not have any references to us.	
		MapletLauncher.releaseContext(this);
		
		System.gc();
	}

	/**
	 * Get a handle for the application if we need to do anything with it.
	 */
	public void setApplicationRequest(ApplicationRequestBuffer applicationRequest) {
		// Sets the same field as setAppRequester but leaves rootApp unchanged.
		this.appRequester = applicationRequest;
	}

	public KernelInterfaceProperties getKernelProperties() {
	    KernelInterfaceProperties props = null;
	    // Returns null for any connection other than a ClientMapletConnection.
	    if (theMapleConnection instanceof ClientMapletConnection) {
	        props = ((ClientMapletConnection) theMapleConnection).getProperties();
	    }
	    return props;
	}
	
	/**
	 * Runs later on the event thread and checks parent again, since dispose may have cleared it by
	 * then.
	 */
	private class FocusRequester implements Runnable { 
		public void run() { 
			if (parent != null) { 
				parent.setEnabled(true);
				parent.requestFocus();
			}
		}
	} 
}
