package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

/**
 * Maplet element that contributes one reference_value entry to a maplet's return value, naming an
 * element and one of its parameters.
 */
public class MReturnItem extends AbstractMElement implements SyntaxExportable {
  
  public String getAbbreviatedName() {
    return "ReturnItem";
  }

  public Content getContent() {
    return new Content() {
      public String[] getContentList() {
        return null;
      }
    };
  }

  /**
   * "item" is the IDREF of the element to query; "option" names the parameter read from it and
   * defaults to "value".
   */
  public Attribute[] getAttributes() {
    Attribute[] attributes = new Attribute[2];
    attributes[0] = new Attribute("item",
        null,
        "IDREF",
        0,
        null,
        null);
    attributes[1] = new Attribute("option",
        "symbol",
        null,
        1,
        null,
        "value");
    return attributes;
  }

  public String[] getPresentations() {
    String[] presentations = { "swing" };
    return presentations;
  }


  /**
   * Fetches the value of the return item.
   *
   * @return the reference_value XML fragment, or an empty string on error
   */
  public String getReturnValue() {
    // Stays empty unless the element answers the query, so every error path returns an empty
    // string.
    String name = "";
    String reference = "";
    String errorMessage = "";
    try {
      reference = getAttribute("item");
      String parameter = getAttribute("option");

      // The lookup happens before the attribute checks so the raised AttributeRequiredException
      // can name the element; an unknown id throws ElementNotFoundException first.
      MapletElement element = getMapletContext().getElement(reference);
      if (!ElementAttributes.isAttributeNonEmpty(reference)) {
        throw new AttributeRequiredException(element, "item");
      }
      if (!ElementAttributes.isAttributeNonEmpty(parameter)) {
        throw new AttributeRequiredException(element, "option");
      }

      // Only elements that can report parameters produce a fragment; for others an error is shown
      // and the empty string is returned.
      if (element instanceof ParameterGettable) {
        // getValue looks the element up again by the same id and reads the parameter named by
        // "option".
        String parameterValue = getValue();
        // Builds a fragment such as <reference_value item='S1' parameter='value' value='5'/>; the
        // values are inserted without escaping here.
        name += "<reference_value item='" + reference + "'";
        name += " parameter='" + parameter + "'";
        name += " value='" + parameterValue +  "'";
        name += "/>";
      } else {
        MapletError.showError("Could not construct return value. Element '" + reference + "' cannot be queried for parameter values.",
          "Error in shutdown", true, null);
      }
    } catch (ElementNotFoundException ene) {
      // Every failure is both shown in an error dialog and printed, and none of them propagates to
      // the caller.
      MapletError.showError("Could not construct return value. Element '" + reference + "' could not be found.",
          "Error in shutdown", true, null);
      System.out.println(ene.getMessage());
    } catch (AttributeRequiredException are) {
      MapletError.showError(are.getMessage(), "Error in shutdown", true, null);
      System.out.println(are.getMessage());
    } catch (ParameterAccessException pae) {
      MapletError.showError(pae.getMessage(), "Error in shutdown", true, null);
      System.out.println(pae.getMessage());
    } catch (ParameterNotFoundException pnfe) {
      MapletError.showError(pnfe.getMessage(), "Error in shutdown", true, null);
      System.out.println(pnfe.getMessage());
    } catch (ComponentAccessException cae) {
      MapletError.showError(cae.getMessage(), "Error in shutdown", true, null);
      System.out.println(cae.getMessage());
    }catch (IllegalValueException ive) {
      MapletError.showError(ive.getMessage(), "Error in shutdown", true, null);
      System.out.println(ive.getMessage());
    }
    return name;
  }


  /**
   * Fetches the value associated with the ReturnItem
   *
   * @return the String value
   * @exception ElementNotFoundException This one is thrown if the element corresponding to the 'item'
   * attribute cannot be retrieved from the maplet context.
   * @exception ParameterAccessException This one is thrown if there is a general problem retrieving the parameter.
   * @exception ParameterNotFoundException This one is thrown if you try and get a parameter value for a component
   * where the component does not have this parameter.
   * @exception ComponentAccessException This one is thrown if the component cannot be accessed.
   * @exception IllegalValueException This one is thrown if the element cannot be queried for parameters.
   */

  private String getValue() throws ElementNotFoundException, ParameterAccessException,
      ParameterNotFoundException, ComponentAccessException, IllegalValueException {
    // Throws IllegalValueException when the element cannot be queried, even though getReturnValue
    // has already checked the same condition.
    String reference = getAttribute("item");

    MapletElement element = getMapletContext().getElement(reference);
    if (element instanceof ParameterGettable) {
      return ((ParameterGettable)element).getParameter(getAttribute("option"));
    } else {
      throw new IllegalValueException("Cannot get return value from " + reference + " .");
    }
  }

  public String getMapleProcedure() {
    return null;
  }

  public String getMapleCleanUpProcedure() {
    return null;
  }
}
