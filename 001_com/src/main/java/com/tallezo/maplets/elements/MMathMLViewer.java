/*
 * Maplet element that shows MathML presentation markup in a PEquation viewer, held inside an AWT
 * ScrollPane inside a JPanel. createJComponent reads the colour, size, visibility and initial
 * value attributes, applies fixed layout settings, and loads the value. Values that look like
 * MathML are parsed straight into the viewer; any other value is sent to Maple as a
 * MathML:-ExportPresentation call. getParameter serialises the viewer's box tree back to compact
 * markup. setParameter rebuilds that tree and loads a new value, and setMathObject forwards a
 * Maple expression to setParameter. Every method works on the one PEquation field rather than on
 * the panel that createJComponent returns.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import welmefen.app.Handler;
import welmefen.app.PEquation;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

public class MMathMLViewer extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, MathObjectSettable, SyntaxExportable {
    
    // The Category (i.e., Logger object) for this element class.
    private static final Category category = new Category("maplets.elements.MathMLViewer");
    
    /**
     * Handler shared by the viewer and by every mathml parser created here through
     * parser.init(handler).
     */
    private Handler handler  = new Handler();
    /**
     * Error sink passed to every parse call in this class.
     */
    private ErrorHandler err = new ErrorHandler();
    
    /**
     * Single viewer for the element's lifetime; createJComponent wraps it, and the parameter
     * methods read and change it directly.
     */
    private PEquation theViewer = new PEquation(handler);

    public javax.swing.JComponent createJComponent() throws ComponentAccessException {
    	PEquation viewer = theViewer;
    	javax.swing.JPanel thePanel = new javax.swing.JPanel();
    	// The scroll pane shows scrollbars only when the viewer is larger than the visible area.
    	java.awt.ScrollPane ascroll = new java.awt.ScrollPane(java.awt.ScrollPane.SCROLLBARS_AS_NEEDED);
    	ascroll.add(viewer);
    	thePanel.add(ascroll);
    	
    	// Fallback size of 300 by 100, the same as the "width" and "height" defaults in
    	// getAttributes.
    	int init_height=100;
    	int init_width=300;
	    WMILogging.info(category, "Called createJComponent.");

        // Set the parameters for the component.
        try {
        	handler.setParameters(viewer, new String[0]);

	        // Get the set of attributes for the component.
	        String background = getAttribute("background");
	        if (ElementAttributes.isAttributeNonEmpty(background)) {
	        	viewer.setBackground(ElementAttributes.stringToColor(background));
	        } else {
	        	viewer.setBackground(java.awt.Color.white);
	        }
	        
	        String enabled = getAttribute("enabled");
	        if (ElementAttributes.isAttributeNonEmpty(enabled)) {
	        	viewer.setEnabled(ElementAttributes.stringToBoolean(enabled,true));
	        }

	        String foreground = getAttribute("foreground");
	        if (ElementAttributes.isAttributeNonEmpty(foreground)) {
	        	viewer.setForeground(ElementAttributes.stringToColor(foreground));
	        } else {
	        	viewer.setForeground(java.awt.Color.black);
	        }

	        String height = getAttribute("height");
	        if (ElementAttributes.isAttributeNonEmpty(height)) {
	            // Integer.parseInt throws NumberFormatException on a non-numeric value, and the
	            // catch below handles only ExecutionException, so that error leaves this method
	            // unchanged.
	            init_height = Integer.parseInt(height);
	        }
	        
	        String value="";
	        String ival = getAttribute("value");
	        if (ElementAttributes.isAttributeNonEmpty(ival)) {
	        	// Line breaks arrive as the literal token __newline__; for example "a__newline__b"
	        	// becomes "a", a newline, then "b".
	        	value = ElementAttributes.replace(ival, "__newline__", "\n");
	        }

	        String width = getAttribute("width");
	        if (ElementAttributes.isAttributeNonEmpty(width)) {
	            init_width = Integer.parseInt(width);
	        }           
	        
	        String visible   = getAttribute("visible");
	        if (ElementAttributes.isAttributeNonEmpty(visible)) {
	        	viewer.setVisible(ElementAttributes.stringToBoolean(visible));
	        }
	        
	        // Sizing waits until every attribute is read, so width and height overrides reach both
	        // the scroll pane and the viewer.
	        ascroll.setSize(init_width,init_height);
	        thePanel.setVisible( true );
	        viewer.initFG();
	        viewer.initBG();
	        viewer.setSize(init_width,init_height);
	        viewer.setPreferredSize(init_width,init_height);
	        
	        // Fixed display settings: 18-point text with line breaking, top-left alignment, and no
	        // selection or controls.
	        viewer.setPadding(3);
	        viewer.setPointSize(18);
	        viewer.setLinebreak(true);
	        viewer.setSelection(false);
	        viewer.setControls(false);
	        viewer.setLeftMargin(0);
	        viewer.setAlign("left");
	        viewer.setVAlign("top");
	        // Fonts are initialised before the initial value is parsed below.
	        FontBroker.initialize(true);
	        
	        if (value.length()>0) {
	        	// A value counts as MathML only when it contains both "<math" and "math>";
	        	// "<math><mi>x</mi></math>" is parsed here, while "x^2" goes to Maple.
	        	if ((value.indexOf("<math")>-1)&&(value.indexOf("math>")>-1)) {
		           	Parser parser = new mathml();
					parser.init( handler );

					try {
						// Markup is parsed into viewer.markupRoot; any exception becomes a
						// ComponentAccessException carrying its message.
						parser.parse(value, null, viewer.markupRoot, err );
					} catch (Exception e) {
						 throw new ComponentAccessException( e.getLocalizedMessage());
					}
		        } else {
					// Maple's result is sent to the "value" parameter of the element named by this
					// element's reference attribute.
					Target outTarget[] = new Target[] { new Target( getAttribute( "reference" ), "value" ) };
		         	// The value is made XML-clean before it is embedded in the Maple command
		         	// string.
		         	String clean=getMapletContext().makeStringXMLClean(value);
		        	getMapletContext().evaluate("MathML:-ExportPresentation(" + clean + ");", outTarget);
		        }
		    }
	        viewer.registerActions();
	        viewer.registerControls();
	        viewer.invalidate();
	    }
        catch (ExecutionException executionException) {
	        WMILogging.info(category, executionException.toString());
	        throw new ComponentAccessException(executionException.getLocalizedMessage());
        }
        // Each move, resize or show of the panel makes the viewer redraw twice.
        thePanel.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				viewer.redraw();
				viewer.redraw();
			}
			public void componentResized(ComponentEvent e) {
				viewer.redraw();
				viewer.redraw();
			}
			public void componentShown(ComponentEvent e) {
				viewer.redraw();
				viewer.redraw();
			}});
	    // The panel is returned, but the size reported by getParameter comes from the viewer, not
	    // from this panel.
	    return thePanel;
    }
	
    public String getParameter( String parameterName ) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String parameterString = null;
        
        WMILogging.info( category, "Called getParameter on parameter \"" + parameterName + "\"." );
        
        Debug.precondition( parameterName != null );
        Debug.precondition( !parameterName.equals("") );

        // Called only to make sure the component exists; the result is discarded because theViewer
        // is used directly.
        getJComponent();
        PEquation viewer = theViewer;
        
	    if (parameterName.equalsIgnoreCase( "background" )) {
	        parameterString = ElementAttributes.colorToString( viewer.getBackground() );
	    } else if (parameterName.equalsIgnoreCase( "foreground" )) {
	        parameterString = ElementAttributes.colorToString( viewer.getForeground() );
	    } else if (parameterName.equalsIgnoreCase( "height" )) {
	    	parameterString = Integer.toString(viewer.getSize().height);
	    } else if (parameterName.equalsIgnoreCase( "visible" )) {
	        parameterString = String.valueOf(viewer.isVisible());
	    } else if (parameterName.equalsIgnoreCase( "value" )) {
	    	StringBuffer temp = new StringBuffer();
	        StringBuffer out = new StringBuffer();
	    	OutputHandler oh = new OutputHandler(temp);
	    	// Writes the whole box tree as markup into temp through an OutputHandler.
	    	viewer.root.printSelected("", oh, false, false, "", true);
	    	// Drop whitespace that follows a closing '>' until the next non-whitespace character.
	    	boolean foundLT = false;
	    	// Trace: "<mi>x</mi>\n  <mo>+</mo>" becomes "<mi>x</mi><mo>+</mo>", while "<mi>a
	    	// b</mi>" is kept as is, because only whitespace directly after '>' is dropped.
	    	for (int i=0; i < temp.length(); i++) {
	    		if (temp.charAt(i) == '<') foundLT = false;
	    		if (temp.charAt(i) == '>') foundLT = true;
	    		if (temp.charAt(i) == '&') foundLT = false;
	    		if (Character.isWhitespace(temp.charAt(i)) && foundLT) continue;
	    		// Any other kept character ends the run, so whitespace inside text content
	    		// survives.
	    		if (temp.charAt(i) != '>') foundLT = false;
	    		out.append(temp.charAt(i));
	    	}
	        parameterString = out.toString();
	    } else if (parameterName.equalsIgnoreCase( "width" )) {
	    	parameterString = Integer.toString(viewer.getSize().width);
	    } else {
		    throw new ParameterNotFoundException( this, parameterName );
	    }

	    Debug.postcondition( parameterString != null );
	    // This explicit check raises ParameterAccessException whatever Debug.postcondition does
	    // with a null result.
	    if (parameterString == null) {
	        throw new ParameterAccessException( this, parameterName );
	    }
	    
	    WMILogging.info( category, "getParameter returned \"" + parameterString + "\"." );
	    // Cleaning comes after logging, so the log shows the unescaped markup.
	    parameterString = getMapletContext().makeStringXMLClean( parameterString );

	    return parameterString;
    }

    public void setParameter( String parameterName, String parameterValue ) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, IllegalValueException {
	    WMILogging.info( category, "Called setParameter(\"" + parameterName + "\", \"" + parameterValue + "\")." );
        
        Debug.precondition( parameterName != null );
        Debug.precondition( !parameterName.equals("") );
	    Debug.precondition( parameterValue != null );
	    
	    getJComponent();
	    PEquation viewer = theViewer;
	    Debug.assert_( viewer != null );

	    if (parameterName.equalsIgnoreCase( "background" )) {
	    	viewer.setBackground(ElementAttributes.stringToColor( parameterValue ));
	    	viewer.initBG(viewer.getBackground());
	    } else if (parameterName.equalsIgnoreCase( "foreground" )) {
	    	viewer.setForeground(ElementAttributes.stringToColor( parameterValue ));
	    } else if (parameterName.equalsIgnoreCase( "value" )) {
	    	// Empty or missing values become an empty math element, which passes the MathML test
	    	// below and clears the display.
	    	if (!ElementAttributes.isAttributeNonEmpty( parameterValue ))
	    		parameterValue = "<math></math>";
	    	if ((parameterValue.indexOf("<math")>-1)&&(parameterValue.indexOf("math>")>-1)) {
		    	Parser parser = new mathml();
		    	parser.init( handler );
		    
		    	try {
		    		// A fresh Box root and ContentBox markup root, linked both ways through cpeer
		    		// and ppeer, replace the old tree before parsing, so the new markup does not
		    		// land in the old content.
		    		viewer.root=new Box(viewer);
		    		viewer.markupRoot=new ContentBox(viewer);
		    		viewer.root.cpeer=viewer.markupRoot;
		    		viewer.markupRoot.ppeer=viewer.root;
		    		viewer.initBG();
		    		viewer.initFG();
		    		parser.parse(parameterValue, null, viewer.markupRoot, err );
		    	} catch (Exception e) {
		    			throw new ComponentAccessException( e.getLocalizedMessage());
		    	}
	    	} else {
	    		// Same Maple path as in createJComponent: the exported presentation is sent to
	    		// this element's "value" parameter.
	    		Target inTarget[]  = new Target[] { new Target( getAttribute( "reference" ), "value" ) };
	         	String clean=getMapletContext().makeStringXMLClean(parameterValue);
	        	getMapletContext().evaluate("MathML:-ExportPresentation(" + clean + ");", inTarget);   	    		
	    	}
	    } else if (parameterName.equalsIgnoreCase( "visible" )) {
	    	viewer.setVisible(ElementAttributes.stringToBoolean( parameterValue ));
		} else {
		    // Names that getParameter accepts but this method does not, such as "height" and
		    // "width", end up here too.
		    throw new ParameterNotFoundException( this, parameterName );
		}
		// Reached only for a recognised name, since unknown names throw above.
		viewer.invalidate();
	    viewer.redraw();
	    viewer.redraw();
	    viewer.repaint();
    }

    /**
     * varReference is passed to setParameter as the parameter name, so it must be one that
     * setParameter accepts, such as "value".
     */
    public void setMathObject(String varReference, MathObject value) {
    	Debug.precondition( varReference != null );
	    Debug.precondition( !varReference.equals("") );
	    Debug.precondition( value != null );
	    
	    String valueExpr = null;
	    if(value instanceof MapleObject){
	    	valueExpr = ((MapleObject) value).getExpression();    
	    }
	    else {
	    	// Any MathObject other than a MapleObject leaves valueExpr null.
	    	Debug.assert_(false);
	    }
	    Debug.assert_( valueExpr != null );
	    
	    WMILogging.info( category, "Calling setMathObject with expression: " + valueExpr);
	    
	    // Every checked exception from setParameter is handled by Debug.assert_(false), so none of
	    // them reaches the caller.
	    try {
	        setParameter(varReference, valueExpr);
	    } catch (ComponentAccessException e) {
	    	Debug.assert_(false);
	    } catch (ParameterNotFoundException e) {
	    	Debug.assert_(false);
	    } catch (ParameterAccessException e) {
	    	Debug.assert_(false);
	    } catch (IllegalValueException e) {
	    	Debug.assert_(false);
	    } 
    }

    public String getAbbreviatedName() {
	    return "MathMLViewer";
    }
    
    /**
     * Each Attribute gives a name, then other settings, and ends with a default; the "height" and
     * "width" defaults match the fallbacks in createJComponent.
     */
    public Attribute[] getAttributes() {
        final Attribute attr[] = {
            new Attribute( "background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null ),
            new Attribute( "height", "posint", null, 1, null, "100" ),
            new Attribute( "foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null ),
            new Attribute( "reference", null, "ID", 1, null, null ),
            new Attribute( "visible", "truefalse", null, 1, null, "true" ),
            new Attribute( "value", null, null, 1, "Maplets:-Tools:-Attributes:-MathMLViewer:-value", null ),
            new Attribute( "width", "posint", null, 1, null, "300" )
        };        
	    return attr;
    }

    public com.tallezo.maplets.syntax.Content getContent() {
    	return new com.tallezo.maplets.syntax.Content() {
    		// A null list means this element declares no child content.
    		public String[] getContentList() {
    			return null;
    		}
    	};
    }

    public String getMapleProcedure() {
	    return "Maplets:-Tools:-Elements:-MathMLViewer";
    }

    public String getMapleCleanUpProcedure() {
		return null;
    }
	
    public String[] getPresentations() {
	    return new String[] { "swing" };
    }
}
