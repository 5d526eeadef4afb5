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
import com.tallezo.mathdoc.components.WmiMathMLContextMenuManager;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.io.mathml.export.WmiMathMLPresentationFormatter;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.WmiModelWriter;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectGeneric;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 *
 * Maplet element used to display a MathML Editor on screen
 */

public class MMathMLEditor extends AbstractJComponentGettableMElement
                           implements ParameterGettable, ParameterSettable, MathObjectSettable {
    private static final String CONVERT_TO_PREFIX = "__convert_to_";
    // Defaults
    private static final int DEFAULT_WIDTH            = 300;
    private static final int DEFAULT_HEIGHT           = 100;
    private static final int DEFAULT_FONT_SIZE        = 12;
    private static final Color DEFAULT_FOREGROUND_COLOR = Color.BLACK;
    private static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    private static final String DEFAULT_PALETTE       = "basic";
    private static final int DEFAULT_BREAK_WIDTH      = 0;
    /**
     * Subtracted from the break width so wrapped lines fit inside the viewport; for example, width
     * 300 gives a break width of 290.
     */
    private static final int SCROLLBAR_ALLOWANCE = 10;
    private static final boolean DEFAULT_WRAPPED = false;
    private static final String DEFAULT_OUTPUT_FORMAT = "presentation";
    /**
     * An empty identifier gives the editor a single placeholder slot to type into, rather than a
     * document with no content.
     */
    private static final String DEFAULT_VALUE = "<math><mi></mi></math>";
    private static final String COULD_NOT_PARSE_MESSAGE = "Could not parse input";
	
	// Default display properties for MathML Editor
    private int fontSize = DEFAULT_FONT_SIZE;
    private Color foreground = DEFAULT_FOREGROUND_COLOR;
    private Color background = DEFAULT_BACKGROUND_COLOR;
    private int height = DEFAULT_HEIGHT;
    private int width = DEFAULT_WIDTH;
	private String focus = "true";
    private boolean extendedPalette = false;
    private int breakWidth = DEFAULT_BREAK_WIDTH;
    private boolean wrapped = DEFAULT_WRAPPED;
    private String outputFormat = DEFAULT_OUTPUT_FORMAT;
	/**
	 * Set when a value is pending from Maple; the next "value" call is then stored as text in
	 * mathML instead of being parsed.
	 */
	private boolean contentMathMLExpected = false;
	/**
	 * dispose() polls until this is true, so it has to stay true whenever no conversion is in
	 * progress, or dispose() never returns.
	 */
	private boolean contentMathMLCompleted = true;
    
	private WmiMathDocumentModel doc;
    private WmiMathMLEditorDocumentView view;
	private JPanel theMathMLEditor;
	private String mathML;
    private WmiMathMLContextMenuManager contextMgr;

    /**
     * Configures the element to use the MathML Formatter.
     *
     */
    protected void initializeViewAndModel() {
    	// Get an empty Model for the indicated View.
    	view = new WmiMathMLEditorDocumentView();
        // Set as active before the model is read, so the new view is the one the mathdoc code
        // works against.
        WmiMathDocumentView.setActiveDocumentView(view);
    	doc = (WmiMathDocumentModel) view.getModel();
    }
	
    /**
     * Copy this MathMLEditor element.  This method is needed to ensure that 
     * the MathDocumentView is initialized correctly.
     * 
     * @return A copy of this MathMLEditor.
     */
    public MapletElement copy() {
    	MMathMLEditor editor = (MMathMLEditor) super.copy();
    	// Copies would otherwise share the original's view and model; each copy needs its own.
    	editor.initializeViewAndModel();
		
    	return editor;
    }
	
	/**
	 * This method parses the indicated MathML into the doc model.
	 */
	private void parseMathML(String expr) {
	    /* Strip the surrounding quotes if the expression is quoted. */	
		if (expr.startsWith("\"")) {
		    StringBuffer buffer = new StringBuffer(expr);
	       
			// delete last quote first otherwise it stays added in the
		    // buffer at the end of the old trailing quote 
		    buffer.delete(expr.length() - 1, expr.length());
		    buffer.delete(0, 1);
		    expr = buffer.toString();
		}	    
        // If the write lock is not granted, the document is left as it is and no error is shown.
        if (WmiModelLock.writeLock(doc, true)) {
            try {
				// The old content is cleared so the new expression replaces it rather than being
				// appended.
				doc.removeChildren(0, doc.getChildCount());
		
				// set foreground color appropriately
				WmiMathMLImportParser parser = new WmiMathMLImportParser();
			    parser.parse(new StringReader(WmiMathMLImportParser.formatInput(expr, foreground, fontSize)), doc, 0);
            } catch (WmiNoReadAccessException e) {
                MapletError.showError(e.getMessage(), "Error");
            } catch (WmiNoWriteAccessException e) {
                MapletError.showError(e.getMessage(), "Error");
            } catch (WmiParseException e) {
                MapletError.showError(e.getMessage(), "Parse Error");
				// A parse error is both shown to the user and printed; the document stays empty
				// after the removal.
				e.printStackTrace();
            } catch (WmiModelIndexOutOfBoundsException e) {
				MapletError.showError(e.getMessage(), "Error");
            } finally {
                WmiModelLock.writeUnlock(doc);
            }
        }
    }
    
    /**
     * Construct the JComponent representation of this MathMLEditor element, that is a JPanel.
     *
     * @return The JComponent, a JPanel, representing this element.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        // Allocate a new JPanel
        theMathMLEditor = new JPanel();			

		// Set the layout type
		theMathMLEditor.setLayout(new BorderLayout());

		// Putting the WmiMathMLEditorDocumentView on a scrollpane gives it
		// scrollbars	
		JScrollPane pane = new JScrollPane(view, 
										   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
										   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// Get the viewport of the scrollpane
		JViewport view = pane.getViewport();

		// Add the scrollpane to the panel
		theMathMLEditor.add(pane);
    
		try {
			// Get and set the background color, or use default color
			String value = getAttribute("background");
			
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				view.setBackground(ElementAttributes.stringToColor(value));
				this.view.setBackground(ElementAttributes.stringToColor(value));
				background = ElementAttributes.stringToColor(value);
			} else {
				view.setBackground(Color.white);
			}
			
			// Get the foreground color or use default
			value = getAttribute("foreground");
			
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				foreground = ElementAttributes.stringToColor(value);
			} else {
			    foreground = DEFAULT_FOREGROUND_COLOR;
			}
			
			// Set height
			value = getAttribute("height");
	
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				// A value that is not numeric throws NumberFormatException, which the
				// ExecutionException handler below does not catch.
				height = Integer.parseInt(value);
			}
			
			// Get the font size
			value = getAttribute("fontsize");
	
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				fontSize = Integer.parseInt(value);
			}
			
			// Get the initial value
			value = getAttribute("value");
			String mmlContent = null;
			
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				mmlContent = ElementAttributes.replace(value, "__newline__", "\n");
			} else {
				mmlContent = DEFAULT_VALUE;
			}
	
			// Set visibility
			value = getAttribute("visible");
	         
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				theMathMLEditor.setVisible(ElementAttributes.stringToBoolean(value));
			}
			
			// Set width
			value = getAttribute("width");
	
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				width = Integer.parseInt(value);
			}
			
			// Get the Palette to use
			value = getAttribute("palette");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
		
				// if palette attribute is specified with extended
				if (value.equals("extended")) {
					extendedPalette = true;
				}
			}
			
			// Set the Break Width
			value = getAttribute("breakwidth");
	
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				breakWidth = Integer.parseInt(value);
				// A break width of 0, or none at all, means the line breaks at the editor width.
				if (breakWidth == 0) {
					breakWidth = width;
				}
			} else {
				breakWidth = width;
			}
			
			value = getAttribute("wrapped");
			
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				wrapped = ElementAttributes.stringToBoolean(value);
			}
	
			if (wrapped) {
				// When wrapped, the width is used and any breakwidth attribute is ignored.
				this.view.setBreakWidth(width - SCROLLBAR_ALLOWANCE);
			} else {
				this.view.setBreakWidth(breakWidth - SCROLLBAR_ALLOWANCE);
			}
			
			// Get the Output Format to use
			value = getAttribute("outputformat");
			if (ElementAttributes.isAttributeNonEmpty(value)) {
				outputFormat = value;
			}
			
			// set the panel to be visible
			theMathMLEditor.setVisible(true);

			// set the context manager
            contextMgr = new WmiMathMLContextMenuManager(2, this.view,
                    extendedPalette);
            this.view.setContextManager(contextMgr);

			// Set size
			Dimension dim = new Dimension(width, height);
			view.setSize(dim);
			view.setPreferredSize(dim);
			view.setMinimumSize(dim);
			view.setMaximumSize(dim);
			theMathMLEditor.setSize(dim);
			theMathMLEditor.setMinimumSize(dim);
	
			
			// initialize editor with mmlContent
			// Set the mathml value
			if (mmlContent.length() > 0) { 
				int idx = mmlContent.indexOf("<math");
				int idx2 = mmlContent.indexOf("math>");
				
				// Text that contains both "<math" and "math>" is taken as MathML. Anything else is
				// sent to Maple to export, and the result comes back asynchronously through this
				// element's "value" parameter.
				if ((idx > -1) && (idx2 > -1)) {
					parseMathML(mmlContent);
					mathML = mmlContent;
				} else {
					Target[] t = {new Target(getAttribute("reference"), "value")};
                    mmlContent = MapletContext.makeStringXMLClean(mmlContent);
					getMapletContext().evaluate("MathML:-ExportPresentation(" + mmlContent + ");", t);
				}
			} else {
                // start with an empty math element
				if (WmiModelLock.writeLock(doc, true)) {
					try {
						parseMathML("<math></math>");
						doc.update(null);
					} catch (WmiNoUpdateAccessException e) {
						WmiErrorLog.log(e);
					} finally {
						WmiModelLock.writeUnlock(doc);
					}
				}
			}
			
			theMathMLEditor.invalidate();		
		} catch (ExecutionException ex) {
			throw new ComponentAccessException(ex.getLocalizedMessage());
        }

		// No default button is set, so Enter goes to the editor instead of activating a button.
		getMapletContext().setDefaultButton(null);
    	return theMathMLEditor;    
    }
    
    /**
     * generateModelReport
     * 
     * returns a text report of the contents of model
     */
    private String generateModelReport(WmiMathDocumentModel doc) 
		throws WmiNoReadAccessException
	{
    	ByteArrayOutputStream b = new ByteArrayOutputStream();                	
    	PrintStream ps = new PrintStream(b);                				
    	// The result of readLock is not checked; the unlock runs only if report does not throw.
    	WmiModelLock.readLock(doc, false);                		    		
    	WmiModelWriter writer = new WmiModelWriter(ps);
    	writer.report(doc, true);
    	WmiModelLock.readUnlock(doc);

    	return b.toString();
    }
	
    /**
	 * @maplesee com.tallezo.maplets.elements.ParameterGettable#getParameter
	 */
	public String getParameter(String name) 
								throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
		String value = null;
		assert name != null;
		
		// Make sure the component associated with this element exists
		getJComponent();
		
		// Parse the parameter name and return the result.
		if (name.equalsIgnoreCase("background")) {
			value = ElementAttributes.colorToString(theMathMLEditor.getBackground());
		} else if (name.equalsIgnoreCase("foreground")) {
			value = ElementAttributes.colorToString(foreground);
		} else if (name.equalsIgnoreCase("height")) {
			value = Integer.toString(theMathMLEditor.getSize().height);
		} else if (name.equalsIgnoreCase("value")) {
			// If the read lock is refused, value stays null and the check below throws
			// ParameterAccessException.
			if (WmiModelLock.readLock(doc, true)) {
				try {
                    WmiMathMLPresentationFormatter mmEx = new WmiMathMLPresentationFormatter(view);
                    StringWriter sw = new StringWriter();
                    mmEx.format(sw, doc);
                    value = sw.toString();
				} catch (WmiFormatException e) {
					WmiErrorLog.log(e);
				} catch (WmiNoReadAccessException e) {
					WmiErrorLog.log(e);
				} finally {
					WmiModelLock.readUnlock(doc);
				}
				
				// if necessary then convert to outputformat
                if (!outputFormat.equals(DEFAULT_OUTPUT_FORMAT)) {
				    // wrap the value in a __convert_to_<outputformat> call
				    value = CONVERT_TO_PREFIX + outputFormat + "(" + value + ")";
				}	
            }
		} else if (name.equalsIgnoreCase("width")) {
			value = Integer.toString(theMathMLEditor.getSize().width);
		} else if (name.equalsIgnoreCase("reference")) {
		    value = getAttribute("reference");
		} else if (name.equalsIgnoreCase("name")) {
		    value = getAttribute("name");
			
			if (value == null || value.length() == 0) {
				value = getAttribute("reference");
				
				if (value == null || value.length() == 0) {
					value = "unknown";
				}
			}
		} else if (name.equalsIgnoreCase("palette")) {
		    value = getAttribute("palette");
		} else if (name.equalsIgnoreCase("breakwidth")) {
		    value = Integer.toString(view.getBreakWidth());
		} else if (name.equalsIgnoreCase("wrapped")) {
			value = Boolean.toString(wrapped);
		} else if (name.equalsIgnoreCase("outputformat")) {
			value = outputFormat;
		} else if (name.equalsIgnoreCase("visible")) {
		    value = Boolean.toString(theMathMLEditor.isVisible());
		} else {
		    throw new ParameterNotFoundException(this, name);
		}
		
		assert value != null;
		
		if (value == null) {
		    throw new ParameterAccessException(this, name);
		}
		
		return MapletContext.makeStringXMLClean(value);
    }
    
    /**
     * @maplesee com.tallezo.maplets.elements.ParameterSettable#setParameter(String, String)
     * 
     * Parse the name and value parameters and set them on the element.
     */
    public void setParameter(String name, String rawValue)
	throws ComponentAccessException, ParameterNotFoundException, IllegalValueException
    {
        // Escaped single quotes that come from Maple are turned back into plain quotes before the
        // value is used.
        String value = ElementAttributes.replace(rawValue, "\\'", "'");
		assert name != null;
		assert value != null;

        // Make sure the JComponent for the element exists
		getJComponent();
		assert theMathMLEditor != null;

		// parse the parameter name and respond appropriately.
		if (name.equalsIgnoreCase("background")) {
			theMathMLEditor.setBackground(ElementAttributes.stringToColor(value));
		} else if (name.equalsIgnoreCase("focus")) {
			// Set or clear the focus
			this.focus = value;
			
			if (this.focus.equalsIgnoreCase("true")) {
				this.view.requestFocus();
				WmiPositionMarker posMark = this.view.getPositionMarker();
				
				// If no caret is placed yet, it is put at offset 0 so that the focused editor
				// shows a cursor.
				if (posMark == null || posMark.getView() == null) {
					// Set the cursor to the beginning of the document if not 
					// already set. 
					WmiMathDocumentModel doc = (WmiMathDocumentModel)this.view.getModel();
					if (WmiModelLock.readLock(doc, true)) {
						try {
							this.view.updatePosition(new WmiModelPosition(this.view.getModel(), 0), 0);
						} catch (WmiNoReadAccessException e) {
                            WmiErrorLog.log(e);
					
                        } finally {
                            WmiModelLock.readUnlock(doc);
                        }
					}
				} else {
					posMark.show();
				}
			} else {
				// Clearing focus removes the caret marker; it does not move focus elsewhere.
				this.view.setPositionMarker(null);
			}
		} else if (name.equalsIgnoreCase("foreground")) {
			foreground = ElementAttributes.stringToColor(value);
		} else if (name.equalsIgnoreCase("breakwidth")) {
			// Non-numeric input throws NumberFormatException instead of IllegalValueException.
			this.view.setBreakWidth(Integer.valueOf(value).intValue());
		} else if (name.equalsIgnoreCase("visible")) {
			theMathMLEditor.setVisible(Boolean.valueOf(value).booleanValue());
		} else if (name.equalsIgnoreCase("value")) {
			// Set the mathml value
			String mathExp;
			
			if (ElementAttributes.isAttributeNonEmpty(value) == false) {
				mathExp = DEFAULT_VALUE;
				parseMathML(mathExp);
				mathML = mathExp;
			} else if (contentMathMLExpected) {
				// The value is assumed to be quoted, with at least 2 characters; the outer quotes
				// are removed.
				mathML = value.substring(1, value.length() - 1);	 //strip off quotes.
		
                // An empty result means Maple could not convert the input, so the message is
                // stored in its place.
                if (mathML.equals("")) {
                    mathML = COULD_NOT_PARSE_MESSAGE;
                }
	
				contentMathMLCompleted = true;
				contentMathMLExpected = false;
			} else {
				int idx = value.indexOf("<math");
				int idx2 = value.indexOf("math>");
				
				// The same MathML detection and Maple fallback are used as when the component is
				// created.
				if ((idx > -1) && (idx2 > -1)) {
					parseMathML(value);
					mathML = value;
				} else {
					Target[] t = {new Target(getAttribute("reference"), "value")};
                    value = MapletContext.makeStringXMLClean(value);
					getMapletContext().evaluate("MathML:-ExportPresentation(" + value + ");", t);
				}
			}
		} else if (name.equalsIgnoreCase("palette")) {
			// set palette to be either the Extended palette or the Basic Palette for MathMLEditor
			if (value.equalsIgnoreCase("extended")) {
				// set flag to true to handle Extended Palette
				extendedPalette = true;
			}
		} else {
		    throw new ParameterNotFoundException(this, name);
		}
	
		theMathMLEditor.invalidate();
	
		theMathMLEditor.repaint();
	
		// Scroll to a one pixel rectangle at the panel's bottom right corner.
		theMathMLEditor.scrollRectToVisible(new Rectangle(theMathMLEditor.getWidth(),
								theMathMLEditor.getHeight(), 1, 1));
    }
	
    /**
	 * @maplesee com.tallezo.maplets.elements.MathObjectSettable#setMathObject(String, MathObject)
	 *
	 * Parse the name and value parameters and set them on the element.
	 */
    public void setMathObject(String name, MathObject mathObject) {
		assert name != null : "parameterName == null";
		assert mathObject != null : "mathObject == null";
		 
		String expression = null;
	
		if (mathObject instanceof MapleObject) {
			expression =  ((MapleObject) mathObject).getExpression();
		} else if (mathObject instanceof MathObjectGeneric) {
			expression = ((MathObjectGeneric) mathObject).getExpression();
	    } else {
		    assert false : "Unhandled mathObject type";
		}
	    
		assert expression != null : "exression == null";
    
		try {
		    // Expressions from math objects go through the same parsing as plain string
		    // parameters.
		    setParameter(name, expression);
		} catch (ComponentAccessException e) {
			e.printStackTrace();
		} catch (ParameterNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalValueException e) {
		    // Should never happen
		    assert false : "IllegalValueException: " + e.toString();
		}
    }

    /**
     * getAbbreviatedName
     * 
     * @return - The name of this Element.  This is the same name that is used in the element 
     * 			 document tag.
     */
    public static String getAbbreviatedName() {
		return "MathMLEditor";
    }

    /**
     * getAttributes
     * 
     * @return an array containing the Attributes supported by this version of 
     * 		   the Element.
     */
    public static Attribute[] getAttributes() {
        Attribute[] attributes = {
        		new Attribute("background", null, null, 1, 
						"Maplets:-Tools:-Attributes:-color", 
						String.valueOf(DEFAULT_BACKGROUND_COLOR)),
            // breakwidth should be defined in terms of screen pixel width
			new Attribute("breakwidth", "posint", null, 1, null, 
						String.valueOf(DEFAULT_BREAK_WIDTH)),
			new Attribute("height", "posint", null, 1, null, 
						String.valueOf(DEFAULT_HEIGHT)),
			new Attribute("fontsize", "posint", null, 1, null, 
						String.valueOf(DEFAULT_FONT_SIZE)),
			new Attribute("foreground", null, null, 1, 
						"Maplets:-Tools:-Attributes:-color", 
						String.valueOf(DEFAULT_FOREGROUND_COLOR)),
            new Attribute("name",
                    null,
                    null, 
        			1,
        			null,
        			null),
            new Attribute("reference",
                    null,
                    "ID", 
        			1,
					null,
					null),          
			new Attribute("value", 
						null, 
						null, 
						1,
						"Maplets:-Tools:-Attributes:-MathMLEditor:-value",
						null),
			new Attribute("width",
        			"posint",
        			null, 
        			1,
					null,
					String.valueOf(DEFAULT_WIDTH)),
			new Attribute("palette",
					null,
					null,
					1,
					null,
					String.valueOf(DEFAULT_PALETTE)),
            new Attribute("wrapped",
                    null,
                    null,
                    1,
                    null,
                    String.valueOf(DEFAULT_WRAPPED)),
			new Attribute("visible",
					"truefalse",
					null,
					1,
					null,
					"true"),
			new Attribute("outputformat",
                    null,
                    null,
                    1,
                    null,
                    String.valueOf(DEFAULT_OUTPUT_FORMAT))
 		};    
    	
        return attributes;
    }
    
    /**
     * getMapleProcedure
     *
     * @return - The Maple procedure needed to support this Element.
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-MathMLEditor";
    }
	
	/**
	 * dispose
	 *
	 * release any resources or objects owned by this element.
	 */
	public void dispose() {
        // Waits in 20 ms steps for a pending conversion to finish; an interrupt stops the wait.
        while (!contentMathMLCompleted) {
            try {
				Thread.sleep(20);				
            } catch (Exception e) {
				break;
			}
        }
		
        // contextMgr is set only in createJComponent, so disposing before the component exists
        // throws NullPointerException here.
        contextMgr.popdownMenu();
		theMathMLEditor = null;
		super.dispose();
	}
    
    
}
