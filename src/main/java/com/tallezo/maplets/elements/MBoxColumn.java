/*
 * Provides the vertical variant of the Maplet BoxLayout element. It inherits all panel building,
 * glue, spacing and child placement from MBoxLayout. It differs in its default direction and in
 * the name, attribute list and Maple procedure it reports. getParameter resolves names by the same
 * rules as MBoxLayout.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

/**
 * This class is the Java implementation of the Maplet BoxColumn element.
 */
public class MBoxColumn extends MBoxLayout implements ParameterGettable
{

    private static final String category = "maplets.elements.MBoxColumn";

    public MBoxColumn()
    {
        super();
        // Setting isVert makes MBoxLayout stack cells along the Y axis using vertical glue and
        // struts. MBoxLayout.createJComponent replaces this value only when a non-empty vertical
        // attribute is present, and the attribute list here declares none.
        isVert = true;
    }

    public AbstractMLayout getLocalReference()
    {
        return this;
    }

    /**
     * Only "reference" and "name" are answered, with case ignored. "name" falls back to reference
     * and then to "unknown", and any other name throws ParameterNotFoundException. For example, a
     * column with no name and reference "Col2" reports "Col2".
     */
    public String getParameter(String name) throws ParameterNotFoundException,
            ParameterAccessException
    {
        String result = null;

        assert name != null;
        if (name.equalsIgnoreCase("reference")) {
            result = getAttribute("reference");
        }
        else if (name.equalsIgnoreCase("name")) {
            result = getAttribute("name");
            // If name == null, then reference is optional, so try to give
            // reference
            if (result == null || result.length() == 0) {
                result = getAttribute("reference");

                // reference is required, so give unknown
                if (result == null || result.length() == 0)
                    result = "unknown";
            }
        }
        else {
            throw new ParameterNotFoundException(this, name);
        }

        // Only the "reference" branch can arrive here with null. With assertions enabled, the
        // assert fails first; otherwise ParameterAccessException is thrown.
        assert result != null;
        if (result == null) {
            throw new ParameterAccessException(this, name);
        }

        // Clean up result before returning.
        result = MapletContext.makeStringXMLClean(result);

        return result;
    }

    public static String getAbbreviatedName()
    {
        return "BoxColumn";
    }

    /**
     * Unlike MBoxLayout's list, this one declares spacing, hscroll and vscroll entries and no
     * vertical entry. The column's direction therefore comes from the constructor.
     */
    public static Attribute[] getAttributes()
    {
        Attribute[] result = {
                new Attribute("background", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-color", null),
                new Attribute("border", "truefalse", null,
                        1, null, "false"),
                new Attribute("caption", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("inset", "nonnegint", null,
                        1, null, "5"),
                new Attribute("font", null, "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-font", null),
                new Attribute("halign",
                        "{identical(left), identical(center)"
                                + ", identical(right), identical(none)}", null,
                        1, null, null),
                new Attribute("hscroll",
                        "{identical(always), identical(never)"
                                + ", identical(as_needed)}", null, 1, null,
                        "never"),
                new Attribute("name", null, null,
                        1, null, null),
                new Attribute("reference", null, "ID",
                        1, null, null),
                new Attribute("spacing", "nonnegint", null,
                        1, null, "5"),
                new Attribute("valign",
                        "{identical(top), identical(center)"
                        + ", identical(bottom)}", null, 1, null, null),
                new Attribute("visible", "truefalse", null,
                        1, null, "true"),
                new Attribute("vscroll",
                        "{identical(always), identical(never)"
                                + ", identical(as_needed), identical(none)}", null, 1,
                        null, "never"), };
        return result;

    }

    /**
     * Reports the Maple-side procedure path for this element, distinct from the BoxLayout path
     * returned by MBoxLayout.
     */
    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-BoxColumn";
    }
}
