/*
 * Builds and exposes a Swing JFrame for a Maplet window element, configured from the element's
 * string attributes. getJFrame creates the frame on its first call and keeps it in cachedFrame,
 * and getParameter and setParameter both call getJFrame first, so reading or writing any parameter
 * can trigger that build. The build looks up the referenced layout, default button, menu bar and
 * tool bar elements through the Maplet context, packs the frame, applies any explicit size,
 * centres it on screen unless coordinates are given, and registers a close handler that interrupts
 * the Maplet. The remaining methods return fixed data: attribute specs, allowed content, procedure
 * names and the presentation.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * An element that represents the top level window of a Maplet. The window
 * content is given by its layout element.
 */
public class MWindow extends AbstractMElement implements JFrameGettable, ParameterGettable,
                                                          ParameterSettable, SyntaxExportable {

    /**
     * Logging category under which every info, warn and error message of this class is written.
     */
    private static final Category category = new Category( "maplets.elements.MWindow" );
    /**
     * Margin in pixels used by the coordinate checks. A requested x or y is replaced only when the
     * window would start within this distance of the far screen edge (or past it) and the frame
     * also does not fit in the space left; see the xcoord handling for a worked case.
     */
    public static final int COORD_OFFSET = 50;

    /**
     * Frame built by getJFrame; null until the first call, then returned by every later call and
     * used by the close listener.
     */
    JFrame cachedFrame = null;

    /**
     * Gets the JFrame object defined by this Window element.
     *
     * @return The JFrame defined by this Window element.
     *
     * @throws ComponentAccessException if there is a problem defining the JFrame.
     */
    public JFrame getJFrame()  throws ComponentAccessException {

        WMILogging.info( category, "Called getJFrame." );
        // Lazy instantiation of the JFrame
        if( cachedFrame == null ) {
            // Fallback size, used only when exactly one of height or width is given. With
            // height=500 and no width the frame becomes 400 by 500 instead of keeping its packed
            // width. When neither is given these values are unused and the packed size stands.
            int width = 400;
            int height = 300;

            WMILogging.info( category, "Creating the getJFrame." );
            try {
                // Create the frame
                cachedFrame = new JFrame( );

                //
                // Handle the enabled attribute
                //
                String enabledValue = getAttribute( "enabled" );
                // Enabled is changed only when the attribute has text; otherwise the frame keeps
                // its Swing default.
                if( ElementAttributes.isAttributeNonEmpty( enabledValue ) ) {
                    cachedFrame.setEnabled( ElementAttributes.stringToBoolean( enabledValue ) );
                }

                //
                // Create and update the layout
                //
                String layoutName = getAttribute( "layout" );
                // Layout is the one attribute this build requires; without it construction stops
                // here with AttributeRequiredException.
                if( ! ElementAttributes.isAttributeNonEmpty( layoutName ) ) {
                    throw new AttributeRequiredException(this, "layout" );
                }

                WMILogging.info( category, "Creating Layout." );
                MapletElement layoutElement = getMapletContext().getElement( layoutName );
                // The named element must be an AbstractMLayout; a null lookup result also fails
                // this instanceof test.
                if (!(layoutElement instanceof AbstractMLayout)) {
                    throw new TypeMismatchException("Layout option for Window must specify a layout element.");
                }
                AbstractJComponentGettableMElement layout = (AbstractMLayout)layoutElement;
                // The layout's component goes in the centre region of the content pane; a tool
                // bar, if any, is placed in the north region further down.
                cachedFrame.getContentPane( ).add( "Center", layout.getJComponent() );

                //
                // Handle the default button (defaultbutton attribute)
                //

                String defaultButtonName = getAttribute( "defaultbutton" );
                // An explicit defaultbutton attribute wins over anything the context recorded. It
                // must name an MButton, whose component is cast to JButton and made the root
                // pane's default button.
                if( ElementAttributes.isAttributeNonEmpty( defaultButtonName ) ) {
                    MapletElement buttonElement = getMapletContext().getElement( defaultButtonName );
                    if (!(buttonElement instanceof MButton)) {
                        throw new TypeMismatchException("Default Button option for Window must specify a Button element.");
                    }
                    JButton button = (JButton) ((MButton)buttonElement).getJComponent();
                    cachedFrame.getRootPane().setDefaultButton(button);

                } else {
                    // If no button is explicitly specifed then look to see if one was
                    // found during the building of the Maplet
                    AbstractJComponentGettableMElement defaultButton = getMapletContext().getDefaultButton();
                    // With neither the attribute nor a recorded button, the frame gets no default
                    // button.
                    if( defaultButton != null ) {
                        JButton button = (JButton)defaultButton.getJComponent();
                        cachedFrame.getRootPane().setDefaultButton(button);
                    }
                }
                // Runs after both branches, so the context's recorded default button is cleared
                // whether or not this frame used it.
                getMapletContext().clearDefaultButtonFound();

                //
                // Handle the Menubar. This can be null.
                //
                String menuBarName = getAttribute( "menubar" );
                if( ElementAttributes.isAttributeNonEmpty( menuBarName ) ) {
                    WMILogging.info( category, "Creating MenuBar." );
                    // The menu bar is optional; when named, it must resolve to an MMenuBar.
                    MapletElement menuBarElement = getMapletContext().getElement( menuBarName );
                    if (!(menuBarElement instanceof MMenuBar)) {
                        throw new TypeMismatchException( this, "menubar", "MenuBar" );
                    }

                    // The component is cast to JMenuBar and set through setJMenuBar, which places
                    // it above the content pane rather than inside it.
                    cachedFrame.setJMenuBar( (javax.swing.JMenuBar)((MMenuBar)menuBarElement).getJComponent() );
                }

                //
                // Handle resizing flag
                //
                String attribute = getAttribute( "resizable" );
                if( ElementAttributes.isAttributeNonEmpty( attribute ) ) {
                    // Resizable is changed only when the attribute has text.
                    cachedFrame.setResizable( ElementAttributes.stringToBoolean( attribute ) );
                }

                //
                // Handle the visible flag.
                //
                attribute = getAttribute("visible");
                if( ElementAttributes.isAttributeNonEmpty(attribute) ) {
                }

                //
                // Handle the title.
                //
                attribute = getAttribute( "title" );
                // Title is tested only for null, not with isAttributeNonEmpty, so an empty title
                // is still applied.
                if( attribute != null ) {
                    cachedFrame.setTitle( attribute );
                }

                //
                // Handle the Toolbar element. This can be null.
                //
                attribute = getAttribute( "toolbar" );
                if( ElementAttributes.isAttributeNonEmpty( attribute ) ) {
                    WMILogging.info( category, "Creating ToolBar." );
                    MapletElement toolBarElement = getMapletContext().getElement( attribute );
                    // A tool bar name that does not resolve to an MToolBar is logged as a warning
                    // before the type error is thrown.
                    if( ! (toolBarElement instanceof MToolBar) ) {
                        WMILogging.warn( category, "Unable to get ToolBar Element." );
                        throw new TypeMismatchException( this, "toolbar", "ToolBar" );
                    }

                    MToolBar toolBar = (MToolBar)toolBarElement;
                    // The tool bar takes the north region, above the layout added in the centre.
                    cachedFrame.getContentPane().add( "North", toolBar.getJComponent() );

                }

                // First we need to call pack so that the window size is
                // calculated from preferred sizes of the elements inside of it.
                cachedFrame.pack();

                //
                // Handle the height and width
                //
                String heightAsString = getAttribute( "height" );
                String widthAsString = getAttribute( "width" );
                // The explicit size is applied after pack so it overrides the packed size. Each
                // given value must be a positive int; non-numeric text makes Integer.valueOf throw
                // NumberFormatException, which is not an ExecutionException and so passes the
                // handler at the end unwrapped.
                if( ElementAttributes.isAttributeNonEmpty( heightAsString ) || ElementAttributes.isAttributeNonEmpty( widthAsString ) ) {
                    if( ElementAttributes.isAttributeNonEmpty( heightAsString ) ) {
                        height = Integer.valueOf(heightAsString).intValue( );
                        if (height <= 0) {
                            throw new IllegalValueException("HEIGHT attribute must be > 0, but has value: " + heightAsString);
                        }
                    }

                    if( ElementAttributes.isAttributeNonEmpty(widthAsString) ) {
                        width = Integer.valueOf(widthAsString).intValue( );
                        if (width <= 0) {
                            throw new IllegalValueException("WIDTH attribute must be > 0, but has value: " + widthAsString);
                        }
                    }

                    cachedFrame.setSize(new Dimension(width, height));
                }

                //
                // --- Here is the centering code
                //

                Dimension screenDimension = cachedFrame.getToolkit().getScreenSize();
                // Centred start computed from the final frame size; in an axis where the frame is
                // larger than the screen the start stays 0. Example: a 1280 by 1024 screen and a
                // 400 by 300 frame give (440, 362).
                int xStart = 0;
                int yStart = 0;
                if ( (int)screenDimension.getWidth() >= cachedFrame.getWidth() )
                    xStart = ((int)screenDimension.getWidth() - cachedFrame.getWidth())/2;
                if ( (int)screenDimension.getHeight() >= cachedFrame.getHeight() )
                    yStart = ((int)screenDimension.getHeight() - cachedFrame.getHeight())/2;

                //
                // Handle the xcoord
                //
                attribute = getAttribute( "xcoord" );
                if( ElementAttributes.isAttributeNonEmpty( attribute ) ) {
                    // A given xcoord replaces the centred x. It falls back to the centred value
                    // when it starts within COORD_OFFSET of the right edge and the frame also
                    // overflows it: on a 1280-wide screen a 400-wide frame at 1250 fails (1300 >
                    // 1280 and 400 > 30) and moves to 440, while 1000 is kept because 1050 <=
                    // 1280. Negative values also fall back, each case showing a warning.
                    xStart = Integer.valueOf( attribute ).intValue( );

                    if ((xStart + MWindow.COORD_OFFSET > (int)screenDimension.getWidth()) && (cachedFrame.getWidth() > (int)screenDimension.getWidth() - xStart) ) {
                        MapletError.showWarning( "The X coordinate will be adjusted to the default value!",
                                                 "Invalid X coordinate" );
                        if ( (int)screenDimension.getWidth() >= cachedFrame.getWidth() )
                            xStart = ((int)screenDimension.getWidth() - cachedFrame.getWidth())/2;
                    }
                    else if ( xStart < 0 ) {
                        MapletError.showWarning( "The X coordinate can not be negative and will be adjusted to the default value!",
                                                 "Invalid X coordinate" );
                        if ( (int)screenDimension.getWidth() >= cachedFrame.getWidth() )
                            xStart = ((int)screenDimension.getWidth() - cachedFrame.getWidth())/2;
                    }
                }

                //
                // Handle the ycoord
                //
                attribute = getAttribute( "ycoord" );
                if( ElementAttributes.isAttributeNonEmpty( attribute ) ) {
                    // Same rule as xcoord, using the screen height, the frame height and the
                    // centred y.
                    yStart = Integer.valueOf( attribute ).intValue( );

                    if ( (yStart + MWindow.COORD_OFFSET > (int)screenDimension.getHeight()) && (cachedFrame.getHeight() > (int)screenDimension.getHeight() - yStart) ) {
                        MapletError.showWarning( "The Y coordinate will be adjusted to the default value!",
                                                 "Invalid Y coordinate" );
                        if ( (int)screenDimension.getHeight() >= cachedFrame.getHeight() )
                            yStart = ((int)screenDimension.getHeight() - cachedFrame.getHeight())/2;
                    }
                    else if ( yStart < 0 ) {
                        MapletError.showWarning( "The Y coordinate can not be negative and will be adjusted to the default value!",
                                                 "Invalid Y coordinate" );
                        if ( (int)screenDimension.getHeight() >= cachedFrame.getHeight() )
                            yStart = ((int)screenDimension.getHeight() - cachedFrame.getHeight())/2;
                    }
                }

                // Position is set once, after both coordinates are settled, and after the size so
                // the centring used the final dimensions.
                cachedFrame.setLocation(xStart, yStart);

                // Here we add a listener that is called whenever the window is manually closed by the
                // Maplet user. We don't want the JVM to close, we just want to interrupt the
                // Maplet execution.
                cachedFrame.addWindowListener(
                        new WindowAdapter( ) {
                            // Runs when the user closes the frame: the Maplet is interrupted
                            // first, then the frame is removed from the context's visible windows
                            // and disposed. cachedFrame stays non-null afterwards, so a later
                            // getJFrame returns this disposed frame instead of building a new one.
                            public void windowClosing(WindowEvent evt) {
                                // Stops the Maplet
                                getMapletContext().interrupt();

                                getMapletContext().removeVisibleWindow( cachedFrame );

                                // Disposes of all child windows and cleans up resources
                                cachedFrame.dispose();
                            }
                        }
                );

            } catch( ExecutionException e ) {
                // The failure is logged, then rethrown as ComponentAccessException carrying only
                // its localized message.
                WMILogging.error( category, e.toString() );
                throw new ComponentAccessException( e.getLocalizedMessage() );
            }
        }

        return cachedFrame;
    }

    /**
     * Reads the live frame state, not the attribute text, so width after a user resize reports the
     * new width. Names match case-insensitively; layout is refused with ParameterAccessException
     * and any other unlisted name gives ParameterNotFoundException.
     */
    public String getParameter( String parameterName ) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String parameterValue = null;
        WMILogging.info( category, "Called getParameter on parameter \"" + parameterName + "\"." );

        Debug.precondition ( parameterName != null );
        Debug.precondition ( ! parameterName.equals("") );

        //
        // The majority of parameters for this element are passed through to the corresponding methods
        // on or components of the JFrame.
        //
        JFrame jFrame = getJFrame();

        //
        // Handle the parameters of the element
        //
        if (parameterName.equalsIgnoreCase("enabled")) {
            parameterValue = String.valueOf( jFrame.isEnabled( ) );
        } else if (parameterName.equalsIgnoreCase("height")) {
            parameterValue = String.valueOf( jFrame.getHeight() );
        } else if (parameterName.equalsIgnoreCase("layout")) {
            // The layout can not be read as a parameter
            throw new ParameterAccessException(this, "layout");
        } else if (parameterName.equalsIgnoreCase("resizable")) {
            parameterValue = String.valueOf( jFrame.isResizable() );
        } else if (parameterName.equalsIgnoreCase("title")) {
            // Get the title
            parameterValue = jFrame.getTitle();
        } else if (parameterName.equalsIgnoreCase("visible")) {
            parameterValue = String.valueOf( jFrame.isVisible() );
        } else if (parameterName.equalsIgnoreCase("width")) {
            parameterValue = String.valueOf( jFrame.getWidth() );
        } else if (parameterName.equalsIgnoreCase("xcoord")) {
            parameterValue = String.valueOf( jFrame.getX() );
        } else if (parameterName.equalsIgnoreCase("ycoord")) {
            parameterValue = String.valueOf( jFrame.getY() );
        } else {
            // No other parameters are supported, so this is not a valid parameter name.
            throw new ParameterNotFoundException( this, parameterName );
        }

        // The explicit null test below turns a null value into ParameterAccessException instead of
        // returning it.
        Debug.postcondition( parameterValue != null );

        if( parameterValue == null ) {
            throw new ParameterAccessException( this, parameterName );
        } else {
            WMILogging.info( category, "getParameter returned \"" + parameterValue + "\"." );
            return parameterValue;
        }
    }

    /**
     * Applies a new value to the live frame; names match case-insensitively. Visible is readable
     * through getParameter but has no branch here, so setting it ends in
     * ParameterNotFoundException, as does any unlisted name.
     */
    public void setParameter( String parameterName, String parameterValue )
            throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException,
                   TypeMismatchException, IllegalValueException {

        WMILogging.info( category, "Called setParameter(\"" + parameterName + "\", \"" + parameterValue + "\")." );
        Debug.precondition ( parameterName != null );
        Debug.precondition ( ! parameterName.equals("") );
        Debug.precondition ( parameterValue != null );

        //
        // The majority of parameters for this element are passed through to the corresponding methods
        // on or components of the JFrame.
        //
        JFrame jFrame = getJFrame();

        //
        // Handle the attributes of the element
        //
        if (parameterName.equalsIgnoreCase("enabled")) {
            jFrame.setEnabled( ElementAttributes.stringToBoolean(parameterValue) );
        } else if (parameterName.equalsIgnoreCase("height")) {
            int integerParamterValue;
            try {
                // Non-integer text gives TypeMismatchException and zero or negative gives
                // IllegalValueException; the current width is kept.
                integerParamterValue = Integer.parseInt(parameterValue);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException( this, "height", "INTEGER" );
            }
            if (integerParamterValue <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }
             jFrame.setSize(jFrame.getWidth(), integerParamterValue);
        } else if (parameterName.equalsIgnoreCase("layout")) {
            // The layout can not be changed as a parameter
            throw new ParameterAccessException(this, "layout");
        } else if (parameterName.equalsIgnoreCase("resizable")) {
            jFrame.setResizable( ElementAttributes.stringToBoolean(parameterValue) );
        } else if (parameterName.equalsIgnoreCase("title")) {
            // Set the title
            jFrame.setTitle(parameterValue);
        } else if (parameterName.equalsIgnoreCase("width")) {
            int integerParamterValue;
            try {
                // Same checks as height; the current height is kept.
                integerParamterValue = Integer.parseInt(parameterValue);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException( this, "width", "INTEGER" );
            }
            if (integerParamterValue <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }
             jFrame.setSize(integerParamterValue, jFrame.getHeight());
        } else if (parameterName.equalsIgnoreCase("xcoord")) {
            // Screen size is read on each call, so the check uses the current screen.
            Dimension screenDimension = jFrame.getToolkit().getScreenSize();

            int integerParamterValue;
            try {
                integerParamterValue = Integer.parseInt(parameterValue);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException( this, "xcoord", "INTEGER" );
            }
            // Same fallback rule as xcoord at build time. Here the centred value is used without
            // first comparing frame and screen width, so a 1400-wide frame on a 1280 screen gets
            // (1280 - 1400) / 2 = -60.
            if ((integerParamterValue + MWindow.COORD_OFFSET > (int)screenDimension.getWidth()) && (jFrame.getWidth() > (int)screenDimension.getWidth() - integerParamterValue) ) {
                MapletError.showWarning( "The X coordinate will be adjusted to the default value!",
                                         "Invalid X coordinate" );
                integerParamterValue = ((int)screenDimension.getWidth() - jFrame.getWidth())/2;
            }
            else if ( integerParamterValue < 0 ) {
                MapletError.showWarning( "The X coordinate can not be negative and will be adjusted to the default value!",
                                         "Invalid X coordinate" );
                integerParamterValue = ((int)screenDimension.getWidth() - jFrame.getWidth())/2;
            }
            // Only x changes; the frame keeps its current y.
            jFrame.setLocation(integerParamterValue, jFrame.getY());
        } else if (parameterName.equalsIgnoreCase("ycoord")) {
            Dimension screenDimension = jFrame.getToolkit().getScreenSize();

            int integerParamterValue;
            try {
                integerParamterValue = Integer.parseInt(parameterValue);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException( this, "ycoord", "INTEGER" );
            }
            // Same rule as xcoord, applied to the screen and frame heights.
            if ((integerParamterValue + MWindow.COORD_OFFSET > (int)screenDimension.getHeight()) && (jFrame.getHeight() > (int)screenDimension.getHeight() - integerParamterValue) ) {
                MapletError.showWarning( "The Y coordinate will be adjusted to the default value!",
                                         "Invalid Y coordinate" );
                integerParamterValue = ((int)screenDimension.getHeight() - jFrame.getHeight())/2;
            }
            else if ( integerParamterValue < 0 ) {
                MapletError.showWarning( "The Y coordinate can not be negative and will be adjusted to the default value!",
                                         "Invalid Y coordinate" );
                integerParamterValue = ((int)screenDimension.getHeight() - jFrame.getHeight())/2;
            }
            // Only y changes; the frame keeps its current x.
            jFrame.setLocation(jFrame.getX(), integerParamterValue);
        } else {
            // No other parameters can be set, so this is not a valid parameter name.
            throw new ParameterNotFoundException( this, parameterName );
        }

        // Since the attributes of the JFrame have changed we need to redraw it
        jFrame.invalidate();
    }

    public String getAbbreviatedName( ) {
        return "Window";
    }

    /**
     * Attribute specs used for syntax export. The names match those read in getJFrame, plus
     * reference, which this class does not read itself. A new array is built on each call.
     */
    public Attribute[] getAttributes( ) {
        Attribute[] attributes = {
            new Attribute( "defaultbutton", null, "IDREF", 1, null, null ),
            new Attribute( "enabled", "truefalse", null, 1, null, "true" ),
            new Attribute( "height", "posint", null, 1, null, null ),
            new Attribute( "layout", null, "IDREF", 0, "Maplets:-Tools:-Attributes:-layout", null ),
            new Attribute( "menubar", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-menubar", null ),
            new Attribute( "reference", null, "ID", 1, null, null ),
            new Attribute( "resizable", "truefalse", null, 1, null, "true" ),
            new Attribute( "title", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Maplet" ),
            new Attribute( "toolbar", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-toolbar", null ),
            new Attribute( "visible", "truefalse", null, 1, null, "true" ),
            new Attribute( "width", "posint", null, 1, null, null ),
            new Attribute( "xcoord", "nonnegint", null, 1, null, null ),
            new Attribute( "ycoord", "nonnegint", null, 1, null, null )
        };
        return attributes;
    }

    public Content getContent( ) {
        // Content naming one allowed child type by the fully qualified name of an interface.
        return new Content( ) {
            String[] content_list = {
                "com.tallezo.maplets.elements.JComponentGettable"
            };
            public String[] getContentList( ) {
                return content_list;
            }
        };
    }

    public String getMapleProcedure( ) {
        return "Maplets:-Tools:-Elements:-Window";
    }

    public String getMapleCleanUpProcedure( ) {
        return "Maplets:-Tools:-CleanUp:-Window";
    }

    /**
     * Swing is the only presentation listed.
     */
    public String[] getPresentations( ) {
        return new String[] { "swing" };
    }
}
