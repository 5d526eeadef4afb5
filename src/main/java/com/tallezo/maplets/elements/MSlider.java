/*
 * Builds a Swing JSlider from a slider element's attribute strings, then reads and writes the
 * slider's properties by name. createJComponent parses each attribute in turn, checks integer and
 * range rules, and turns failures into exceptions; the lower bound is parsed before the upper
 * bound so that the upper check can compare against it. getParameter and setParameter reach the
 * slider through getJComponent and convert between its live state and strings. The static methods
 * describe the element type: its menu name, its attribute table, and the name of the Maple
 * procedure that produces it.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;

/**
 * An element which represents an occurrence of the javax.swing.JSlider component.  Implements ParameterGettable and
 * ParameterSettable.
 */
public class MSlider extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable {
    private static final String category = "maplets.elements.MSlider";

    /**
     * Creates a fresh slider and applies every attribute in a fixed order, then returns it. Any
     * ExecutionException raised inside the block is rethrown as a ComponentAccessException that
     * carries only the message, so a bad attribute means no component is returned.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        JComponent component;
        JSlider slider = null;
        String value;
        // Both starting values are replaced before any check reads them, because a missing or
        // non-integer lower or upper attribute throws first.
        int lower = 0;
        int upper = 50;

        try {
            slider = new JSlider();
            component = slider;

//
// Parse and set the attributes
//
            value = getAttribute("background");
            // Optional attributes are applied only when isAttributeNonEmpty accepts the value.
            // Otherwise the JSlider keeps its own default, not the default listed in
            // getAttributes.
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setBackground(ElementAttributes.stringToColor(value));
            }

            value = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setEnabled(ElementAttributes.stringToBoolean(value));
            }

            // The element's filled attribute drives JSlider's paint-track flag.
            value = getAttribute("filled");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setPaintTrack(ElementAttributes.stringToBoolean(value));
            }

            value = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setForeground(ElementAttributes.stringToColor(value));
            }

//
// Minimum value gets set before the maximum
//
            value = getAttribute("lower");
            // The assert runs only when assertions are enabled. The emptiness check below is what
            // enforces that lower is required.
            assert value != null;
            if (!ElementAttributes.isAttributeNonEmpty(value)) {
                throw new AttributeRequiredException(this, "lower");
            }
            try {
                // For example, "-5" gives -5, while "2.5" or "" makes parseInt fail and becomes a
                // TypeMismatchException naming the attribute.
                lower = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "lower", "INTEGER");
            }
            // JSlider's model raises the maximum and the value to at least the new minimum. On a
            // fresh 0..100 slider, a lower of 150 temporarily pushes both to 150 until setMaximum
            // runs below.
            slider.setMinimum(lower);

            value = getAttribute("minorticks");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                int ticks = 0;
                try {
                    ticks = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "minorticks", "INTEGER");
                }
                // Only negative spacing is rejected, so a spacing of 0 is accepted and passed to
                // JSlider.
                if (ticks < 0) {
                    throw new IllegalValueException("The minor tick spacing must be positive.");
                }
                slider.setMinorTickSpacing(ticks);
            }

            value = getAttribute("majorticks");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                int ticks = 0;
                try {
                    ticks = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "majorticks", "INTEGER");
                }
                if (ticks < 0) {
                    throw new IllegalValueException("The major tick spacing must be positive.");
                }
                slider.setMajorTickSpacing(ticks);
            }

            value = getAttribute("orientation");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                // Matching ignores case, so "Vertical" or "HORIZONTAL" works. Any other word
                // throws rather than being ignored.
                if (value.equalsIgnoreCase("horizontal")) {
                    slider.setOrientation(JSlider.HORIZONTAL);
                } else if (value.equalsIgnoreCase("vertical")) {
                    slider.setOrientation(JSlider.VERTICAL);
                } else {
                    throw new IllegalValueException("The orientation must be either HORIZONTAL or VERTICAL.");
                }
            }

            value = getAttribute("showlabels");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setPaintLabels(ElementAttributes.stringToBoolean(value));
            }

            value = getAttribute("showticks");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setPaintTicks(ElementAttributes.stringToBoolean(value));
            }

            value = getAttribute("snapticks");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setSnapToTicks(ElementAttributes.stringToBoolean(value));
            }

            value = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                // Each "__newline__" marker becomes "<br>". The text is wrapped in html tags only
                // if something was replaced, so plain tooltips stay plain text. For example,
                // "a__newline__b" becomes "<html>a<br>b</html>".
                String result = ElementAttributes.replace(value, "__newline__", "<br>");
                if (!result.equals(value)) {
                    value = "<html>" + result + "</html>";
                }
                slider.setToolTipText(value);
            }

//
// Maximum value gets set after the minimum
//
            value = getAttribute("upper");
            // Upper is required in the same way as lower. Its check relies on lower already having
            // been parsed above.
            assert value != null;
            if (!ElementAttributes.isAttributeNonEmpty(value)) {
                throw new AttributeRequiredException(this, "upper");
            }
            try {
                upper = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "upper", "INTEGER");
            }
            // The range must be non-empty. For example, lower 5 with upper 5 throws, and lower 5
            // with upper 6 is accepted.
            if (upper <= lower) {
                throw new IllegalValueException("Upper value must be greater than lower.");
            }
            // Because upper is greater than the minimum already set, setMaximum leaves the minimum
            // alone. It only pulls the value down if it sits above upper.
            slider.setMaximum(upper);

            value = getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                int sliderValue = 0;
                try {
                    // This parses the same way as Integer.parseInt, and a malformed string still
                    // ends as a TypeMismatchException.
                    sliderValue = Integer.valueOf(value).intValue();
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "value", "INTEGER");
                }
                // Both bounds are inclusive. With lower 0 and upper 10, a value of 10 is kept,
                // while 11 throws "The value (11) of the slider must be between 0 and 10."
                if ((sliderValue < lower) || (sliderValue > upper)) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("The value (");
                    msg.append(sliderValue);
                    msg.append(") of the slider must be between ");
                    msg.append(lower);
                    msg.append(" and ");
                    msg.append(upper);
                    msg.append(".");
                    throw new IllegalValueException(msg.toString());
                }
                slider.setValue(sliderValue);
            }

            value = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                slider.setVisible(ElementAttributes.stringToBoolean(value));
            }

            value = getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                // The attribute names another element, which is looked up through the maplet
                // context. A null result fails the instanceof test as well, so an unknown name is
                // reported as a type mismatch.
                MapletContext context = getMapletContext();
                MapletElement actionElement = context.getElement(value);
                if (!(actionElement instanceof MAction)) {
                    throw new TypeMismatchException(this, "onchange", "Action element");
                }
                assert actionElement != null;
                assert actionElement instanceof MAction;
                final MAction action = (MAction) actionElement;
                // The action runs when a mouse button or any key is released over the slider, not
                // on each value change. A drag therefore triggers it once, and values changed
                // through setParameter never trigger it.
                slider.addMouseListener(new MouseAdapter() {
                    public void mouseReleased(MouseEvent e) {
                        action.execute();
                    }
                });
                slider.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent e) {
                        action.execute();
                    }
                });
            }
        } catch (ExecutionException e) {
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return component;
    }

    /**
     * Names match without regard to case. Most names report the slider's current state, so values
     * changed by the user or by setParameter show here. Only reference and name are read back from
     * the element's attributes, and every result passes through makeStringXMLClean before return.
     */
    public String getParameter(String name) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String value = null;

