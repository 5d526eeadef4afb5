/*
 * A Maplet element that shows a 2D or 3D plot inside a Swing panel and drives its animation from
 * Maplet parameters. createJComponent builds the panel from the element's attributes and loads the
 * "value". A dotm string is parsed here by createPlotFromDotM, and any other value is handed to
 * the Maplet context for evaluation. setMaplePlotObject installs a plot: 2D data goes into a
 * document model and view built by createJackalopePlot, and 3D data goes into a PlotManager bound
 * to the two controllers. The Swing swap is queued on the event thread. Animation flags are shared
 * fields that setParameter writes and the two setAttributes overloads read and reset, while
 * plotChanging holds back attribute pushes until a queued swap finishes.
 */
package com.tallezo.maplets.elements;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.client.dag.DagUtil;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.PlotTarget;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelObserver;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.plot.Plot2DContext;
import com.tallezo.mathdoc.model.plot.Plot2DModel;
import com.tallezo.mathdoc.model.plot.PlotModelTag;
import com.tallezo.mathdoc.model.plot.PlotTopLevelAttributeSet;
import com.tallezo.mathdoc.model.plot.builders.PlotFactory;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;
import com.tallezo.plot.PlotManager;
import com.tallezo.plot.util.PlotAPIError;
import com.tallezo.plot.util.PlotInternalError;
import com.tallezo.plot.util.PlotStructureError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Parameters are matched by name without regard to case. The panel returned by createJComponent
 * stays in place while plot views are swapped inside it.
 */
public class MDagPlotter extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, MaplePlotObjectSettable {

    /**
     * The outer JPanel. It is created once and then reused, and each installed plot view replaces
     * this panel's children rather than the panel itself.
     */
    private javax.swing.JComponent plotComponent = null;
    /**
     * Non-null only while a 3D plot is shown, because installing a 2D plot sets it to null.
     * setParameter also drops it when it has no animation model.
     */
    private com.tallezo.plot.PlotManager plotManager = null;
    /**
     * Bound to plotManager when a 3D plot is installed. copy() gives each clone fresh instances of
     * both controllers.
     */
    private com.tallezo.plot.controller.PlotDataController plotController;
    private com.tallezo.plot.controller.AnimationController animController;

    /**
     * A dotm fallback plot, loaded when no value is given or a plot fails to load. It starts with
     * "-%", so isDotM accepts it.
     */
    private static final String EMPTY_PLOT = "-%%PLOTG6#-%*AXESSTYLEG6#%%NONEG";

    /**
     * Frame delay in milliseconds. -1 means unset, and both setAttributes overloads ignore values
     * of zero or less.
     */
    private int delay = -1;
    /**
     * Looping flags for the animation. The 2D path loops if either one is true, and the 3D path
     * lets cyclic override continuous.
     */
    private boolean continuous = true, cyclic = false;
    /**
     * Animation commands. The step commands frame_forward, frame_backwards, to_end and to_start
     * are cleared once setAttributes applies them. setParameter keeps play apart from stop and
     * pause.
     */
    private boolean frame_forward = false, frame_backwards = false, to_end = false, to_start = false, stop = false, pause = false, play = false, reverse = false;
    /**
     * Background colour, reused for each new plot view and passed to the 3D PlotManager
     * constructor.
     */
    private java.awt.Color color = Color.white;
    private String tooltip = null;
    /**
     * True from the start of a plot load until the queued swap runnable ends. While it is true,
     * setParameter only stores values.
     */
    private boolean plotChanging = false;

    /**
     * Set by createPlotFromDotM. When non-null, it overrides the object passed to
     * setMaplePlotObject, and it is cleared once the swap is queued.
     */
    private com.tallezo.mathobject.MapleObject.MapleDagPlotObject initialPlot = null;
    /**
     * The plot last installed; getParameter("value") prints it back.
     */
    private com.tallezo.mathobject.MapleObject.MapleDagPlotObject currentPlot = null;
    /**
     * Created lazily for 2D plots and set to null when a 3D plot is installed, so a non-null
     * docModel marks a 2D plot as shown.
     */
    private com.tallezo.mathdoc.model.WmiMathDocumentModel docModel = null;
    private com.tallezo.mathdoc.view.WmiMathDocumentView docView = null;
    
    

    /**
     * Creates a clone of this MapletElement.
     */
    public MapletElement copy() {
		// The clone gets new controllers, so it does not share controller objects with this
		// element.
		MDagPlotter copy = (MDagPlotter)super.copy();
		copy.plotController = new com.tallezo.plot.controller.PlotDataController();
		copy.animController = new com.tallezo.plot.controller.AnimationController();
		return copy;
	}

    /**
     * Creates the swing component for this Element, if it hasn't been created yet.  If the component
     * has already been created, then it is returned instead.
     */
    public JComponent createJComponent() throws ComponentAccessException {
         // Later calls return the cached panel without reading the attributes again.
         if (plotComponent != null) {
            return plotComponent;
        }

        plotComponent = new JPanel();
        try {
            // Defaults of 400 by 400 apply when the width or height attributes are empty.
            int width = 400;
            int height = 400;

            plotComponent.setBackground(color);

            Object p;

            // Set the attributes all at once:
            String attr = getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                color = ElementAttributes.stringToColor(attr);
                plotComponent.setBackground(color);
            }

            attr = getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                // A non-numeric height makes Integer.valueOf throw NumberFormatException. The
                // catch below turns it into a ComponentAccessException.
                height = Integer.valueOf(attr).intValue();
            }

