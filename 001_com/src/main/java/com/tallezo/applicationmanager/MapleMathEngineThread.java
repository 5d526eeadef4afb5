/*
 * Runs on its own thread and serves a queue of engine requests. It first signals readiness through
 * a shared ReadyIndicator, then holds the request buffer's monitor for its whole life. While the
 * buffer is empty it waits; otherwise it removes requests in order and dispatches each by its
 * operation to the matching MapleLocalOEMEngine call. Parameters arrive in an untyped Object
 * array, so branches cast or type-check them, and engine failures go back to the requesting
 * application through mathEngineError with a MapleEngineErrorType. A DISCONNECT request or an
 * interrupted wait ends the loop.
 */
package com.tallezo.applicationmanager;

import com.ibm.log4j.Category;
import com.ibm.log4j.Log;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.MapletError;
import com.tallezo.mathconnection.DisconnectedException;
import com.tallezo.mathconnection.EvaluateException;
import com.tallezo.mathconnection.EvaluationInProgressException;
import com.tallezo.mathconnection.InvalidMathObjectException;
import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;
import com.tallezo.mathconnection.MathEngineCallbackListener;
import com.tallezo.mathconnection.MathEngineDisposedException;
import com.tallezo.mathconnection.MathEngineResultListener;
import com.tallezo.mathconnection.MathEngineStatusListener;
import com.tallezo.mathconnection.MathEngineStreamCallbackListener;
import com.tallezo.mathobject.MathObject;

/**
 * requestBuffer, threadReady and shutdown are fields inherited from MathEngineThread.
 */
class MapleMathEngineThread extends MathEngineThread
{

    /**
     * Only stores the references; nothing runs until the thread is started.
     */
    MapleMathEngineThread(MapleLocalOEMEngine mapleMathEngine, MapleMathEngineRequestBuffer requestBuffer, ReadyIndicator threadReady)
    {
        mathEngine = mapleMathEngine;
        this.requestBuffer = requestBuffer;
        this.threadReady = threadReady;
    }

