package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.maplets.MapletError;
import com.tallezo.mathconnection.EvaluationInProgressException;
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
import com.tallezo.mathobject.MapleObject.MapleNativePlotObject;
import com.tallezo.mathobject.MapleObject.MapleObjectFactory;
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
import javax.swing.WindowConstants;

/**
 * Java side of a native engine; the native code calls back into the protected broadcast and
 * evaluationInterrupted methods, so their names and signatures must stay stable.
 */
public class MapleLocalOEMEngine implements MapleEngine {

  /**
   * <p>Stores a reference to the native math engine.  Java makes use of this to call back on the
   * native math engine.  The native code makes use of this to call back on the Java math engine.
   * </p>
   */
  protected long mathEngineHandle;

  /**
   * <p>Host name the engine connected to</p>
   */
  protected String host;

  /**
   * <p>Port the engine connected to</p>
   */
  protected int port;

  /**
   * <p>Authorization code used to connect to the engine</p>
   */
  protected String auth;

  /**
   * <p>True when the engine is busy (computing), false when it's idle.</p> <p>Note that an engine
   * can be busy but not allow any communication with its clients (for example during garbage
   * collection).</p>
   */
  protected boolean mathEngineBusy;

  protected boolean disposed;

  protected boolean interrupted;

  protected static MathObjectFactory ObjectFactory = new MapleObjectFactory();



  /**
   * <p>Name and version strings of this engine.</p>
   */
  private static final String MathEngineName = "MapleLocalOEMEngine";

  private static final String MathEngineVersion = "1.0";

  private int allocatedMemory = 0;

  private int usedMemory = 0;

  private double timeUsed = 0.0;


  /**
   * <p>Listener support</p> <p>There are four sets of listeners: one group gets notified on events
   * affecting engine status, one receives results of evaluations, and two receive callback and
   * stream callback events.  Maplets may, for example, use the status group to keep track of
   * changes in engine memory usage and the result group to receive results and error messages</p>
   */
  private Vector resultListeners = new Vector();

  private Vector statusListeners = new Vector();

  protected Vector callbackListeners = new Vector();

  protected Vector streamCallbackListeners = new Vector();

  static {

    // Load engine library
    try {
      // A load failure is reported in a dialog and not rethrown, so the class still loads and the
      // first native call fails later with UnsatisfiedLinkError.
      System.loadLibrary("MapleLocalOEMEngine");
    }
    catch (UnsatisfiedLinkError e) {
      String errMsg = "Cannot load native math engine library (" + e.getLocalizedMessage() + ")";
      MapletError.showError(errMsg, "Maplet Error");
    } catch (Error e) {
        MapletError.showError("Cannot load MapleLocalOEMEngine library", "Maplet Error");
    }
  }

  protected MapleLocalOEMEngine(String[] args, String h, int p, String a) throws InstantiationException {
    try {
      // The returned handle is passed to every native call; if creation throws, the error dialog
      // is shown and the exception still reaches the caller.
      this.mathEngineHandle = nativeCreate(args, h, p, a);
    } catch (InstantiationException ie) {
      MapletError.showError("Cannot create the math engine", "Maplet Error");
      throw ie;
    }

    assert this.mathEngineHandle != 0;
    this.host = h;
    this.port = p;
    this.auth = a;

    this.mathEngineBusy = false;
    this.disposed = false;
    this.interrupted = false;
  }


  /**
   * Releases the native object if the owner never called dispose(), so an undisposed engine still
   * frees native resources.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    if (!disposed)
      dispose();

    System.runFinalization();
    System.gc();
  }


  // Host name the engine connected to
  public String getHostName() {
    return this.host;
  }


  // Port the engine connected to
  public int getPortNumber() {
    return this.port;
  }


  // Authorization code used to connect to the engine
  public String getAuthCode() {
    return this.auth;
  }

  /**
   * Retrieves the name of this math engine
   */
  public String getName() {
    return MathEngineName;
  }


