/*
 * Builds a modal-style Swing JDialog window from the element's attributes and lets callers read
 * and change its properties by name. getJDialog creates the dialog once and caches it in
 * cachedFrame. getParameter and setParameter both go through getJDialog, so the first access of
 * either kind triggers construction. While building, it resolves the layout, default button,
 * menubar and toolbar elements through the maplet context. The static methods describe the
 * element's attributes, its allowed content and the procedure names paired with it. dispose
 * releases the cached dialog so that a later call builds a fresh one.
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

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;

/**
 * Window element whose Swing peer is a JDialog created lazily and shared by every accessor of this
 * instance.
 */
public class MModalWindow extends AbstractMElement implements JDialogGettable, ParameterGettable, ParameterSettable {
    private static final String category = "maplets.elements.MModalWindow";

    /**
     * Margin in pixels used when checking a requested x or y coordinate. A coordinate is rejected
     * only when it lies within this many pixels of the far screen edge and the window would also
     * overflow that edge.
     */
    public static final int COORD_OFFSET = 50;

    /**
     * Holds the dialog built by getJDialog; null until the first call and again after dispose.
     */
    protected JDialog cachedFrame = null;

    /**
     * Returns the cached dialog, building it on first use. Attributes are applied in a fixed
     * order: the content is added and pack runs before the size and position are computed, so the
     * centering math uses the final size. Any ExecutionException raised while building is printed
     * and rethrown as a ComponentAccessException carrying its localized message.
     */
    public JDialog getJDialog() throws ComponentAccessException {
        if (cachedFrame == null) {
            String value = null;
            int width = 400;
            int height = 300;
            try {
                // If there's a parent like a JFrame, then use it in the dialog constructor
                Component comp = this.getMapletContext().getParent();
                // The dialog is owned by the context's parent only when that parent is a Frame or
                // a Dialog; any other parent, or none, gives an unowned dialog.
                if (comp instanceof Frame) {
                    this.cachedFrame = new JDialog((Frame) comp);
                } else if (comp instanceof Dialog) {
                    this.cachedFrame = new JDialog((Dialog) comp);
                } else {
                    this.cachedFrame = new JDialog();
                }
                value = this.getAttribute("enabled");
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    this.cachedFrame.setEnabled(ElementAttributes.stringToBoolean(value));
                }

                // LAYOUT (REQUIRED)
                value = this.getAttribute("layout");
                // A layout is mandatory. An empty value raises AttributeRequiredException, and an
                // id that resolves to anything other than an AbstractMLayout raises
                // TypeMismatchException.
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    MapletElement element = this.getMapletContext().getElement(value);
                    if (element instanceof AbstractMLayout) {
                        AbstractMLayout layoutElement = (AbstractMLayout) element;
                        JComponent retval = layoutElement.getJComponent();
                        // "Center" and the "North" used for the toolbar are BorderLayout positions
                        // in the dialog's content pane, so the toolbar sits above the layout.
                        this.cachedFrame.getContentPane().add("Center", retval);
                    } else {
                        throw new TypeMismatchException("Layout option for Window must specify a layout element.");
                    }
                } else {
                    throw new AttributeRequiredException(this, "layout");
                }

                // DEFAULT BUTTON
                value = this.getAttribute("defaultbutton");
                // An explicit defaultbutton id must resolve to an MButton. Its JComponent is cast
                // to JButton, so that button's component must be a JButton.
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    MapletElement element = this.getMapletContext().getElement(value);
                    if (element instanceof MButton) {
                        MButton mbutton = (MButton) element;
                        JButton jbutton = (JButton) mbutton.getJComponent();
                        this.cachedFrame.getRootPane().setDefaultButton(jbutton);
                    } else {
                        throw new TypeMismatchException("Default Button option for Window must specify a Button element.");
                    }
                } else {    // If no default button was explicitly set, use the context's default button, if any
                    // With no defaultbutton attribute, the context's default button is used if
                    // there is one; otherwise the dialog gets no default button.
                    MButton mbutton = this.getMapletContext().getDefaultButton();
                    if (mbutton != null) {
                        JButton jbutton = (JButton) mbutton.getJComponent();
                        this.cachedFrame.getRootPane().setDefaultButton(jbutton);
                    }
                }

                // The defaultButtonFound flag is cleared once the window's default button has been handled
                this.getMapletContext().clearDefaultButtonFound();