    public void run()
    {
        // The buffer lock is taken first and kept for the whole loop, so other threads can add
        // requests only while this thread is blocked in wait. Any code that takes both locks must
        // take requestBuffer before threadReady, or the two threads can deadlock.
        synchronized (requestBuffer)
        {
            synchronized (threadReady)
            {
                // Readiness is signalled while the buffer lock is still held. A thread woken here
                // that then locks the buffer gets the lock only once this thread reaches wait and
                // releases it.
                threadReady.ready = true;
                threadReady.notify();
            }
            // Cleared here, so a shutdown value set before run starts is discarded.
            shutdown = false;
            do
            {
                if (shutdown)
                    break;
                try
                {
                    // Both conditions are rechecked after every wakeup. A spurious wakeup, or a
                    // notify with nothing queued, returns to waiting, while a notify after
                    // shutdown was set ends the wait.
                    if (requestBuffer.isEmpty())
                        do
                        {
                            if (!requestBuffer.isEmpty() || shutdown)
                                break;
                            // Releases the buffer lock while blocked and reacquires it before
                            // returning.
                            requestBuffer.wait();
                        } while (true);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is treated as fatal. After the debug assertion and the error
                    // dialog, shutdown makes the loop exit, and requests still in the buffer are
                    // left unprocessed.
                    Debug.assert__2(false, "ApplicationManager: wait interrupted");
                    MapletError.showError("maplet system error happened\nClose this maplet and try again", "Maplet Error");
                    shutdown = true;
                }
                if (shutdown)
                    break;
                // Drains every queued request before the outer loop checks shutdown again, so
                // requests queued behind a DISCONNECT are still dispatched after the disconnect
                // call.
                while (!requestBuffer.isEmpty()) 
                {
                    // Removing index 0 serves requests first in, first out. Each element must be a
                    // MathEngineRequest, or the cast throws and ends run.
                    MathEngineRequest request = (MathEngineRequest)requestBuffer.remove(0);
                    // The operation must be a MapleEngineRequestType. A request still holding
                    // EngineRequestType.EMPTY, as MapleMathEngineRequest's constructor sets it,
                    // fails this cast with ClassCastException. Branches test identity with ==, so
                    // an operation that matches none of them is dropped without any report.
                    MapleEngineRequestType operation = (MapleEngineRequestType)request.getOperation();
                    Object parameters[] = request.getParameters();
                    if (operation == MapleEngineRequestType.GET_NAME)
                    {
                        mathEngine.getName();
                    } else
                    if (operation == MapleEngineRequestType.GET_VERSION)
                    {
                        mathEngine.getVersion();
                    } else
                    if (operation == MapleEngineRequestType.DISPOSE)
                    {
                        try
                        {
                            mathEngine.dispose();
                        }
                        catch (MathEngineDisposedException e)
                        {
                            // Errors go to the application stored in the request, so any request
                            // whose branch can fail must carry a non-null application.
                            request.getApplication().mathEngineError(MapleEngineErrorType.ENGINE_DISPOSED, e.getLocalizedMessage());
                        }
                    } else
                    if (operation == MapleEngineRequestType.DISCONNECT)
                    {
                        try
                        {
                            // parameters[0] is the disconnect argument and must be a String or
                            // null; any other type throws ClassCastException outside the catch.
                            mathEngine.disconnect((String)parameters[0]);
                        }
                        catch (DisconnectedException e)
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.ENGINE_DISCONNECTED, e.getLocalizedMessage());
                        }
                        // Set whether or not disconnect threw, so a DISCONNECT always ends the
                        // thread once the buffer has been drained.
                        shutdown = true;
                    } else
                    if (operation == MapleEngineRequestType.EVALUATE)
                    {
                        // Parameter 0 is an optional String; a non-null non-String is reported
                        // and skips only this request.
                        if (parameters[0] != null && !(parameters[0] instanceof String))
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_MATH_OBJECT, "");
                            continue;
                        }
                        // Parameter 1 must be a MathObject; otherwise the error is reported and
                        // the request is skipped.
                        if (!(parameters[1] instanceof MathObject))
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_MATH_OBJECT, "");
                            continue;
                        }
                        try
                        {
                            // EVALUATE needs a parameters array of length two or more. A non-null
                            // index 0 selects the two-argument evaluate and a null one selects the
                            // one-argument form; index 1 is the MathObject in both.
                            if (parameters[0] != null)
                                mathEngine.evaluate((String)parameters[0], (MathObject)parameters[1]);
                            else
                                mathEngine.evaluate((MathObject)parameters[1]);
                        }
                        catch (MathEngineDisposedException e)
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.ENGINE_DISPOSED, e.getLocalizedMessage());
                        }
                        catch (InvalidMathObjectException e)
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_MATH_OBJECT, e.getLocalizedMessage());
                        }
                        catch (EvaluateException e)
                        {
                            // A null message becomes "Unknown exception in Evaluate", so this
                            // branch never reports null text. Any other message without the fatal
                            // prefix, such as "syntax error", is passed on unchanged.
                            String msg = e.getLocalizedMessage();
                            if (msg != null)
                            {
                                // Fatal kernel communication errors are not reported to the application
                                if (!msg.startsWith("fatal kernel communication error"))
                                    request.getApplication().mathEngineError(MapleEngineErrorType.EVALUATE_EXCEPTION, msg);
                            }
                            else
                                request.getApplication().mathEngineError(MapleEngineErrorType.EVALUATE_EXCEPTION, "Unknown exception in Evaluate");
                        }
                        catch (InterruptedException e)
                        {
                            // An InterruptedException from evaluate is only reported; unlike an
                            // interrupted wait, it does not stop this thread.
                            request.getApplication().mathEngineError(MapleEngineErrorType.EVALUATE_INTERRUPTED, e.getLocalizedMessage());
                        }
                        catch (IllegalAccessException e)
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.ILLEGAL_ACCESS, e.getLocalizedMessage());
                        }
                    } else
                    if (operation == MapleEngineRequestType.STOP)
                    {
                        try
                        {
                            mathEngine.stop();
                        }
                        catch (MathEngineDisposedException e)
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.ENGINE_DISPOSED, e.getLocalizedMessage());
                        }
                    } else
                    if (operation == MapleEngineRequestType.RESTART)
                    {
                        try
                        {
                            mathEngine.restart();
                        }
                        catch (MathEngineDisposedException e)
                        {
                            request.getApplication().mathEngineError(MapleEngineErrorType.ENGINE_DISPOSED, e.getLocalizedMessage());
                        }
                        catch (EvaluationInProgressException e)
                        {
                            // An EvaluationInProgressException from restart is reported as
                            // EVALUATION_IN_PROGRESS, and the request is not retried.
                            request.getApplication().mathEngineError(MapleEngineErrorType.EVALUATION_IN_PROGRESS, e.getLocalizedMessage());
                        }
                    } else
                    if (operation == MapleEngineRequestType.IS_BUSY)
                    {
                        mathEngine.isBusy();
                    } else
                    if (operation == MapleEngineRequestType.GET_ALLOCATED_MEMORY_SIZE)
                    {
                        mathEngine.getAllocatedMemorySize();
                    } else
                    if (operation == MapleEngineRequestType.GET_USED_MEMORY_SIZE)
                    {
                        mathEngine.getUsedMemorySize();
                    } else
                    if (operation == MapleEngineRequestType.GET_TIME_USED)
                    {
                        mathEngine.getTimeUsed();
                    } else
                    if (operation == MapleEngineRequestType.ADD_RESULT_LISTENER)
                    {
                        // Each listener branch reports a wrong type and skips the cast, so a
                        // wrong object does not throw ClassCastException.
                        if (!(parameters[0] instanceof MathEngineResultListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.addMathEngineResultListener((MathEngineResultListener)parameters[0]);
                    } else
                    if (operation == MapleEngineRequestType.REMOVE_RESULT_LISTENER)
                    {
                        if (!(parameters[0] instanceof MathEngineResultListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.removeMathEngineResultListener((MathEngineResultListener)parameters[0]);
                    } else
                    if (operation == MapleEngineRequestType.ADD_STATUS_LISTENER)
                    {
                        if (!(parameters[0] instanceof MathEngineStatusListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.addMathEngineStatusListener((MathEngineStatusListener)parameters[0]);
                    } else
                    if (operation == MapleEngineRequestType.REMOVE_STATUS_LISTENER)
                    {
                        if (!(parameters[0] instanceof MathEngineStatusListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.removeMathEngineStatusListener((MathEngineStatusListener)parameters[0]);
                    } else
                    if (operation == MapleEngineRequestType.ADD_CALLBACK_LISTENER)
                    {
                        if (!(parameters[0] instanceof MathEngineCallbackListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.addMathEngineCallbackListener((MathEngineCallbackListener)parameters[0]);
                    } else
                    if (operation == MapleEngineRequestType.REMOVE_CALLBACK_LISTENER)
                    {
                        if (!(parameters[0] instanceof MathEngineCallbackListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.removeMathEngineCallbackListener((MathEngineCallbackListener)parameters[0]);
                    } else
                    if (operation == MapleEngineRequestType.ADD_STREAM_CALLBACK_LISTENER)
                    {
                        if (!(parameters[0] instanceof MathEngineStreamCallbackListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.addMathEngineStreamCallbackListener((MathEngineStreamCallbackListener)parameters[0]);
                    } else
                    if (operation == MapleEngineRequestType.REMOVE_STREAM_CALLBACK_LISTENER)
                    {
                        if (!(parameters[0] instanceof MathEngineStreamCallbackListener))
                            request.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");
                        else
                            mathEngine.removeMathEngineStreamCallbackListener((MathEngineStreamCallbackListener)parameters[0]);
                    }
                }
            } while (true);
        }
    }

    /**
     * The single engine that every request handled by this thread is sent to.
     */
    private MapleLocalOEMEngine mathEngine;
    private static Log log;
    private static final Category APP_MATHENGINETHREAD = new Category("App.MathEngineThread");

    /**
     * Reads ApplicationManager.log once, when this class is initialized; later changes to that
     * field are not seen here.
     */
    static 
    {
        log = ApplicationManager.log;
    }
}