  /**
   * Retrieves version information for this engine
   */
  public String getVersion() {
    return MathEngineVersion;
  }


  /**
   * Releases the engine
   */
  public void dispose() {
    // The flag is set before stop() and nativeDispose so a second call, including the one from
    // finalize, is a no-op.
    if (!disposed) {
      disposed = true;      
      stop(); 

      // Wait for a running evaluation to finish before releasing the native object.
      synchronized ( this ) {
        // We shouldn't be connected anymore, we can get rid of the native object.
        assert(this.mathEngineHandle != 0);
        nativeDispose(this.mathEngineHandle);
        // Zeroing the handle makes later uses trip the handle asserts when assertions are enabled.
        this.mathEngineHandle = 0;
      }
    }
  }


  /**
   * Disconnects the engine, passing the given string to the native engine as exit code.
   */
  public void disconnect(String exitcode) {
    // The byte count passed is the length of the array returned by getBytes().
    byte[] bytes = exitcode.getBytes();
    nativeDisconnect(this.mathEngineHandle, bytes, bytes.length);
  }


  /**
   * Evaluates the passed object.  It is useful for evaluating objects without having to register a
   * result listener.
   * 
   * @param obj MathObject describing the expression to evaluate
   * @throws InterruptedException If the evaluation has been interrupted
   * @throws MathEngineDisposedException If the engine has been disposed
   */
  public void evaluate(MathObject obj) throws InterruptedException, MathEngineDisposedException {
    evaluate(null, obj);
  }


  /**
   * Evaluates the passed object.  It is useful for evaluating objects without having to register a
   * result listener.
   * 
   * @param xactID transaction ID string (may be null)
   * @param obj MathObject describing the expression to evaluate
   * @throws InterruptedException If the evaluation has been interrupted
   * @throws MathEngineDisposedException If the engine has been disposed
   */
  public void evaluate(String xactID, MathObject obj) throws InterruptedException, MathEngineDisposedException {
    // The disposed check is outside the lock, so a dispose racing with this call is not excluded
    // by it.
    assert(obj!=null);
    // Do not allow evaluation if disposed
    if ( disposed )
      throw new MathEngineDisposedException("Disposed already");

    // Holding the engine monitor makes evaluations on this instance run one at a time; broadcasts
    // also lock this to copy listener lists.
    synchronized ( this ) {
      // Reset the interrupted flag for this evaluation
      interrupted = false;

      assert(!mathEngineBusy);

      assert(this.mathEngineHandle != 0);
      try {
        // Busy is set before the begin event so listeners and stop() see the engine as busy for
        // the whole native call.
        mathEngineBusy = true;
        broadcastBeginEvaluation( obj );

        if ( xactID != null) {
          // Evaluate using the transaction ID
          nativeEvaluate(this.mathEngineHandle, obj, xactID);
        }
        else {
          // Evaluate without a transaction ID
          nativeEvaluate(this.mathEngineHandle, obj);
        }
      } finally {
        // End event and busy reset run even when the native call throws, so listeners always get a
        // matching end for each begin.
        broadcastEndEvaluation( obj );
        mathEngineBusy = false;
      }

      // The flag is set by native code through evaluationInterrupted during the call and checked
      // only after cleanup, so the end event is still sent.
      if (interrupted)
        throw new InterruptedException("Evaluation has been interrupted");
    } // synchronized this
  }


  public void evaluate(MathObject obj, MathEngineResultListener resultListener) throws InterruptedException,
      MathEngineDisposedException {
    evaluate(null, obj, resultListener);
  }


  public void evaluate(String xactID, MathObject obj, MathEngineResultListener resultListener)
      throws InterruptedException, MathEngineDisposedException {

    // The listener is registered only for this call and removed in finally even when evaluation
    // throws or is interrupted.
    addMathEngineResultListener(resultListener);

    try {
      evaluate(xactID, obj);
    } finally {
      removeMathEngineResultListener(resultListener);
    }
  }


