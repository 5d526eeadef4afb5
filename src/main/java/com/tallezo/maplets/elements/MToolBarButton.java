/*
 * Produces a Swing Action for a toolbar button rather than a component; MToolBar adds this Action
 * to its JToolBar, which creates the visible button. createObject fills the action from the
 * caption, image, enabled and tooltip attributes and ties it to an optional onclick MAction
 * through the inner MActionAdapter. getParameter and setParameter read and change the same Action
 * from getObject.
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

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class MToolBarButton extends AbstractJavaObjectGettableMElement implements ParameterGettable, ParameterSettable {
   private static final String category = "maplets.elements.MToolBarButton";
   static Class class$com$tallezo$maplets$elements$MToolBarButton;

   public Object createObject() throws ComponentAccessException {
      Object result = null;
      String prop = null;
      try {
         prop = this.getAttribute("onclick");
         MAction actionElement;
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            // onclick must resolve to an MAction; null or any other element raises
            // TypeMismatchException. Without onclick the adapter gets null, and clicks do nothing.
            MapletElement element = this.getMapletContext().getElement(prop);
            if (!(element instanceof MAction)) {
               throw new TypeMismatchException(this, "onclick", "Action element");
            }

            assert element != null;
            assert element instanceof MAction;

            actionElement = (MAction)element;
         } else {
            actionElement = null;
         }

         AbstractAction action = new MActionAdapter(actionElement);
         prop = this.getAttribute("caption");
         String caption = null;
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            caption = prop;
         }

         if (caption != null) {
            // "Name", "SmallIcon" and "ShortDescription" are the string values of Action.NAME,
            // Action.SMALL_ICON and Action.SHORT_DESCRIPTION, which Swing buttons read for their
            // text, icon and tooltip.
            action.putValue("Name", caption);
         }

         prop = this.getAttribute("image");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            action.putValue("SmallIcon", ElementAttributes.elementToImage(this.getMapletContext(), prop));
         }

         // prop still holds the image attribute here, so this check must stay before prop is
         // reused. It fails only when onclick, caption and image are all missing or empty.
         // Example: a button with only an image passes, and one with only a tooltip fails.
         if (actionElement == null && caption == null && !ElementAttributes.isAttributeNonEmpty(prop)) {
            throw new AttributeRequiredException(this.getClass().getName() + " elements require at least one of the attributes ONCLICK, CAPTION, or IMAGE.");
         }

         prop = this.getAttribute("enabled");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            action.setEnabled(ElementAttributes.stringToBoolean(prop));
         }

         prop = this.getAttribute("tooltip");
         if (ElementAttributes.isAttributeNonEmpty(prop)) {
            action.putValue("ShortDescription", prop);
         }

         return action;
      } catch (ExecutionException e) {
         // An ExecutionException from attribute or element lookup is rethrown as
         // ComponentAccessException with the same message.
         throw new ComponentAccessException(e.getLocalizedMessage());
      }
   }

   public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
      String result = null;

      assert parameter != null;
      Action action = (Action)this.getObject();
      if (parameter.equalsIgnoreCase("caption")) {
         // When no caption was given, Name was never put, so result is null. The check below then
         // raises ParameterAccessException, or the assert fails first when assertions are enabled.
         result = (String)action.getValue("Name");
      } else if (parameter.equalsIgnoreCase("enabled")) {
         result = String.valueOf(action.isEnabled());
      } else if (parameter.equalsIgnoreCase("tooltip")) {
         // A tooltip that is not set reads as the empty string.
         result = action.getValue("ShortDescription") == null ? "" : (String)action.getValue("ShortDescription");
      } else if (parameter.equalsIgnoreCase("reference")) {
         result = this.getAttribute("reference");
      } else {
         // Only caption, enabled, tooltip, reference and name can be read; any other parameter
         // raises ParameterNotFoundException.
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
      Action action = (Action)this.getObject();
      if (parameter.equalsIgnoreCase("caption")) {
         // The caption is stored exactly as given.
         action.putValue("Name", value);
      } else if (parameter.equalsIgnoreCase("enabled")) {
         action.setEnabled(ElementAttributes.stringToBoolean(value));
      } else {
         if (!parameter.equalsIgnoreCase("tooltip")) {
            throw new ParameterNotFoundException(this, parameter);
         }

         // An empty value removes the tooltip by storing null.
         action.putValue("ShortDescription", value.equals("") ? null : value);
      }
   }

   public static String getAbbreviatedName() {
      return "ToolBarButton";
   }

   public static Attribute[] getAttributes() {
      return new Attribute[]{new Attribute("caption", null, null, 0, "Maplets:-Tools:-Attributes:-string", null), new Attribute("enabled", "truefalse", null, 1, null, "true"), new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null), new Attribute("name", null, null, 1, null, null), new Attribute("onclick", null, "IDREF", 0, "Maplets:-Tools:-Attributes:-action", null), new Attribute("reference", null, "ID", 1, null, null), new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null)};
   }

   public static String getMapleProcedure() {
      return "Maplets:-Tools:-Elements:-ToolBarButton";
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

   /**
    * Bridges Swing action events to the Maplet MAction. A null actionElement makes clicks do
    * nothing, which is what lets a button have only a caption or an image.
    */
   private class MActionAdapter extends AbstractAction {
      /**
       * Fixed at construction; null when the element has no onclick attribute.
       */
      final MAction actionElement;

      private MActionAdapter(MAction actionElement) {
         this.actionElement = actionElement;
      }

      public void actionPerformed(ActionEvent event) {
         if (this.actionElement != null) {
            this.actionElement.execute();
         }

      }
   }
}
