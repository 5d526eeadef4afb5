/*
 * Connects Java code to a native engine library through JNI. The static initializer loads the
 * library, the constructor obtains a native handle that every native call receives, and dispose
 * frees that handle once. evaluate runs synchronously under the engine's monitor, firing begin and
 * end events to result listeners around the native call, while the busy and interrupted flags
 * record its progress for stop, restart and the busy dialog. The protected broadcast methods
 * deliver results, plots, messages, status and callback requests to four listener Vectors,
 * iterating over a copy of the list each time.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.MapletError;
import com.tallezo.mathconnection.DisconnectedException;
import com.tallezo.mathconnection.EvaluateException;
import com.tallezo.mathconnection.EvaluationInProgressException;
import com.tallezo.mathconnection.InvalidMathObjectException;
import com.tallezo.mathconnection.MathEngineCallbackEvent;
import com.tallezo.mathconnection.MathEngineCallbackListener;
import com.tallezo.mathconnection.MathEngineDiagnosticMessageEvent;
import com.tallezo.mathconnection.MathEngineDisposedException;
import com.tallezo.mathconnection.MathEngineResultEvent;
import com.tallezo.mathconnection.MathEngineResultListener;
import com.tallezo.mathconnection.MathEngineStatusEvent;
import com.tallezo.mathconnection.MathEngineStatusListener;
import com.tallezo.mathconnection.MathEngineStreamCallbackEvent;
import com.tallezo.mathconnection.MathEngineStreamCallbackListener;
import com.tallezo.mathconnection.MathEngineTextMessageEvent;
import com.tallezo.mathconnection.MathEngineWarningMessageEvent;
import com.tallezo.mathobject.MapleObject.MapleObjectFactory;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;
import com.tallezo.mathobject.MapleObject.MaplePlotObject2D;
import com.tallezo.mathobject.MapleObject.MaplePlotObject3D;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

/** This class contains all the methods and native methods that allow a conection with
   the Maple OEM Engine libarary.
*/
public class MapleLocalOEMEngine implements MapleEngine {

    /**
     * Native handle from nativeCreate, passed to every native call; dispose sets it to 0, so a
     * nonzero value means the native engine is still allocated.
     */
    protected long mathEngineHandle;
    /**
     * Host, port and auth are the values given to nativeCreate, kept only so the getters can
     * return them.
     */
    protected String host;
    protected int port;
    protected String auth;

    private static final Category category = new Category("mathconnection.MapleOEMEngine.MapleLocalOEMEngine");

    /**
     * True only while evaluate is inside its synchronized block around the native call; stop and
     * restart read it without locking.
     */
    protected boolean mathEngineBusy;
    /**
     * Set once by dispose before the native engine is freed; evaluate and restart throw once it is
     * true.
     */
    protected boolean disposed;
    /**
     * Cleared at the start of each evaluate and set by evaluationInterrupted; evaluate reads it
     * after the native call returns to decide whether to throw.
     */
    protected boolean interrupted;
    /**
     * Static, so all engines share one factory; broadcastResult(String) uses it to turn result
     * text into a MathObject.
     */
    protected static MathObjectFactory ObjectFactory = new MapleObjectFactory();

    private final static String MathEngineName = "MapleLocalOEMEngine";
    private final static String MathEngineVersion = "1.0";
    /**
     * These figures change only in broadcastStatus and stay at their zero defaults until the first
     * status event.
     */
    private int allocatedMemory = 0;
    private int usedMemory = 0;
    private double timeUsed = 0.0;

    static {
    	// Runs once when the class loads. A load failure shows an error dialog instead of
    	// propagating, so the class still loads and the failure shows up as an
    	// UnsatisfiedLinkError when a native method is first called.
    	try {
    		System.loadLibrary("MapleLocalOEMEngine");
    	} catch (UnsatisfiedLinkError e) {
            MapletError.showError("Cannot load native math engine library (" +
                                  e.getLocalizedMessage() + ")",
                                  "Maplet Error");
    	} catch (Error e) {
            // Any other Error thrown while loading is caught here too, reported with a generic
            // message that omits the cause.
            MapletError.showError("Cannot load MapleLocalOEMEngine library",
                                  "Maplet Error");
    	}
    }