            attr = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {

                // Each "__newline__" becomes "<br>", and the text is wrapped in html only if a
                // replacement happened. For example, "a__newline__b" becomes
                // "<html>a<br>b</html>", while "ab" stays as it is.
                String a = attr.replaceAll("__newline__", "<br>");
                if (!a.equals(attr)) {
                    attr = "<html>" + a + "</html>";
                }

                plotComponent.setToolTipText(attr);
                tooltip = attr;
            }

            attr = getAttribute("delay");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                // Stored only; the delay is applied later by setAttributes, when the plot has more
                // than one frame or is a 3D animation.
                delay = Integer.valueOf(attr).intValue();
            }

            attr = getAttribute("play");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                play = ElementAttributes.stringToBoolean(attr);
            }

            attr = getAttribute("continuous");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                continuous = ElementAttributes.stringToBoolean(attr);
            }

            attr = getAttribute("cyclic");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                cyclic = ElementAttributes.stringToBoolean(attr);
            }

            attr = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                plotComponent.setVisible(ElementAttributes.stringToBoolean(attr));
            }

            attr = getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                width = Integer.valueOf(attr).intValue();
            }

            // Preferred, minimum and maximum sizes are all set to the same size to pin the panel.
            // Each plot view installed later copies the holder's preferred size.
            final java.awt.Dimension dim = new java.awt.Dimension(width, height);
            plotComponent.setPreferredSize(dim);
            plotComponent.setMinimumSize(dim);
            plotComponent.setMaximumSize(dim);

            plotComponent.setVisible(true);
            plotComponent.invalidate();


            // Check for a value for the plot.  If none present, simply default to a NONE plot
            attr = getAttribute("value");
            // With no value, the fallback plot is used, so a plot is still loaded below.
            if (!ElementAttributes.isAttributeNonEmpty(attr)) {
                attr = EMPTY_PLOT;
            }

            if (ElementAttributes.isAttributeNonEmpty(attr)) {
                // A dotm value is parsed locally. If createPlotFromDotM reports failure (after
                // showing its own error), the fallback plot is loaded instead.
                if (isDotM(attr)) {
                    if (!createPlotFromDotM(attr, plotComponent)) {
                        createPlotFromDotM(EMPTY_PLOT, plotComponent);          // Restore Empty Plot
                    }
                } else {
                    // The fallback plot goes in first as a placeholder. The value is then treated
                    // as an expression to evaluate, and the target names this element's reference
                    // and its "value" parameter.
                    createPlotFromDotM(EMPTY_PLOT, plotComponent);          // Restore Empty Plot
                    final String plotVal = MapletContext.makeStringXMLClean(attr);
                    final Target[] aliases = new Target[]{new PlotTarget(getAttribute("reference"), "value")};

                    getMapletContext().setNoActionsFlag(false);
                    // Marks a swap in progress so setParameter does not push attributes onto the
                    // placeholder plot.
                    plotChanging = true;
                    getMapletContext().evaluate(plotVal, aliases);
                }
            }
        } catch (Exception ex) {
            // Any failure, including a bad number in width, height or delay, is rethrown as
            // ComponentAccessException. plotComponent was assigned before the try, so a later call
            // returns the partly configured panel.
            throw new ComponentAccessException(ex.toString());
        }

        return plotComponent;
    }

    /**
     * Returns true when the plot was parsed and handed to setMaplePlotObject. Any exception is
     * shown in an error dialog and reported as false instead of being thrown.
     */
    private boolean createPlotFromDotM(final String dotm, final javax.swing.JComponent plotComp) {
        boolean status = true;
        String attr = dotm;
        // The "base64(...)" form is unwrapped by dropping the prefix and the last character before
        // decoding. For example, "base64(XYZ)" passes "XYZ" to the decoder.
        if (attr.startsWith("base64(")) {
            attr = com.tallezo.util.Base64Encoder.decode(attr.substring("base64(".length(), attr.length() - 1));
        }

        try {
            // ISO-8859-1 maps each char of the string to exactly one byte for the DAG builder.
            final Dag dag = DagBuilder.createDag(attr.getBytes("ISO-8859-1"));

            // Each component has two children:  the first is a head that contains the "plot" keyword.
            // The second holds the plot data:
            final Dag dagHead = dag.getChild(0);
            // Child 0 names the plot kind and child 1 holds the data that is stored and later
            // printed back by getParameter.
            final Dag dagPlotData = dag.getChild(1);

            // Set before installing the plot, so setParameter only stores values until the swap
            // runnable resets it.
            plotChanging = true;

            boolean isPlot2D = true;
            // The head name decides 2D or 3D. Any other head throws, the catch below shows the
            // error, and the method returns false.
            if (DagUtil.isNameNamed(dagHead, "PLOT3D") || DagUtil.isNameNamed(dagHead, "INTERFACE_PLOT3D") || DagUtil.isNameNamed(dagHead, "INTERFACE_ACMLPLOT3D")) {
                isPlot2D = false;
            } else if (DagUtil.isNameNamed(dagHead, "PLOT") || DagUtil.isNameNamed(dagHead, "INTERFACE_PLOT") || DagUtil.isNameNamed(dagHead, "INTERFACE_ACMLPLOT")) {
                isPlot2D = true;
            } else {
                throw new ComponentAccessException("not a valid plot structure");
            }


            // Both fields point at the new object. setMaplePlotObject prefers initialPlot over its
            // argument, so this object is the one installed.
            initialPlot = new com.tallezo.mathobject.MapleObject.MapleDagPlotObject(dagPlotData, isPlot2D);
            currentPlot = initialPlot;
            setMaplePlotObject("value", initialPlot, plotComp);
        } catch(Exception ex) {
            status = false;

            // Shows the error to the user; the caller decides whether to fall back to the empty
            // plot.
            com.tallezo.maplets.MapletError.showError(ex.toString(), "Error Setting Plot");
        }

        return status;
    }

    /**
     * Returns the value of the given parameter.
     */
    public String getParameter(String paramName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String value = null;

        assert paramName != null;
        // createJComponent builds a JPanel, which this cast relies on.
        final javax.swing.JPanel comp = (JPanel) getJComponent();

        // Size, background, tooltip and visibility are read from the live panel, so they reflect
        // later setParameter calls. The animation settings come from the fields.
        if (paramName.equalsIgnoreCase("background")) {
            value = ElementAttributes.colorToString(comp.getBackground());
        } else if (paramName.equalsIgnoreCase("continuous")) {
            value = String.valueOf(continuous);
        } else if (paramName.equalsIgnoreCase("delay")) {
            value = Integer.toString(delay);
        } else if (paramName.equalsIgnoreCase("frame_backwards")) {
            value = Boolean.toString(frame_backwards);
        } else if (paramName.equalsIgnoreCase("frame_forward")) {
            value = Boolean.toString(frame_forward);
        } else if (paramName.equalsIgnoreCase("height")) {
            // Reads the preferred size, which setParameter("height") and setParameter("width")
            // update.
            value = Integer.toString(comp.getPreferredSize().height);
        } else if (paramName.equalsIgnoreCase("pause")) {
            value = Boolean.toString(pause);
        } else if (paramName.equalsIgnoreCase("play")) {
            value = Boolean.toString(play);
        } else if (paramName.equalsIgnoreCase("reverse")) {
            value = Boolean.toString(reverse);
        } else if (paramName.equalsIgnoreCase("tooltip")) {
            value = (comp.getToolTipText() == null ? "" : comp.getToolTipText());
        } else if (paramName.equalsIgnoreCase("value")) {
            boolean isPlot2D = true;
            // Returned when no plot is set. Otherwise the current plot's DAG is printed with
            // lPrint and wrapped in INTERFACE_PLOT or INTERFACE_PLOT3D according to is2d. For
            // example, a 3D plot gives "INTERFACE_PLOT3D(...);".
            value = "INTERFACE_PLOT();";

            if (currentPlot != null) {
                com.tallezo.client.dag.Dag plotData = currentPlot.getDag();
                isPlot2D = currentPlot.is2d();

                if (plotData != null) {
                    if (isPlot2D) {
                        value = "INTERFACE_PLOT(" + com.tallezo.client.dag.DagBuilder.lPrint(plotData) + ");";
                    } else {
                        value = "INTERFACE_PLOT3D(" + com.tallezo.client.dag.DagBuilder.lPrint(plotData) + ");";
                    }
                }
            }
        } else if (paramName.equalsIgnoreCase("visible")) {
            value = String.valueOf(comp.isVisible());
        } else if (paramName.equalsIgnoreCase("width")) {
            value = Integer.toString(comp.getPreferredSize().width);
        } else if (paramName.equalsIgnoreCase("reference")) {
            value = getAttribute("reference");
        } else if (paramName.equalsIgnoreCase("name")) {
            value = getAttribute("name");

            // The name falls back to the reference and then to "unknown".
            if ((value == null) || (value == "")) {
                value = getAttribute("reference");

                if ((value == null) || (value == "")) {
                    value = "unknown"; // Default value of Unknown
                }
            }
        } else {
            // Any name not matched above, including write-only commands such as stop or to_end, is
            // reported as not found.
            throw new ParameterNotFoundException(this, paramName);
        }
        assert value != null;

        if (value == null) {
            throw new ParameterAccessException(this, paramName);
        }

        // Every returned value passes through makeStringXMLClean.
        return MapletContext.makeStringXMLClean(value);
    }

    /**
     * A value counts as dotm when it starts with "-%" or "base64(". Null and any other text are
     * not dotm, and callers evaluate such text as an expression instead.
     */
    private boolean isDotM(String str) {
        return (str != null && (str.startsWith("-%") || str.startsWith("base64(")));
    }
    /**
     * Sets the given parameter to the given value.
     */
    public synchronized void setParameter(String paramName, String paramValue) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {
        assert paramName != null;
        assert paramValue != null;


        // Both dimensions are read first, so changing one keeps the other. For example, setting
        // height to 300 on a 400 by 400 panel gives 400 by 300.
        final javax.swing.JPanel topComp = (JPanel) getJComponent();

        int width = topComp.getPreferredSize().width;
        int height = topComp.getPreferredSize().height;

        if (paramName.equalsIgnoreCase("background")) {
            color = ElementAttributes.stringToColor(paramValue);
            topComp.setBackground(color);
        } else if (paramName.equalsIgnoreCase("height")) {
            height = Integer.valueOf(paramValue).intValue();
            topComp.setPreferredSize(new java.awt.Dimension(width, height));
        } else if (paramName.equalsIgnoreCase("tooltip")) {
            // An empty string clears the tooltip by storing null, both on the panel and for plot
            // views installed later.
            topComp.setToolTipText((paramValue.equals("") ? null : paramValue));
            tooltip = paramValue.equals("") ? null : paramValue;
        } else if (paramName.equalsIgnoreCase("value")) {
            boolean plotCreated = false;

            if (isDotM(paramValue)) {
                // Dotm text is parsed in place, and a false result triggers the fallback below.
                plotCreated = createPlotFromDotM(paramValue, getJComponent());
            } else {
                final String plotVal = MapletContext.makeStringXMLClean(paramValue);
                final Target[] aliases = new Target[]{new PlotTarget(getAttribute("reference"), "value")};

                // Other text is evaluated by the Maplet context, and this branch counts the plot
                // as created without checking the outcome. plotChanging is then set so the
                // attribute push at the end is skipped.
                getMapletContext().evaluate(plotVal, aliases);
                plotChanging = true;
                plotCreated = true;
            }

            if (!plotCreated) {
                // A failed dotm load leaves the fallback plot shown instead of the old one.
                createPlotFromDotM(EMPTY_PLOT, getJComponent());
            }
        } else if (paramName.equalsIgnoreCase("frame_forward")) {
			frame_forward = ElementAttributes.stringToBoolean(paramValue);
        } else if (paramName.equalsIgnoreCase("frame_backwards")) {
			frame_backwards = ElementAttributes.stringToBoolean(paramValue);
        } else if (paramName.equalsIgnoreCase("to_end")) {
			to_end = ElementAttributes.stringToBoolean(paramValue);
        } else if (paramName.equalsIgnoreCase("to_start")) {
			to_start = ElementAttributes.stringToBoolean(paramValue);
        } else if (paramName.equalsIgnoreCase("stop")) {
			// stop and pause each clear play, and play clears both of them.
			stop = ElementAttributes.stringToBoolean(paramValue);
            if (stop) {
                play = false;
            }
        } else if (paramName.equalsIgnoreCase("pause")) {
			pause = ElementAttributes.stringToBoolean(paramValue);
            if (pause) {
                play = false;
            }
        } else if (paramName.equalsIgnoreCase("play")) {
			play = ElementAttributes.stringToBoolean(paramValue);
            if (play) {
                stop = false;
                pause = false;
            }
        } else if (paramName.equalsIgnoreCase("reverse")) {
			reverse = ElementAttributes.stringToBoolean(paramValue);
        } else if (paramName.equalsIgnoreCase("continuous")) {
			continuous = ElementAttributes.stringToBoolean(paramValue);
        } else if (paramName.equalsIgnoreCase("cyclic")) {
			cyclic = ElementAttributes.stringToBoolean(paramValue);
        } else if (paramName.equalsIgnoreCase("delay")) {
            // A non-numeric delay throws NumberFormatException from Integer.valueOf, which is not
            // caught here.
            delay = Integer.valueOf(paramValue).intValue();
        } else if (paramName.equalsIgnoreCase("visible")) {
            topComp.setVisible(ElementAttributes.stringToBoolean(paramValue));
        } else if (paramName.equalsIgnoreCase("width")) {
            width = Integer.valueOf(paramValue).intValue();
            topComp.setPreferredSize(new java.awt.Dimension(width, height));
        } else {
            throw new ParameterNotFoundException(this, paramName);
        }

        // We want to set the attributes after the new plot is created and, if needbe, initialized, by
        // way of a background thread.
        if (plotChanging) {
            // While a swap is pending, settings are only stored. The queued swap runnable applies
            // them through setAttributes when it finishes.
            return;
        }

        // 3D path: a manager without an animation model is dropped, otherwise its controllers
        // receive the current flags.
        if (plotManager != null) {
            if (plotManager.getAnimationModel() == null) {
                plotManager = null;
            } else {
                setAttributes(plotManager);
            }
        }
        // 2D path, used when no PlotManager is active but a document model exists.
        if (plotManager == null && docModel != null) {
            setJackalopeAttributes();
        }
    }
    /**
     * Set the attributes on the current jackalope plot
     */
    private void setJackalopeAttributes() {
        // Finds the first PLOT_2D model under a read lock and releases the lock before posting.
        // The attributes are then set later on the event thread.
        Plot2DModel plot = null;
        // If the read lock is not granted, plot stays null and nothing is scheduled.
        if (WmiModelLock.readLock(docModel, true)) {
            try {
                plot = (Plot2DModel) WmiModelUtil.findFirstDescendantOfTag(docModel, PlotModelTag.PLOT_2D);
            } catch (WmiNoReadAccessException exc1) {
                com.tallezo.mathdoc.exception.WmiErrorLog.log(exc1);
            } finally {
                WmiModelLock.readUnlock(docModel);
            }
        }
        if (plot != null) {
            final Plot2DModel finalModel = plot;
            // Jackalope attributes are set in the EDT
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    MDagPlotter.this.setAttributes(finalModel);
                }
            });
        }
    }

    /**
     * Sets a reference to a MaplePlotObject onto this Element through the specified parameter.
     */
    public void setMaplePlotObject(String paramName, MaplePlotObject mapleObj) throws ComponentAccessException, ParameterNotFoundException {
        // Uses the element's own component as the holder for the plot view.
        setMaplePlotObject(paramName, mapleObj, getJComponent());
    }
    
	/**
	 * Synchronized on the element, as setParameter is, so the two do not interleave on the same
	 * element.
	 */
	private synchronized void setMaplePlotObject(final String paramName, MaplePlotObject mapleObj, final javax.swing.JComponent holder)
	throws ComponentAccessException, ParameterNotFoundException {
		assert paramName != null;
		assert mapleObj != null;
        
        if (paramName.equalsIgnoreCase("value")) {
            try {
                
                if (initialPlot != null) {
                    mapleObj = initialPlot;
                }
                
                // Only MapleDagPlotObject values are installed; any other MaplePlotObject passes
                // through with no change.
                if (mapleObj instanceof com.tallezo.mathobject.MapleObject.MapleDagPlotObject) {
                    currentPlot = (com.tallezo.mathobject.MapleObject.MapleDagPlotObject) mapleObj;
                    
                    final com.tallezo.client.dag.Dag mdag = currentPlot.getDag();
                    boolean is2d = currentPlot.is2d();
                    // The previous 3D manager is kept so it can be disposed after the new view is
                    // in place on the event thread.
                    final com.tallezo.plot.PlotManager oldPlotManager = plotManager;

                    final Component plotView;
                    if (is2d) {
                        // 2D plots are drawn through the document view. Setting plotManager to
                        // null sends later attribute pushes to the document-model path.
                        plotView = createJackalopePlot(mdag, holder);
                        plotManager = null;
                    } else {
                        // remove the old 2D plot component, since the new one is 3D
                        docView  = null;
                        // Clearing these makes setParameter and the swap runnable use the
                        // PlotManager path for this 3D plot.
                        docModel = null;
                        
                        // For 3D plots, we want the legend turned off.  So take
                        //   AlwaysShowLegends, save it temporarily, and set it to false
                        //   while we construct the 3D plot.
                        boolean temp =  com.tallezo.plot.PlotManager.getAlwaysShowLegends();
                        // The legend setting is a static value on PlotManager, so it is saved,
                        // turned off around construction, and restored on the next lines.
                        com.tallezo.plot.PlotManager.setAlwaysShowLegends(false);

                        // Always use the "Software" rendering mode
                        plotManager = new com.tallezo.plot.PlotManager(mdag, 3, "SOFTWARE", color);
                        
                        // Highlighting is turned off on the new manager before its component is
                        // fetched.
                        plotManager.setHighlightEnabled(false);
                        
                        // Switch things back to the way they were before we started:
                        com.tallezo.plot.PlotManager.setAlwaysShowLegends(temp); 
                        
                        // The manager's interactive component is the view placed in the holder.
                        plotView = plotManager.getInteractiveComponent();

                        // Caching is switched off only for a non-animated PlotCanvas.
                        if (plotView instanceof com.tallezo.plot.PlotCanvas && !plotManager.isAnimation()) {
                            ((com.tallezo.plot.PlotCanvas) plotView).setCaching(false);
                        }
                        
                        // Both controllers now act on the new manager; setAttributes(PlotManager)
                        // drives the animation through animController.
                        plotController.setModel(plotManager);
                        animController.setModel(plotManager);
                    }
                    
                    // Swing components are changed on the event thread, so the view swap, the
                    // attribute push and the old manager's disposal all run there later.
                    Runnable r = new Runnable() {
                        public void run() {
                            if (plotView != null) {
                                try {
                                    // Clears the previous plot view or placeholder from the
                                    // holder.
                                    holder.removeAll();

                                    if (plotView instanceof javax.swing.JComponent) {
                                        final javax.swing.JComponent comp = (javax.swing.JComponent) plotView;
                                        // The new view takes the holder's preferred size,
                                        // background and tooltip, so earlier width, height, colour
                                        // and tooltip settings carry over.
                                        final Dimension preferredSize = holder.getPreferredSize();

                                        comp.setPreferredSize(preferredSize);
                                        comp.setMinimumSize(preferredSize);
                                        comp.setMaximumSize(preferredSize);
                                        comp.setBackground(color);
                                        comp.setToolTipText(tooltip);
                                    }

                                    // BorderLayout with no gaps lets the single view fill the
                                    // holder.
                                    holder.setLayout(new BorderLayout(0, 0));
                                    holder.add(plotView);
                                    holder.invalidate();

                                    // Validating the parent makes its layout account for the new
                                    // child.
                                    Component topLevel = holder.getParent();
                                    if (topLevel != null) {
                                        topLevel.validate();
                                    }
                                    plotView.setVisible(true);

                                    holder.repaint();
                                } catch (Exception e) {
                                    // the attributes are still applied below
                                } finally {
                                    // Set attributes on this updated plot
                                    if (plotManager != null) {
                                        // Runs from the finally block, so stored settings are
                                        // applied even if the layout steps threw.
                                        setAttributes(plotManager);
                                    } else if (docModel != null) {
                                        // set attributes on the Jackalope plot
                                        setJackalopeAttributes();
                                    }
                                }
                                // The old manager is disposed only after the new view has replaced
                                // its component.
                                if (oldPlotManager != null) {
                                    final Component oldPlotComponent = oldPlotManager.getInteractiveComponent();
                                    com.tallezo.maplets.elements.util.ComponentDisposal.dispose(oldPlotComponent);
                                    oldPlotManager.dispose();
                                }
                            }
                            // Reset even when plotView is null, so setParameter resumes applying
                            // attributes directly.
                            plotChanging = false;
                        }
                    };
                    // The method returns before the swap runs, so callers can see the new
                    // currentPlot before it is on screen.
                    SwingUtilities.invokeLater(r);


                    // Last-ditch effort at cleanup:
                    initialPlot = null;
                }

            } catch (PlotStructureError e) {
                // Structure errors show their own message, while every other failure shows a
                // generic one. All are rethrown as ComponentAccessException.
                MapletError.showError(e.toString(), "Plot Error");

                throw new ComponentAccessException(e.toString());
            } catch (PlotInternalError e) {
                MapletError.showError("unable to plot", "Plot Error");
                throw new ComponentAccessException(e.toString());
            } catch (PlotAPIError e) {
                MapletError.showError("unable to plot", "Plot Error");
                throw new ComponentAccessException(e.toString());
            } catch (Exception e) {
                MapletError.showError("unable to plot", "Plot Error");
                throw new ComponentAccessException(e.toString());
            }
        } else {
           // This element takes plot objects only through "value".
           throw new ParameterNotFoundException(this, paramName);
        }

    }
    /**
     * Create a plot in a Jackalope PlotView component
     * @param dag the dag structure containing the plot data
     * @param holder the component whose preferred size limits the plot
     * @return a view with the plot
     */
    private JComponent createJackalopePlot( Dag dag, JComponent holder) throws ComponentAccessException {
        // These flags record which locks this call took, so the finally block releases only those.
        boolean unlockModelWrite = false;
        boolean unlockModelUpdate = false;
        
        try {
            // The view is created once and reused for later 2D plots, and the model is taken from
            // that view.
            if (docView == null ) {
                docView = new WmiMathDocumentView() {
                    protected int getRootViewLeftIndent() {
                        // do not indent the top position views
                        return 0;
                    }
                };
                // once the view has been created, get the doc model from the view
                docModel = (WmiMathDocumentModel ) docView.getModel();
            }
            if (docModel != null) {
                // make sure we have a write lock
                if ( !WmiModelLock.hasLock( docModel, 1 ) ) {
                    WmiModelLock.writeLock( docModel, true );
                    unlockModelWrite = true;
                }
                int childCount = docModel.getChildCount();
                // remove the old charts
                if (childCount > 0 ) {
                    // Removes any earlier plot so the document holds just the new one.
                    docModel.removeChildren(0, childCount);
                }
                Plot2DContext context = new Plot2DContext();
                // make sure the plot is not bigger than the holder
                Dimension d = holder.getPreferredSize();
                // The plot model is sized to the holder's preferred size.
                context.getCurrentAttributes().setWidth(d.width);
                context.getCurrentAttributes().setHeight(d.height);
                Plot2DModel novaPlot = (Plot2DModel ) (Object) PlotFactory.createPlotModel( docModel, dag, null, context);
                // Each new 2D plot resets continuous to true before its attributes are applied.
                continuous = true;
                // setAttributes returns at once for single-frame plots.
                setAttributes( novaPlot );
                // add the model to the document we created
                docModel.appendChild(novaPlot);
                // make sure we have an update lock
                if ( !WmiModelLock.hasLock( docModel, 2 ) ) {
                    // docModel.update runs under the update lock; it is taken here only when not
                    // already held.
                    WmiModelLock.updateLock( docModel, true );
                    unlockModelUpdate = true;
                }
                docModel.update( null ); // redraw the document
            }
        } catch( WmiNoWriteAccessException e) {
            // Lock and index errors are logged and the view is still returned. A PlotException is
            // shown and rethrown instead.
            com.tallezo.mathdoc.exception.WmiErrorLog.log(e);
        } catch( WmiModelIndexOutOfBoundsException e) {
            com.tallezo.mathdoc.exception.WmiErrorLog.log(e);
        } catch( WmiNoReadAccessException e) {
            com.tallezo.mathdoc.exception.WmiErrorLog.log(e);
        } catch( WmiNoUpdateAccessException e) {
            com.tallezo.mathdoc.exception.WmiErrorLog.log(e);
        }catch( com.tallezo.mathdoc.model.plot.PlotException e) {
            com.tallezo.maplets.MapletError.showError(e.getLocalizedMessage(), "Plot Error");
            throw new ComponentAccessException(e.getLocalizedMessage());
        } finally {
            // The update lock is released before the write lock, the reverse of the order they
            // were taken.
            if ( unlockModelUpdate ) {
                WmiModelLock.updateUnlock( docModel );
                unlockModelUpdate = false;
            }
            if ( unlockModelWrite ) {
                WmiModelLock.writeUnlock( docModel );
                unlockModelWrite = false;
            }
        }
        // The view itself becomes the plot component placed in the holder.
        return docView;
    }
    /**
     * Set the Jackalope model attributes
     * @param plot the 2D model
     */
    private void setAttributes( Plot2DModel plot) {
        // Plots with one frame or none return at once, so static 2D plots get no speed, looping or
        // command changes.
        if (plot != null) {
            if (plot.getNumberOfFrames() <= 1) {
                return;
            }
            boolean  repaint = true;
            // If the write lock is not granted, the attribute update is skipped but repaint stays
            // true, so the views are still repainted.
            if ( WmiModelLock.writeLock( plot, true ) ) {
                boolean unlockModelUpdate = false;
                try {
                    PlotTopLevelAttributeSet attrs = (PlotTopLevelAttributeSet)plot.getAttributesForRead();                    
                    // delay is in milliseconds; a delay of 100 gives 10 frames per second. An unset
                    // (-1) or zero delay leaves the plot's own speed, as for 3D plots.
                    if (delay > 0)
                        attrs.setFramesPerSecond((int) (1000F/delay));
                    // Either continuous or cyclic makes the 2D animation loop.
                    attrs.setContinuous(continuous || cyclic);
                    // reverse is not cleared on this path, so it is applied again on every later
                    // push while it stays true.
                    if (reverse) {
                        // play the animation backwards
                        attrs.setAnimationDirection( 2 );                       
                    }
                    // Writes the changed attribute set back to the plot model.
                    plot.addAttributes(attrs);
                    // The redraw goes through docModel, the document that holds this plot.
                    if (com.tallezo.mathdoc.model.WmiModelLock.updateLock( plot, true )) {
                        unlockModelUpdate = true;
                        docModel.update( null ); // redraw the document
                        com.tallezo.mathdoc.model.WmiModelLock.updateUnlock( plot );
                        unlockModelUpdate = false;
                    }
                    // One command is applied per push, in the order play, frame_forward,
                    // frame_backwards, to_end, to_start, then stop or pause. Step commands are
                    // cleared after use, while play stays set and restarts the animation on each
                    // push.
                    if (play) {
                        plot.startAnimation();
                        stop = false;
                        pause = false;
                    } else if (frame_forward) {
                        plot.advanceFrame(1);
                        frame_forward = false;
                    } else if (frame_backwards) {
                        plot.advanceFrame(-1);
                        frame_backwards = false;
                     } else if (to_end) {
                        // Frames here run from 1 to getNumberOfFrames, while the 3D path counts
                        // from 0.
                        plot.setFrameNumber(plot.getNumberOfFrames(), true);
                        to_end = false;
                    } else if (to_start) {
                        plot.setFrameNumber(1, true);
                        to_start = false;
                    } else if (stop || pause) {
                        plot.stopAnimation();
                        play = false;
                     } else {
                        // When no command is pending, the views are not forced to repaint.
                        repaint = false;
                    }
                } catch( com.tallezo.mathdoc.exception.WmiNoReadAccessException exc1) {
                    WmiErrorLog.log(exc1); 
                } catch (WmiNoUpdateAccessException exc1) {
                    WmiErrorLog.log(exc1);
                } catch (WmiNoWriteAccessException exc1) {
                    WmiErrorLog.log(exc1);
                } finally {
                    // The write lock is released on every path after it was granted.
                    com.tallezo.mathdoc.model.WmiModelLock.writeUnlock( plot );
                    if ( unlockModelUpdate ) {
                        WmiModelLock.updateUnlock( plot );
                        unlockModelUpdate = false;
                    }
                }
            }
            // repaint the views if we did something other than continuous
            if ( repaint ) {
                // make sure all the view observers repaint
                WmiModelObserver obs = plot.getObserver();
                // Walks the plot's observer chain, forcing each positioned view to repaint, and
                // then repaints the outer panel.
                while (obs != null ) {
                    if ( obs instanceof WmiPositionedView) {
                        ((WmiPositionedView)obs).forceRepaint();
                    }
                    obs = obs.getNextObserver();
                }
                plotComponent.repaint();            
            }
       }
        
    }
    /**
     * Update the plot attributes
     * @param plot the plot model
     */
    private void setAttributes(PlotManager plot) {
                
        // Non-animated 3D plots get no changes.
        if (plot.isAnimation()) {

            // Change the animation speed before the cycle:
            if (delay > 0) {
                // Integer division turns the delay into a speed. For example, 100 ms gives 10 and
                // 300 ms gives 3, while any delay above 1000 gives 0.
                animController.changeSpeed(1000 / delay);
            }

            // Set the cycle mode:
            if (continuous) {
                // continuous picks CONTINUOUS or SINGLE, and cyclic then forces CONTINUOUS, so
                // cyclic true wins over continuous false.
                animController.changeCycle(com.tallezo.plot.CycleEnum.CONTINUOUS);
            } else {
				animController.changeCycle(com.tallezo.plot.CycleEnum.SINGLE);
            }
            
            if (cyclic) {
                animController.changeCycle(com.tallezo.plot.CycleEnum.CONTINUOUS);
            }

            // Set animation frame/position:
            if (frame_forward) {
                // The 3D order differs from the 2D one: frame steps come first, then stop, pause,
                // play and reverse, and only one is applied per push.
                animController.changeFrameNext();
                frame_forward = false;
            } else if (frame_backwards) {
                // Stepping back from the first frame wraps to the last. For example, a 5-frame
                // animation at frame 0 moves to frame 4.
                if (plot.getCurrentFrame() == 0) {
                    animController.changeFrame(plot.getNoFrames() - 1);
                } else {
                    animController.changeFrame(plot.getCurrentFrame() - 1);
                }
                frame_backwards = false;
            } else if (to_end) {
                animController.changeFrame(plot.getNoFrames() - 1);
                to_end = false;
            } else if (to_start) {
                animController.changeFrame(0);
                to_start = false;
            } else if (stop) {
                // stop also rewinds to frame 0, while pause leaves the current frame.
                animController.changePlay(com.tallezo.plot.PlayingEnum.STOP);
                animController.changeFrame(0);
                play = false;
            } else if (pause) {
                animController.changePlay(com.tallezo.plot.PlayingEnum.STOP);
                play = false;
            } else if (play) {
                animController.changePlay(com.tallezo.plot.PlayingEnum.PLAY);
                stop = false;
                pause = false;
            } else if (reverse) {
                // reverse is a one-shot command here and is cleared after use, unlike on the 2D
                // path.
                animController.changeDirection(com.tallezo.plot.DirectionEnum.BACKWARDS);
                reverse = false;
            }
        }
    }

    /**
     * Returns the abbreviated name for this Element.
     */
    public static String getAbbreviatedName() {
        // Short name for this element.
        return "Plotter";
    }

    /**
     * Returns the Maplet Attributes that this Element supports.
     */
    public static Attribute[] getAttributes() {
        // Sized for exactly 20 entries, and ++i from -1 fills indices 0 to 19. Adding an attribute
        // without enlarging the array throws ArrayIndexOutOfBoundsException.
        Attribute[] attrs = new Attribute[20];
		
		int i = -1;
        attrs[++i] = new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", "#FFFFFF");
        attrs[++i] = new Attribute("height", "posint", null, 1, null, null);
        attrs[++i] = new Attribute("highquality", "truefalse", null, 1, null, "true");
        attrs[++i] = new Attribute("name", null, null, 1, null, null);
        attrs[++i] = new Attribute("reference", null, "ID", 1, null, null);
        attrs[++i] = new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null);
        attrs[++i] = new Attribute("value", "specfunc(anything, {PLOT, PLOT3D})", null, 1, null, null);
        attrs[++i] = new Attribute("width", "posint", null, 1, null, null);

        attrs[++i] = new Attribute("cyclic", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("continuous", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("stop", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("pause", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("play", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("frame_forward", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("frame_backwards", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("to_start", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("to_end", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("reverse", "truefalse", null, 1, null, null);
        attrs[++i] = new Attribute("delay", "posint", null, 1, null, null); // in Milliseconds

        attrs[++i] = new Attribute("visible", "truefalse", null, 1, null, "true");
    
        return attrs;
    }

    /**
     * Returns the name of the Maplet procedure that is used to create this Element.
     */
    public static String getMapleProcedure() {
        // Name of the Maplet procedure that creates this element.
        return "Maplets:-Tools:-Elements:-Plotter";
    }

    /**
     * Disposes this Maplet element
     */
    public void dispose() {
        // Releases the controllers, the panel and any 3D manager with its component, then calls
        // the superclass.
        animController = null;
        color = null;
        currentPlot = null;
        initialPlot = null;
        if (plotComponent != null) {
            ComponentDisposal.dispose(plotComponent);
            plotComponent = null;
        }
        plotController = null;
        if (plotManager != null) {
            // This local shadows the field, which is already null by now; it holds the manager's
            // own interactive component.
            Component plotComponent = plotManager.getInteractiveComponent();
            ComponentDisposal.dispose(plotComponent);
            plotManager.dispose();
            plotManager = null;
        }
        tooltip = null;

        super.dispose();
    }

}
