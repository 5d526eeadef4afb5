/*
 * Builds a Swing JFrame for a maplet Window element from its attributes, and lets other code read
 * or change some of the frame's properties by name afterward. getJFrame builds the frame once and
 * caches it in cachedFrame. getParameter and setParameter both go through getJFrame, so whichever
 * is called first triggers the build. The build resolves the layout, default button, menu bar and
 * toolbar elements by reference through the maplet context, then sizes the frame and positions it.
 * dispose releases the cached frame and clears the field, so a later getJFrame builds a new one.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * <p>
 *  <b>ATTRIBUTES:</b>
 *  <ul>
 *   <li>enabled - Whether or not the window is enabled (default is "true").
 *   <li>height - Height of the window in pixels (defaults to preferred size).
 *   <li>layout - Name reference of the layout object used to define the set of components displayed within the window (required).
 *   <li>menubar - Name reference of the menubar object used to define the menu bar of the window.
 *   <li>name - A name for this element (useful for communicating with external applications, or as a parameter to closure element).
 *   <li>reference - The name by which this node can be referenced.
 *   <li>resizable - Whether or not the window is resizable over the screen (default is "true").
 *   <li>title - %String - Title of the window (default is "Maplet").
 *   <li>toolbar - Name reference of the toolbar object used to define the tool bar of the window.
 *   <li>visible - Whether or not the window is visible on the screen (default is "true").
 *   <li>width - Width of the window in pixels (defaults to preferred size).
 *   <li>xcoord - X coordinate of the top left corner of the window in pixels (if possible, else uses default XCOORD).
 *   <li>ycoord - Y coordinate of the top left corner of the window in pixels (if possible, else uses default YCOORD).
 *  </ul>
 *  
 * <p>
 *  <b>CHILD ELEMENTS:</b>
 *  <ul>
 *   <li>JComponentGettable
 *  </ul>
 * This element extends AbstractMElement.
 *  
 *
 */
public class MWindow extends AbstractMElement implements JFrameGettable, ParameterGettable, ParameterSettable {
	private final static String category = "maplets.elements.MWindow";

	/**
	 * Null until the first getJFrame call and again after dispose; the closing listener also reads
	 * this field when the window is closed.
	 */
	protected JFrame cachedFrame = null;
	/**
	 * Pixel margin used by the coordinate checks: a requested x or y is replaced only when fewer
	 * than this many pixels of screen remain past it and the frame would also run past that screen
	 * edge.
	 */
	public final static int COORD_OFFSET = 50;
	
	public MWindow() {
		super();
	}
	