        assert name != null;

        // The cast assumes the component behind this element is the JSlider that createJComponent
        // builds.
        JSlider slider = (JSlider) getJComponent();

        if (name.equalsIgnoreCase("background")) {
            value = ElementAttributes.colorToString(slider.getBackground());
        } else if (name.equalsIgnoreCase("enabled")) {
            value = String.valueOf(slider.isEnabled());
        } else if (name.equalsIgnoreCase("filled")) {
            value = String.valueOf(slider.getPaintTrack());
        } else if (name.equalsIgnoreCase("foreground")) {
            value = ElementAttributes.colorToString(slider.getForeground());
        } else if (name.equalsIgnoreCase("lower")) {
            value = Integer.toString(slider.getMinimum());
        } else if (name.equalsIgnoreCase("minorticks")) {
            value = Integer.toString(slider.getMinorTickSpacing());
        } else if (name.equalsIgnoreCase("majorticks")) {
            value = Integer.toString(slider.getMajorTickSpacing());
        } else if (name.equalsIgnoreCase("orientation")) {
            try {
                // An orientation other than the two JSlider constants is turned into a
                // ComponentAccessException through the local catch.
                if (slider.getOrientation() == JSlider.HORIZONTAL) {
                    value = "horizontal";
                } else if (slider.getOrientation() == JSlider.VERTICAL) {
                    value = "vertical";
                } else {
                    throw new IllegalValueException("The orientation must be either HORIZONTAL or VERTICAL.");
                }
            } catch (IllegalValueException e) {
                throw new ComponentAccessException(e.getLocalizedMessage());
            }
        } else if (name.equalsIgnoreCase("showlabels")) {
            value = String.valueOf(slider.getPaintLabels());
        } else if (name.equalsIgnoreCase("showticks")) {
            value = String.valueOf(slider.getPaintTicks());
        } else if (name.equalsIgnoreCase("snapticks")) {
            value = String.valueOf(slider.getSnapToTicks());
        } else if (name.equalsIgnoreCase("tooltip")) {
            // An unset tooltip is reported as an empty string. A tooltip built from newline
            // markers comes back in its html-wrapped form, such as "<html>a<br>b</html>".
            value = (slider.getToolTipText() == null) ? "" : slider.getToolTipText();
        } else if (name.equalsIgnoreCase("upper")) {
            value = Integer.toString(slider.getMaximum());
        } else if (name.equalsIgnoreCase("value")) {
            value = Integer.toString(slider.getValue());
        } else if (name.equalsIgnoreCase("visible")) {
            value = String.valueOf(slider.isVisible());
        } else if (name.equalsIgnoreCase("reference")) {
            value = getAttribute("reference");
        } else if (name.equalsIgnoreCase("name")) {
            // The name falls back first to the reference attribute and then to the literal
            // "unknown". That makes this branch the one that can never yield null.
            value = getAttribute("name");
            if (value == null || value.equals("")) {
                value = getAttribute("reference");
                if (value == null || value.equals("")) {
                    value = "unknown";
                }
            }
//
// The attribute was not found
//
        } else {
            throw new ParameterNotFoundException(this, name);
        }

