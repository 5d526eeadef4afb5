package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Displays a standard dialog for users to select a color.
 */
public class MColorDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable {

    /**
     * The category of this class.
     */
    private final static String category = "maplets.elements.MColorDialog";

    private MAction onApproveAction = null;
    private MAction onCancelAction = null;

    // The JColorChooser object shown in the dialog.
    protected JColorChooser chooser = null;

    String selectionValue;
    // Sadly required for the anonymous class.
    JDialog theDialog;

    /**
     * Create a dialog from the configuration information.
     *
     * @param parentComponent the parent component of the dialog (<code>null</code> ok)
     * @return the new dialog
     */
    protected JDialog createJDialog(final Component parentComponent) throws ComponentAccessException {

        String title = "";
        JDialog result;
        chooser = new JColorChooser();
        Color colour = Color.white;

        try {

            // Now set the other properties.
            String titleAttribute = this.getAttribute("title");
            if (titleAttribute != null) {
                title = titleAttribute;
            }

            String onApproveName = getAttribute("onapprove");
            if (ElementAttributes.isAttributeNonEmpty(onApproveName)) {
                // Find the action element with the given name.
                final MapletElement theElement = getMapletContext().getElement(onApproveName);
                // A name that resolves to some other element type is rejected, so the cast below
                // cannot fail.
                if (theElement == null || !(theElement instanceof MAction)) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }
                assert theElement != null && theElement instanceof MAction;
                this.onApproveAction = (MAction) theElement;
            }

            String onCancelName = getAttribute("oncancel");
            if (ElementAttributes.isAttributeNonEmpty(onCancelName)) {
                // Find the action element with the given name.
                final MapletElement theElement = getMapletContext().getElement(onCancelName);
                if (theElement == null || !(theElement instanceof MAction)) {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }
                assert theElement != null && theElement instanceof MAction;
                this.onCancelAction = (MAction) theElement;
            }

            // Need to do this with a try/catch because we don't want to
            // propogate an illegal value exception, we just want to continue
            // with the default value.
            String value = getAttribute("value");
            // The != "" test compares references, not contents, so an empty string built elsewhere
            // still reaches stringToColor. If parsing fails, the dialog falls back to white
            // instead of failing.
            if (value != null && value != "") {
                try {
                    colour = ElementAttributes.stringToColor(value);
                } catch (IllegalValueException iae) {
                    // A bad colour string is not an error for this element; the chooser simply
                    // starts at white.
                    colour = Color.white;
                }
            }
            chooser.setColor(colour);

            // Non-modal, so showing the dialog does not block the caller. The OK button runs the
            // onapprove action and the Cancel button runs the oncancel action. Both listeners
            // record the chooser's colour before they dispose of the dialog.
            theDialog = JColorChooser.createDialog(parentComponent, title, false /* not modal */,
                    chooser, getActionListener(onApproveAction),  getActionListener(onCancelAction));

            // Next, force any required size changes.
            String sizeProperty = this.getAttribute("height");
            // Height and width are applied after createDialog has packed the dialog, so each one
            // overrides only its own dimension. Zero, negative or non-numeric values abort
            // creation.
            if (ElementAttributes.isAttributeNonEmpty(sizeProperty)) {
                int size = 0;
                try {
                    size = Integer.parseInt(sizeProperty);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                if (size <= 0) {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                }
                theDialog.setSize(theDialog.getWidth(), size);
            }
            sizeProperty = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(sizeProperty)) {
                int size = 0;
                try {
                    size = Integer.parseInt(sizeProperty);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (size <= 0) {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                }
                theDialog.setSize(size, theDialog.getHeight());
            }
            sizeProperty = this.getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(sizeProperty)) {
                // stringToBoolean is given true as its default here, although the declared default
                // for resizable is "false".
                theDialog.setResizable(ElementAttributes.stringToBoolean(sizeProperty, true));
            }
        } catch (ExecutionException ee) {
            // Every execution failure during setup is reported as a single component access error,
            // carrying only its message.
            throw new ComponentAccessException(ee.getLocalizedMessage());
        }

        //  Add some required listeners.
        theDialog.addWindowListener(new WindowAdapter() {
            // Closing from the title bar must also release the dialog, or the element would keep
            // holding a disposed window. selectionValue is left unchanged in this case.
            public void windowClosing(WindowEvent e) {
                theDialog.dispose();
                MColorDialog.this.releaseDialog();
            }
        });
        // The maplet context also listens for window events. It is added after the release
        // listener, so that listener runs first on close.
        theDialog.addWindowListener(getMapletContext());