	/** Implement the JFrameGettable interface */
	public JFrame getJFrame() throws ComponentAccessException {
		// Attributes are read only during this one build; afterwards the frame changes only
		// through setParameter and the closing listener.
		if (cachedFrame == null) {
			String rawValue = null;

			// Size used when only one of height and width is given
			int width = 400;
			int height = 300;
			
			try {
				cachedFrame = new JFrame();
				
				rawValue = getAttribute("enabled");
				if (ElementAttributes.isAttributeNonEmpty(rawValue)) {
					cachedFrame.setEnabled(ElementAttributes.stringToBoolean(rawValue));
				}

				rawValue = getAttribute("layout");
				// The layout is required: a missing or empty value throws
				// AttributeRequiredException, and a reference that resolves to anything other than
				// an AbstractMLayout throws TypeMismatchException.
				if (ElementAttributes.isAttributeNonEmpty(rawValue)) {
					MapletElement layoutElement = getMapletContext().getElement(rawValue);
					if (layoutElement instanceof AbstractMLayout) {
						AbstractMLayout layout = (AbstractMLayout) layoutElement;
						JComponent j = layout.getJComponent();
						// The layout goes in the content pane's CENTER region and the toolbar, if
						// any, goes in NORTH, so both share the pane's BorderLayout.
						cachedFrame.getContentPane().add(BorderLayout.CENTER, j);
					} else {
						throw new TypeMismatchException("Layout option for Window must specify a layout element.");
					}
				} else {
					throw new AttributeRequiredException(this, "layout");
				}

				MapletElement element = null;
				// use the given default button, or else the one the context has found
				rawValue = getAttribute("defaultbutton");
				if (ElementAttributes.isAttributeNonEmpty(rawValue)) {
					element = getMapletContext().getElement(rawValue);
					// An explicit defaultbutton must name an MButton; its component is cast to
					// JButton and becomes the root pane's default button, which Swing fires on
					// Enter.
					if (element instanceof MButton) {						
						MButton defButton = (MButton)element;
						JButton jbutton = (JButton) defButton.getJComponent();
						cachedFrame.getRootPane().setDefaultButton(jbutton);						
					} else {
						throw new TypeMismatchException("Default Button option for Window must specify a Button element.");
					}
				} else {
					// Falls back to a button the context has recorded; when there is none, the
					// frame gets no default button.
					MButton statButton = getMapletContext().getDefaultButton();
					if (statButton != null) {
						JButton jbutton = (JButton) statButton.getJComponent();
						cachedFrame.getRootPane().setDefaultButton(jbutton);						
					}
				}

				// Runs on both paths, so once this window is built, the fallback above cannot hand
				// the context's recorded button to another window.
				getMapletContext().clearDefaultButtonFound();
				
				rawValue = getAttribute("menubar");
				if (ElementAttributes.isAttributeNonEmpty(rawValue)) {
					element = getMapletContext().getElement(rawValue);
					// The menubar reference, like the toolbar reference below, must resolve to the
					// matching element type, otherwise TypeMismatchException names the attribute
					// and the expected type.
					if (!(element instanceof MMenuBar))
						throw new TypeMismatchException(this, "menubar", "MenuBar");
					MMenuBar mMenuBar = (MMenuBar) element;
					cachedFrame.setJMenuBar((JMenuBar) mMenuBar.getJComponent());
				}
				
				rawValue = getAttribute("resizable");
				if (ElementAttributes.isAttributeNonEmpty(rawValue)) {
					cachedFrame.setResizable(ElementAttributes.stringToBoolean(rawValue));
				}
			
				rawValue = getAttribute("visible");
				if (ElementAttributes.isAttributeNonEmpty(rawValue)) {
				}				

				rawValue = getAttribute("title");
				// Unlike the other attributes, only null is skipped here, so an empty title is
				// applied as an empty string.
				if (rawValue != null) {
					cachedFrame.setTitle(rawValue);
				}					
				
				rawValue = getAttribute("toolbar");
				if (ElementAttributes.isAttributeNonEmpty(rawValue)) {
					element = getMapletContext().getElement(rawValue);
					if (!(element instanceof MToolBar)) throw new TypeMismatchException(this, "toolbar", "ToolBar");
					MToolBar mood = (MToolBar) element;
					cachedFrame.getContentPane().add(BorderLayout.NORTH, mood.getJComponent());						
				}
				
				// Size the window so that things will fit
				cachedFrame.pack();
				
				// Query for the values set by the user (if they were set)
				String hval = getAttribute("height");
				// Sizing comes after pack: with neither value set, the packed preferred size is
				// kept; otherwise the side that was not given takes its default, e.g. width "800"
				// alone gives an 800 by 300 frame.
				String wval = getAttribute("width");
				if (ElementAttributes.isAttributeNonEmpty(hval) || ElementAttributes.isAttributeNonEmpty(wval)) 
				{
					if (ElementAttributes.isAttributeNonEmpty(hval)) {
						height = Integer.valueOf(hval).intValue();
						// Zero and negative values are rejected; e.g. height "0" throws
						// IllegalValueException quoting the raw text.
						if (height <= 0) {
							throw new IllegalValueException("HEIGHT attribute must be > 0, but has value: " + hval);
						}						
					}
					if (ElementAttributes.isAttributeNonEmpty(wval)) {
						width = Integer.valueOf(wval).intValue();
						if (width <= 0) {
							throw new IllegalValueException("WIDTH attribute must be > 0, but has value: " + wval);
						}						
					}
					cachedFrame.setSize(new Dimension(width, height));
				} 
				
				// center the window but the user can override this
				Dimension screenDims = cachedFrame.getToolkit().getScreenSize();
				// Starts at 0, so a frame wider or taller than the screen sits at 0 on that axis
				// instead of getting a negative centred position.
				int xcoord = 0;
				int ycoord = 0;
				
				if( (int)screenDims.getWidth() >= cachedFrame.getWidth() )
				{
					// Uses the final frame size, so it must follow the sizing step; e.g. a
					// 1920-pixel screen and a 600-pixel frame give (1920 - 600) / 2 = 660.
					xcoord = ((int)screenDims.getWidth() - cachedFrame.getWidth() ) / 2 ;
				}
				if( (int)screenDims.getHeight() >= cachedFrame.getHeight() )
				{
					ycoord = ((int)screenDims.getHeight() - cachedFrame.getHeight() ) / 2;
				}

				// make sure top-left-hand corner is reachable
				String xval = getAttribute("xcoord");
				// if user provided a value
				if (ElementAttributes.isAttributeNonEmpty(xval))
				{
					xcoord = Integer.valueOf(xval).intValue();
					// Both conditions must hold to reject: on a 1920 screen with a 600 frame, x =
					// 1900 gives 1950 > 1920 and 600 > 20, so it is recentred to 660, while a
					// 30-pixel frame at 1880 is kept because 30 > 40 fails.
					if( xcoord + MWindow.COORD_OFFSET > (int)screenDims.getWidth() &&
							cachedFrame.getWidth() > (int)screenDims.getWidth() - xcoord )
					{
						MapletError.showWarning("The X coordinate will be adjusted to the default value!",
						"Invalid X coordinate");

						// Recentring happens only when the frame fits the screen width; otherwise
						// the requested value stays.
						if( (int)screenDims.getWidth() >= cachedFrame.getWidth() )
						{
							xcoord = ((int)screenDims.getWidth() - cachedFrame.getWidth() ) / 2 ;
						}
					}
					else if( xcoord < 0 )
					{
						// A negative value that passed the first test is recentred the same way,
						// again only when the frame fits.
						MapletError.showWarning("The X coordinate can not be negative and will be adjusted to the default value!",
							"Invalid X coordinate");

						if( (int)screenDims.getWidth() >= cachedFrame.getWidth() )
						{
							xcoord = ((int)screenDims.getWidth() - cachedFrame.getWidth() ) / 2 ;
						}
					}
				}
				String yval = getAttribute("ycoord");
				if (ElementAttributes.isAttributeNonEmpty(yval))
				{
					ycoord = Integer.valueOf(yval).intValue();
					// Same two-part test as for x, using the screen height and frame height.
					if( ycoord + MWindow.COORD_OFFSET > (int)screenDims.getHeight() &&
							cachedFrame.getHeight() > (int)screenDims.getHeight() - ycoord )
					{
						MapletError.showWarning("The Y coordinate will be adjusted to the default value!",
						"Invalid Y coordinate");

						if( (int)screenDims.getHeight() >= cachedFrame.getHeight() )
						{
							ycoord = ((int)screenDims.getHeight() - cachedFrame.getHeight() ) / 2;
						}
					}
					else if( ycoord < 0 )
					{
						MapletError.showWarning("The Y coordinate can not be negative and will be adjusted to the default value!",
							"Invalid Y coordinate");

						if( (int)screenDims.getHeight() >= cachedFrame.getHeight() )
						{
							ycoord = ((int)screenDims.getHeight() - cachedFrame.getHeight() ) / 2;
						}
					}
				}
				cachedFrame.setLocation(xcoord, ycoord);
									
				// Closing interrupts the maplet context, then disposes the frame and removes it
				// from the context's visible windows.
				cachedFrame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						getMapletContext().interrupt();
						// dispose() may already have set the field to null, in which case the
						// listener skips disposal and removal.
						if (cachedFrame != null) {
							cachedFrame.dispose();
							getMapletContext().removeVisibleWindow(cachedFrame);
						}
					}
				});
			} catch (ExecutionException e) {
				// Only the caught exception's localized message is carried into the
				// ComponentAccessException.
				throw new ComponentAccessException(e.getLocalizedMessage());
			}
		}
		return cachedFrame;
	}
	
	/** Implement the ParameterGettable interface */
	public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
		String result = null;
		
		// Names are matched case-insensitively, so "Width" and "WIDTH" both reach the same branch.
		assert(parameterName != null);
			
		// Builds the frame on first use, so reading a parameter can raise getJFrame's build errors
		// as ComponentAccessException.
		JFrame frame = getJFrame();
			
		if (parameterName.equalsIgnoreCase("enabled")) {
			result = String.valueOf(frame.isEnabled());
		} else if (parameterName.equalsIgnoreCase("height")) {
			// Size and position come from the live frame, so they reflect user resizing or moving,
			// not the attribute values.
			result = String.valueOf(frame.getHeight());
		} else if (parameterName.equalsIgnoreCase("layout")) {
			// The layout is only an element reference used during the build and cannot be read
			// back.
			throw new ParameterAccessException(this, "layout");
		} else if (parameterName.equalsIgnoreCase("resizable")) {
			result = String.valueOf(frame.isResizable());
		} else if (parameterName.equalsIgnoreCase("title")) {
			result = frame.getTitle();
		} else if (parameterName.equalsIgnoreCase("visible")) {
			result = String.valueOf(frame.isVisible());			
		} else if (parameterName.equalsIgnoreCase("width")) {
			result = String.valueOf(frame.getWidth());			
		} else if (parameterName.equalsIgnoreCase("xcoord")) {
			result = String.valueOf(frame.getX());			
		} else if (parameterName.equalsIgnoreCase("ycoord")) {
			result = String.valueOf(frame.getY());			
		} else if (parameterName.equalsIgnoreCase("reference")) {
			result = this.getAttribute("reference");
		} else if (parameterName.equalsIgnoreCase("name")) {
			// Falls back from name to reference and then to "unknown", so this branch never yields
			// null or an empty string.
			result = this.getAttribute("name");
			if ( (result == null) || (result.length() == 0) ) {
				result = this.getAttribute("reference");
				if ( (result == null) || (result.length() == 0) ) {
					result = "unknown";
				}
			}
		} else {
			// Any other name, including defaultbutton, menubar and toolbar, is reported as not
			// found.
			throw new ParameterNotFoundException( this, parameterName );
		}
		
		assert(result != null);
		
		// With assertions disabled, a null result, such as an unset reference, still becomes a
		// ParameterAccessException instead of being returned.
		if (result == null) throw new ParameterAccessException(this, parameterName);

		return result;
	}
	
	/** Implement the ParameterSettable interface */
	public void setParameter(String parameterName, String newParameterValue) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException {
		assert(parameterName != null);
		assert(newParameterValue != null);
		// Setting a parameter before the window is shown builds the frame too.
		JFrame frame = getJFrame();
			
		if (parameterName.equalsIgnoreCase("enabled")) {
			frame.setEnabled(ElementAttributes.stringToBoolean(newParameterValue));
		} else if (parameterName.equalsIgnoreCase("height")) {
			int intValue = 0;
			try {
				// Non-numeric text throws TypeMismatchException with expected type INTEGER, and
				// zero or negative throws IllegalValueException; only this one side changes, and
				// the width branch below works the same way.
				intValue = Integer.parseInt(newParameterValue);
			} catch(NumberFormatException e) {
				throw new TypeMismatchException( this, "height", "INTEGER");
			}
			
			if (intValue <= 0) {throw new IllegalValueException("The HEIGHT parameter must be > 0.");}
			frame.setSize(frame.getWidth(), intValue);
		} else if (parameterName.equalsIgnoreCase("layout")) {
			throw new ParameterAccessException( this, "layout" );
		} else if (parameterName.equalsIgnoreCase("resizable")) {
			frame.setResizable(ElementAttributes.stringToBoolean(newParameterValue));
		} else if (parameterName.equalsIgnoreCase("title")) {
			frame.setTitle(newParameterValue);
		} else if (parameterName.equalsIgnoreCase("width")) {
			int intValue = 0;
			try {
				intValue = Integer.parseInt(newParameterValue);
			} catch(NumberFormatException e) {
				throw new TypeMismatchException( this, "width", "INTEGER");
			}
			
			if (intValue <= 0) {throw new IllegalValueException("The WIDTH parameter must be > 0.");}
			frame.setSize(intValue, frame.getHeight());
		} 
		else if (parameterName.equalsIgnoreCase("xcoord")) {
			int intValue = 0;
			Dimension screenDims = frame.getToolkit().getScreenSize();

			try {
				intValue = Integer.parseInt(newParameterValue);
			} catch(NumberFormatException e) {
				throw new TypeMismatchException( this, "xcoord", "INTEGER");
			}
			
			// Same two-part test as during the build: screen 1920, frame 600 and value 1900 give
			// 1950 > 1920 and 600 > 20, so x becomes 660.
			if( intValue + MWindow.COORD_OFFSET > (int)screenDims.getWidth() &&
				frame.getWidth() > (int)screenDims.getWidth() - intValue )
			{
				MapletError.showWarning("The X coordinate will be adjusted to the default value!",
				"Invalid X coordinate");
				// There is no fits-the-screen check here, so a 2000-pixel frame on a 1920 screen
				// gets x = -40.
				intValue = ((int)screenDims.getWidth() - frame.getWidth() ) / 2 ;
			}
			else if( intValue < 0 )
			{
				MapletError.showWarning("The X coordinate can not be negative and will be adjusted to the default value!",
					"Invalid X coordinate");
				intValue = ((int)screenDims.getWidth() - frame.getWidth() ) / 2 ;
			}
			
			frame.setLocation(intValue, frame.getY());
		}
		else if (parameterName.equalsIgnoreCase("ycoord")) {
			int intValue = 0;
			Dimension screenDims = frame.getToolkit().getScreenSize();

			try {
				intValue = Integer.parseInt(newParameterValue);
			} catch(NumberFormatException e) {
				throw new TypeMismatchException( this, "ycoord", "INTEGER");
			}
			
			// Same test on the vertical axis; the current x is kept when y moves, just as y is
			// kept when x moves.
			if( intValue + MWindow.COORD_OFFSET > (int)screenDims.getHeight() &&
				frame.getHeight() > (int)screenDims.getHeight() - intValue )
			{
				MapletError.showWarning("The Y coordinate will be adjusted to the default value!",
				"Invalid Y coordinate");
				intValue = ((int)screenDims.getHeight() - frame.getHeight() ) / 2;
			}
			else if( intValue < 0 )
			{
				MapletError.showWarning("The Y coordinate can not be negative and will be adjusted to the default value!",
					"Invalid Y coordinate");
				intValue = ((int)screenDims.getHeight() - frame.getHeight() ) / 2;
			}

			frame.setLocation(frame.getX(), intValue);
		}
		else {
			// Names not handled above, including visible, menubar and toolbar, throw
			// ParameterNotFoundException.
			throw new ParameterNotFoundException( this, parameterName );
		}
		
		// Marks the frame as needing layout after any successful change; it is not reached when an
		// exception is thrown.
		frame.invalidate();
	}

	/**
	 * Lists the attributes this element accepts, including defaultbutton, which getJFrame reads.
	 */
	public static Attribute[] getAttributes() {
		return new Attribute[] { 
				new Attribute("defaultbutton", null, "IDREF", 1, null, null),
				new Attribute("enabled", "truefalse", null, 1, null, "true"),
				new Attribute("height", "posint", null, 1, null, null),
				new Attribute("layout", null, "IDREF", 0, "Maplets:-Tools:-Attributes:-layout", null),
				new Attribute("menubar", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-menubar", null),
				new Attribute("name", null, null, 1, null, null),
				new Attribute("reference", null, "ID", 1, null, null),
				new Attribute("resizable", "truefalse", null, 1, null, "true"),
				new Attribute("title", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Maplet"),
				new Attribute("toolbar", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-toolbar", null),
				new Attribute("visible", "truefalse", null, 1, null, "true"),
				new Attribute("width", "posint", null, 1, null, null),
				new Attribute("xcoord", "nonnegint", null, 1, null, null),
				new Attribute("ycoord", "nonnegint", null, 1, null, null)								
		};
	}
    
	/**
	 * Allows JComponentGettable elements as children, named by fully qualified interface name.
	 */
	public static Content getContent() {
		return new Content() {
			public String[] getContentList() {
					return new String[] {
							"com.tallezo.maplets.elements.JComponentGettable"
							};		
			}    			
		};
	}

	public static String getMapleProcedure() {
		return "Maplets:-Tools:-Elements:-Window";
	}

	public static String getMapleCleanUpProcedure() {
		return "Maplets:-Tools:-CleanUp:-Window";
	}
	
	public void dispose()
	{
		ComponentDisposal.dispose(cachedFrame);
		// Clearing the field makes the next getJFrame build a new frame and makes the closing
		// listener skip its own disposal.
		cachedFrame = null;
		super.dispose();
	}
	
}