        assert value != null;
        // A null value, for example from an absent reference attribute, becomes a
        // ParameterAccessException when assertions are off. With assertions on, the assert above
        // fails first.
        if (value == null) {
            throw new ParameterAccessException(this, name);
        }

        value = MapletContext.makeStringXMLClean(value);
        return value;
    }

    /**
     * Mirrors the attribute parsing in createJComponent, but bounds are checked against the
     * slider's current minimum and maximum instead of freshly parsed attributes. Reference and
     * name are not settable and fall through to ParameterNotFoundException.
     */
    public void setParameter(String name, String value) throws ComponentAccessException, ParameterNotFoundException, TypeMismatchException,
    IllegalValueException {
        assert name != null;
        assert value != null;
        try {
            JSlider slider = (JSlider) getJComponent();
            if (name.equalsIgnoreCase("background")) {
                slider.setBackground(ElementAttributes.stringToColor(value));
            } else if (name.equalsIgnoreCase("enabled")) {
                slider.setEnabled(ElementAttributes.stringToBoolean(value));
            } else if (name.equalsIgnoreCase("filled")) {
                slider.setPaintTrack(ElementAttributes.stringToBoolean(value));
            } else if (name.equalsIgnoreCase("foreground")) {
                slider.setForeground(ElementAttributes.stringToColor(value));
            } else if (name.equalsIgnoreCase("lower")) {
                int lower = 0;
                try {
                    lower = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "lower", "INTEGER");
                }
                // The new lower must stay below the current maximum. With a maximum of 10, a lower
                // of 10 throws and 9 is accepted; setMinimum then raises the value if it was below
                // 9.
                if (lower >= slider.getMaximum()) {
                    throw new IllegalValueException(" Lower value must be smaller than Upper.");
                }
                slider.setMinimum(lower);
            } else if (name.equalsIgnoreCase("majorticks")) {
                int ticks = 0;
                try {
                    ticks = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "majorticks", "INTEGER");
                }
                if (ticks < 0) {
                    throw new IllegalValueException("The major tick spacing must be positive.");
                }
                slider.setMajorTickSpacing(ticks);
            } else if (name.equalsIgnoreCase("minorticks")) {
                int ticks = 0;
                try {
                    ticks = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "minorticks", "INTEGER");
                }
                if (ticks < 0) {
                    throw new IllegalValueException("The minor tick spacing must be positive.");
                }
                slider.setMinorTickSpacing(ticks);
            } else if (name.equalsIgnoreCase("orientation")) {
                if (value.equalsIgnoreCase("horizontal")) {
                    slider.setOrientation(JSlider.HORIZONTAL);
                } else if (value.equalsIgnoreCase("vertical")) {
                    slider.setOrientation(JSlider.VERTICAL);
                } else {
                    throw new IllegalValueException("The orientation must be either HORIZONTAL or VERTICAL.");
                }
            } else if (name.equalsIgnoreCase("showlabels")) {
                slider.setPaintLabels(ElementAttributes.stringToBoolean(value));
            } else if (name.equalsIgnoreCase("showticks")) {
                slider.setPaintTicks(ElementAttributes.stringToBoolean(value));
            } else if (name.equalsIgnoreCase("snapticks")) {
                slider.setSnapToTicks(ElementAttributes.stringToBoolean(value));
            } else if (name.equalsIgnoreCase("tooltip")) {
                // An empty string clears the tooltip. Unlike createJComponent, no newline markers
                // are converted here, so the text is used exactly as given.
                slider.setToolTipText(value.equals("") ? null : value);
            } else if (name.equalsIgnoreCase("upper")) {
                int upper = 0;
                try {
                    upper = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "upper", "INTEGER");
                }
                // The new upper must exceed the current minimum. Lowering it below the value moves
                // the value down; for example, a value of 8 becomes 5 when upper is set to 5.
                if (upper <= slider.getMinimum()) {
                    throw new IllegalValueException("Upper value must be greater than lower.");
                }
                slider.setMaximum(upper);
            } else if (name.equalsIgnoreCase("value")) {
                int sliderValue = 0;
                try {
                    sliderValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "value", "INTEGER");
                }
                // The range check uses the slider's live bounds and is inclusive, matching the
                // check in createJComponent.
                if ((sliderValue < slider.getMinimum()) || (sliderValue > slider.getMaximum())) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("The value (");
                    msg.append(sliderValue);
                    msg.append(") of the slider must be between ");
                    msg.append(slider.getMinimum());
                    msg.append(" and ");
                    msg.append(slider.getMaximum());
                    msg.append(".");
                    throw new IllegalValueException(msg.toString());
                }
                slider.setValue(sliderValue);
            } else if (name.equalsIgnoreCase("visible")) {
                slider.setVisible(ElementAttributes.stringToBoolean(value));
//
// The parameter was not found
//
            } else {
                throw new ParameterNotFoundException(this, name);
            }
        } catch (IllegalValueException e) {
            // Illegal values are rethrown as a new IllegalValueException that keeps only the
            // message text.
            throw new IllegalValueException(e.getLocalizedMessage());
        }
    }

    /**
     * Returns a short descriptive name for the element which is appropriate for
     * display within menus.
     *
     * @return A human readable name for the element, appropriate for display
     * in menus and such.
     */
    public static String getAbbreviatedName() {
        return "Slider";
    }

    /**
     * Returns an array of all attributes defined by this element type.
     *
     * @return The attributes of the slider element.
     */
    public static Attribute[] getAttributes() {
        // Each entry lists an attribute name, type constraint, ID role, a flag, a Maple helper and
        // a default string. Lower and upper are the only entries with 0 as the flag, and they are
        // the two attributes createJComponent requires. The listed defaults are not read by
        // createJComponent itself.
        Attribute[] attributes = {
                new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
                new Attribute("enabled", "truefalse", null, 1, null, "true"),
                new Attribute("filled", "truefalse", null, 1, null, "false"),
                new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
                new Attribute("lower", "integer", null, 0, null, "0"),
                new Attribute("majorticks", "posint", null, 1, null, null),
                new Attribute("minorticks", "posint", null, 1, null, null),
                new Attribute("name", null, null, 1, null, null),
                new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("orientation", "{identical(horizontal),identical(vertical)}", null,
                        1, null, "horizontal"),
                new Attribute("reference", null, "ID", 1, null, null),
                new Attribute("showlabels", "truefalse", null, 1, null, "true"),
                new Attribute("showticks", "truefalse", null, 1, null, "true"),
                new Attribute("snapticks", "truefalse", null, 1, null, "true"),
                new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("upper", "integer", null, 0, null, "10"),
                new Attribute("value", "integer", null, 1, null, "0"),
                new Attribute("visible", "truefalse", null, 1, null, "true")
        };
        return attributes;
    }

    /**
     * Returns the Maple procedure that converts XML 'Slider' elements into
     * an instance of this class.
     *
     * @return The name of the Maple procedure.
     */
    public static String getMapleProcedure() {
        // Names the Maple procedure that produces slider elements, kept alongside
        // getAbbreviatedName and getAttributes as static descriptors of the type.
        return "Maplets:-Tools:-Elements:-Slider";
    }
}
