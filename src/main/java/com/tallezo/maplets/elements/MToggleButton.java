/*
 * Builds a Swing JToggleButton from the element's attributes and exposes its state as string
 * parameters. createJComponent reads the attributes, can join the button to an MButtonGroup named
 * by the group attribute, and wires an onchange MAction. getParameter and setParameter then read
 * and change the live component through getJComponent. The buttonGroup field links these steps:
 * once it is set, the group's onchange is used instead of the button's own, valueChanged filters
 * repeated clicks, and setting value also updates the group's recorded selection.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class MToggleButton extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, ButtonGroupAddable {
   /**
    * Group joined in createJComponent; it stays null when no group attribute is given, and that
    * null picks the ungrouped paths in createJComponent and setParameter.
    */
   private MButtonGroup buttonGroup = null;

   private static final String category = "maplets.elements.MToggleButton";
   static Class class$com$tallezo$maplets$elements$MToggleButton;

   // Makes this button the group's selection; returns false if it already was selected.
   protected boolean valueChanged() {
      boolean result = true;
      // Only reached from the listener added when buttonGroup is non-null, so the group is never
      // null here. Example: clicking A while the group records B moves the selection to A and
      // returns true; clicking A again returns false.
      ButtonGroupAddable selectedButtonGroupAddable = this.buttonGroup.getSelectedButton();
      if (selectedButtonGroupAddable != null) {
         if (selectedButtonGroupAddable == this) {
            result = false;
         } else {
            this.buttonGroup.setSelectedButton(this);
         }
      } else {
         this.buttonGroup.setSelectedButton(this);
      }

      return result;
   }

   protected JComponent createJComponent() throws ComponentAccessException {
      JComponent result = null;

      try {
         JToggleButton toggleButton = new JToggleButton();
         // result and toggleButton refer to the same object; the casts below only restate its
         // type.
         result = toggleButton;
         String prop = this.getAttribute("background");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            ((JToggleButton)result).setBackground(ElementAttributes.stringToColor(prop));
         }

         prop = this.getAttribute("caption");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            // getTextMnemonic yields 0 when the caption names no mnemonic, so setMnemonic runs
            // only for a real character, while the shown text comes from formatTextWithMnemonic.
            char mnemonic = ElementAttributes.getTextMnemonic(prop);
            toggleButton.setText(ElementAttributes.formatTextWithMnemonic(prop));
            if (mnemonic != 0) {
               toggleButton.setMnemonic(mnemonic);
            }
         }

         prop = this.getAttribute("enabled");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            ((JToggleButton)result).setEnabled(ElementAttributes.stringToBoolean(prop));
         }

         prop = this.getAttribute("font");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            ((JToggleButton)result).setFont(ElementAttributes.elementToFont(this.getMapletContext(), prop));
         }

         prop = this.getAttribute("foreground");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            ((JToggleButton)result).setForeground(ElementAttributes.stringToColor(prop));
         }

         // The group is resolved before the onchange handling at the end, because whether
         // buttonGroup is set decides which onchange attribute is used.
         prop = this.getAttribute("group");
         MapletElement element;
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            element = this.getMapletContext().getElement(prop);
            // A reference that resolves to anything other than an MButtonGroup, null included,
            // fails with TypeMismatchException, since instanceof is false for null.
            if (!(element instanceof MButtonGroup)) {
               throw new TypeMismatchException(this, "group", "ButtonGroup element");
            }

            // Adding the button to the Swing ButtonGroup held by the element makes selection
            // exclusive among that group's buttons.
            this.buttonGroup = (MButtonGroup)element;
            ((ButtonGroup)this.buttonGroup.getObject()).add(toggleButton);
         }

         prop = this.getAttribute("image");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            ((JToggleButton)result).setIcon(ElementAttributes.elementToImage(this.getMapletContext(), prop));
         }

         prop = this.getAttribute("tooltip");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            // Tooltips mark line breaks as __newline__. When any is replaced by <br>, the text is
            // wrapped in html tags so Swing renders it as HTML. Example: "a__newline__b" becomes
            // "<html>a<br>b</html>", while "plain" is left as it is.
            String temp = ElementAttributes.replace(prop, "__newline__", "<br>");
            if (!temp.equals(prop)) {
               temp = "<html>" + temp + "</html>";
            }

            toggleButton.setToolTipText(temp);
         }

         // Initial selection and visibility are applied before any listener is attached, so these
         // settings run no action.
         prop = this.getAttribute("value");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            ((JToggleButton)result).setSelected(ElementAttributes.stringToBoolean(prop));
         }

         prop = this.getAttribute("visible");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            ((JToggleButton)result).setVisible(ElementAttributes.stringToBoolean(prop));
         }

         MAction action;
         // In a group, the group's onchange attribute is used and the button's own onchange is
         // ignored.
         if (this.buttonGroup != null) {
            prop = this.buttonGroup.getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(prop)) {
               element = this.getMapletContext().getElement(prop);
               if (!(element instanceof MAction)) {
                  throw new TypeMismatchException(this.buttonGroup, "onchange", "Action element");
               }

               assert element != null;
               assert element instanceof MAction;

               action = (MAction)element;
               toggleButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent event) {
                     // The action runs only when valueChanged reports that the selection moved to
                     // this button; a repeated click on the recorded selection returns false and
                     // runs nothing.
                     if (MToggleButton.this.valueChanged()) {
                        action.execute();
                     }

                  }
               });
            }
         } else {
            // Without a group, the button's own onchange action runs on every click, whether the
            // click selects or deselects it.
            prop = this.getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(prop)) {
               element = this.getMapletContext().getElement(prop);
               if (!(element instanceof MAction)) {
                  throw new TypeMismatchException(this, "onchange", "Action element");
               }

               assert element != null;
               assert element instanceof MAction;

               action = (MAction)element;
               toggleButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent event) {
                     action.execute();
                  }
               });
            }
         }
      } catch (ExecutionException e) {
         // Any ExecutionException raised while resolving attributes or elements reaches the caller
         // as a ComponentAccessException carrying the same message.
         throw new ComponentAccessException(e.getLocalizedMessage());
      }

      return result;
   }

   public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
      String result = null;

      assert parameter != null;
      // Every read goes to the live component, so values reflect changes made by the user or by
      // setParameter, not the original attributes.
      JToggleButton toggleButton = (JToggleButton)this.getJComponent();
      if (parameter.equalsIgnoreCase("background")) {
         result = ElementAttributes.colorToString(toggleButton.getBackground());
      } else if (parameter.equalsIgnoreCase("caption")) {
         result = toggleButton.getText();
      } else if (parameter.equalsIgnoreCase("enabled")) {
         result = String.valueOf(toggleButton.isEnabled());
      } else if (parameter.equalsIgnoreCase("font")) {
         // The font is returned as Font.toString, not in the form the font attribute takes.
         result = toggleButton.getFont().toString();
      } else if (parameter.equalsIgnoreCase("foreground")) {
         result = ElementAttributes.colorToString(toggleButton.getForeground());
      } else if (parameter.equalsIgnoreCase("tooltip")) {
         // A tooltip that is not set reads as the empty string rather than null.
         result = (toggleButton.getToolTipText() == null) ? "" : toggleButton.getToolTipText();
      } else if (parameter.equalsIgnoreCase("value")) {
         result = String.valueOf(toggleButton.isSelected());
      } else if (parameter.equalsIgnoreCase("visible")) {
         result = String.valueOf(toggleButton.isVisible());
      } else if (parameter.equalsIgnoreCase("reference")) {
         result = this.getAttribute("reference");
      } else {
         // Any parameter not matched above, other than name, raises ParameterNotFoundException.
         if (!parameter.equalsIgnoreCase("name")) {
            throw new ParameterNotFoundException(this, parameter);
         }

         // name falls back to reference and then to "unknown", so this branch never yields null or
         // an empty string.
         result = this.getAttribute("name");
         if (result == null || result.equals("")) {
            result = this.getAttribute("reference");
            if (result == null || result.equals("")) {
               result = "unknown";
            }
         }
      }

      assert result != null;
      // With assertions disabled, a null result is reported as ParameterAccessException instead of
      // an AssertionError; any other result passes through makeStringXMLClean before it is
      // returned.
      if (result == null) {
         throw new ParameterAccessException(this, parameter);
      } else {
         return MapletContext.makeStringXMLClean(result);
      }
   }

   public void setParameter(String parameter, String value) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {
      assert parameter != null;
      assert value != null;
      try {
         JToggleButton toggleButton = (JToggleButton)this.getJComponent();
         if (parameter.equalsIgnoreCase("background")) {
            toggleButton.setBackground(ElementAttributes.stringToColor(value));
         } else if (parameter.equalsIgnoreCase("caption")) {
            // Same caption handling as createJComponent. When the new caption has no mnemonic,
            // setMnemonic is skipped and the previous mnemonic stays.
            char mnemonic = ElementAttributes.getTextMnemonic(value);
            toggleButton.setText(ElementAttributes.formatTextWithMnemonic(value));
            if (mnemonic != 0) {
               toggleButton.setMnemonic(mnemonic);
            }
         } else if (parameter.equalsIgnoreCase("enabled")) {
            toggleButton.setEnabled(ElementAttributes.stringToBoolean(value));
         } else if (parameter.equalsIgnoreCase("font")) {
            toggleButton.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
         } else if (parameter.equalsIgnoreCase("foreground")) {
            toggleButton.setForeground(ElementAttributes.stringToColor(value));
         } else if (parameter.equalsIgnoreCase("image")) {
            toggleButton.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), value));
         } else if (parameter.equalsIgnoreCase("tooltip")) {
            // An empty value clears the tooltip by passing null; any other value is set as given.
            toggleButton.setToolTipText(value.equals("") ? null : value);
         } else if (parameter.equalsIgnoreCase("value")) {
            // Without a group, value simply sets the selection.
            if (this.buttonGroup == null) {
               toggleButton.setSelected(ElementAttributes.stringToBoolean(value));
            } else if (ElementAttributes.stringToBoolean(value)) {
               toggleButton.setSelected(ElementAttributes.stringToBoolean(value));
               if (toggleButton.isSelected()) {
                  this.buttonGroup.setSelectedButton(this);
               }
            } else if (toggleButton.isSelected()) {
               this.buttonGroup.setSelectedButton(null);
            }
         } else {
            if (!parameter.equalsIgnoreCase("visible")) {
               throw new ParameterNotFoundException(this, parameter);
            }

            toggleButton.setVisible(ElementAttributes.stringToBoolean(value));
         }

      } catch (ElementNotFoundException e) {
         // An ElementNotFoundException raised while applying the value is rethrown as
         // IllegalValueException with the same message.
         throw new IllegalValueException(e.getLocalizedMessage());
      }
   }

   /**
    * Fixed short name for this element kind.
    */
   public static String getAbbreviatedName() {
      return "ToggleButton";
   }

   /**
    * Returns a new array on each call. It names the attributes createJComponent reads, plus name
    * and reference, which getParameter reads.
    */
   public static Attribute[] getAttributes() {
      return new Attribute[]{new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null), new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null), new Attribute("enabled", "truefalse", null, 1, null, "true"), new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null), new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null), new Attribute("group", null, "IDREF", 1, null, null), new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null), new Attribute("name", null, null, 1, null, null), new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null), new Attribute("reference", null, "ID", 1, null, null), new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null), new Attribute("value", "truefalse", null, 1, null, "false"), new Attribute("visible", "truefalse", null, 1, null, "true")};
   }

   /**
    * Fixed Maple procedure path for this element kind.
    */
   public static String getMapleProcedure() {
      return "Maplets:-Tools:-Elements:-ToggleButton";
   }

   // $FF: synthetic method
   static Class class$(String className) {
      // Looks up a class by name and turns a ClassNotFoundException into a NoClassDefFoundError
      // that carries the original exception as its cause.
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
