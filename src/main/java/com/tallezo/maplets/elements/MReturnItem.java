package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

/**
 * The <code>ReturnItem</code> element is used to specify the value or values
 * to be returned to the Maplet's caller.
 */
public class MReturnItem extends AbstractMElement {
    
    /* (non-Javadoc)
     * @see com.tallezo.maplets.elements.MElement#getAbbreviatedName()
     */
    public static String getAbbreviatedName() {
        return "ReturnItem";
    }

    /* (non-Javadoc)
     * @see com.tallezo.maplets.elements.MElement#getAttributes()
     */
    public static Attribute[] getAttributes() {
        return new Attribute[]{
                new Attribute("item", null, "IDREF", 0, null, null),
                new Attribute("option", "symbol", null, 1, null, "value")
            };
    }



    /**
     * Used to evaluate this MReturnItem element. It will make calls to other ParameterGettable
     * elements to retrieve their return values.
     *
     * @return The return value from the other element
     */
    public String getReturnValue() {
        // On any error the result stays empty, so one failing item adds nothing to the combined
        // Return value.
        String retval = "";
        String item = "";
        String option = "";
        MapletElement element = null;
        try {
            item = getAttribute("item");
            option = getAttribute("option");
            // The lookup runs before the emptiness checks, so an empty "item" usually fails as
            // ElementNotFoundException, and the AttributeRequiredException below is built with the
            // element that was looked up.
            element = getMapletContext().getElement(item);
            if(! ElementAttributes.isAttributeNonEmpty (item) )
                throw new AttributeRequiredException(element, "item" );
            if(! ElementAttributes.isAttributeNonEmpty (option) )
                throw new AttributeRequiredException(element, "option" );

            // Checked here and again in getValue; this check chooses between showing an error
            // dialog and building the tag.
            if (element instanceof ParameterGettable) {
                String value = getValue();

                // Builds a tag such as <reference_value item='TB1' parameter='value'
                // value='abc'/>. Only the value has been escaped by getParameter; item and option
                // are inserted as they stand.
                retval += "<reference_value item='" + item + "'";
                retval += " parameter='" + option + "'";
                retval += " value='" + value + "'";
                retval += "/>"; // close tag

            } else {
                // Errors are shown as dialogs titled "Error in shutdown" and are not thrown, so
                // the caller always receives a string.
                MapletError.showError("Could not construct return value. Element '" + item + "' cannot be queried for parameter values.", "Error in shutdown", true, null);
            }
        } catch (ElementNotFoundException e) {
            MapletError.showError("Could not construct return value. Element '" + item + "' could not be found.", "Error in shutdown", true, null);
            System.out.println(e.getMessage());
        } catch (AttributeRequiredException e) {
            MapletError.showError(e.getMessage(), "Error in shutdown", true, null);
            System.out.println(e.getMessage());
        } catch (ParameterAccessException e) {
            MapletError.showError(e.getMessage(), "Error in shutdown", true, null);
            System.out.println(e.getMessage());
        } catch (ParameterNotFoundException e) {
            MapletError.showError(e.getMessage(), "Error in shutdown", true, null);
            System.out.println(e.getMessage());
        } catch (ComponentAccessException e) {
            MapletError.showError(e.getMessage(), "Error in shutdown", true, null);
            System.out.println(e.getMessage());
        } catch (IllegalValueException e) {
            MapletError.showError(e.getMessage(), "Error in shutdown", true, null);
            System.out.println(e.getMessage());
        }
        return retval;
    }

    /**
     * Internal helper method to evaluate this object to its string value.
     *
     * @return The string value of this object
     *
     * @throws ElementNotFoundException if an element could not be found
     * @throws ParameterAccessException if an error occurs when accessing a parameter of an element
     * @throws ParameterNotFoundException if a parameter can not be found within an element
     * @throws ComponentAccessException if an error occurs when accessing a component
     * @throws IllegalValueException if an element contains an illegal value
     */
    private String getValue() throws ElementNotFoundException, ParameterAccessException, ParameterNotFoundException, ComponentAccessException, IllegalValueException {

        MapletElement element;
        String item;
        String option;
        item = getAttribute("item");
        element = getMapletContext().getElement(item);

        if (element instanceof ParameterGettable) {
            option = getAttribute("option");
            // The option is passed on as the parameter name, so it must be a name that the target
            // element accepts, for example "value", its default, or "caption".
            return ((ParameterGettable) element).getParameter(option);
        } else {
            throw new IllegalValueException("Cannot get return value from " + item + " .");
        }
    }

}