    /**
     * Each broadcast method iterates over a clone of its list, so a listener that adds or removes
     * listeners while handling an event does not disturb the delivery in progress.
     */
    private Vector resultListeners = new Vector();
    private Vector statusListeners = new Vector();
    protected Vector callbackListeners = new Vector();
    protected Vector streamCallbackListeners = new Vector();

    /**
     * Built by createBusyDialog and null until then, so setDialogVisible and closeBusyDialog need
     * createBusyDialog to have run first.
     */
    private JFrame theframe;

    /**
     * The native engine is created before any field is set. On failure an error dialog is shown
     * and the InstantiationException is rethrown, so no partly built engine is returned.
     */
    protected MapleLocalOEMEngine(String engineArgs[], String host, int port, String auth)
    throws InstantiationException {
        try
        {
            this.mathEngineHandle = nativeCreate(engineArgs,host,port,auth);
        } catch (InstantiationException e)
        {
            MapletError.showError("Cannot create the math engine",
                                  "Maplet Error");
            throw e;
        }
        // A zero handle counts as a failed creation that nativeCreate should already have reported
        // by throwing.
        Debug.assert_(this.mathEngineHandle != 0);
        this.host = host;
        this.port = port;
        this.auth = auth;
        this.mathEngineBusy = false;
        this.disposed = false;
        this.interrupted = false;
    }

    /**
     * The finalizer for the MathEngine.  Used to clean up the mathEngineHandle
     */
    protected void finalize()
    throws Throwable {
        super.finalize();
        // Frees the native engine when the object is collected without an explicit dispose; the
        // disposed check prevents a second native free.
        if (!this.disposed) {
            this.dispose();
        }
        // After cleanup, this runs pending finalizers and requests a collection.
        System.runFinalization();
        System.gc();
    }

    public String getHostName() {
        return host;
    }
    
    public int getPortNumber() {
    	return port;
    }

    public String getAuthCode() {
    	return auth;
    }
        
    public String getName() {
        return MathEngineName;
    }

    public String getVersion() {
        return MathEngineVersion;
    }

    public void dispose()
    throws MathEngineDisposedException {
        // disposed is set before stop, so an evaluate call that checks the flag after this point
        // throws instead of starting; a second dispose call does nothing.
        if (this.disposed == false) {
            this.disposed = true;
            this.stop();
            // Holding the engine monitor waits for a running evaluation to return before freeing.
            synchronized(this) {
                Debug.assert_(this.mathEngineHandle != 0);
                this.nativeDispose(this.mathEngineHandle);
                // Zeroing the handle makes any later use trip the handle assertions in stop,
                // evaluate and dispose.
                this.mathEngineHandle = 0;
            }
        }
    }

    public void disconnect(String mresult) throws DisconnectedException {
    	// mresult must not be null: the string concatenation tolerates null, but getBytes below
    	// would throw NullPointerException.
    	WMILogging.warn(category, "About to call native disconnect. mresult=" + mresult);
        // The byte count passed is the length of the array returned by getBytes().
        byte[] bytes = mresult.getBytes();
        this.nativeDisconnect(this.mathEngineHandle, bytes, bytes.length);
    }

    /**
     * Evaluates the MathObject synchronously.  Calls nativeEvaluate()
     * to generate the result.  It then broadcasts begin evaluation and end
     * evaluation events to each MathEngineResultListener.  Any result generated
     * by the native engine and passed to the result() method are broadcased back
     * immediately.
     */
    public void evaluate(MathObject obj) 
    throws IllegalAccessException, InterruptedException, EvaluateException, 
           InvalidMathObjectException, MathEngineDisposedException {
        // Null options make the overload below take the two-argument nativeEvaluate branch.
        this.evaluate(null, obj);
    }

