/*
 * Connects a math engine to a Maplet: it registers two stream callback listeners and one result
 * listener on the engine, turns Maplet source into createMaplet notifications, and sends
 * expressions to the engine as ACML evaluation requests. A request goes out through evaluate while
 * the engine's monitor is held, and the reply comes back on the ACML stream to
 * MapleConnectionAcmlParser, which builds Targets and fires a MathResultEvent. Plot replies
 * instead go out again, one evaluation per target, with the target string attached; ResultListener
 * turns each of these into an event. Call setMathEngine (the three-argument constructor does
 * this), then initialize, then add the listeners, then call notifyGuiMLInit.
 */
package com.tallezo.maplets;

import com.tallezo.applicationmanager.MathEngineRequestBuffer;
import com.tallezo.maplets.acml.AcmlConnection;
import com.tallezo.maplets.acml.AcmlCreator;
import com.tallezo.maplets.acml.AcmlParser;
import com.tallezo.maplets.xml.MapletXmlElement;
import com.tallezo.mathconnection.DisconnectedException;
import com.tallezo.mathconnection.EvaluateException;
import com.tallezo.mathconnection.EvaluationInProgressException;
import com.tallezo.mathconnection.InvalidMathObjectException;
import com.tallezo.mathconnection.MapleOEMEngine.MapleEngine;
import com.tallezo.mathconnection.MapleOEMEngine.MapleOEMEngineStreamCallbackResult;
import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineDisposedException;
import com.tallezo.mathconnection.MathEngineResultAdapter;
import com.tallezo.mathconnection.MathEngineResultEvent;
import com.tallezo.mathconnection.MathEngineStreamCallbackEvent;
import com.tallezo.mathconnection.MathEngineStreamCallbackListener;
import com.tallezo.mathconnection.MathEngineStreamCallbackResult;
import com.tallezo.mathobject.MapleObject.MapleObjectFactory;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;
import com.tallezo.mathobject.MathObjectGenericFactory;
import com.tallezo.mathobject.MathObjectImage;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * This class handles the connection between a Maple kernel and a Maplet
 */
