/*
 * Represents a toolbar separator element, which builds no Swing object of its own; MToolBar adds a
 * separator when one of its children resolves to this class. Only its name and reference can be
 * read, through getParameter.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

public class MToolBarSeparator extends AbstractMElement implements ParameterGettable {
   private static final String category = "maplets.elements.MToolBarSeparator";
   static Class class$com$tallezo$maplets$elements$MToolBarSeparator;

   public String getParameter(String parameter) throws ParameterNotFoundException, ParameterAccessException {
      String result = null;

      assert parameter != null;
      if (parameter.equalsIgnoreCase("reference")) {
         result = this.getAttribute("reference");
      } else {
         if (!parameter.equalsIgnoreCase("name")) {
            throw new ParameterNotFoundException(this, parameter);
         }

         // name falls back to reference and then to "unknown", so this branch never yields null;
         // the reference branch above can still return null.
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

   public static String getAbbreviatedName() {
      return "ToolBarSeparator";
   }

   public static Attribute[] getAttributes() {
      // Returns a new array on each call that names only the two attributes getParameter reads.
      return new Attribute[]{new Attribute("name", null, null, 1, null, null), new Attribute("reference", null, "ID", 1, null, null)};
   }

   public static String getMapleProcedure() {
      return "Maplets:-Tools:-Elements:-ToolBarSeparator";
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