    /**
     * Evaluates the MathObject with the specified options synchronously.  Calls nativeEvaluate()
     * to generate the result.  It then broadcasts begin evaluation and end
     * evaluation events to
     * each MathEngineResultListener.  Any result generated
     * by the native engine and passed to the result() method are broadcased back
     * immediately.
     */
    public void evaluate(String options, MathObject obj) 
    throws IllegalAccessException, InterruptedException, EvaluateException, 
           InvalidMathObjectException, MathEngineDisposedException {
        Debug.assert_(obj != null);
        // The disposed check is made before taking the monitor; once inside, the whole evaluation
        // holds it, so a concurrent evaluate or dispose's native free waits until this call
        // finishes.
        if (this.disposed == true) {
            throw new MathEngineDisposedException("Disposed already");
        } else {
            synchronized(this) {
                // Clearing first keeps an interrupt left over from an earlier evaluation from
                // failing this one.
                this.interrupted = false;
                Debug.assert_(this.mathEngineBusy == false);
                Debug.assert_(this.mathEngineHandle != 0);
                try {
                    // busy is set before the begin event, and the end event plus the reset sit in
                    // finally, so listeners always get endEvaluation and the flag is cleared even
                    // when nativeEvaluate throws.
                    mathEngineBusy = true;
                    broadcastBeginEvaluation(obj);
                    // For example evaluate(null, obj) calls nativeEvaluate(handle, obj), while
                    // evaluate("opts", obj) passes the options string as a third argument.
                    if (options != null) {
                        nativeEvaluate(this.mathEngineHandle, obj, options);
                    } else {
                        nativeEvaluate(this.mathEngineHandle, obj);
                    }
                } finally {
                    broadcastEndEvaluation(obj);
                    this.mathEngineBusy = false;
                }
                // Reached only when the native call returned normally; if it threw, that exception
                // propagates and the interrupted flag is left unchecked.
                if (this.interrupted == true) {
                    throw new InterruptedException("Evaluation has been interrupted");
                }
            }
        }
    }

    /**
     * Evaluates the object synchronously. The result listener is registered on the
     * current engine for this one evaluation and receives its result.
     */
   public void evaluate(MathObject mExpr, MathEngineResultListener resultListener)
           throws IllegalAccessException, InterruptedException, EvaluateException,
                  InvalidMathObjectException, MathEngineDisposedException {
       this.evaluate(null, mExpr, resultListener);
   }

    /**
     * Evaluates the object synchronously with the specified options. The result listener
     * is registered on the current engine for this one evaluation and receives its result.
     */
    public void evaluate(String options, MathObject mExpr, MathEngineResultListener resultListener)
            throws IllegalAccessException, InterruptedException, EvaluateException,
                   InvalidMathObjectException, MathEngineDisposedException {

        // The listener is removed in finally, so it is gone even when evaluation throws. If it was
        // already registered, the add is refused by the duplicate check but the removal still
        // happens, leaving it unregistered after this call.
        addMathEngineResultListener(resultListener);
        try {
            evaluate(options, mExpr);
        } finally {
            removeMathEngineResultListener(resultListener);
        }
    }

    /**
     * Stops the current evaluation on the MathEngine.  This is called
     * by dispose().
     */
    public void stop()
    throws MathEngineDisposedException {
        // Does nothing when no evaluation is running; because isBusy takes no lock, another thread
        // can call this while evaluate holds the monitor.
        if (isBusy() == true) {
            Debug.assert_(this.mathEngineHandle != 0);
            this.nativeStop(this.mathEngineHandle);
        }
    }

    /**
     * Restarts the MathEngine to a known state.
     */
    public void restart()
    throws EvaluationInProgressException, MathEngineDisposedException {
        // Refuses when disposed or while an evaluation is running; it takes no monitor, so it
        // relies only on the busy flag.
        if (this.disposed == true) {
            throw new MathEngineDisposedException("Disposed already");
        } else {
            if (isBusy() == true) {
                throw new EvaluationInProgressException("Evaluation in progress");
            } else {
                this.nativeRestart(this.mathEngineHandle);
            }
        }
    }

    /**
     * Returns the value of mathEngineBusy.
     */
    public boolean isBusy() {
        return this.mathEngineBusy;
    }

    /**
     * Returns the size of allocated memory.
     */
    public int getAllocatedMemorySize() {
        return this.allocatedMemory;
    }

        /**
         * Returns the amount of used memory.
         */
    public int getUsedMemorySize() {
        return this.usedMemory;
    }

    /**
     * Returns how much time has been used.
     */
    public double getTimeUsed() {
        return this.timeUsed;
    }

    /**
     * Adds a MathEngineResultListener to the MathEngine.
     */
    public void addMathEngineResultListener(MathEngineResultListener listener) {
        Debug.assert_(listener != null);
        // Locks the list while checking and adding, so each listener appears at most once; a
        // duplicate is reported through assert__2 and not added.
        synchronized(this.resultListeners) {
            int l1 = this.resultListeners.size();
            if (this.resultListeners.contains(listener) == true) {
                Debug.assert__2(false, "Listener already registered as a resultListener");
            } else {
                this.resultListeners.addElement(listener);
                Debug.assert_(this.resultListeners.size() == (l1 + 1));
            }
        }
    }

