/*
 * Displays one equation in an AWT panel, parsing source text with a parser chosen by name and
 * drawing it through a PEquation. Settings are plain fields until the first paint, which runs
 * initialize to push them into the equation, parse the current text and mark the panel
 * initialized. After that, each setter pushes its change straight into the equation, then redraws
 * and repaints. Each reparse builds a fresh root, parses into it and re-registers actions.
 */
package com.tallezo.welmefen.app;

import com.tallezo.welmefen.constants.ColorDictionary;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.mathml;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.util.ErrorHandler;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class ViewerPanel extends Panel implements Serializable {

	Handler handler = null;

	ErrorHandler err = new ErrorHandler();

	PEquation eq = null;

	Parser parser = null;
	String parserName = null;

	/**
	 * The first paint parses this empty math element unless setEquation ran first.
	 */
	String equation = "<math></math>"; 
	
	String sourceFile = null;
	String macros = "";
	String macroFile = null;
	/**
	 * These stay null until set, or until initialize fills them with the ColorDictionary keyword
	 * of the panel's current colors.
	 */
	String bgColor=null;
	String fgColor=null;
	String align="center";
	String valign="baseline";
	int pointsize = 18;
	int padding = 1;
	
	boolean autodetect = false;
	boolean linebreak = false;
        boolean controls = false;
	boolean selection = false;
        boolean overflow = false;
	
	// have done the initialization of everything or not
	boolean isInitialized = false;

	/**
	 * Sets up a Handler in application mode, with this panel as its component and no arguments, so
	 * parameter lookups through it return null; the default parser is MathML.
	 */
	public ViewerPanel() {
		handler = new Handler();
		handler.setParameters(this, null);
		FontBroker.initialize(true);
		eq = new PEquation(handler);
		parser = new mathml();
		parser.init(handler);
		parserName = "mathml";
	}

	public void paint(Graphics g) {
		// The equation is resized to the panel on every paint, before the one-time initialization,
		// so layout uses the current panel size.
		eq.setSize(getSize().width, getSize().height);
		if(!isInitialized) {
			initialize();
			eq.redraw();
			isInitialized = true;
		}
		eq.paint(g);
	}
	
	public boolean handleEvent(java.awt.Event evt) {
		if (eq!=null) {
			return eq.handleEvent(evt);
		}
		else return false;
	}
	
	// do all initial work, like initializing the parser and setting all initial display
	private void initialize() {
		// set all the initial things
		eq.setPadding(padding);
		eq.setPointSize(pointsize);
		eq.setLinebreak(linebreak);
		eq.setOverflow(overflow);
		eq.setControls(controls);
		eq.setSelection(selection);
		eq.setAlign(align);
		eq.setVAlign(valign);
		eq.setBackground(this.getBackground()); 
		eq.setForeground(this.getForeground());
		eq.initBG();
		eq.initFG();
		// Fills in a color name only when none was set, so a name given through setBgColor or
		// setFgColor before the first paint is kept.
		if (bgColor==null) {
			bgColor = ColorDictionary.getKeyword(this.getBackground());
		}
		if (fgColor==null) {
			fgColor = ColorDictionary.getKeyword(this.getForeground());
		}
		// Parse failures are printed and swallowed; registerActions, and the redraw in paint,
		// still run on whatever the parser built.
		try {
			parser.parse(equation,macros,eq.markupRoot,err);
		}
		catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
 		eq.registerActions();
	}

    public Dimension getPreferredSize()
    {
        // Preferred and minimum size report the same value.
        return eq.getMinimumSize();
    }

    public Dimension getMinimumSize()
    {
        return eq.getMinimumSize();
    }
    
    public int preferredAscent() {
    	return eq.getPreferredAscent();
    }
    
    public int preferredHeight() {
    	return eq.getPreferredHeight();
    }
    
    public int preferredWidth() {
    	return eq.getPreferredWidth();
    }
    
    public Equation getMathMLDocument() {
		return eq;
	}

	public String getParserName()
	{
		return parserName;
	}
	public void setParserName(String newParserName)
	{
		// The name is lowercased and used for both the package and the class: WebTeX resolves to
		// com.tallezo.welmefen.parser.webtex.webtex.
		newParserName = newParserName.toLowerCase();
		
		if(!newParserName.equals(parserName))
		{
		    try {
		    	// The parser class is found by name at package.name.name, for example
		    	// com.tallezo.welmefen.parser.mathml.mathml.
		    	parser = (Parser)Class.forName("com.tallezo.welmefen.parser." + newParserName + "." + newParserName).newInstance();
			    parser.init(handler);
			    parserName = newParserName;
		    } 
		    catch(Exception e) {
		    	// On any failure parserName keeps its previous value and a small red error window
		    	// opens; closing that window disposes of the frame.
		    	final Frame f = new Frame("Error");
		        Component c = new Label("Trying to set invalid parser name", Label.CENTER);
		        c.setBackground(Color.red);
		        f.add(c);
		        f.addWindowListener(new WindowAdapter() {
		            public void windowClosing(WindowEvent e) { f.dispose(); }
		            });
		        f.setSize(200,100);
		        f.setLocation(700,100);
		        f.setVisible(true);
		    	System.out.println("Invalid parser name");
		    }

		    // A different name triggers a reparse of the stored text once the panel is
		    // initialized, even when loading failed.
		    if (isInitialized)
		    	setEquation(equation);
		}
	}

	public String getEquation()
	{
		return equation; 
	}

	public void setEquation(String newInput)
	{
		// The text is stored trimmed, and with autodetect on, the trimmed text picks the parser.
		equation = newInput.trim();
		// set parser
		if(autodetect)
		{
			if(equation.startsWith("<math"))
				parserName = "mathml";
			else if(equation.startsWith("<")) {
				// A prefixed tag counts as MathML when a colon comes before math and math comes
				// before the first >; for <m:math> the indexes are 2, 3 and 7. Other tags keep the
				// current parser name.
				int colonIndex = equation.indexOf(":");
				int closeIndex = equation.indexOf(">");
				int mathIndex = equation.indexOf("math");
				if(colonIndex < mathIndex && mathIndex < closeIndex) // namespace-prefixed, e.g. "<m:math"
					parserName = "mathml";
				}
			else
				parserName = "webtex";
			
		        // init parser manually
  			try {
	    			// While autodetect is on, the parser is recreated on every call, even if the
	    			// name did not change; a failure is only printed.
	    			parser = (Parser)Class.forName("com.tallezo.welmefen.parser." + parserName + "." + parserName).newInstance();
                    	    	parser.init(handler);
			} catch (Exception exc) { 
                        	System.out.println("Error occured during the initialization of the parser.");
                        	}			
		}
		// Before the first paint only the text is stored, and initialize parses it later.
		if (isInitialized) {
			// The old tree is replaced by a fresh Box and ContentBox before parsing into
			// markupRoot.
			eq.setRoot(new Box(eq), new ContentBox(eq));
			eq.initFG();
			eq.initBG();
			
			try {
	    			parser.parse(newInput, macros, eq.markupRoot,err);
			}
			catch(Exception e) {
				System.out.println(e);
				e.printStackTrace();
			}
			eq.registerActions();
			eq.redraw();
			repaint();
		}
	}

	public String getMacros() 
	{
		return macros;
	}
	public void setMacros(String mac) 
	{
		// Identical macros return early and skip a full reparse; otherwise the stored equation is
		// parsed again with the new macros.
		if (macros.equals(mac)) return;
		macros = mac;
		if (isInitialized) {
			eq.setRoot(new Box(eq), new ContentBox(eq));
			eq.initFG();
			eq.initBG();
			
			try {
	    			parser.parse(equation, macros, eq.markupRoot,err);
			}
			catch(Exception e) {
				System.out.println(e);
				e.printStackTrace();
			}
			eq.registerActions();
			eq.redraw();
			repaint();
		}
	}
	
	public String getMacroFile()
	{
		return macroFile;
	}
	
	public void setMacroFile(String newInput)
	{
		macroFile = newInput;
	}

	public String getSourceFile() 
	{
		return sourceFile;
	}
	public void setSourceFile(String ts) 
	{
		// Walks up the parent chain: an Applet ancestor means ts is read as a URL, otherwise as a
		// file path.
		Component cur = this.getParent();
		// in application case
		boolean application = true;
		File file = null;
		while(cur != null) {
			if(cur instanceof Applet) {
				application = false;
				break;
			}
			cur = cur.getParent();
		}
		
		if(application) {
		    file = new File(ts);
		    // A missing file is ignored without a message and leaves sourceFile unchanged.
		    if(file != null && file.exists()) {
		    	// handle setting equation file
		    	sourceFile = ts;
		    	String tempString = convertToString(file);
		    	if(tempString!=null && !tempString.equals("")) {
		    		// The equation is replaced only when the loaded text is non-empty and, after
		    		// trimming, differs from the current text.
		    		if(!equation.equals(tempString.trim())) setEquation(tempString);
		    	} else {
		    		System.out.println("Can't load the source from the file: " + sourceFile);
		    	}
		    }
		} else {
		    // in applet case
		    try{
		    	URL url = new URL(ts);
		    	// handle setting equation file
		    	sourceFile = ts;
		    	String tempString = convertToString(url);
		    	if(tempString!=null && !tempString.equals("")) {
		    		if(!equation.equals(tempString.trim())) setEquation(tempString);
		    	} else {
		    		System.out.println("Can't load the source from the URL: " + sourceFile);
		    	}
		    }catch(MalformedURLException e) {
		    	System.out.println("Malformed URL:" + e);
		    	}
		}
	}

	public String getAlign() 
	{
		return align;
	}
	public void setAlign(String align) 
	{
		this.align = align;
		if(isInitialized) {
			eq.setAlign(align);
			eq.redraw();
			repaint();
		}
	}

	public String getVAlign() 
	{
		return valign;
	}
	public void setVAlign(String valign) 
	{
		this.valign = valign;
		if(isInitialized) {
			eq.setVAlign(valign);
			eq.redraw();
			repaint();
		}
	}
	
	public String getBgColor()
	{
		return bgColor;
	}
	public void setBgColor(String newInput)
	{
		bgColor = newInput;
		// Calls super.setBackground so that the overriding setBackground below does not replace
		// the given name with a dictionary keyword.
		super.setBackground(ColorDictionary.resolveColor(newInput));
		if(isInitialized) {
			eq.initBG();
			eq.redraw();
			repaint();
		}
	}

	public String getFgColor()
	{
		return fgColor;
	}
	public void setFgColor(String newInput)
	{
		fgColor = newInput;
		super.setForeground(ColorDictionary.resolveColor(newInput));
		if(isInitialized) 
		{
			eq.initFG();
			eq.redraw();
			repaint();
		}
	}

	public void setBackground(Color c) {
	    // A color set directly is stored as its ColorDictionary keyword, so getBgColor stays in
	    // step with the panel.
	    bgColor = ColorDictionary.getKeyword(c);
	    super.setBackground(c);
	    if(isInitialized) 
		{
			eq.initBG();
			eq.redraw();
	        repaint();
	    }
	}
	
	public void setForeground(Color c) {
	    fgColor = ColorDictionary.getKeyword(c);
	    super.setForeground(c);
	    if(isInitialized) 
		{
			eq.initFG();
			eq.redraw();
	        repaint();
	    }
	}

	public int getPadding() 
	{
		return padding;
	}
	public void setPadding(int padding) 
	{
		this.padding = padding;
		if(isInitialized) 
		{
			eq.setPadding(padding);
			eq.redraw();
			repaint();
		}
	}

	public int getPointsize() 
	{
		return pointsize;
	}
	public void setPointsize(int pointsize) 
	{
		this.pointsize = pointsize;
		if(isInitialized) 
		{
			eq.setPointSize(pointsize);
			eq.redraw();
			repaint();
		}
	}

	public boolean isAutodetect() 
	{
		return autodetect;
	}
	public void setAutodetect(boolean autodetect) 
	{
		// Takes effect at the next setEquation; it does not reparse by itself.
		this.autodetect = autodetect;
	}

	public boolean isLinebreak() 
	{
		return linebreak;
	}
	public void setLinebreak(boolean linebreak) 
	{
		this.linebreak = linebreak;
		if(isInitialized) 
		{
			eq.setLinebreak(linebreak);
			eq.redraw();
			repaint();
		}
	}

	public boolean isControls() 
	{
		return controls;
	}
	public void setControls(boolean controls) 
	{
		this.controls = controls;
		if(isInitialized) 
		{
			eq.setControls(this.controls);
			eq.redraw();
			repaint();		}
	}

	public boolean isSelection() 
	{
		return selection;
	}
	public void setSelection(boolean selection) 
	{
		this.selection = selection;
		if(isInitialized) 
		{
			eq.setSelection(this.selection);
			eq.redraw();
			repaint();			
		}
	}

	public boolean isOverflow() 
	{
		return overflow;
	}
	public void setOverflow(boolean overflow) 
	{
		// Unlike most setters here, this one does not push the value to the equation; initialize
		// is where overflow is applied.
		this.overflow = overflow;
	}
	
	// Reads the whole source from a File or a URL into one string
	private String convertToString (Object equationSource) {
		// Each line is appended with the platform line separator, the last included, so lines a
		// and b on a Unix system give a, newline, b, newline.
		String lineSeparator = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		String oneLine;
		InputStream inputStream = null;
		if(equationSource instanceof File)
		{
			try {
				inputStream = new FileInputStream((File) equationSource);
			} catch (FileNotFoundException e) {
				System.out.println("Can't find or open file: " + (File)equationSource);
				return null;
			} catch (SecurityException e) {
				System.out.println("Security manager denied the access to this file");
				return null;
			}
		}
		else if(equationSource instanceof URL)
		{
			try {
				inputStream = ((URL)equationSource).openStream();
			} catch (IOException e) {
				System.out.println("Can't open the input stream from this URL: " + (URL)equationSource);
				return null;
			}
		}
		else
		{
			// Returns null for a source that cannot be opened or is of any other type, letting
			// callers tell failure from empty text.
			System.out.println("You can only load source from a File or a URL");
			return null;
		}
			
		if(inputStream != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));			
	        try {
				while ((oneLine = br.readLine()) != null) {
					// readLine has removed the line separator char
					sb.append(oneLine + lineSeparator);
				}
			} catch (IOException e) {
				// A read error is printed, and the text read so far is still returned.
				System.out.println("Can't read from the input stream");
			}
				
		}
		return sb.toString();
	}
}