  /**
   * Stops the engine if it is busy.
   */
  public void stop() {

    // nativeStop is only called while busy, so stop() on an idle or disposed engine does nothing.
    if (isBusy()) {
      assert(this.mathEngineHandle != 0);
      nativeStop(this.mathEngineHandle);
    }
  }


  /**
   * Restarts the engine to initial conditions.
   */
  public void restart() throws EvaluationInProgressException, MathEngineDisposedException {
    // Do not allow eval if disposed
    if ( disposed )
      throw new MathEngineDisposedException("Disposed already");

    // Restart is refused during evaluation; isBusy is read without the evaluation lock, so this
    // check is a snapshot.
    if ( isBusy() )
      throw new EvaluationInProgressException("Evaluation in progress");

    nativeRestart( this.mathEngineHandle );
  }


  /**
   * Checks if the engine is busy. Expression evaluations are "mutually exclusive", therefore
   * sending an expression for evaluation while the engine is busy may lead to errors. Use this
   * and check if the engine is busy before starting a new evaluation.
   * 
   * @return A value indicating whether the engine is currently processing a request
   */
  public boolean isBusy() {
    return mathEngineBusy;
  }


  /**
   * Gets the amount of memory currently allocated to the engine.
   * 
   * @return The currently allocated memory size
   * 
   */
  public int getAllocatedMemorySize() {
    return allocatedMemory;
  }


  /**
   * Gets the amount of memory currently used by the engine.
   * 
   * @return The currently used memory size
   */
  public int getUsedMemorySize() {
    return usedMemory;
  }


  /**
   * Gets the time currently used by the engine.
   * 
   * @return The time used
   */
  public double getTimeUsed() {
    return timeUsed;
  }


  /**
   * Adds a listener that receives results when objects are evaluated
   */
  public void addMathEngineResultListener(MathEngineResultListener listener) {
    // Duplicate listeners are rejected only by the assert; with assertions off the same listener
    // is added twice and notified twice.
    assert( listener != null );

    // Update vector in one thread only
    synchronized ( this.resultListeners ) {
      int oldSize = 0;
      int newSize = 0;
      {
        oldSize = this.resultListeners.size();
        if ( this.resultListeners.contains(listener) ) {
          // Caller tried to add a listener twice - debugging code below.
          assert(false) : "Listener already registered as a resultListener";
        } else {
          this.resultListeners.addElement(listener);
        }
        newSize = this.resultListeners.size();
      }

      assert(newSize == (oldSize + 1));
    }
  }


  public void removeMathEngineResultListener(MathEngineResultListener listener) {
    assert( listener != null );

    // Fast check - nothing to remove if the listener isn't registered
    if ( this.resultListeners.contains(listener) ) {
      // Update vector in one thread only
      synchronized ( this.resultListeners ) {
        int oldSize = 0;
        int newSize = 0;
        {
          oldSize = this.resultListeners.size();
          boolean successfulRemove = this.resultListeners.removeElement(listener);
          assert( successfulRemove );

          newSize = this.resultListeners.size();
        }
        assert(newSize == (oldSize - 1));
      }
    }
  }


  /**
   * Adds a listener that receives status change notifications
   * 
   * @param listener listener instance
   */
  public void addMathEngineStatusListener(MathEngineStatusListener listener) {
    assert( listener != null );

    // Update vector in one thread only
    synchronized ( this.statusListeners ) {
      int oldSize = 0;
      int newSize = 0;
      {
        oldSize = this.statusListeners.size();
        assert( !this.statusListeners.contains(listener) );
        this.statusListeners.addElement(listener);
        newSize = this.statusListeners.size();
      }
      assert(newSize == (oldSize + 1));
    }
  }


  public void removeMathEngineStatusListener(MathEngineStatusListener listener) {
    assert( listener != null );

    // Fast check - nothing to remove if the listener isn't registered
    if ( this.statusListeners.contains(listener) ) {
      // Update vector in one thread only
      synchronized ( this.statusListeners ) {
        int oldSize = 0;
        int newSize = 0;
        {
          oldSize = this.statusListeners.size();
          boolean successfulRemove = this.statusListeners.removeElement(listener);
          assert( successfulRemove );
          newSize = this.statusListeners.size();
        }
        assert(newSize == (oldSize - 1));
      }
    }
  }


