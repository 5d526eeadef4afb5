/*
 * Builds and drives a Swing JSlider from a maplet element's string attributes. getAttributes
 * declares the seventeen attributes the element accepts, with their value types and defaults.
 * createJComponent reads those attributes through getAttribute, validates them and configures a
 * new slider, optionally hooking an Action element to user changes. getParameter and setParameter
 * then read and change the live slider, obtained through getJComponent, using the same attribute
 * names matched case-insensitively. In all three places the integer range is kept ordered: lower
 * stays strictly below upper, and value stays between them.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class MSlider extends AbstractJComponentGettableMElement
    implements ParameterGettable, ParameterSettable, SyntaxExportable {
  /**
   * Logging category shared by every instance; each public entry point below logs through it
   * before doing any work.
   */
  private static final Category category = new Category("maplets.elements.MSlider");
  public String getAbbreviatedName() {
    return "Slider";
  }

  /**
   * The slider takes no child elements, so the returned Content reports a null content list.
   */
  public Content getContent() {
    return new Content() {
      public String[] getContentList() {
        return null;
      }
    };
  }

  /**
   * Each entry gives the name, a value type, an IDREF or ID kind, a flag, a tool type and a
   * default string, in that order. The array is sized exactly 17 and filled by index, so adding an
   * attribute means changing both the size and the indices.
   */
  public Attribute[] getAttributes() {
    Attribute[] attributes = new Attribute[17];
    attributes[0] = new Attribute("background",
                                  null,
                                  null,
                                  1,
                                  "Maplets:-Tools:-Attributes:-color",
                                  null);
    attributes[1] = new Attribute("enabled",
                                  "truefalse",
                                  null,
                                  1,
                                  null,
                                  "true");
    attributes[2] = new Attribute("filled",
                                  "truefalse",
                                  null,
                                  1,
                                  null,
                                  "false");
    attributes[3] = new Attribute("foreground",
				  null,
				  null,
				  1,
				  "Maplets:-Tools:-Attributes:-color",
				  null);
    // lower and upper are the only entries with 0 in the flag position, and they are also the only
    // attributes createJComponent raises AttributeRequiredException for when empty. Their
    // defaults, 0 and 10, meet the rule that upper must be greater than lower.
    attributes[4] = new Attribute("lower",
                                  "integer",
                                  null,
                                  0,
                                  null,
                                  "0");
    attributes[5] = new Attribute("majorticks",
                                  "posint",
                                  null,
                                  1,
                                  null,
                                  null);
    attributes[6] = new Attribute("minorticks",
                                  "posint",
                                  null,
                                  1,
                                  null,
                                  null);
    attributes[7] = new Attribute("onchange",
                                  null,
                                  "IDREF",
                                  1,
                                  "Maplets:-Tools:-Attributes:-action",
                                  null);
    // Lists the two allowed values; createJComponent and setParameter accept them in any letter
    // case and reject anything else.
    attributes[8] = new Attribute("orientation",
                                  "{identical(horizontal),identical(vertical)}",
                                  null,
                                  1,
                                  null,
                                  "horizontal");
    attributes[9] = new Attribute("reference",
								  null,
								  "ID",
								  1,
								  null,
								  null);
    attributes[10] = new Attribute("showlabels",
                                  "truefalse",
                                  null,
                                  1,
                                  null,
                                  "true");
    attributes[11] = new Attribute("showticks",
                                  "truefalse",
                                  null,
                                  1,
                                  null,
                                  "true");
    attributes[12] = new Attribute("snapticks",
                                  "truefalse",
                                  null,
                                  1,
                                  null,
                                  "true");
    attributes[13] = new Attribute("tooltip",
                                  null,
                                  null,
                                  1,
								  "Maplets:-Tools:-Attributes:-string",
                                  null);
    attributes[14] = new Attribute("upper",
                                  "integer",
                                  null,
                                  0,
                                  null,
                                  "10");
    // The default of 0 falls inside the default range of 0 to 10, so a slider declared without
    // value passes the range check in createJComponent.
    attributes[15] = new Attribute("value",
                                  "integer",
                                  null,
                                  1,
                                  null,
                                  "0");
    attributes[16] = new Attribute("visible",
                                   "truefalse",
                                   null,
                                   1,
                                   null,
                                   "true");
    return attributes;
  }

  /**
   * Swing is the only presentation named for this element.
   */
  public String[] getPresentations() {
    String[] presentations = { "swing" };
    return presentations;
  }

  /**
   * Returns the name of the Maple-side procedure paired with this element; no clean-up procedure
   * is given.
   */
  public String getMapleProcedure() {
    return "Maplets:-Tools:-Elements:-Slider";
  }

  public String getMapleCleanUpProcedure() {
    return null;
  }

  /**
   * Attributes are applied one by one, each only when getAttribute returns a non-empty string.
   * lower is parsed and set before upper, and value is checked last, so value can be tested
   * against both bounds. A malformed integer raises TypeMismatchException, and a bad range or
   * orientation raises IllegalValueException.
   */
  public JComponent createJComponent() throws ComponentAccessException {
    JSlider newSlider = null;
	WMILogging.info(category,"Called createJComponent.");
	try {
      newSlider = new JSlider();

      // One local is reused for background and then foreground, because the two are read and
      // applied independently.
      String colorString = getAttribute("background");
      if (ElementAttributes.isAttributeNonEmpty(colorString)) {
        newSlider.setBackground(ElementAttributes.stringToColor(colorString));
      }
      String enabledString = getAttribute("enabled");
      if (ElementAttributes.isAttributeNonEmpty(enabledString)) {
        newSlider.setEnabled(ElementAttributes.stringToBoolean(enabledString));
      }
    String filledString = getAttribute("filled");
    if (ElementAttributes.isAttributeNonEmpty(filledString)) {
      newSlider.setPaintTrack(ElementAttributes.stringToBoolean(filledString));
    }

    colorString = getAttribute("foreground");
    if (ElementAttributes.isAttributeNonEmpty(colorString)) {
      newSlider.setForeground(ElementAttributes.stringToColor(colorString));
    }
    // Unlike the optional attributes, an empty lower aborts construction with
    // AttributeRequiredException; a non-numeric one such as "a" raises TypeMismatchException
    // naming INTEGER.
    String lowerString = getAttribute("lower");
    int lowerBound;
    Debug.assert_(lowerString != null);
    Debug.assert_(!lowerString.equals(""));
    if (ElementAttributes.isAttributeNonEmpty(lowerString)) {
      try {
        lowerBound = Integer.parseInt(lowerString);
      } catch (NumberFormatException nfe) {
        throw new TypeMismatchException(this, "lower", "INTEGER");
      }
    }
    else {
      throw new AttributeRequiredException(this, "lower");
    }
    // Setting the minimum here leaves upper to be read and validated further down before the
    // maximum is applied.
    newSlider.setMinimum(lowerBound);

    String tickString = getAttribute("minorticks");
    if (ElementAttributes.isAttributeNonEmpty(tickString)) {
      int minorTicks = 0;
      try {
        minorTicks = Integer.parseInt(tickString);
      } catch (NumberFormatException nfe) {
        throw new TypeMismatchException(this, "minorticks", "INTEGER");
      }
      // Only negative spacing is rejected, so 0 passes through to setMinorTickSpacing.
      if (minorTicks < 0) {
        throw new IllegalValueException("The minor tick spacing must be positive.");


      }
      newSlider.setMinorTickSpacing(minorTicks);
    }
    tickString = getAttribute("majorticks");
    if (ElementAttributes.isAttributeNonEmpty(tickString)) {
      int majorTicks = 0;
      try {
        majorTicks = Integer.parseInt(tickString);
      } catch (NumberFormatException nfe) {
        throw new TypeMismatchException(this, "majorticks", "INTEGER");
      }
      if (majorTicks < 0) {
        throw new IllegalValueException("The major tick spacing must be positive.");
      }
      newSlider.setMajorTickSpacing(majorTicks);
    }

    // equalsIgnoreCase lets "Vertical" or "VERTICAL" match, while a value such as "diagonal" stops
    // construction.
    String orientationString = getAttribute("orientation");
    if (ElementAttributes.isAttributeNonEmpty(orientationString)) {
      if (orientationString.equalsIgnoreCase("horizontal")) {
        newSlider.setOrientation(SwingConstants.HORIZONTAL);
      } else if (orientationString.equalsIgnoreCase("vertical")) {
        newSlider.setOrientation(SwingConstants.VERTICAL);
      } else {
        throw new IllegalValueException("The orientation must be either HORIZONTAL " +
            "or VERTICAL.");
      }
    }

    String boolString = getAttribute("showlabels");
    if (ElementAttributes.isAttributeNonEmpty(boolString)) {
      newSlider.setPaintLabels(ElementAttributes.stringToBoolean(boolString));
    }
    boolString = getAttribute("showticks");
    if (ElementAttributes.isAttributeNonEmpty(boolString)) {
      newSlider.setPaintTicks(ElementAttributes.stringToBoolean(boolString));
    }
    boolString = getAttribute("snapticks");
    if (ElementAttributes.isAttributeNonEmpty(boolString)) {
      newSlider.setSnapToTicks(ElementAttributes.stringToBoolean(boolString));
    }

    String tipString = getAttribute("tooltip");
    if (ElementAttributes.isAttributeNonEmpty(tipString)) {
      newSlider.setToolTipText(tipString);
    }

    // upper is handled like lower: an empty value raises AttributeRequiredException and a
    // non-integer raises TypeMismatchException.
    String upperString = getAttribute("upper");
    int upperBound;
    Debug.assert_(upperString != null);
    Debug.assert_(!upperString.equals(""));
    if (ElementAttributes.isAttributeNonEmpty(upperString)) {
      try {
        upperBound = Integer.parseInt(upperString);
      } catch (NumberFormatException nfe) {
        throw new TypeMismatchException(this, "upper", "INTEGER");
      }

    }
    else {
      throw new AttributeRequiredException(this, "upper");
    }
    // Sanity check
    if (upperBound <= lowerBound) {
      // Equal bounds fail as well: with lower 5 and upper 5 the test 5 <= 5 holds and construction
      // stops.
      throw new IllegalValueException("Upper value must be greater than lower.");
    }

    // The maximum is applied only after the bounds check has passed, so the slider never receives
    // an upper bound that is not above lower.
    newSlider.setMaximum(upperBound);

    // value is optional; when it is empty the slider keeps whatever value JSlider holds after
    // setMinimum and setMaximum.
    String valString = getAttribute("value");
    int value;
    if (ElementAttributes.isAttributeNonEmpty(valString)) {
      try {
        value = Integer.parseInt(valString);
      } catch (NumberFormatException nfe) {
        throw new TypeMismatchException(this, "value", "INTEGER");
      }
      // Both ends are inclusive: with lower 0 and upper 10, a value of 10 is accepted, while 11
      // fails with "The value (11) of the slider must be between 0 and 10."
      if (value < lowerBound || value > upperBound) {
        throw new IllegalValueException("The value (" + value + ") of the slider must " +
            "be between " + lowerBound + " and " + upperBound + ".");
      }
      newSlider.setValue(value);
    }


    boolString = getAttribute("visible");
    if (ElementAttributes.isAttributeNonEmpty(boolString)) {
      newSlider.setVisible(ElementAttributes.stringToBoolean(boolString));
    }

    // onchange holds the id of another element, which is looked up in the maplet context at the
    // moment the slider is built.
    String id = getAttribute("onchange");
    if (ElementAttributes.isAttributeNonEmpty(id)) {
      MapletElement element = getMapletContext().getElement(id);
      // Any element that is not an MAction is refused with TypeMismatchException, so the listeners
      // below always hold an MAction.
      if (!(element instanceof MAction)) {
        throw new TypeMismatchException(this, "onchange", "Action element");
      } else {
        Debug.assert_(element != null);
        Debug.assert_(element instanceof MAction);
        final MAction actionElement = (MAction)element;
        // The action runs when the mouse button is released, which is once at the end of a drag
        // rather than for each intermediate value.
        newSlider.addMouseListener(new MouseAdapter() {
          public void mouseReleased(MouseEvent e) {
            actionElement.execute();
          }
        });
        // Keyboard use is covered separately: every key release on the focused slider runs the
        // action once.
        newSlider.addKeyListener(new KeyAdapter() {
          public void keyReleased(KeyEvent keyEvent) {
            actionElement.execute();
          }
        });
      }

    }
	} catch(ExecutionException e) {
	  WMILogging.info(category,e.toString());
	  // Any ExecutionException raised inside the body is logged and converted here, so callers
	  // only have to handle ComponentAccessException.
	  throw new ComponentAccessException(e.getLocalizedMessage());
	}
	return newSlider;
  }

  /**
   * Reads the current state of the live slider rather than the declared attributes, so the results
   * reflect any later setParameter calls or user moves. Booleans become "true" or "false",
   * integers become decimal strings and colours go through ElementAttributes.colorToString. The
   * name must be non-null and non-empty.
   */
  public String getParameter(String parameter)
      throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
	WMILogging.info(category,"Called getParameter on parameter \""+parameter+"\".");
    Debug.precondition(parameter != null);
    Debug.precondition(!parameter.equals(""));
    // The cast relies on createJComponent having produced a JSlider for this element.
    JSlider component = (JSlider)getJComponent();
    String value = null;
    if (parameter.equalsIgnoreCase("background")) {
      value = ElementAttributes.colorToString(component.getBackground());
    }
    else if (parameter.equalsIgnoreCase("enabled")) {
      value = String.valueOf(component.isEnabled());
    }
    else if (parameter.equalsIgnoreCase("filled")) {
      value = String.valueOf(component.getPaintTrack());
    }
    else if (parameter.equalsIgnoreCase("foreground")) {
      value = ElementAttributes.colorToString(component.getForeground());
    }
    else if (parameter.equalsIgnoreCase("lower")) {
      value = Integer.toString(component.getMinimum());
    }
    else if (parameter.equalsIgnoreCase("minorticks")) {
      value = Integer.toString(component.getMinorTickSpacing());
    }
    else if (parameter.equalsIgnoreCase("majorticks")) {
      value = Integer.toString(component.getMajorTickSpacing());
    }
    else if (parameter.equalsIgnoreCase("orientation")) {
      try {
        if (component.getOrientation() == SwingConstants.HORIZONTAL) {
          value = "horizontal";
        } else if (component.getOrientation() == SwingConstants.VERTICAL) {
          value = "vertical";
        } else {
          throw new IllegalValueException("The orientation must be either HORIZONTAL " +
              "or VERTICAL.");
        }
      }
      catch (IllegalValueException ive) {
        throw new ComponentAccessException(ive.getLocalizedMessage());
      }
    }
    else if (parameter.equalsIgnoreCase("showlabels")) {
      value = String.valueOf(component.getPaintLabels());
    }
    else if (parameter.equalsIgnoreCase("showticks")) {
      value = String.valueOf(component.getPaintTicks());
    }
    else if (parameter.equalsIgnoreCase("snapticks")) {
      value = String.valueOf(component.getSnapToTicks());
    }
    else if (parameter.equalsIgnoreCase("tooltip")) {
      // A slider without a tooltip reports an empty string, which matches setParameter treating an
      // empty tooltip as removing it.
      value = (component.getToolTipText() == null) ? "" : component.getToolTipText();
    }
    else if (parameter.equalsIgnoreCase("upper")) {
      value = Integer.toString(component.getMaximum());
    }
    else if (parameter.equalsIgnoreCase("value")) {
      value = Integer.toString(component.getValue());
    }
    else if (parameter.equalsIgnoreCase("visible")) {
      value = String.valueOf(component.isVisible());
    }
    else {
      // A name outside the seventeen attribute names, such as "step", raises
      // ParameterNotFoundException naming that parameter.
      throw new ParameterNotFoundException(this, parameter);
    }
    Debug.assert_(value != null);
    if (value == null) {
      throw new ParameterAccessException(this, parameter);
    }
	WMILogging.info(category,"getParameter returned \""+value+"\".");
    // Every result passes through makeStringXMLClean before it is returned to the caller.
    return MapletContext.makeStringXMLClean(value);
  }

  /**
   * Applies one named change to the live slider. Bound checks compare against the slider's current
   * minimum and maximum, so the order of calls matters: to move a slider from 0..10 to 20..30,
   * upper must be set to 30 first, because setting lower to 20 first fails on 20 >= 10. A
   * non-integer for lower, upper, value or a tick spacing raises TypeMismatchException.
   */
  public void setParameter(String parameter, String value)
      throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException,
      TypeMismatchException, IllegalValueException {
	WMILogging.info(category,"Called setParameter(\""+parameter+"\", \""+value+"\").");
    Debug.precondition(parameter != null);
    Debug.precondition(!parameter.equalsIgnoreCase(""));
    Debug.precondition(value != null);
    try {
      JSlider component = (JSlider)getJComponent();
      if (parameter.equalsIgnoreCase("background")) {
        component.setBackground(ElementAttributes.stringToColor(value));
      }
      else if (parameter.equalsIgnoreCase("enabled")) {
        component.setEnabled(ElementAttributes.stringToBoolean(value));
      }
      else if (parameter.equalsIgnoreCase("filled")) {
        component.setPaintTrack(ElementAttributes.stringToBoolean(value));
      }
      else if (parameter.equalsIgnoreCase("foreground")) {
        component.setForeground(ElementAttributes.stringToColor(value));
      }
      else if (parameter.equalsIgnoreCase("lower")) {
        int lowerBound = 0;
        try {
          lowerBound = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
          throw new TypeMismatchException(this, "lower", "INTEGER");
        }

        // The comparison is strict, so a lower equal to the current maximum is refused, just as
        // createJComponent refuses equal bounds.
        if (lowerBound >= component.getMaximum()) {
          throw new IllegalValueException(" Lower value must be smaller than Upper.");
        } else {
          component.setMinimum(lowerBound);
        }
      }

      else if (parameter.equalsIgnoreCase("majorticks")) {
        int spacing = 0;
        try {
          spacing = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
          throw new TypeMismatchException(this, "majorticks", "INTEGER");
        }
        // As in createJComponent, only negative spacing is refused and 0 is accepted.
        if (spacing < 0) {
          throw new IllegalValueException("The major tick spacing must be positive.");
        }
        component.setMajorTickSpacing(spacing);
      }

      else if (parameter.equalsIgnoreCase("minorticks")) {
        int spacing = 0;
        try {
          spacing = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
          throw new TypeMismatchException(this, "minorticks", "INTEGER");
        }
        if (spacing < 0) {
          throw new IllegalValueException("The minor tick spacing must be positive.");
        }
        component.setMinorTickSpacing(spacing);
      }

      else if (parameter.equalsIgnoreCase("orientation")) {
        // Any value other than horizontal or vertical, in any letter case, leaves the orientation
        // unchanged and raises IllegalValueException.
        if (value.equalsIgnoreCase("horizontal")) {
          component.setOrientation(SwingConstants.HORIZONTAL);
        } else if (value.equalsIgnoreCase("vertical")) {
          component.setOrientation(SwingConstants.VERTICAL);
        } else {
          throw new IllegalValueException("The orientation must be either HORIZONTAL " +
              "or VERTICAL.");
        }
      }
      else if (parameter.equalsIgnoreCase("showlabels")) {
        component.setPaintLabels(ElementAttributes.stringToBoolean(value));
      }
      else if (parameter.equalsIgnoreCase("showticks")) {
        component.setPaintTicks(ElementAttributes.stringToBoolean(value));
      }
      else if (parameter.equalsIgnoreCase("snapticks")) {
        component.setSnapToTicks(ElementAttributes.stringToBoolean(value));
      }
      else if (parameter.equalsIgnoreCase("tooltip")) {
        // An empty string maps to null, which removes the tooltip instead of setting an empty one.
        component.setToolTipText((value.equals("")) ? null : value);
      }
      else if (parameter.equalsIgnoreCase("upper")) {
        int upperBound = 0;
        try {
          upperBound = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
          throw new TypeMismatchException(this, "upper", "INTEGER");
        }

        // The new upper must stay above the current minimum: with a minimum of 5, an upper of 5
        // fails and an upper of 6 succeeds.
        if (upperBound <= component.getMinimum()) {
          throw new IllegalValueException("Upper value must be greater than lower.");
        } else {
          component.setMaximum(upperBound);
        }

      }
      else if (parameter.equalsIgnoreCase("value")) {
        int val = 0;
        try {
          val = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
          throw new TypeMismatchException(this, "value", "INTEGER");
        }

        // The range check uses the live bounds, so after the upper bound is raised to 30, a value
        // of 25 is accepted.
        if (val < component.getMinimum() || val > component.getMaximum()) {
          throw new IllegalValueException("The value (" + val + ") of the slider must " +
              "be between " + component.getMinimum() + " and " + component.getMaximum() + ".");
        }
        component.setValue(val);
      }
      else if (parameter.equalsIgnoreCase("visible")) {
        component.setVisible(ElementAttributes.stringToBoolean(value));
      }
      else {
        throw new ParameterNotFoundException(this, parameter);
      }
    }
    catch (IllegalValueException ive) {
	  // The problem is logged, then rethrown as a new IllegalValueException that carries the same
	  // message.
	  WMILogging.info(category,ive.toString());
      throw new IllegalValueException(ive.getLocalizedMessage());
    }
  }


}