    /**
     * Removes a MathEngineResultListener from the MathEngine.
     */
    public void removeMathEngineResultListener(MathEngineResultListener listener) {
        Debug.assert_(listener != null);
        // An unregistered listener is ignored. The removal itself is the argument to
        // Debug.assert_, and Java evaluates arguments before the call, so the element is removed
        // whatever the assertion does.
        if (this.resultListeners.contains(listener) == true) {
            synchronized(this.resultListeners) {
                int l1 = this.resultListeners.size();

                Debug.assert_(this.resultListeners.removeElement(listener) == true);
                Debug.assert_(this.resultListeners.size() == (l1 - 1));
            }
        }
    }

    /**
     * Adds a MathEngineStatusListener to the MathEngine.
     */
    public void addMathEngineStatusListener(MathEngineStatusListener listener) {
        Debug.assert_(listener != null);
        // Same duplicate rule as addMathEngineResultListener, applied to status listeners.
        synchronized(this.statusListeners) {
            int l1 = this.statusListeners.size();
            if (this.statusListeners.contains(listener) == true) {
                Debug.assert__2(false, "Listener already registered as a statusListener");
            } else {
                this.statusListeners.addElement(listener);
                Debug.assert_(this.statusListeners.size() == (l1 + 1));
            }
        }
    }

    /**
     * Removes a MathEngineStatusListener from the MathEngine.
     */
    public void removeMathEngineStatusListener(MathEngineStatusListener listener) {
        Debug.assert_(listener != null);
        // Same rule as removeMathEngineResultListener: the removal runs inside the assertion's
        // argument.
        if (this.statusListeners.contains(listener) == true) {
            synchronized(this.statusListeners) {
                int l1 = this.statusListeners.size();
                Debug.assert_(this.statusListeners.removeElement(listener) == true);
                Debug.assert_(this.statusListeners.size() == (l1 - 1));
            }
        }
    }

    /**
     * Adds a MathEngineCallbackListener to the MathEngine.
     */
    public void addMathEngineCallbackListener(MathEngineCallbackListener listener) {
        Debug.assert_(listener != null);
        // Same duplicate rule, applied to the callback listener list used by broadcastCallback.
        synchronized(this.callbackListeners) {
            int l1 = this.callbackListeners.size();
            if (this.callbackListeners.contains(listener) == true) {
                Debug.assert__2(false, "Listener already registered as a callbackListener");
            } else {
                this.callbackListeners.addElement(listener);
                Debug.assert_(this.callbackListeners.size() == (l1 + 1));
            }
        }
    }

    /**
     * Removes a MathEngineCallbackListener from the MathEngine.
     */
    public void removeMathEngineCallbackListener(MathEngineCallbackListener listener) {
        Debug.assert_(listener != null);
        if (this.callbackListeners.contains(listener) == true) {
            synchronized(this.callbackListeners) {
                int l1 = this.callbackListeners.size();
                Debug.assert_(this.callbackListeners.removeElement(listener) == true);
                Debug.assert_(this.callbackListeners.size() == (l1 - 1));
            }
        }
    }

