/*
 * Builds a Swing JToolBar whose contents come from the element's child XML elements.
 * createJComponent applies enabled and visible, then walks the children in document order and
 * resolves each one through the MapletContext by its reference attribute. Buttons add their Action
 * objects and separators add a toolbar separator. getParameter and setParameter work on the live
 * toolbar from getJComponent, and getContent lists the two child classes that createJComponent
 * handles.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class MToolBar extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable {
   static Class class$com$tallezo$maplets$elements$MToolBar;

   public MToolBar() {
   }

   public JComponent createJComponent() throws ComponentAccessException {
      JComponent result = null;

      try {
         result = new JToolBar();
         JToolBar toolBar = (JToolBar)result;
         String prop = this.getAttribute("enabled");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            toolBar.setEnabled(ElementAttributes.stringToBoolean(prop));
         }

         prop = this.getAttribute("visible");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            toolBar.setVisible(ElementAttributes.stringToBoolean(prop));
         }

         // Children are visited in document order, so the toolbar shows buttons and separators in
         // the order they are written.
         MapletXmlElement elementRef = this.getElement().getFirstChild();

         while(elementRef != null) {
            // A child that resolves to null, or to any element kind other than the two below, is
            // skipped without error.
            MapletElement child = this.getMapletContext().getElement(elementRef.getAttribute("reference"));
            if (child != null) {
               if (child instanceof MToolBarButton) {
                  // The button's object is a Swing Action. JToolBar.add(Action) creates a button
                  // bound to that action, so later changes to its name, icon, enabled state or
                  // tooltip show on the toolbar.
                  toolBar.add((Action)((MToolBarButton)child).getObject());
               } else if (child instanceof MToolBarSeparator) {
                  toolBar.addSeparator();
               }
            }

            elementRef = elementRef.getNextSibling();
         }

         return result;
      } catch (ExecutionException e) {
         // An ExecutionException from a child lookup is rethrown as ComponentAccessException with
         // the same message.
         throw new ComponentAccessException(e.getLocalizedMessage());
      }
   }

   public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
      String result = null;

      assert parameter != null;
      JToolBar toolBar = (JToolBar)this.getJComponent();
      // Only enabled, visible, reference and name can be read; any other parameter raises
      // ParameterNotFoundException.
      if (parameter.equalsIgnoreCase("enabled")) {
         result = String.valueOf(toolBar.isEnabled());
      } else if (parameter.equalsIgnoreCase("visible")) {
         result = String.valueOf(toolBar.isVisible());
      } else if (parameter.equalsIgnoreCase("reference")) {
         result = this.getAttribute("reference");
      } else {
         if (!parameter.equalsIgnoreCase("name")) {
            throw new ParameterNotFoundException(this, parameter);
         }

         // name falls back to reference and then to "unknown".
         result = this.getAttribute("name");
         if (result == null || result.equals("")) {
            result = this.getAttribute("reference");
            if (result == null || result.equals("")) {
               result = "unknown";
            }
         }
      }

      assert result != null;
      // With assertions disabled, a null result raises ParameterAccessException; any other result
      // is passed through makeStringXMLClean.
      if (result == null) {
         throw new ParameterAccessException(this, parameter);
      } else {
         return MapletContext.makeStringXMLClean(result);
      }
   }

   public void setParameter(String parameter, String value) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {
      assert parameter != null;
      assert value != null;
      JToolBar toolBar = (JToolBar)this.getJComponent();
      // Only enabled and visible can be changed, each parsed with stringToBoolean; any other
      // parameter raises ParameterNotFoundException.
      if (parameter.equalsIgnoreCase("enabled")) {
         toolBar.setEnabled(ElementAttributes.stringToBoolean(value));
      } else {
         if (!parameter.equalsIgnoreCase("visible")) {
            throw new ParameterNotFoundException(this, parameter);
         }

         toolBar.setVisible(ElementAttributes.stringToBoolean(value));
      }
   }

   public static String getAbbreviatedName() {
      return "ToolBar";
   }

   public static Attribute[] getAttributes() {
      return new Attribute[]{new Attribute("name", null, null, 1, null, null), new Attribute("reference", null, "ID", 1, null, null), new Attribute("visible", "truefalse", null, 1, null, "true")};
   }

   public static Content getContent() {
      // Returns a new anonymous Content on each call. Its list holds the fully qualified names of
      // the two element classes that createJComponent adds to the toolbar.
      return new Content() {
         public String[] getContentList() {
            return new String[]{"com.tallezo.maplets.elements.MToolBarButton", "com.tallezo.maplets.elements.MToolBarSeparator"};
         }
      };
   }

   public static String getMapleProcedure() {
      return "Maplets:-Tools:-Elements:-ToolBar";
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