public class MapleConnection extends MapletKernelConnection implements
        CommandDictator, MathObjectEvaluator, AcmlConnection {
    /**
     * Starting capacity of the three listener lists and of the processed list that shutdown
     * builds.
     */
    private static final int LISTENER_COUNT = 2; // initial capacity of each listener list
    /**
     * Chosen by initialize from the engine's type, or set through setMathObjectFactory; it turns
     * expression strings into math objects in evaluate, wrapExpression and the ACML parser.
     */
    protected MathObjectFactory mathObjectFactory;
    /**
     * Made on the first ACML callback with whatever MapletContext is set at that moment; later
     * calls to setMapletContext do not reach a parser that already exists.
     */
    protected AcmlParser acmlParser;
    /**
     * Becomes true at the end of notifyGuiMLInit, even when reading the source file failed.
     */
    private boolean valid;

    /**
     * Also serves as the lock object for listener registration and for every evaluate call.
     */
    protected MathEngine mathEngine;
    /**
     * Holds a file path for SOURCE_IS_FILE and ADML text for SOURCE_IS_ADML; this class does not
     * read it for SOURCE_IS_COMMAND.
     */
    protected String source;
    SourceType sourceType;
    protected AcmlStreamListener acmlListener;
    protected AdmlStreamListener admlListener;
    protected ResultListener resultListener;
    /**
     * Holds CommandListeners; getParameter and setParameter walk it in the order the listeners
     * were added.
     */
    protected ArrayList commandListenerList = new ArrayList(LISTENER_COUNT);
    protected ArrayList mathResultListenerList = new ArrayList(LISTENER_COUNT);
    protected ArrayList mapletCreateListenerList = new ArrayList(LISTENER_COUNT);
    protected MapletContext theMapletContext;

    /**
     * Nothing registered by an earlier call is removed here, so call this once per connection
     * before initialize.
     */
    public void setMathEngine(MathEngine theMathEngine) {
        mathEngine = theMathEngine;
        // allocate and register listeners
        acmlListener = new AcmlStreamListener();
        // Each registration takes the engine's monitor, the same one evaluate holds, so it cannot
        // interleave with a request being sent.
        synchronized (mathEngine) { // lock shared resource: MathEngine
            mathEngine.addMathEngineStreamCallbackListener(acmlListener);
        }
        admlListener = new AdmlStreamListener();
        synchronized (mathEngine) { // lock shared resource: MathEngine
            mathEngine.addMathEngineStreamCallbackListener(admlListener);
        }
        resultListener = new ResultListener();
        synchronized (mathEngine) { // lock shared resource: MathEngine
            mathEngine.addMathEngineResultListener(resultListener);
        }
    }

    public void setSource(String theSource) {
        source = theSource;
    }

    public void setSourceType(SourceType theSourceType) {
        sourceType = theSourceType;
    }

    /**
     * The code is neither stored nor checked.
     */
    public void setAuthenticationCode(String theAuthenticationCode) {
    }

    /**
     * Must run before the string evaluate overloads and wrapExpression, which use
     * mathObjectFactory; it replaces any factory given to setMathObjectFactory.
     */
    public void initialize() {
        assert mathEngine != null; // set by setMathEngine

        // Maple engines get the Maple object factory, and any other non-null engine gets the
        // generic one.
        if (mathEngine instanceof MapleEngine) {
            mathObjectFactory = new MapleObjectFactory();
        } else if (mathEngine != null) {
            // fall back to a generic factory for other engines
            mathObjectFactory = new MathObjectGenericFactory();
        } else {
            assert false : "Don't know how to make MathObject for this MathEngine, class " + mathEngine.getClass();
        }
    }

    /**
     * Loads the Maplet source that sourceType selects and passes it to createMaplet, so
     * MapletCreateListeners must be added before this runs; SOURCE_IS_COMMAND starts no Maplet
     * here.
     */
    protected void notifyGuiMLInit() {
        assert mathObjectFactory != null;
        assert mathEngine != null;

        if (sourceType != SourceType.SOURCE_IS_COMMAND) {
            if (sourceType == SourceType.SOURCE_IS_FILE) {
                try {
                    // don't bother with parsing, assume we have XML
                    FileReader sourceReader = new FileReader(source);
                    // Holds one character per read, or -1 at end of file.
                    int readByte = 0;
                    StringWriter sourceWriter = new StringWriter();

                    while ((readByte = sourceReader.read()) != -1) {
                        sourceWriter.write(readByte);
                    }

                    sourceReader.close();

                    // start processing file contents
                    createMaplet(sourceWriter.toString().trim());
                } catch (FileNotFoundException e) {
                    // A missing or unreadable file is only printed; no Maplet is created, and the
                    // connection is still marked valid below.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (sourceType == SourceType.SOURCE_IS_ADML) {
                // assume source contains ADML, handle like an ADML stream
                createMaplet(source);
            }
        }

        valid = true;
    }

    /**
     * Hands the same source string to each MapletCreateListener in the order they were added; it
     * is called from notifyGuiMLInit and from each ADML stream callback.
     */
    protected void createMaplet(String mapletSource) {
        assert mapletSource != null;

        // The list must not change while this loop runs, because ArrayList's iterator then throws
        // ConcurrentModificationException on the next step.
        ListIterator listenerIterator = mapletCreateListenerList.listIterator();

        // notify all who might want to respond to createMaplet()
        while (listenerIterator.hasNext()) {
            try {
                // hasNext has already been checked, so NoSuchElementException is not expected
                // here.
                Object listener = listenerIterator.next();
                assert listener instanceof MapletCreateListener;
                ((MapletCreateListener)listener).createMaplet(mapletSource);
            } catch (NoSuchElementException e) {
                assert false : "Fell off the end of mapletCreateListenerList";
                e.printStackTrace();
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void evaluate(MathObject theExpression, Target theT) {
        evaluate(theExpression, new Target[] { theT });
    }

    public void evaluate(MathObject theExpression, Target[] theTargets) {
        // AcmlCreator builds an ACML evaluation object that carries the targets; the answer later
        // arrives through AcmlStreamListener, not as a return value.
        MathObject evaluation = AcmlCreator.createEvaluation(theExpression, theTargets, mathObjectFactory);
        evaluate(evaluation);
    }

    public void evaluate(String theExpression, Target theT) {
        evaluate(theExpression, new Target[] { theT });
    }

    /**
     * The text is parsed by the factory before anything is sent, so initialize or
     * setMathObjectFactory must have run first.
     */
    public void evaluate(String theExpression, Target[] theT) {
        // mathObjectFactory could be null if the client runs
        // before initialize()
        evaluate(mathObjectFactory.createFromExpression(theExpression),
                theT);
    }

    /**
     * Passing null for the string picks the engine's one-argument evaluate.
     */
    protected void evaluate(MathObject theObject) {
        evaluate(null, theObject);
    }

    /**
     * The string is the target string "elementID,parameter" when this is called from the plot
     * path; the engine hands it back through MathEngineResultEvent.getData, which
     * handleImageResult and handlePlotResult split again.
     */
    protected void evaluate(String theKindaXml, MathObject theObject) {
        // async call (no result); the object is assumed to be ACML already
        synchronized (mathEngine) {
            // failures are swallowed, in which case no output will return
            try {
                if (theKindaXml != null) {
                    // Request-buffer engines also receive theMapletContext with the request.
                    if (mathEngine instanceof MathEngineRequestBuffer) {
                        ((MathEngineRequestBuffer) mathEngine).evaluate(theKindaXml,
                                theObject, theMapletContext);
                    } else {
                        mathEngine.evaluate(theKindaXml, theObject);
                    }
                } else {
                    if (mathEngine instanceof MathEngineRequestBuffer) {
                        ((MathEngineRequestBuffer) mathEngine).evaluate(theObject,
                                theMapletContext);
                    } else {
                        mathEngine.evaluate(theObject);
                    }
                }
            } catch (IllegalAccessException ignore) {
                // same engine as created the math object
                assert false : Res.getString(4);
            } catch (InterruptedException infro) {
            } catch (EvaluateException ergo) {
            } catch (MathEngineDisposedException medro) {
            } catch (InvalidMathObjectException imoro) {
            }
        }
    }

    /**
     * Parses the text the same way the string evaluate does, but sends nothing.
     */
    public MathObject wrapExpression(String theExpression) {
        return mathObjectFactory.createFromExpression(theExpression);
    }

    /**
     * Disposing an engine that is already disposed is tolerated.
     */
    public void shutdownMapleConnection() {
        try {
            mathEngine.dispose();
        } catch (MathEngineDisposedException drro) {
            // engine already disposed, nothing to do
        }
    }

    public void shutdown(String connect_xml) {
        disconnectMapleConnection(connect_xml);
    }

    /**
     * A null message is replaced by the default ACML reply_modal message, and a
     * DisconnectedException is dropped.
     */
    public void disconnectMapleConnection(String connect_xml) {
        try {
            if (connect_xml == null) {
                // default disconnect message
                connect_xml = "<acml><reply_modal/></acml>";
            }

            mathEngine.disconnect(connect_xml);
        } catch (DisconnectedException e) {
            // quiet capture
        }
    }

    /**
     * Stops the running evaluation; a disposed engine is ignored.
     */
    public void interrupt() {
        try {
            mathEngine.stop();
        } catch (MathEngineDisposedException ignorable) {
            // trying to stop a dead engine is ok
        }
    }

    /**
     * Repeats restart until it does not throw EvaluationInProgressException, sleeping 100 ms
     * between tries; an evaluation that lasts 350 ms therefore costs about four tries.
     * RESTART_INTERRUPT stops the evaluation first, so the loop usually ends at once. An interrupt
     * during the sleep is dropped and the loop continues.
     */
    public void restart(RestartCondition rc) {
        boolean done = false;
        if (rc == RestartCondition.RESTART_INTERRUPT) {
            interrupt();
        }
        while (!done) {
            try {
                // Set before the call so that a normal return, or a MathEngineDisposedException,
                // ends the loop; only the in-progress case sets it back to false.
                done = true;
                mathEngine.restart();
            } catch (EvaluationInProgressException epipro) {
                /*
                 * try again in a moment
                 * the restart() call won't stop an active
                 * evaluation: must be interrupted by another
                 * thread
                 */
                done = false;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
            } catch (MathEngineDisposedException medro) {
                // restarting a dead engine is ok
            }
        }
    }

    /**
     * Duplicates are not checked: a listener added twice receives each event twice.
     */
    public void addMathResultListener(MathResultListener theListener) {
        mathResultListenerList.add(theListener);
    }

    public void removeMathResultListener(MathResultListener theListener) {
        mathResultListenerList.remove(theListener);
    }

    public void addMapletCreateListener(MapletCreateListener theListener) {
        mapletCreateListenerList.add(theListener);
    }

    public void removeMapletCreateListener(MapletCreateListener theListener) {
        mapletCreateListenerList.remove(theListener);
    }

    public void addCommandListener(CommandListener theListener) {
        commandListenerList.add(theListener);
    }

    public void removeCommandListener(CommandListener theListener) {
        commandListenerList.remove(theListener);
    }

    /**
     * Asks the CommandListeners in order, and the first one to return a value wins, so later
     * listeners are not asked. For a single listener that throws ParameterNotFoundException, that
     * exception is rethrown.
     */
    public String getParameter(String element_name, String param_name)
            throws ElementNotFoundException, ParameterNotFoundException {
        CommandListener currentListener = null;
        ElementNotFoundException elementNotFound = null;
        ParameterNotFoundException parameterNotFound = null;
        ListIterator listenerIterator = commandListenerList.listIterator();

        while (listenerIterator.hasNext()) {
            try {
                Object listenerPreTmp = listenerIterator.next();
                assert listenerPreTmp instanceof CommandListener;
                currentListener = (CommandListener) listenerPreTmp;

                try {
                    // nonnull/valid values are found here, or else throw
                    return currentListener.getParameter(element_name, param_name);
                } catch (ElementNotFoundException e) {
                    // Only the most recent exception of each kind is kept; a later listener's
                    // exception replaces an earlier one.
                    elementNotFound = e;
                } catch (ParameterNotFoundException re) {
                    parameterNotFound = re;
                }
            } catch (NoSuchElementException e) {
                assert false : "Fell off the end of the commandListenerList: \n" + e;
            }
        }

        // both can't have been assigned
        assert ((elementNotFound == null) || (parameterNotFound == null));

        // if we're here, we haven't found the appropriate value
        if (elementNotFound != null) {
            // ElementNotFoundException takes precedence over ParameterNotFoundException.
            throw elementNotFound;
        } else {
            throw parameterNotFound;
        }
    }

    /**
     * Unlike getParameter, every listener is asked, even after one succeeds. For example, if
     * listener A sets the value and listener B throws TypeMismatchException, A's change stays in
     * place and the TypeMismatchException is still thrown.
     */
    public void setParameter(String element_name, String param_name,
                             String value) throws ElementNotFoundException,
            ParameterNotFoundException, TypeMismatchException,
            IllegalValueException {
        CommandListener currentListener = null;
        ElementNotFoundException elementNotFound = null;
        ParameterNotFoundException parameterNotFound = null;
        TypeMismatchException mismatchErr = null;
        IllegalValueException illegalTypeErr = null;
        ListIterator listenerIterator = commandListenerList.listIterator();

        while (listenerIterator.hasNext()) {
            try {
                Object listenerPreTmp = listenerIterator.next();
                assert listenerPreTmp instanceof CommandListener;
                currentListener = (CommandListener) listenerPreTmp;

                try {
                    // A successful set does not stop the loop and does not clear exceptions
                    // already recorded.
                    currentListener.setParameter(element_name, param_name, value);
                } catch (ElementNotFoundException e) {
                    elementNotFound = e;
                } catch (ParameterNotFoundException re) {
                    parameterNotFound = re;
                } catch (TypeMismatchException tmre) {
                    mismatchErr = tmre;
                } catch (IllegalValueException vre) {
                    illegalTypeErr = vre;
                }
            } catch (NoSuchElementException e) {
                assert false : "Fell off the end of the commandListenerList: \n" + e;
            }
        }

        // only one of the recorded exceptions is thrown, checked in this order
        if (elementNotFound != null) {
            throw elementNotFound;
        }

        if (parameterNotFound != null) {
            throw parameterNotFound;
        }

        if (mismatchErr != null) {
            throw mismatchErr;
        }

        if (illegalTypeErr != null) {
            throw illegalTypeErr;
        }
    }

    /**
     * The shared processed list means that a listener registered in several lists receives one
     * shutdownRequest; command listeners go first, then result listeners, then Maplet create
     * listeners.
     */
    public void shutdown() {
        ArrayList processed = new ArrayList(LISTENER_COUNT);

        // each list is processed in reverse order, most recently added listeners first
        shutdownListenerList(commandListenerList, processed);
        shutdownListenerList(mathResultListenerList, processed);
        shutdownListenerList(mapletCreateListenerList, processed);
    }

    /**
     * Walks the list from its last index down to 0, so the most recently added listener is handled
     * first.
     */
    private void shutdownListenerList(ArrayList unprocessedList, ArrayList processedList) {
        Object shutdownObject = null;

        for (int count = unprocessedList.size() - 1; count >= 0; --count) {
            shutdownObject = unprocessedList.get(count);

            // contains compares with equals, so objects that are equal count as one handler.
            if (!processedList.contains(shutdownObject)) {
                // Listeners that are not MapletShutdownHandlers are skipped and not recorded.
                if (shutdownObject instanceof MapletShutdownHandler) {
                    ((MapletShutdownHandler) shutdownObject).shutdownRequest(MapletShutdownHandler.Clients.MATH_ENGINE);
                    processedList.add(shutdownObject);
                }
            }
        }
    }

    /**
     * Delivers to the MathResultListeners in the order they were added; the list must not change
     * while it is being delivered.
     */
    protected void fireMathResultEvent(MathResultEvent e) {
        Object tmpListener = null;
        ListIterator listenerIterator = mathResultListenerList.listIterator();

        while (listenerIterator.hasNext()) {
            try {
                tmpListener = listenerIterator.next();
                assert tmpListener instanceof MathResultListener;
                ((MathResultListener) tmpListener).result(e);
            } catch (NoSuchElementException badThingForSure) {
                assert false : "Fell off the end of the MathResultListenerList";
                badThingForSure.printStackTrace();
            }
        }
    }

    /**
     * Handles final results from the engine. Only plot and image results go on to listeners, and
     * any other kind of result is dropped here; results that are not plots reach listeners through
     * the ACML parser instead.
     */
    protected class ResultListener extends MathEngineResultAdapter {
        public void result(MathEngineResultEvent e) {
            MathEngineResultEvent unwrapped = null;
            MathObject pretmp = e.getResult();

            if (pretmp instanceof MaplePlotObject) {
                unwrapped = e;
                handlePlotResult(unwrapped, (MaplePlotObject) pretmp);
            } else if (pretmp instanceof MathObjectImage) {
                unwrapped = e;
                handleImageResult(unwrapped, pretmp);
            }
        }
    }

    /**
     * Splits getData at its first comma. For example, "p1,value" gives element "p1" and parameter
     * "value", "p1" gives a null parameter, and "a,b,c" gives "a" and "b,c".
     */
    protected void handleImageResult(MathEngineResultEvent theEvent, MathObject theImage) {
        // target string "elementID,parameter" passed into this ResultEvent
        String targetString = theEvent.getData();
        int comma = targetString.indexOf(',');
        String elementID = comma < 0 ? targetString : targetString.substring(0, comma);
        String parameter = comma < 0 ? null : targetString.substring(comma + 1);
        Target theTarget = new Target(elementID, parameter);
        MathResultEvent newEvent = new MathResultEvent(this,
                new Target[] { theTarget });
        // The image object itself becomes the event's result, addressed to the single Target.
        newEvent.setResult(theImage);
        fireMathResultEvent(newEvent);
    }

    protected void handlePlotResult(MathEngineResultEvent theEvent, MaplePlotObject thePlot) {
        // target string "elementID,parameter" passed into this ResultEvent
        String targetString = theEvent.getData();
        // The split matches handleImageResult and is built from the targetString made in
        // traverse_reply_evaluate_expression_post. Everything before the first comma is the
        // element ID and the rest is the parameter; without a comma there is no parameter.
        int comma = targetString.indexOf(',');
        String elementID = comma < 0 ? targetString : targetString.substring(0, comma);
        String parameter = comma < 0 ? null : targetString.substring(comma + 1);
        Target theTarget = new Target(elementID, parameter);
        MathResultEvent newEvent = new MathResultEvent(this,
                new Target[] { theTarget });
        // The plot object is passed on unchanged as the result, and the event's source is the
        // connection.
        newEvent.setResult(thePlot);
        fireMathResultEvent(newEvent);
    }

    /**
     * Both stream listeners are registered on the same engine, so each one filters by stream name.
     * This one parses the first argument and returns any parser output to the engine as the
     * callback result.
     */
    protected class AcmlStreamListener implements MathEngineStreamCallbackListener {
        public MathEngineStreamCallbackResult callback(MathEngineStreamCallbackEvent e) {
            String streamName = e.getStreamName();
            MapleOEMEngineStreamCallbackResult streamCbacResult = null;

            if (!streamName.equals("ACML")) {
                // only the ACML stream is handled here
                return null;
            }

            // The parser is made lazily, so theMapletContext must be set before the first ACML
            // reply arrives.
            if (acmlParser == null) {
                acmlParser = new MapleConnectionAcmlParser(theMapletContext);
            }

            String stream = acmlParser.parseAcml(e.getArguments()[0]);

            // A null result from the parser means there is no reply for the engine.
            if (stream == null) {
                return null;
            }

            // switch on mathEngine type, if it's a MapleEngine then do this
            if (mathEngine instanceof MapleEngine) {
                streamCbacResult = new MapleOEMEngineStreamCallbackResult(stream);
            } else if (mathEngine != null) {
                streamCbacResult = new MapleOEMEngineStreamCallbackResult(stream);
            } else {
                assert false : "Don't know how to make MathEngineStreamCallbackResults for this MathEngine, class " + mathEngine.getClass();
            }

            return streamCbacResult;
        }
    }

    /**
     * Hooks the parser's post-traversal of an evaluation reply, turning the reply into a
     * MathResultEvent or into per-target plot evaluations.
     */
    public class MapleConnectionAcmlParser extends AcmlParser {
        public MapleConnectionAcmlParser(MapletContext mapletContext) {
            super(mapletContext, MapleConnection.this);
        }

        /**
         * Synchronized on the parser, so replies are handled one at a time.
         */
        public synchronized void traverse_reply_evaluate_expression_post(MapletXmlElement eli) {
            boolean isPlotExpression = false; // set to true if we detect expression is a PLOT, PLOT3D, or INTERFACE_ACML(3D)PLOT command.

            // did an error occur?
            MapletXmlElement.MapletXmlElementNodeList errs = eli.getElementsByTagName("error");
            assert (errs != null);

            // An error reply produces no event, so listeners for its targets receive nothing.
            if (errs.getLength() > 0) {
                // error reply, ignore
            } else {
                // no error, convert the expression back into a math object
                MathObject ret = null;
                MapletXmlElement.MapletXmlElementNodeList subeli = eli.getElementsByTagName("content");
                assert subeli.getLength() > 0;

                String content = getContentFromContentElements(eli);

                // For example, "PLOT(CURVES(...))" becomes "print(PLOT(CURVES(...)))", and that
                // string is what each target's plot evaluation sends.
                if (content.startsWith("PLOT(") ||
                        content.startsWith("PLOT3D(") ||
                        content.startsWith("INTERFACE_ACMLPLOT(") ||
                        content.startsWith("INTERFACE_ACMLPLOT3D(")) {
                    // plot structures are wrapped in print() and evaluated per target
                    isPlotExpression = true;
                    content = "print(" + content + ")";
                }

                try {
                    // The factory parses the possibly wrapped content; an IllegalArgumentException
                    // leaves ret null.
                    ret = MapleConnection.this.mathObjectFactory.createFromExpression(content);
                    assert ret != null;
                } catch (IllegalArgumentException badness) {
                    assert false : "This expression can't be converted into a math object: \n\t" + content +
                            "This was the original exception: \n " + badness;
                }

                MapletXmlElement.MapletXmlElementNodeList targets = eli.getElementsByTagName("target");
                // target list of appropriate size
                Target[] processedTargets = new Target[targets.getLength()];
                MapletXmlElement target = null;
                String referenceString = null;
                String parameterString = null;
                String elementID = null;
                String parameter = null;

                // build the Target objects
                for (int tok = 0; tok < targets.getLength(); ++tok) {
                    target = targets.item(tok);
                    assert target != null;

                    referenceString = target.getAttribute("reference");
                    parameterString = target.getAttribute("parameter");
                    assert (referenceString != null);

                    // Calling toString on a String returns the same string.
                    elementID = referenceString.toString();
                    // not going to want to print() it, no target (was math only)
                    if ("_____null_target_____".equals(elementID)) {
                        isPlotExpression = false;
                    }

                    // parameter is optional
                    parameter = null;

                    // Without a parameter attribute the Target gets a null parameter.
                    if (parameterString != null) {
                        parameter = parameterString.toString();
                    }

                    processedTargets[tok] = new Target(elementID, parameter);
                }

                MathResultEvent returnsOhTheHumanity = null;

                // Anonymous classes can only capture final locals, so the thread below reads these
                // copies.
                final Target[] outgocking = processedTargets;
                final MathObject finalMathResult = ret;

                // The source of this event is the parser, whereas the events built in
                // handleImageResult and handlePlotResult use the connection.
                returnsOhTheHumanity = new MathResultEvent(this, processedTargets);
                assert ret != null;
                returnsOhTheHumanity.setResult(ret);

                // For plots, each target gets its own thread that sends the printed plot with that
                // target's string; its result returns through ResultListener rather than through
                // the event built above.
                if (isPlotExpression) {
                    for (int count = 0; count < outgocking.length; ++count) {
                        // for each target, evaluate the created math object
                        // with the target string
                        final String targetString =
                                outgocking[count].getElementID() +
                                (outgocking[count].getParameter() == null ? "" :
                                "," + outgocking[count].getParameter());

                        // Builds the target string first. For example, element "p1" with parameter
                        // "value" gives "p1,value", and element "p1" with a null parameter gives
                        // "p1".
                        Thread threadOfDestiny = new Thread() {
                            public void run() {
                                MapleConnection.this.evaluate(targetString, finalMathResult);
                            }
                        };

                        // Each thread blocks on the engine's monitor inside evaluate, so the
                        // per-target requests go out one at a time in no fixed order.
                        threadOfDestiny.setPriority(Thread.MIN_PRIORITY);
                        threadOfDestiny.start();
                    }
                } else {
                    // not a plot structure, proceed as soon as possible to listeners
                    MapleConnection.this.fireMathResultEvent(returnsOhTheHumanity);
                }
            }
        }
    }

    /**
     * The ADML stream carries application XML, which is handed straight to createMaplet; this
     * listener never returns a result to the engine.
     */
    protected class AdmlStreamListener implements MathEngineStreamCallbackListener {
        public MathEngineStreamCallbackResult callback(MathEngineStreamCallbackEvent e) {
            String streamName = e.getStreamName();

            if (!streamName.equals("ADML")) {
                return null;
            }

            // one argument, same code for whatever the MathEngine is
            assert e.getArgumentCount() == 1;

            // application XML to be passed off to the parser
            createMaplet(e.getArguments()[0]);

            return null;
        }
    }

    /**
     * A fixed set of three instances with a private constructor; notifyGuiMLInit compares them by
     * identity.
     */
    public static class SourceType {
        protected int type;

        private SourceType() {
            // Static fields initialize in textual order, so typeCounter is 0 before the constants
            // below are built, which gives them types 0, 1 and 2.
            type = typeCounter++;
        }

        private static int typeCounter = 0;

        public static final SourceType SOURCE_IS_COMMAND = new SourceType();
        public static final SourceType SOURCE_IS_FILE = new SourceType();
        public static final SourceType SOURCE_IS_ADML = new SourceType();
    }

    /**
     * Read by evaluate for request-buffer engines, and by the ACML parser when it is made on the
     * first ACML callback.
     */
    public void setMapletContext(MapletContext mapletContext) {
        theMapletContext = mapletContext;
    }

    /**
     * A later call to initialize replaces this factory.
     */
    public void setMathObjectFactory(MathObjectFactory factory) {
        mathObjectFactory = factory;
    }

    /**
     * Registers the listeners at construction, but initialize must still run before strings can be
     * evaluated.
     */
    public MapleConnection(MathEngine theMathEngine,
                           String theSource, SourceType theSourceType) {
        super(0, 0);
        assert theMathEngine != null : "theMathEngine == null";
        setMathEngine(theMathEngine);
        setSource(theSource);
        setSourceType(theSourceType);
    }

    /**
     * No engine is set here, so setMathEngine must run before initialize, evaluate, interrupt,
     * restart or any shutdown method.
     */
    public MapleConnection(int language, int origin) {
        super(language, origin);
    }
}
