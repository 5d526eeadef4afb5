/*
 * Displays a MathML formula in a read-only, scrollable math document view, configured from the
 * element's XML attributes and changed at run time through named parameters. The view and its
 * document model come from initializeViewAndModel and must exist before createJComponent wraps the
 * view in a scroll pane. createJComponent reads sizing, colour, font size and wrapping attributes
 * into fields, then loads the initial value. A value holding math tags is parsed straight into the
 * model by parseMathML under a write lock; any other value is sent to the maplet context as an
 * ExportPresentation evaluation whose result targets this element's own value parameter.
 * getParameter reports the cached fields and live Swing state, and setMathObject funnels math
 * objects into setParameter.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelWriter;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMathMLDocumentView;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectGeneric;
import com.tallezo.util.RuntimeLocale;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class MMathMLViewer extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable,
        MathObjectSettable {
    private final static int DEFAULT_WIDTH = 300;

    private final static int DEFAULT_HEIGHT = 100;

    private final static int DEFAULT_FONT_SIZE = 12;

    private final static Color DEFAULT_FOREGROUND_COLOR = Color.BLACK;

    private final static Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;

    /**
     * Zero means "use the viewer width": createJComponent replaces a break width of 0, or a
     * missing one, with width.
     */
    private final static int DEFAULT_BREAK_WIDTH = 0;

    /**
     * Taken off every break width passed to the view in createJComponent. For example, the default
     * width of 300 gives the view a break width of 290.
     */
    private final static int SCROLLBAR_ALLOWANCE = 10;

    private final static boolean DEFAULT_WRAPPED = false;

    /**
     * Cached settings, overwritten by createJComponent from the attributes. fontSize and
     * foreground are read by parseMathML, so they must be set before a formula is loaded.
     */
    private int fontSize = DEFAULT_FONT_SIZE;

    private Color foreground = DEFAULT_FOREGROUND_COLOR;

    private Color background = DEFAULT_BACKGROUND_COLOR;

    private int height = DEFAULT_HEIGHT;

    private int width = DEFAULT_WIDTH;

    private int breakWidth = DEFAULT_BREAK_WIDTH;

    private boolean wrapped = DEFAULT_WRAPPED;

    private final static String category = "maplets.elements.MathMLViewerNew";

    /**
     * The view's model. It is marked read-only and is refilled wholesale by each parseMathML call.
     */
    private WmiMathDocumentModel doc;

    private WmiMathMLDocumentView view;

    private JPanel theMathMLViewer;

    /**
     * The last MathML string loaded directly, quotes included if it had them, and returned as the
     * value parameter. It stays null until such a string is loaded.
     */
    private String mathML;

	/**
	 * Makes a fresh view, registers it as the active document view and takes its model as doc.
	 * parseMathML fills the model only while holding a write lock.
	 */
	protected void initializeViewAndModel(){
	view = new WmiMathMLDocumentView();
        WmiMathDocumentView.setActiveDocumentView(view);
        doc = (WmiMathDocumentModel) view.getModel();
        doc.setReadOnly(true);	
	}


    /**
     * Gives the copy its own view and model, so it does not draw into this element's document.
     */
    public MapletElement copy(){
	MMathMLViewer newElement;
	newElement = (MMathMLViewer)super.copy();
	newElement.initializeViewAndModel();
    	return newElement;
    }

    /**
     * Replaces the whole model content with the parsed formula, styled with the current foreground
     * colour and fontSize.
     */
    private void parseMathML(String mathML) {
        //Remove the surrounding quotes from a quoted mathML string
        StringBuffer tempMathML = null;
        // A leading double quote strips the first and last characters, so "\"<math/>\"" becomes
        // "<math/>". The end is deleted first because both indices come from the original length;
        // deleting index 0 first would leave nothing at the old end position to delete.
        if (mathML.startsWith("\"")) {
            tempMathML = new StringBuffer(mathML);
            tempMathML.delete(mathML.length() - 1, mathML.length());
            tempMathML.delete(0, 1);
            mathML = tempMathML.toString();
        }

        // If the write lock is not granted, the model is left untouched and nothing is reported.
        // The finally block releases the lock on every path that took it.
        if (WmiModelLock.writeLock(doc, true)) {
            try {
                // All existing children are cleared first, so the new formula replaces the old one
                // instead of being appended to it.
                doc.removeChildren(0, doc.getChildCount());
                WmiMathMLImportParser mathMLparser = new WmiMathMLImportParser();
                //we must format the mathml with the correct font and color.
                StringReader sr = new StringReader(WmiMathMLImportParser.formatInput(mathML, foreground, fontSize));
                mathMLparser.parse(sr, doc, 0);
            } catch (WmiNoReadAccessException e1) {
                MapletError.showError(e1.getMessage(), "Error");
            } catch (WmiNoWriteAccessException e2) {
                MapletError.showError(e2.getMessage(), "Error");
            } catch (WmiParseException e3) {
                MapletError.showError(e3.getMessage(), "Parse Error");
                e3.printStackTrace();
            } catch (WmiModelIndexOutOfBoundsException indexOutOfRange) {
                MapletError.showError(indexOutOfRange.getMessage(), "Error");
            } finally {
                WmiModelLock.writeUnlock(doc);
            }
        }
    }

    /**
     * Builds the panel around the existing view. Every size, colour and break-width field is
     * settled before the value is loaded at the end, because parseMathML formats with them.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        theMathMLViewer = new JPanel();
        theMathMLViewer.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(view,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JViewport viewPort = scrollPane.getViewport();
        theMathMLViewer.add(scrollPane);

        try {
            String value;
            String att;
            // A background colour is applied to the viewport and the view and cached for
            // getParameter. When the attribute is absent, only the viewport is painted white and
            // the cached field keeps its default.
            att = getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                viewPort.setBackground(ElementAttributes.stringToColor(att));
                view.setBackground(ElementAttributes.stringToColor(att));
                background = ElementAttributes.stringToColor(att);
            } else {
                viewPort.setBackground(Color.white);
            }
            att = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                // stringToBoolean is given true as the fallback for this attribute.
                theMathMLViewer.setEnabled(ElementAttributes.stringToBoolean(att,true));
            }
            // The foreground is reset to the default when the attribute is absent, so the value
            // parsed below always uses a defined colour.
            att = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                foreground = ElementAttributes.stringToColor(att);
            } else {
                foreground = DEFAULT_FOREGROUND_COLOR;
            }
            att = getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                // Integer.parseInt throws an unchecked NumberFormatException on non-numeric text,
                // and it is not caught here.
                height = Integer.parseInt(att);
            }
            att = getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                // Each __newline__ marker in the attribute becomes a real newline.
                value = ElementAttributes.replace(att,"__newline__","\n");
            } else {
                value = "";
            }
            att = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                theMathMLViewer.setVisible(ElementAttributes.stringToBoolean(att));
            }
            att = getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                width = Integer.parseInt(att);
            }
            att = getAttribute("fontsize");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                fontSize = Integer.parseInt(att);
            }
            // Width is read above, so this fallback sees the attribute value. For example, width
            // 400 with breakwidth absent or 0 gives breakWidth 400.
            att = getAttribute("breakwidth");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                breakWidth = Integer.parseInt(att);
                if (breakWidth == 0) {
                    breakWidth = width;
                }
            } else {
                breakWidth = width;
            }
            att = getAttribute("wrapped");
            if (ElementAttributes.isAttributeNonEmpty(att)) {
                wrapped = ElementAttributes.stringToBoolean(att);
            }
            // When wrapped, lines break at the viewer width and breakWidth is ignored. Either way
            // 10 is subtracted: width 300 wrapped gives 290, and breakwidth 500 unwrapped gives
            // 490.
            if (wrapped) {
                view.setBreakWidth(width - SCROLLBAR_ALLOWANCE);
            } else {
                view.setBreakWidth(breakWidth - SCROLLBAR_ALLOWANCE);
            }

            theMathMLViewer.setVisible(true);
            // The viewport is pinned to width by height through its size, preferred, minimum and
            // maximum size; the panel gets only size and minimum size.
            Dimension size = new Dimension(width, height);
            viewPort.setSize(size);
            viewPort.setPreferredSize(size);
            viewPort.setMinimumSize(size);
            viewPort.setMaximumSize(size);
            theMathMLViewer.setSize(size);
            theMathMLViewer.setMinimumSize(size);
            // An empty value loads nothing, so mathML stays null.
            if (value.length() > 0) {

                //If its default value is mathml, do a straight setup
                if(value.indexOf("<math") > -1 && value.indexOf("math>") > -1)
                {
                    parseMathML(value);
                    mathML = value;
                }
                else
                {
                    // The evaluation result is routed to the value parameter of the element named
                    // by this element's reference attribute. The expression is XML-cleaned before
                    // it is embedded in the command string.
                    Target[] targets = new Target[]{new Target(getAttribute("reference"), "value")};
                    value = MapletContext.makeStringXMLClean(value);
                    this.getMapletContext().evaluate("MathML:-ExportPresentation(" + value + ");", targets);
                }
            }

            theMathMLViewer.invalidate();

            
        } catch (ExecutionException exception) {
            // Execution failures surface as ComponentAccessException, carrying only the localized
            // message.
            throw new ComponentAccessException(exception.getLocalizedMessage());
        }
        return theMathMLViewer;
    }

    /**
     * Writes a text report of the model into an in-memory stream while holding a read lock, and
     * returns it as a string.
     */
    private String generateModelReport(WmiMathDocumentModel model)
            throws WmiNoReadAccessException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteStream);
        WmiModelLock.readLock(model, false);
        //generates the model report.
        WmiModelWriter modelWriter = new WmiModelWriter(printStream);
        modelWriter.report(model, true);
        //unlock and return
        WmiModelLock.readUnlock(model);
        return byteStream.toString();


    }

    /**
     * getJComponent is called first so the panel and cached fields exist before anything is read.
     * Height and width come from the panel's actual size, which can differ from the configured
     * values.
     */
    public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException,
            ParameterAccessException {

        String value = null;
        assert (parameter != null);
        getJComponent();
        if (parameter.equalsIgnoreCase("background")) {
            value = ElementAttributes.colorToString(background);
        }
        else if (parameter.equalsIgnoreCase("foreground")) {
            value = ElementAttributes.colorToString(foreground);
        }
        else if (parameter.equalsIgnoreCase("height")) {
            value = Integer.toString(theMathMLViewer.getSize().height);
        }
        else if (parameter.equalsIgnoreCase("value")) {
            // Null until a MathML string has been loaded, in which case the check below throws
            // ParameterAccessException.
            value = mathML;

        }
        else if (parameter.equalsIgnoreCase("width")) {
            value = Integer.toString(theMathMLViewer.getSize().width);
        }
        else if (parameter.equalsIgnoreCase("breakwidth")) {
            // Reads back what the view holds, which includes the allowance: width 300 reports 290.
            value = Integer.toString(view.getBreakWidth());
        }
        else if (parameter.equalsIgnoreCase("wrapped")) {
            value = Boolean.toString(wrapped);
        }
         else if (parameter.equalsIgnoreCase("reference")) {
            value = getAttribute("reference");
        }
         else if (parameter.equalsIgnoreCase("visible")) {
            value = Boolean.toString(theMathMLViewer.isVisible());
        }
         else if (parameter.equalsIgnoreCase("name")) {
            value = getAttribute("name");
            if (value == null || value == "") {
                value = getAttribute("reference");
                if (value == null || value == "") {
                    value = "unknown";
                }
            }
        }
         else {
            throw new ParameterNotFoundException(this, parameter);
        }
        assert (value != null);
        if (value == null) {
            throw new ParameterAccessException(this, parameter);
        }
        // The value is passed through the kernel encoder from Unicode and then XML-cleaned.
        return MapletContext.makeStringXMLClean(RuntimeLocale.getKernelEncoder().fromUnicode(value, false));
    }

    /**
     * An escaped quote \' becomes a plain quote before dispatch. Only background, foreground,
     * breakwidth, visible and value can be set; any other name throws ParameterNotFoundException.
     */
    public void setParameter(String parameter, String value)
            throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {
        value = ElementAttributes.replace(value, "\\'", "'");
        assert (parameter != null);
        assert (value != null);
        getJComponent();
        assert (theMathMLViewer != null);
        if (parameter.equalsIgnoreCase("background")) {
            theMathMLViewer.setBackground(ElementAttributes.stringToColor(value));
            background = ElementAttributes.stringToColor(value);
        }
        else if (parameter.equalsIgnoreCase("foreground")) {
            // Only the field changes. The new colour shows up at the next value load, because
            // parseMathML formats with it.
            foreground = ElementAttributes.stringToColor(value);
        }
        else if (parameter.equalsIgnoreCase("breakwidth")) {
            // The number goes to the view as given, with no allowance subtracted, so setting 300
            // reads back as 300. Non-numeric text throws NumberFormatException.
            view.setBreakWidth(Integer.valueOf(value));
        }
         else if (parameter.equalsIgnoreCase("visible")) {
            theMathMLViewer.setVisible(Boolean.valueOf(value));
        }
         else if (parameter.equalsIgnoreCase("value")) {
            // An empty value becomes an empty math element, which passes the MathML test below and
            // clears the display.
            if(ElementAttributes.isAttributeNonEmpty(value) == false) {
                value = "<math></math>";
            }
            //If its default value is mathml, do a straight setup
            if(value.indexOf("<math") > -1 && value.indexOf("math>") > -1)
            {
                parseMathML(value);
                mathML = value;
            }
            else
            {
                Target[] targets = new Target[]{new Target(getAttribute("reference"), "value")};
                value = MapletContext.makeStringXMLClean(value);
                this.getMapletContext().evaluate("MathML:-ExportPresentation(" + value + ");", targets);
            }

        }
        else {
            throw new ParameterNotFoundException(this, parameter);
        }

        // Runs after every accepted parameter: it invalidates and repaints the panel, then asks it
        // to scroll to a 1x1 rectangle at its own width and height.
        theMathMLViewer.invalidate();
	theMathMLViewer.repaint();
	theMathMLViewer.scrollRectToVisible(new Rectangle(theMathMLViewer.getWidth(),theMathMLViewer.getHeight(), 1,1));

    }

    /**
     * Takes the expression text from either supported object type and passes it to setParameter
     * under the given name. Access and lookup failures are printed, not thrown.
     */
    public void setMathObject(String parameterName, MathObject mathObject) {
        assert parameterName != null : "parameterName == null";
        assert mathObject != null : "mathObject == null";

        String expression = null;

        if (mathObject instanceof MapleObject) {
            MapleObject mapleObject = (MapleObject) mathObject;
            expression = mapleObject.getExpression();
        } else if (mathObject instanceof MathObjectGeneric) {
            MathObjectGeneric mathObjectGeneric = (MathObjectGeneric) mathObject;
            expression = mathObjectGeneric.getExpression();
        } else {
            assert false : "Unhandled mathObject type";
        }

        assert expression != null : "exression == null";

        try {
            setParameter(parameterName, expression);
        } catch (ComponentAccessException e) {
            e.printStackTrace();
        } catch (ParameterNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalValueException e) {
            assert false : "IllegalValueException: " + e.toString();
        }
    }

    public static String getAbbreviatedName() {
        return "MathMLViewer";
    }

    /**
     * Each attribute is declared with its name, type, ID role, a flag of 1 and a default. The name
     * default is left null because getParameter builds one.
     */
    public static Attribute[] getAttributes() {
        return new Attribute[]{
                new Attribute(
                        "background",
                        null,
                        null,
                        1,
                        "Maplets:-Tools:-Attributes:-color",
                        String.valueOf(DEFAULT_BACKGROUND_COLOR)
                ),
                new Attribute(
                        "breakwidth",
                        "posint",
                        null,
                        1,
                        null,
                        String.valueOf(DEFAULT_BREAK_WIDTH)
                ),
                new Attribute(
                        "height",
                        "posint",
                        null,
                        1,
                        null,
                        String.valueOf(DEFAULT_HEIGHT)
                ),
                 new Attribute(
                        "fontsize",
                        "posint",
                        null,
                        1,
                        null,
                        String.valueOf(DEFAULT_FONT_SIZE)
                ),
                new Attribute(
                        "foreground",
                        null,
                        null,
                        1,
                        "Maplets:-Tools:-Attributes:-color",
                        String.valueOf(DEFAULT_FOREGROUND_COLOR)
                ),
                new Attribute(
                        "name",
                        null,
                        null,
                        1,
                        null,
                        null             //default name is generated in getParameter.
                ),
                new Attribute(
                        "reference",
                        null,
                        "ID",
                        1,
                        null,
                        null
                ),
                new Attribute(
                        "value",
                        null,
                        null,
                        1,
                        "Maplets:-Tools:-Attributes:-MathMLViewer:-value",
                        null
                ),
                new Attribute(
                        "width",
                        "posint",
                        null,
                        1,
                        null,
                        String.valueOf(DEFAULT_WIDTH)
                ),
                new Attribute(
                        "visible",
                        "truefalse",
                        null,
                        1,
                        null,
                        "true"
                ),
                new Attribute(
                        "wrapped",
                        null,
                        null,
                        1,
                        null,
                        String.valueOf(DEFAULT_WRAPPED)
                )
        };
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MathMLViewer";
    }
    /**
     * Drops the panel reference before the superclass cleanup; view and doc are kept.
     */
    public void dispose()
    {
    	 theMathMLViewer = null;
          super.dispose();
    }
}