    /**
     * Adds a MathEngineStreamCallbackListener to the MathEngine.
     */
    public void addMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener) {
        Debug.assert_(listener != null);
        // Same duplicate rule, applied to the list used by broadcastStreamCallback.
        synchronized(this.streamCallbackListeners) {
            int l1 = this.streamCallbackListeners.size();
            if (this.streamCallbackListeners.contains(listener)) {
                Debug.assert__2(false, "Listener already registered as a streamCallbackListener");
            } else {
                this.streamCallbackListeners.addElement(listener);
                Debug.assert_(this.streamCallbackListeners.size() == (l1 + 1));
            }
        }
    }

    /**
     * Removes a MathEngineStreamCallbackListener from the MathEngine.
     */
    public void removeMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener) {
        Debug.assert_(listener != null);
        if (this.streamCallbackListeners.contains(listener)) {
            synchronized(this.streamCallbackListeners) {
                int l1 = this.streamCallbackListeners.size();
                Debug.assert_(this.streamCallbackListeners.removeElement(listener) == true);
                Debug.assert_(this.streamCallbackListeners.size() == (l1 - 1));
            }
        }
    }

    /**
     * Broadcasts the result of an evaluation so that each of the
     * MathEngineResultListeners can receive a MathEngineResultEvent
     * containing the result of the evaluation.
     */
    protected void broadcastResult(String text) {
        // Parses the text through the shared factory and sends the object with null text, so
        // listeners get a MathObject but no text form.
        this.broadcastResult(ObjectFactory.createFromExpression(text), null);
    }

    /**
     * Listeners run on the caller's thread in registration order, each with its own new event; an
     * exception from one listener stops delivery to the rest.
     */
    protected void broadcastResult(MathObject result, String text) {
        Vector cpy;
        // Java monitors are reentrant, so cloning here works when called on the thread that is
        // inside evaluate and already holds this monitor.
        synchronized(this) {
            cpy = (Vector)resultListeners.clone();
        }

        for (Enumeration en = cpy.elements(); en.hasMoreElements(); ) {
            MathEngineResultListener listener = (MathEngineResultListener)en.nextElement();
            Debug.assert_(listener != null);
            listener.result(new MathEngineResultEvent(this, result, text));
        }
    }

    /**
     * The begin event carries the expression being evaluated and no result text.
     */
    protected void broadcastBeginEvaluation(MathObject expr) {
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)resultListeners.clone();
        }
    
        for (Enumeration en = cpy.elements(); en.hasMoreElements(); ) {
            MathEngineResultListener listener = (MathEngineResultListener)en.nextElement();
            Debug.assert_(listener != null);
            listener.beginEvaluation(new MathEngineResultEvent(this, expr, null));
        }
    }

    /**
     * Sent from evaluate's finally block, so it follows every begin event, including after
     * failures.
     */
    protected void broadcastEndEvaluation(MathObject expr) {
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)resultListeners.clone();
        }
    
        for (Enumeration en = cpy.elements(); en.hasMoreElements(); ) {
            MathEngineResultListener listener = (MathEngineResultListener)en.nextElement();
            Debug.assert_(listener != null);
            listener.endEvaluation(new MathEngineResultEvent(this, expr, null));
        }
    }

    /**
     * Warnings, diagnostics and text messages all go to the result listeners; there is no separate
     * list for messages.
     */
    protected void broadcastWarningMessage(String text) {
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)resultListeners.clone();
        }
    
        for (Enumeration en = cpy.elements(); en.hasMoreElements(); ) {
            MathEngineResultListener listener = (MathEngineResultListener)en.nextElement();
            Debug.assert_(listener != null);
            listener.warning(new MathEngineWarningMessageEvent(this, text));
        }
    }

    protected void broadcastDiagnosticMessage(String text) {
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)resultListeners.clone();
        }
    
        for (Enumeration en = cpy.elements(); en.hasMoreElements(); ) {
            MathEngineResultListener listener = (MathEngineResultListener)en.nextElement();
            Debug.assert_(listener != null);
            listener.diagnostic(new MathEngineDiagnosticMessageEvent(this, text));
        }
    }

    /**
     * msgType is passed into the event unchanged; this class does not interpret it.
     */
    protected void broadcastTextMessage(int msgType, String text) {
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)resultListeners.clone();
        }
    
        for (Enumeration en = cpy.elements(); en.hasMoreElements(); ) {
            MathEngineResultListener listener = (MathEngineResultListener)en.nextElement();
            Debug.assert_(listener != null);
            listener.text(new MathEngineTextMessageEvent(this, msgType, text));
        }
    }

    /**
     * Broadcasts the status event from the MathEngine.  This describes
     * the machine's memory and time usage at any given time.
     */
    protected void broadcastStatus(int allocMem, int usedMem, double time) {
        // The figures are stored before notifying, so getters and dump already return the new
        // values while listeners run; each listener gets a fresh status context built from them.
        this.allocatedMemory = allocMem;
        this.usedMemory = usedMem;
        this.timeUsed = time;
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)statusListeners.clone();
        }

        for (Enumeration en = cpy.elements(); en.hasMoreElements(); ) {
            MathEngineStatusListener listener = (MathEngineStatusListener)en.nextElement();
            Debug.assert_(listener != null);
            listener.statusChanged(new MathEngineStatusEvent(this, new MapleEngineStatusContext(this.allocatedMemory, this.usedMemory, this.timeUsed)));
        }
    }

    /**
     * Broadcasts the callback event to currently registered
     * MathEngineCallbackEvents.
     */
    protected String broadcastCallback(String methodname) {
        // Listeners are asked in registration order until one returns a non-null result. For
        // example, if A returns null and B returns a result holding "r", C is never asked and "r"
        // is returned; if all return null, so does this method.
        MapleOEMEngineCallbackData cbdata = new MapleOEMEngineCallbackData(methodname);
        MapleOEMEngineCallbackResult result = null;
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)callbackListeners.clone();
        }
        for (Enumeration en = cpy.elements(); en.hasMoreElements() && result == null; ) {
            MathEngineCallbackListener listener = (MathEngineCallbackListener)en.nextElement();
            Debug.assert_(listener != null);
            // Any non-null result must be a MapleOEMEngineCallbackResult, or the cast throws
            // ClassCastException.
            result = (MapleOEMEngineCallbackResult)listener.callback(new MathEngineCallbackEvent(this, cbdata));
        }
        if (result != null) {
            return result.getCallbackResult();
        } else {
            return null;
        }
    }

    /**
     * Broadcasts the stream callback from the MathEngine.
     */
    protected String broadcastStreamCallback(String in, int max, String[] result) {
        // Same first-answer rule as broadcastCallback; in, max and the result array reach each
        // listener unchanged inside the event.
        MapleOEMEngineStreamCallbackResult res = null;
        Vector cpy;
        synchronized(this) {
            cpy = (Vector)streamCallbackListeners.clone();
        }
        for (Enumeration en = cpy.elements(); en.hasMoreElements() && res == null; ) {
            MathEngineStreamCallbackListener listener = (MathEngineStreamCallbackListener)en.nextElement();
            Debug.assert_(listener != null);
            res = (MapleOEMEngineStreamCallbackResult)listener.callback(new MathEngineStreamCallbackEvent(this, in, max, result));
        }
        if (res != null) {
            return res.getStreamCallbackResult();
        } else {
            return null;
        }
    }

    /**
     * Broadcasts a plot result back to result listeners.
     */
    protected void broadcastPlotResult(long id, long mplHandle, int type, String text) {
        // Only type 2 builds a 2D plot; any other value builds a 3D plot. For example, type 3
        // gives MaplePlotObject3D(id, mplHandle).
        Debug.assert_(type == 2 || type == 3);

        MaplePlotObject obj = null;
        if (type == 2) {
            obj = new MaplePlotObject2D(id, mplHandle);
        } else {
            obj = new MaplePlotObject3D(id, mplHandle);
        }

        Debug.assert_(obj != null);
        // Plots take the ordinary result path, so listeners receive them as a result event
        // carrying the given text.
        broadcastResult(obj, text);
    } 


    /**
     * Sets interrupted to true since the evaluation was interrupted.
     * The running evaluate() then throws an InterruptedException
     * once the native evaluation returns.
     */
    protected void evaluationInterrupted() {
        // The flag takes effect only after the native call returns, because evaluate reads it
        // after its finally block.
        interrupted = true;
    }

    protected MathObjectFactory getMathObjectFactory() {
        return ObjectFactory;
    }

    protected void createBusyDialog() {
        // Builds but does not show the window; each call replaces theframe with a new frame.
        theframe = new JFrame("Evaluation in Progress...");

        JButton closeBtn = new JButton("Interrupt");
        closeBtn.addActionListener(
           new ActionListener()
           {
              public void actionPerformed(ActionEvent evt)
              {
                 try {
                    // stop does nothing unless an evaluation is running, so the button has no
                    // effect when none is.
                    stop();
                 } catch (MathEngineDisposedException e) {
                    MapletError.showError("Cann't interrupt the evaluation",
                                          "Maplet Stop Error");
                    mathEngineBusy = false;
                 }
                 // The flag is cleared whether stop succeeded or failed; evaluate clears it again
                 // when its native call returns.
                 mathEngineBusy = false;
              }
           }
        );

        Container contentPane = theframe.getContentPane();
        contentPane.setLayout(new FlowLayout());

        contentPane.add(closeBtn);

        theframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        theframe.setSize(250, 80);
        theframe.setResizable(false);
        Dimension scrnsize = theframe.getToolkit().getScreenSize();
        // Centres the 250x80 frame: on a 1920x1080 screen, x = (1920 - 250) / 2 = 835 and y =
        // (1080 - 80) / 2 = 500.
        int x = ((int)scrnsize.getWidth()-theframe.getWidth())/2;
        int y = ((int)scrnsize.getHeight()-theframe.getHeight())/2;
        theframe.setLocation(x,y);
    }

    /**
     * Waits five seconds and then shows the busy dialog only if an evaluation is still running, so
     * evaluations shorter than that never show it.
     */
    class setDialogVisible implements Runnable
    {
       public void run()
       {
          try
          {
             Thread.sleep(5000);
          }
          catch (InterruptedException e)
          {
             // If the sleep is interrupted, an error is shown and the busy check still runs at
             // once instead of after the full delay.
             MapletError.showError(e.getLocalizedMessage(),
                                   "BusyDialog");
          }

          if (isBusy())
          {
             theframe.setVisible(true);
          }
       }
    }

    protected void closeBusyDialog () {
         // Closes and releases the window; theframe still refers to it, and a later
         // createBusyDialog builds a new one.
         theframe.dispose();
    }

    /**
     * Native method.  Creates the native math engine and returns a handle
     * to it.  This handle must be saved and passed to any native method
     * that manipulates native objects.
     */
    protected native long nativeCreate(String args[], String host, int port,
                                          String auth)
    throws InstantiationException;

    /**
     * Native method.  Frees all memory allocated for the native MathEngine
     * class, and for the native objects associated with the specified MathEngine
     * handle.
     */
    protected native void nativeDispose(long mathEngineHandle);

    /**
     * Native method.  Send the result to the engine. 
     *
     */
    protected native void nativeDisconnect(long mathEngineHandle, byte buffer[], int bufsize);

    /**
     * Native method.  Evaluates the specified MathObject.
     */
    protected native void nativeEvaluate(long mathEngineHandle, MathObject obj);

    /**
     * Native method.  Evaluates the specified MathObject with
     * the specified options.
     */
    protected native void nativeEvaluate(long mathEngineHandle, MathObject obj, String options);

    /**
     * Native method.  Restarts the math engine to a known state.
     */
    protected native void nativeRestart(long mathEngineHandle);

    /**
     * Native method.  Stops the current evaluation.
     */
    protected native void nativeStop(long mathEngineHandle);

    /**
     * Provides a printout of the state of this object.
     */
    public String dump(String indent) {
        // Builds the text by string concatenation: a class-name line, one line per field, then
        // status, callback and result listeners, each listener's toString on its own line. For
        // example, dump("") starts with the class name followed by "\t- Name :
        // MapleLocalOEMEngine".
        String dump = indent + this.getClass().getName() + "\n";

        dump += indent + "\t- Name : " + MathEngineName + "\n";
        dump += indent + "\t- Version : " + MathEngineVersion + "\n";
        dump += indent + "\t- Allocated memory : " + allocatedMemory + "\n";
        dump += indent + "\t- Used Memory : " + usedMemory + "\n";
        dump += indent + "\t- Time Used : " + timeUsed + "\n";
        dump += indent + "\t- Math Object Factory : \n";
        dump += indent + "\t" + ObjectFactory.toString() + "\n";
        dump += indent + "\t- Interrupted : " + interrupted + "\n";
        dump += indent + "\t- Disposed : " + disposed + "\n";
        dump += indent + "\t- MathEngineBusy : " + mathEngineBusy + "\n";
        dump += indent + "\t- MathEngineHandle : " + mathEngineHandle + "\n";
        dump += indent + "\t- Status Listeners : \n";
        for (int i = 0; i < statusListeners.size(); i++) {
            dump += indent + "\t" + statusListeners.elementAt(i).toString() + "\n";
        }

        dump += indent + "\t- Callback Listeners : \n";
        for (int i = 0; i < callbackListeners.size(); i++) {
            dump += indent + "\t" + callbackListeners.elementAt(i).toString() + "\n";
        }

        dump += indent + "\t- Result Listeners : \n";
        for (int i = 0; i < resultListeners.size(); i++) {
            dump += indent + "\t" + resultListeners.elementAt(i).toString() + "\n";
        }
        return dump;
    }
}