                // MENUBAR
                value = this.getAttribute("menubar");
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    MapletElement menubar = this.getMapletContext().getElement(value);
                    if (menubar instanceof MMenuBar) {
                        MMenuBar mMenuBar = (MMenuBar) menubar;
                        this.cachedFrame.setJMenuBar((JMenuBar) mMenuBar.getJComponent());
                    } else {
                        throw new TypeMismatchException(this,
                                "menubar",
                                "MenuBar");
                    }
                }

                // RESIZABLE
                value = this.getAttribute("resizable");
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    this.cachedFrame.setResizable(ElementAttributes.stringToBoolean(value));
                }

                // VISIBLE (not applied here)
                value = this.getAttribute("visible");
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                }

                // TITLE
                value = this.getAttribute("title");
                // Unlike the other attributes, title is applied whenever it is non-null, so an
                // empty string sets an empty title.
                if (value != null) {
                    this.cachedFrame.setTitle(value);
                }

                // TOOLBAR
                value = this.getAttribute("toolbar");
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    MapletElement toolbar = this.getMapletContext().getElement(value);
                    if (toolbar instanceof MToolBar) {
                        MToolBar mtoolbar = (MToolBar) toolbar;
                        this.cachedFrame.getContentPane().add("North", mtoolbar.getJComponent());
                    } else {
                        throw new TypeMismatchException(this,
                                "toolbar",
                                "ToolBar");
                    }
                }

                // pack sizes the dialog to its contents' preferred size; this size is kept unless
                // height or width is given below.
                this.cachedFrame.pack();

                value = this.getAttribute("height");
                String value2 = this.getAttribute("width");
                // If only one of height and width is set, the other falls back to the fixed
                // default rather than the packed size. For example, width="600" alone gives a size
                // of 600x300, and height="500" alone gives 400x500.
                if (ElementAttributes.isAttributeNonEmpty(value) || ElementAttributes.isAttributeNonEmpty(value2)) {
                    if (ElementAttributes.isAttributeNonEmpty(value)) {
                        height = Integer.valueOf(value).intValue();
                        if (height <= 0) {
                            throw new IllegalValueException("HEIGHT attribute must be > 0, but has value: " + value);
                        }
                    }
                    if (ElementAttributes.isAttributeNonEmpty(value2)) {
                        width = Integer.valueOf(value2).intValue();
                        if (width <= 0) {
                            throw new IllegalValueException("WIDTH attribute must be > 0, but has value: " + value2);
                        }
                    }
                    // Zero or negative values never reach setSize because of the checks above.
                    this.cachedFrame.setSize(new Dimension(width, height));
                }
                // POSITION
                Dimension screenSizePos = this.cachedFrame.getToolkit().getScreenSize();
                int Xcoord = 0;
                int Ycoord = 0;
                // The default position centers the window on the screen, or stays at 0 on an axis
                // where the window is larger than the screen. For example, a 1920x1080 screen and
                // a 400x300 window give X=(1920-400)/2=760 and Y=(1080-300)/2=390.
                if ((int) screenSizePos.getWidth() >= this.cachedFrame.getWidth()) {
                    Xcoord = ((int) screenSizePos.getWidth() - this.cachedFrame.getWidth()) / 2;
                }
                if ((int) screenSizePos.getHeight() >= this.cachedFrame.getHeight()) {
                    Ycoord = ((int) screenSizePos.getHeight() - this.cachedFrame.getHeight()) / 2;
                }

                value = this.getAttribute("xcoord");
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    Xcoord = Integer.valueOf(value).intValue();
                    // A given X is replaced by the centered default only when it is both within
                    // COORD_OFFSET of the right edge and too far right for the window to fit. With
                    // a 1920-wide screen and a 400-wide window, xcoord 1900 fails (1950>1920 and
                    // 400>20) and becomes 760. A negative value such as -10 passes this test (40
                    // is not >1920) and is caught by the next branch instead.
                    if ((Xcoord + COORD_OFFSET > (int) screenSizePos.getWidth()) && (this.cachedFrame.getWidth() > (int) screenSizePos.getWidth() - Xcoord)) {
                        MapletError.showWarning("The X coordinate will be adjusted to the default value!",
                                "Invalid X coordinate");
                        // Recentering happens only when the window fits the screen; otherwise the
                        // requested X is kept after the warning.
                        if ((int) screenSizePos.getWidth() >= this.cachedFrame.getWidth()) {
                            Xcoord = ((int) screenSizePos.getWidth() - this.cachedFrame.getWidth()) / 2;
                        }
                    } else if (Xcoord < 0) {
                        MapletError.showWarning("The X coordinate can not be negative and will be adjusted to the default value!",
                                "Invalid X coordinate");
                        if ((int) screenSizePos.getWidth() >= this.cachedFrame.getWidth()) {
                            Xcoord = ((int) screenSizePos.getWidth() - this.cachedFrame.getWidth()) / 2;
                        }
                    }
                }

                value = this.getAttribute("ycoord");
                if (ElementAttributes.isAttributeNonEmpty(value)) {
                    Ycoord = Integer.valueOf(value).intValue();
                    // Applies the same rule as for X, using screen height and window height; for
                    // example, ycoord 1060 on a 1080-high screen with a 300-high window becomes
                    // 390.
                    if ((Ycoord + COORD_OFFSET > (int) screenSizePos.getHeight()) && (this.cachedFrame.getHeight() > (int) screenSizePos.getHeight() - Ycoord)) {
                        MapletError.showWarning("The Y coordinate will be adjusted to the default value!",
                                "Invalid Y coordinate");
                        if ((int) screenSizePos.getHeight() >= this.cachedFrame.getHeight()) {
                            Ycoord = ((int) screenSizePos.getHeight() - this.cachedFrame.getHeight()) / 2;
                        }
                    } else if (Ycoord < 0) {
                        MapletError.showWarning("The Y coordinate can not be negative and will be adjusted to the default value!",
                                "Invalid Y coordinate");
                        if ((int) screenSizePos.getHeight() >= this.cachedFrame.getHeight()) {
                            Ycoord = ((int) screenSizePos.getHeight() - this.cachedFrame.getHeight()) / 2;
                        }
                    }
                }
                this.cachedFrame.setLocation(Xcoord, Ycoord);
                // The listener is attached once because construction runs only while cachedFrame
                // is null.
                this.cachedFrame.addWindowListener(new WindowAdapter() {

                    public void windowClosing(WindowEvent event) {
                        // Closing the window disposes the dialog, interrupts the maplet context,
                        // and then removes this dialog from the context's visible windows. The
                        // cachedFrame field itself is left set.
                        MModalWindow.this.cachedFrame.dispose();
                        MModalWindow.this.getMapletContext().interrupt();
                        MModalWindow.this.getMapletContext().removeVisibleWindow(MModalWindow.this.cachedFrame);
                    }
                });

            } catch (ExecutionException ex) {
                ex.printStackTrace();
                throw new ComponentAccessException(ex.getLocalizedMessage());
            }
        }
        return (this.cachedFrame);
    }

    /**
     * Reads a property by case-insensitive name, building the dialog first if needed. Geometry and
     * state values come from the live dialog, so they reflect changes made by the user or by
     * setParameter. reference and name come from the element's attributes.
     */
    public String getParameter(String name) throws ComponentAccessException,
            ParameterNotFoundException,
            ParameterAccessException {
        String retval = null;
        assert name != null;

        JDialog window = this.getJDialog();
        
        if (name.equalsIgnoreCase("enabled")) {
            retval = String.valueOf(window.isEnabled());
        } else if (name.equalsIgnoreCase("height")) {
            retval = String.valueOf(window.getHeight());
        } else if (name.equalsIgnoreCase("layout")) {
            // The layout can be neither read nor written once the window exists; both accessors
            // raise ParameterAccessException for it.
            throw new ParameterAccessException(this, "layout");
        } else if (name.equalsIgnoreCase("resizable")) {
            retval = String.valueOf(window.isResizable());
        } else if (name.equalsIgnoreCase("title")) {
            retval = window.getTitle();
        } else if (name.equalsIgnoreCase("visible")) {
            retval = String.valueOf(window.isVisible());
        } else if (name.equalsIgnoreCase("width")) {
            retval = String.valueOf(window.getWidth());
        } else if (name.equalsIgnoreCase("xcoord")) {
            retval = String.valueOf(window.getX());
        } else if (name.equalsIgnoreCase("ycoord")) {
            retval = String.valueOf(window.getY());
        } else if (name.equalsIgnoreCase("reference")) {
            retval = this.getAttribute("reference");
        } else if (name.equalsIgnoreCase("name")) {
            // name falls back to reference, then to the literal "unknown", so it never returns
            // null or empty.
            retval = this.getAttribute("name");
            if (retval == null || retval.length() == 0) {
                retval = this.getAttribute("reference");
                if (retval == null || retval.length() == 0) {
                    retval = "unknown";
                }
            }
        } else {
            // Any other name, including defaultbutton, menubar and toolbar, is reported as not
            // found.
            throw new ParameterNotFoundException(this, name);
        }

        assert retval != null;
        // Reached when a lookup returned null, such as a missing reference attribute. When
        // assertions are enabled, the assert above fails first.
        if (retval == null) {
            throw new ParameterAccessException(this, name);
        }
        return (retval);
    }

    /**
     * Changes one property by case-insensitive name on the built dialog. visible, name and
     * reference are not settable here and raise ParameterNotFoundException like any unknown name.
     * Numeric values that do not parse raise TypeMismatchException, and sizes of zero or less
     * raise IllegalValueException.
     */
    public void setParameter(String name, String value) throws ComponentAccessException,ParameterNotFoundException,ParameterAccessException,TypeMismatchException,IllegalValueException {
        assert (name != null);
        assert (value != null);

        JDialog window = this.getJDialog();

        if (name.equalsIgnoreCase("enabled")) {
            window.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (name.equalsIgnoreCase("height")) {
            int dim = 0;
            try
            {
              dim = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
              throw new TypeMismatchException(this, "height", "INTEGER");
            }
            if (dim <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }
            // Changing one dimension keeps the dialog's current value for the other.
            window.setSize(window.getWidth(), dim);
        } else if (name.equalsIgnoreCase("layout")) {
            throw new ParameterAccessException(this, "layout");
        } else if (name.equalsIgnoreCase("resizable")) {
            window.setResizable(ElementAttributes.stringToBoolean(value));
        } else if (name.equalsIgnoreCase("title")) {
            window.setTitle(value);
        } else if (name.equalsIgnoreCase("width")) {
            int dim = 0;
            try
            {
              dim = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
              throw new TypeMismatchException(this, "width", "INTEGER");
            }
            if (dim <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }
            window.setSize(dim, window.getHeight());
        } else if (name.equalsIgnoreCase("xcoord")) {
            int Xcoord = 0;
            Dimension screenSizePos = window.getToolkit().getScreenSize();
            try
            {
              Xcoord = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
              throw new TypeMismatchException(this, "xcoord", "INTEGER");
            }
            // Uses the same rejection rule as in getJDialog, but here the fallback is always the
            // centered value computed from the current window width. For example, on a 1920-wide
            // screen a 400-wide window given xcoord 1900 moves to X=760.
            if ((Xcoord + COORD_OFFSET > (int) screenSizePos.getWidth()) && (window.getWidth() > (int) screenSizePos.getWidth() - Xcoord)) {
                MapletError.showWarning("The X coordinate will be adjusted to the default value!",
                        "Invalid X coordinate");
                Xcoord = ((int) screenSizePos.getWidth() - window.getWidth()) / 2;
            } else if (Xcoord < 0) {
                MapletError.showWarning("The X coordinate can not be negative and will be adjusted to the default value!",
                        "Invalid X coordinate");
                Xcoord = ((int) screenSizePos.getWidth() - window.getWidth()) / 2;
            }
            // Only the X position changes; the current Y is kept.
            window.setLocation(Xcoord, window.getY());
        } else if (name.equalsIgnoreCase("ycoord")) {
            int Ycoord = 0;
            Dimension screenSizePos = window.getToolkit().getScreenSize();
            try
            {
              Ycoord = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
              throw new TypeMismatchException(this, "ycoord", "INTEGER");
            }
            if ((Ycoord + COORD_OFFSET > (int) screenSizePos.getHeight()) && (window.getHeight() > (int) screenSizePos.getHeight() - Ycoord)) {
                MapletError.showWarning("The Y coordinate will be adjusted to the default value!",
                        "Invalid Y coordinate");
                Ycoord = ((int) screenSizePos.getHeight() - window.getHeight()) / 2;
            } else if (Ycoord < 0) {
                MapletError.showWarning("The Y coordinate can not be negative and will be adjusted to the default value!",
                        "Invalid Y coordinate");
                Ycoord = ((int) screenSizePos.getHeight() - window.getHeight()) / 2;
            }
            // Only the Y position changes; the current X is kept.
            window.setLocation(window.getX(), Ycoord);
        } else {
            throw new ParameterNotFoundException(this, name);
        }
        // Marks the dialog for re-layout after any successful change; failing branches throw
        // before reaching this.
        window.invalidate();

    }

    /**
     * Short element name returned by this class.
     */
    public static String getAbbreviatedName() {
        return "Window";
    }

    /**
     * Describes every attribute getJDialog and getParameter read. A fresh array is built on each
     * call, so callers may modify the result without affecting others. Only the layout entry has 0
     * as its fourth argument.
     */
    public static Attribute[] getAttributes() {
        Attribute[] attrs = {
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
        return attrs;
    }

    public static Content getContent() {
        // Allowed content is given as a single fully qualified interface name, JComponentGettable.
        Content content = new Content() {
            public String[] getContentList() {
                String[] elementList = { "com.tallezo.maplets.elements.JComponentGettable" };
                return (elementList);
            }
        };

        return (content);
    }

    /**
     * Maple procedure name paired with this element; getMapleCleanUpProcedure below supplies its
     * matching clean-up procedure name.
     */
    public static String getMapleProcedure() {
        return ("Maplets:-Tools:-Elements:-Window");
    }

    public static String getMapleCleanUpProcedure() {
        return ("Maplets:-Tools:-CleanUp:-Window");
    }

    /**
     * Hands the cached dialog to ComponentDisposal and then clears the field. Clearing it means a
     * later getJDialog or parameter call builds a new dialog, with a new window listener, from the
     * attributes. The superclass disposal runs last.
     */
    public void dispose() {
        ComponentDisposal.dispose(this.cachedFrame);
        this.cachedFrame = null;

        super.dispose();
    }

}