  /**
   * Adds a callback listener
   * 
   * @param listener listener that will receive callback events
   */
  public void addMathEngineCallbackListener(MathEngineCallbackListener listener) {
    assert( listener != null );

    // Update vector in one thread only
    synchronized ( this.callbackListeners ) {
      int oldSize = 0;
      int newSize = 0;
      {
        oldSize = this.callbackListeners.size();
        assert( !this.callbackListeners.contains(listener) );
        this.callbackListeners.addElement(listener);
        newSize = this.callbackListeners.size();
      }
      assert(newSize == (oldSize + 1));
    }
  }


  public void removeMathEngineCallbackListener(MathEngineCallbackListener listener) {
    assert( listener != null );

    // Fast check - nothing to remove if the listener isn't registered
    if ( this.callbackListeners.contains(listener) ) {
      // Update vector in one thread only
      synchronized ( this.callbackListeners ) {
        int oldSize = 0;
        int newSize = 0;
        {
          oldSize = this.callbackListeners.size();
          boolean successfulRemove = this.callbackListeners.removeElement(listener);
          assert( successfulRemove );
          newSize = this.callbackListeners.size();
        }
        assert(newSize == (oldSize - 1));
      }
    }
  }


  /**
   * Adds a stream callback listener
   * 
   * @param listener listener that will receive stream mode callback events
   */
  public void addMathEngineStreamCallbackListener( MathEngineStreamCallbackListener listener) {
    assert( listener != null );

    // Update vector in one thread only
    synchronized ( this.streamCallbackListeners ) {
      int oldSize = 0;
      int newSize = 0;
      {
        oldSize = this.streamCallbackListeners.size();
        assert( !this.streamCallbackListeners.contains(listener) );
        this.streamCallbackListeners.addElement(listener);
        newSize = this.streamCallbackListeners.size();
      }
      assert(newSize == (oldSize + 1));
    }
  }


