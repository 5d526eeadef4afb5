package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

/**
 * One table cell or column caption, read through its "caption" attribute.
 */
public class MTableItem extends AbstractMElement implements ParameterGettable
{
    private static final String category = "maplets.elements.MTableItem";

    /**
     * Returns the caption of this item
     *
     * @return the caption of this item
     */
    public String getValue()
    {
        // A missing caption attribute throws NullPointerException. The attribute is read straight
        // from the XML element, not through getAttribute.
        return this.getElement().getAttribute("caption").toString();
    }

    /**
     * Returns the contents of a TableItem paramter as a string
     *
     * @param param The parameter to be gotten
     * @return the contents of the parameter
     * @exception ParameterNotFoundException Raised if the parameter could not be matched
     */
    public String getParameter(String param)
        throws ParameterNotFoundException,
               ParameterAccessException
    {
        String rval = null;

        // Only "reference" and "name" are supported; "caption" is not readable through this
        // method.
        assert param != null;

        if (param.equalsIgnoreCase("reference")) {
            rval = getAttribute("reference");

        } else if (param.equalsIgnoreCase("name")) {
            rval = getAttribute("name");
            // The name falls back to the reference and then to "unknown", so "name" never returns
            // null or an empty string.
            if (rval == null || "".equals(rval)) {
                rval = getAttribute("reference");
                if (rval == null || "".equals(rval)) {
                    rval = "unknown";
                }
            }

        } else {
            throw new ParameterNotFoundException(this, param);
        }
        assert rval != null;
        if (rval == null) {
            // this really shouldn't happen, if it does, it means the code
            // isn't behaving as documented.
            throw new ParameterAccessException(this, param);
        }
        // The result is made XML-clean before it is returned.
        return MapletContext.makeStringXMLClean(rval);
    }

    /**
     * Returns the name of this element
     *
     * @return the name of this element
     */
    public static String getAbbreviatedName()
    {
        return "TableItem";
    }

    /**
     * Returns the attributes of this element
     *
     * @return the attributes of this element
     */
    public static Attribute[] getAttributes()
    {
        return new Attribute[] {
            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("name", null, null, 1, null, null),
            new Attribute("reference", null, "ID", 1, null, null)
        };
    }


    /**
     * Return the maple procedure tied to this Maplet element
     */
    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-TableItem"; 
    }
}