        result = theDialog;

        return result;
    }


    private ActionListener getActionListener(final MAction theAction) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The colour is captured on Cancel as well as on OK, so "value" holds whatever was
                // showing in the chooser when either button was pressed. It is stored as a string
                // because getParameter must not expose the Java type.
                MColorDialog.this.selectionValue = ElementAttributes.colorToString(MColorDialog.this.chooser.getColor());
                if (theAction != null) {
                    // Actions are optional. With no onapprove or oncancel attribute, the button
                    // only records the colour and closes the dialog.
                    theAction.execute(false);
                }
                theDialog.dispose();
                releaseDialog();
            }
        };
    }

    /**
     * Get the value of any property specified by the attribute 'parameter'.  For base classes this is the
     * specific GUI property that can be set listed as "PropertyName type" e.g.
     * "align enumeration".  In addition the following two properties can always be given:
     * <table>
     * <tr><td><b>Property</b></td><td><b>Type</b></td><td><b>Description</b></td></tr>
     * <tr><td>reference</td><td>string</td><td>The reference of the component.</td></tr>
     * <tr><td>name</td><td>string</td><td>The name of the component, or its reference if it has
     * no name.</td></tr>
     * </table>
     *
     * @param parameter the name of the parameter to be gotten
     * @return a string value of the current parameter; the maplet system and environment
     *         must have no knowledge of the current type of the parameter
     * @throws ParameterAccessException    any generic exception during the attempt to get the parameter
     * @throws ComponentAccessException    failure of the wrapped java component to exist, be of the required
     *                                     java class, or be accessible because of internal threading conditions
     * @throws ParameterNotFoundException  no parameter of the given name exists for this type of component
     */
    public String getParameter(final String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String value = null;
        assert (parameter != null) : "Can't get a null parameter";

        // getJDialog is given a null parent, which createJDialog accepts.
        JDialog theDialog = this.getJDialog(null);
        if (parameter.equalsIgnoreCase("title")) {
            value = theDialog.getTitle();
        } else if (parameter.equalsIgnoreCase("enabled")) {
            value = String.valueOf(theDialog.isEnabled());
        } else if (parameter.equalsIgnoreCase("height")) {
            value = String.valueOf(theDialog.getHeight());
        } else if (parameter.equalsIgnoreCase("resizable")) {
            value = String.valueOf(theDialog.isResizable());
        } else if (parameter.equalsIgnoreCase("visible")) {
            value = String.valueOf(theDialog.isVisible());
        } else if (parameter.equalsIgnoreCase("width")) {
            value = String.valueOf(theDialog.getWidth());
        } else if (parameter.equalsIgnoreCase("value")) {

            // Before any button has been pressed there is no selection, so "value" reads as an
            // empty string, not null.
            value = (selectionValue == null) ? "" : selectionValue;

        } else if (parameter.equalsIgnoreCase("reference")) {
            value = this.getAttribute("reference");
        } else if (parameter.equalsIgnoreCase("name")) {
            value = this.getAttribute("name");
            // The name falls back first to the reference and then to "unknown", so "name" never
            // returns null. The == "" test compares references, so only an interned empty string
            // is caught.
            if (value == null || value == "") {
                value = this.getAttribute("reference");
                if (value == null || value == "") {
                    value = "unknown";
                }
            }
        } else {
            // Unknown parameters are rejected, not ignored. The name is quoted in the message so
            // that blank names are visible.
            throw new ParameterNotFoundException(this, "\"" + parameter + "\"");
        }
        assert (value != null) : "Should not ever get a null value here";
        if (value == null) {
            throw new ParameterAccessException(this, parameter);
        }

        // Every returned value is made XML-clean, including titles and names that come from
        // user-supplied attributes.
        String cleanValue = MapletContext.makeStringXMLClean(value);

        return cleanValue;
    }

    /**
     * Set the value of any property specified by the attribute 'parameter'.  For base classes this is the
     * specific GUI property that can be set listed as "PropertyName type" e.g.
     * "align enumeration".  In addition some "enabled" and "visible" can always be given.
     *
     * @param parameter the name of the parameter to be set
     * @param value     a string value for the new current parameter value
     * @throws TypeMismatchException      the string 'value' could not be converted to the type of 'parameter'
     * @throws IllegalValueException      the given height or width is not positive
     * @throws ComponentAccessException   failure of the wrapped java component to exist, be of the required
     *                                    java class, or be accessible because of internal threading conditions
     * @throws ParameterNotFoundException thrown when the given <code>parameter</code> is not
     *                                    known for the given element
     */
    public void setParameter(final String parameter, final String value) throws ComponentAccessException, ParameterNotFoundException, TypeMismatchException, IllegalValueException {
        assert (parameter != null) : "Can't set a null parameter";
        assert (value != null) : "Can't set a null value";

        // Every setter works on the live dialog from getJDialog, so changes show up immediately.
        JDialog theDialog = this.getJDialog(null);
        if (parameter.equalsIgnoreCase("title")) {
            theDialog.setTitle(value);
        } else if (parameter.equalsIgnoreCase("enabled")) {
            theDialog.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (parameter.equalsIgnoreCase("height")) {
            int size = 0;
            try {
                size = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }
            if (size <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }
            // Only the height changes; the current width is kept. A value of 0 or less is
            // rejected, the same rule as at creation.
            theDialog.setSize(theDialog.getWidth(), size);
        } else if (parameter.equalsIgnoreCase("resizable")) {
            theDialog.setResizable(ElementAttributes.stringToBoolean(value));
        } else if (parameter.equalsIgnoreCase("visible")) {
            // Only a visible-to-hidden change does anything here; asking to show the dialog is
            // ignored. Dispatching WINDOW_CLOSING runs the same dispose and releaseDialog path as
            // the user closing the window.
            if (theDialog.isVisible() && !ElementAttributes.stringToBoolean(value)) {
                theDialog.dispatchEvent(new WindowEvent(theDialog, WindowEvent.WINDOW_CLOSING));
                theDialog.setVisible(ElementAttributes.stringToBoolean(value));
            }
        } else if (parameter.equalsIgnoreCase("width")) {
            int size = 0;
            try {
                size = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }
            if (size <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }
            theDialog.setSize(size, theDialog.getHeight());
        } else {
            throw new ParameterNotFoundException(this, parameter);
        }
    }

    /**
     * Get the abbreviated name of this element.
     *
     * @return the abbreviated name of this element
     */
    public static String getAbbreviatedName() {
        return "ColorDialog";
    }

    /**
     * Get the attributes for this element.
     *
     * @return a new attributes array
     */
    public static Attribute[] getAttributes() {

        // The array size must match the number of entries filled in below, 0 through 10; adding an
        // attribute means growing it.
        final Attribute[] returnedAttributeArray = new Attribute[11];

        returnedAttributeArray[0] = new Attribute("enabled", "truefalse", null,
                1,
                null,
                "true");
        returnedAttributeArray[1] = new Attribute("height", "posint", null,
                1,
                null, null);
        returnedAttributeArray[2] = new Attribute("name", null, null,
                1,
                null,
                null);
        returnedAttributeArray[3] = new Attribute("onapprove", null,  "IDREF",
                1,
                "Maplets:-Tools:-Attributes:-action",
                null);
        returnedAttributeArray[4] = new Attribute("oncancel", null,  "IDREF",
                1,
                "Maplets:-Tools:-Attributes:-action",
                null);
        returnedAttributeArray[5] = new Attribute("reference", null, "ID",
                1,
                null,
                null);
        returnedAttributeArray[6] = new Attribute("resizable", "truefalse", null,
                1,
                null,
                "false");
        returnedAttributeArray[7] = new Attribute("title", null, null,
                1,
                "Maplets:-Tools:-Attributes:-string",
                "Select Color");
        returnedAttributeArray[8] = new Attribute("value", null, null,
                1,
                "Maplets:-Tools:-Attributes:-color",
                "#FFFFFF");
        returnedAttributeArray[9] = new Attribute("visible", "truefalse", null,
                1,
                null,
                "true");
        returnedAttributeArray[10] = new Attribute("width", "posint", null,
                1,
                null, null);

        return returnedAttributeArray;

    }

    /**
     * Get the fully qualifed maple procedure that this element
     * will use to draw this element object. The properties of the element
     * are passed to the returned maple procedure and it should return the
     * generated object.
     *
     * @return the fully qualifed maple procedure name
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-ColorDialog";
    }

    /**
     * Get the fully qualifed maple procedure that this element
     * will use to clean up this element. The properties of the element
     * are passed to the returned maple procedure.
     *
     * @return the fully qualifed maple procedure name
     */
    public static String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-ColorDialog";
    }

    /**
     * References to the chooser and actions are dropped before the base class disposes of the
     * dialog. selectionValue is cleared, so a later "value" read returns an empty string.
     */
    public void dispose() {
        if (chooser != null) {
            chooser.removeAll();
            chooser = null;
        }
        onApproveAction = null;
        onCancelAction = null;
        selectionValue = null;

        super.dispose();
    }
}