  public void removeMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener) {
    assert( listener != null );

    // Fast check - nothing to remove if the listener isn't registered
    if ( this.streamCallbackListeners.contains(listener) ) {
      // Update vector in one thread only
      synchronized ( this.streamCallbackListeners ) {
        int oldSize = 0;
        int newSize = 0;
        {
          oldSize = this.streamCallbackListeners.size();
          boolean successfulRemove = this.streamCallbackListeners.removeElement(listener);
          assert( successfulRemove );
          newSize = this.streamCallbackListeners.size();
        }
        assert(newSize == (oldSize - 1));
      }
    }
  }


  /**
   * Broadcasts results to all result listeners.
   * 
   * @param resultStr result message string
   */
  protected void broadcastResult( String resultStr ) {
    // Busy is cleared by evaluate's finally once the native call returns.
    // Notify listeners
    broadcastResult(ObjectFactory.createFromExpression(resultStr), null);
  }


  /**
   * Broadcasts results to all result listeners.
   * 
   * @param result MathObject
   * @param resultStr result message string  (may be null)
   */
  protected void broadcastResult( MathObject result, String resultStr ) {
    // Get a local copy of the listeners
    Vector clonedListeners = null;
    // Listener lists are copied under a lock so listeners may add or remove listeners while being
    // notified without disturbing iteration.
    synchronized ( this ) {
      clonedListeners = (Vector)this.resultListeners.clone();
    }

    // Notify clones
    Enumeration e = clonedListeners.elements();
    while ( e.hasMoreElements() ) {
      MathEngineResultListener listener = (MathEngineResultListener)e.nextElement();
      assert( listener != null );
      listener.result( new MathEngineResultEvent(this, result, resultStr) );
    }
  }


  /**
   * Broadcasts begin evaluation event to all result listeners
   * @param mathObject The MathObject to evaluate.
   */
  protected void broadcastBeginEvaluation(MathObject mathObject) {
    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.resultListeners.clone();
    }

    // Notify clones
    Enumeration enum2 = clonedListeners.elements();
    while ( enum2.hasMoreElements() ) {
      MathEngineResultListener listener = (MathEngineResultListener)enum2.nextElement();
      assert( listener != null );
      listener.beginEvaluation( new MathEngineResultEvent(this, mathObject, null) );
    }
  }

  /**
   * Broadcasts end evaluation event to all result listeners
   * @param mathObject The MathObject to evaluate
   */
  protected void broadcastEndEvaluation(MathObject mathObject) {
    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.resultListeners.clone();
    }

    // Notify clones
    Enumeration enum2 = clonedListeners.elements();
    while ( enum2.hasMoreElements() ) {
      MathEngineResultListener listener = (MathEngineResultListener)enum2.nextElement();
      assert( listener != null );
      listener.endEvaluation( new MathEngineResultEvent(this, mathObject, null) );
    }
  }

  /**
   * Broadcast warning message to all result listeners
   *  
   * @param msg warning message string
   */
  protected void broadcastWarningMessage(String msg) {
    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.resultListeners.clone();
    }

    // Notify clones
    Enumeration enum2 = clonedListeners.elements();
    while ( enum2.hasMoreElements() ) {
      MathEngineResultListener listener = (MathEngineResultListener)enum2.nextElement();
      assert( listener != null );
      listener.warning( new MathEngineWarningMessageEvent(this, msg) );
    }
  }


  /**
   * Broadcast diagnostic message to all result listeners
   * 
   * @param msg diagnostic message string
   */
  protected void broadcastDiagnosticMessage(String msg) {
    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.resultListeners.clone();
    }

    // Notify clones
    Enumeration enum2 = clonedListeners.elements();
    while ( enum2.hasMoreElements() ) {
      MathEngineResultListener listener = (MathEngineResultListener)enum2.nextElement();
      assert( listener != null );
      listener.diagnostic( new MathEngineDiagnosticMessageEvent(this, msg) );
    }
  }


  /**
   * Broadcast text message to all result listeners
   * 
   * @param msgType message type
   * @param msg message string
   */
  protected void broadcastTextMessage(int msgType, String msg) {
    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.resultListeners.clone();
    }

    // Notify clones
    Enumeration enum2 = clonedListeners.elements();
    while ( enum2.hasMoreElements() ) {
      MathEngineResultListener listener = (MathEngineResultListener)enum2.nextElement();
      assert( listener != null );
      listener.text( new MathEngineTextMessageEvent(this, msgType, msg) );
    }
  }


  /**
   * Broadcasts engine status change to all status listeners
   * 
   * @param allocated_mem allocated memory
   * @param used_mem used memory
   * @param elapsed_time total elapsed time
   */
  protected void broadcastStatus(int allocated_mem, int used_mem, double elapsed_time) {
    // Keep current values
    allocatedMemory = allocated_mem;
    usedMemory = used_mem;
    timeUsed = elapsed_time;

    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.statusListeners.clone();
    }

    // Notify clones
    Enumeration e = clonedListeners.elements();
    while ( e.hasMoreElements() ) {
      MathEngineStatusListener listener = (MathEngineStatusListener)e.nextElement();
      assert( listener != null );
      // Every listener gets its own event and status context holding the same values.
      listener.statusChanged( new MathEngineStatusEvent(this, new MapleEngineStatusContext(allocatedMemory, usedMemory, timeUsed)) );
    }
  }


  /**
   * Broadcast callback event by notifying all callback listeners.  A callback event with the
   * data object is instantiated and passed to the callback methods on listeners.  The first
   * available result returned by a listener is returned.
   * 
   * @param cbdata callback data
   * @return a string that is passed back to the engine
   */
  protected String broadcastCallback(String cbdata) {
    String result = null;
    MapleOEMEngineCallbackData cbdataObj = new MapleOEMEngineCallbackData(cbdata);
    MapleOEMEngineCallbackResult cbResultObj = null;

    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.callbackListeners.clone();
    }

    // Notify clones
    Enumeration e = clonedListeners.elements();
    // Stops at the first listener that returns a non-null result; later listeners are not called.
    // Returns null if none answers.
    while ( e.hasMoreElements() && (cbResultObj == null) ) {
      MathEngineCallbackListener listener = (MathEngineCallbackListener)e.nextElement();
      assert( listener != null );
      // Listeners must return a MapleOEMEngineCallbackResult or null, otherwise the cast throws
      // ClassCastException.
      cbResultObj =  (MapleOEMEngineCallbackResult)listener.callback( new MathEngineCallbackEvent(this, cbdataObj) );
    }

    if (cbResultObj != null) {
      result = cbResultObj.getCallbackResult();
    }
    return result;
  }


  /**
   * Broadcast callback event by notifying all stream-type callback listeners.  A callback event
   * with the command name and arguments is instantiated and passed to the callback methods on
   * stream-type listeners. The first available result returned by a listener is returned.
   * 
   * @param command command name
   * @param argCount number of arguments
   * @param args array of arguments
   * @return a string that is passed back to the engine
   */
  protected String broadcastStreamCallback(String command, int argCount, String[] args) {
    String result = null;
    MathEngineStreamCallbackEvent stce = null;
    MapleOEMEngineStreamCallbackResult scbrObj = null;

    // Get a local copy of the listeners
    Vector clonedListeners = null;
    synchronized ( this ) {
      clonedListeners = (Vector)this.streamCallbackListeners.clone();
    }

    // Notify clones
    Enumeration e = clonedListeners.elements();
    // Same first-answer rule as broadcastCallback, with a new event built for each listener tried.
    while ( e.hasMoreElements() && (scbrObj == null) ) {
      MathEngineStreamCallbackListener listener = (MathEngineStreamCallbackListener)e.nextElement();
      assert( listener != null );
      stce = new MathEngineStreamCallbackEvent(this, command, argCount, args);
      scbrObj = (MapleOEMEngineStreamCallbackResult)listener.callback( stce );
    }

    if (scbrObj != null) {
      result = scbrObj.getStreamCallbackResult();
    }

    return result;
  }


  /**
   * Broadcast plot result by notifying all result listeners.  This wraps a plot object in an
   * instance of MathObject, which gets passed to all result listeners.
   * 
   * @param handle handle that refers to the created plot
   * @param data pointer that refers to the callback data structure
   * @param plotType plot dimension, 2 or 3
   * @param plotResult result string
   */
  protected void broadcastPlotResult(
       long handle,
       long data,
       int plotType,
       String plotResult) {

    assert( plotType == 2 || plotType == 3 );

    // Create a new plot object
    MapleNativePlotObject plotObject = null;

    // Any plotType other than 2 is treated as 3 when assertions are disabled.
    if ( plotType == 2) {
      plotObject = new MaplePlotObject2D( handle, data );
    } else {
      plotObject = new MaplePlotObject3D( handle, data );
    }

    assert( plotObject != null );

    // Broadcast result that includes the plot object
    broadcastResult( plotObject, plotResult );
  }


  /**
   * Marks the current evaluation as interrupted; evaluate() then throws an InterruptedException.
   */
  protected void evaluationInterrupted() {
    // Called from native code; only read at the end of evaluate, which then throws
    // InterruptedException.
    interrupted = true;
  }


  /**
   * Retrieves the MathObjectFactory that will be used.
   */
  protected MathObjectFactory getMathObjectFactory() {
    return ObjectFactory;
  }


  /**
   * Builds but does not show the dialog; setDialogVisible shows it later. Interrupt stops the
   * engine and clears busy at once.
   */
  protected void createBusyDialog() {

    theframe = new JFrame("Evaluation in Progress...");
    JButton interruptButton = new JButton("Interrupt");
    interruptButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stop();
        mathEngineBusy=false;
      }
    } );

    // add elements
    Container cp = theframe.getContentPane();
    cp.setLayout(new FlowLayout());

    cp.add(interruptButton);

    theframe.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    theframe.setSize(250, 80);
    theframe.setResizable(false);

    Dimension dim = theframe.getToolkit().getScreenSize();
    // Centres the 250x80 window, e.g. on a 1920x1080 screen it is placed at (835, 500).
    int xLoc = (((int)dim.getWidth()) - theframe.getWidth()) / 2;
    int yLoc = (((int)dim.getHeight()) - theframe.getHeight()) / 2;
    theframe.setLocation(xLoc, yLoc);
  }

  /**
   * Shows the busy dialog only if the engine is still busy after a 5 second delay, so short
   * evaluations show no dialog.
   */
  class setDialogVisible implements Runnable {
    public void run() {
      try {
        Thread.sleep(5000);
      } catch( InterruptedException e) {
        MapletError.showError(e.getLocalizedMessage(), "BusyDialog");
      }

      // if the engine is still busy, show the busy dialog
      if ( isBusy() ) {
        theframe.setVisible(true);
      }
    }
  }


  /**
   * Requires createBusyDialog to have run first, otherwise theframe is null.
   */
  protected void closeBusyDialog() {
    theframe.dispose();
  }

  protected JFrame theframe;

  // Native methods
  protected native long nativeCreate(String[] args, String h, int p, String a) throws InstantiationException;

  protected native void nativeDispose(long meHandle);

  /**
   * The byte array and its length are passed separately for the native side to read.
   */
  protected native void nativeDisconnect(long meHandle, byte[] mobHandleBytes, int numBytes);

  protected native void nativeEvaluate(long meHandle, MathObject mob);

  protected native void nativeEvaluate(long meHandle, MathObject mob, String xactID);

  protected native void nativeRestart(long meHandle);

  protected native void nativeStop(long meHandle);

  public String dump(String indent) {
    String result =
        new StringBuffer().append(indent).append(getClass().getName()).append("\n")
            .append(indent).append("\t- Name : ").append(MathEngineName).append("\n")
            .append(indent).append("\t- Version : ").append(MathEngineVersion).append("\n")
            .append(indent).append("\t- Allocated memory : ").append(this.allocatedMemory).append("\n")
            .append(indent).append("\t- Used Memory : ").append(this.usedMemory).append("\n")
            .append(indent).append("\t- Time Used : ").append(this.timeUsed).append("\n")
            .append(indent).append("\t- Math Object Factory : \n")
            .append(indent).append("\t").append(ObjectFactory.toString()).append("\n")
            .append(indent).append("\t- Interrupted : ").append(this.interrupted).append("\n")
            .append(indent).append("\t- Disposed : ").append(this.disposed).append("\n")
            .append(indent).append("\t- MathEngineBusy : ").append(this.mathEngineBusy).append("\n")
            .append(indent).append("\t- MathEngineHandle : ").append(this.mathEngineHandle).append("\n")
            .append(indent).append("\t- Status Listeners : \n")
            .toString();

    // Stream callback listeners are not included in the dump.
    for (int i = 0; i < statusListeners.size(); i++)
      result = new StringBuffer().append(result).append(indent).append("\t")
                                 .append(statusListeners.elementAt(i).toString()).append("\n")
                                 .toString();

    result = new StringBuffer().append(result).append(indent)
                               .append("\t- Callback Listeners : \n")
                               .toString();

    for (int i = 0; i < callbackListeners.size(); i++)
      result = new StringBuffer().append(result).append(indent).append("\t")
                                 .append(callbackListeners.elementAt(i).toString()).append("\n")
                                 .toString();

    result = new StringBuffer().append(result).append(indent)
                               .append("\t- Result Listeners : \n")
                               .toString();

    for (int i = 0; i < resultListeners.size(); i++)
      result = new StringBuffer().append(result).append(indent).append("\t")
                                 .append(resultListeners.elementAt(i).toString()).append("\n")
                                 .toString();

    return result;
  }
}
