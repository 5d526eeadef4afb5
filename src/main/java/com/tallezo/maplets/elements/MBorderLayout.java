/*
 * Builds a Swing JPanel managed by a java.awt.BorderLayout for a Maplet BorderLayout element and
 * fills its regions from child GridCell2 elements. createJComponent runs once per instance: it
 * calls the superclass build, applies the optional hgap and vgap attributes to the layout, then
 * calls processChildren. For each element handed to preVisit, the layout's own element is skipped
 * and the rest go to addElement. addElement resolves the child's reference through the
 * MapletContext, claims a region with getConstraint, which counts region uses in instance fields,
 * and adds the cell's component under that region.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class is the Java implementation of the Maplet BorderLayout element.
 */
public class MBorderLayout extends AbstractMLayout implements ParameterGettable
{

    /**
     * The strings associated with the constraints for the elements in a
     * BorderLayout. These are associated with the GridCell2::constraint
     * attribute and define where the element will be placed within the layout.
     */
    static final String NORTH = BorderLayout.NORTH;
    static final String WEST = BorderLayout.WEST;
    static final String CENTER = BorderLayout.CENTER;
    static final String EAST = BorderLayout.EAST;
    static final String SOUTH = BorderLayout.SOUTH;

    /**
     * These data members are used to help check that no two elements are
     * associated with a common location.
     */
    private int center = 0;
    private int east = 0;
    private int north = 0;
    private int south = 0;
    private int west = 0;

    private static final String category = "maplets.elements.MBorderLayout";

    public MBorderLayout()
    {
        super();
        // The casts to BorderLayout in createJComponent depend on layout holding a BorderLayout.
        // initPanel also assigns a fresh BorderLayout, so the field keeps that type either way.
        layout = new BorderLayout();
    }

    public JComponent createJComponent() throws ComponentAccessException
    {
        // The panel is built only on the first call. Later calls return the same thePanel without
        // rereading attributes or adding the children again.
        if (thePanel == null) {
            try {
                // The gaps are applied after the superclass build and before processChildren, so
                // they are already set on the layout when the children are added.
                super.createJComponent();

                // Now extract our attributes
                String hgapStr = getAttribute("hgap");
                if (ElementAttributes.isAttributeNonEmpty(hgapStr)) {
                    // Integer.parseInt throws NumberFormatException for text such as "5px", and
                    // the catch below turns it into a ComponentAccessException. An absent or empty
                    // hgap leaves the layout's gap unchanged, and the same holds for vgap.
                    int hgap = Integer.parseInt(hgapStr);
                    ((BorderLayout) layout).setHgap(hgap);
                }

                String vgapStr = getAttribute("vgap");
                if (ElementAttributes.isAttributeNonEmpty(vgapStr)) {
                    int vgap = Integer.parseInt(vgapStr);
                    ((BorderLayout) layout).setVgap(vgap);
                }

                // Notice there is no glue added at the boundaries. If this
                // is desired, then a BoxCell should be used instead. Glue
                // is not always desired. For example, if the container within
                // the Maplet is resized, and the BorderLayout contains
                // a JTree, which is expected to grow/shrink with its
                // container, then glue would cause the JTree not to be
                // resized with the BorderLayout.

                // Now process each of my children...
                this.processChildren();

            }
            catch (Exception exception) {
                // Every failure in the build, including a LayoutException raised while adding
                // children, is rethrown as ComponentAccessException carrying only the localized
                // message. The original exception is not passed along as a cause.
                throw new ComponentAccessException(exception.getLocalizedMessage());
            }

        }

        return thePanel;

    }

    /**
     * Creates a new panel and a new BorderLayout and installs that layout on the panel. The gaps
     * read in createJComponent are applied to whatever the layout field holds at that time.
     */
    protected void initPanel()
    {
        thePanel = new JPanel();
        layout = new BorderLayout();
        thePanel.setLayout(layout);
    }

    public AbstractMLayout getLocalReference()
    {
        return this;
    }

    /**
     * Only "reference" and "name" are answered, with case ignored, and any other name throws
     * ParameterNotFoundException. For "name", a missing or empty name falls back to reference and
     * then to the literal "unknown", so that branch never yields null. For example, name="" with
     * reference="BL1" returns "BL1".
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

        // Only the "reference" branch can reach this point with null. With assertions enabled, the
        // assert fails first; otherwise ParameterAccessException is thrown.
        assert result != null;
        if (result == null) {
            throw new ParameterAccessException(this, name);
        }

        // Clean up result before returning.
        result = MapletContext.makeStringXMLClean(result);

        return result;
    }

    /**
     * The layout's own XML element is skipped so that the BorderLayout is not added to its own
     * panel. Every other non-null element goes to addElement.
     */
    public void preVisit(MapletXmlElement ele) throws LayoutException
    {
        if (ele == null) {
            throw new LayoutException("Attempted to visit a null element.");
        }
        else {
            // We don't add ourself.
            if (ele == getElement()) {
                return;
            }
            addElement(ele);
        }
    }

    public void postVisit(MapletXmlElement ele)
    {
    }

    private void addElement(MapletXmlElement ele) throws LayoutException
    {
        try {
            String refString = null;
            MapletElement element = null;

            // Now extract the attributes
            String constraintStr = ele.getAttribute("constraint");
            // The region is claimed before the referenced element's type is checked. A rejected
            // child that is not a GridCell2 therefore still uses up one count for its region.
            String constraintVal = getConstraint(constraintStr);
            refString = ele.getAttribute("reference");
            element = getMapletContext().getElement(refString);

            // The BorderLayout can only contain a MGridCell2.
            if (!(element instanceof MGridCell2)) {
                throw new LayoutException("Cannot add <" + ele.getAttribute("reference")
                        + "> to BorderLayout.");
            }
            JComponent elementComponent = ((MGridCell2) element).getJComponent();

            // constraintVal is always one of BorderLayout's region constants, which tells the
            // layout where to place the cell's component.
            thePanel.add(elementComponent, constraintVal);
        }
        catch (Exception e) {
            // Every exception, including the LayoutException from getConstraint, is rewrapped in a
            // new LayoutException that holds only the message.
            throw new LayoutException(e.getLocalizedMessage());
        }
    }

    /**
     * Maps the lowercase names east, west, north, south and center to BorderLayout constants. The
     * match is case-sensitive, so "East" or "centre" throws LayoutException, and so does null,
     * whose message then shows <null>. Each accepted name increments its region's counter, and a
     * region whose counter has reached its limit is refused.
     */
    String getConstraint(String constraintStr) throws LayoutException
    {
        String result = null;

        if (constraintStr == null) {
            throw new LayoutException("Attribute 'constraint' cannot have the value <"
                    + constraintStr + ">.");
        }
        else if (constraintStr.equals("east")) {
            if (east < 2) {
                east++;
                result = BorderLayout.EAST;
            }
            else {
                throw new LayoutException(
                        "BorderLayout cannot have more than one GridCell2 with 'constraint'='east'.");
            }
        }
        else if (constraintStr.equals("west")) {
            if (west < 2) {
                west++;
                result = BorderLayout.WEST;
            }
            else {
                throw new LayoutException(
                        "BorderLayout cannot have more than one GridCell2 with 'constraint'='west'.");
            }
        }
        else if (constraintStr.equals("north")) {
            if (north < 2) {
                north++;
                result = BorderLayout.NORTH;
            }
            else {
                throw new LayoutException(
                        "BorderLayout cannot have more than one GridCell2 with 'constraint'='north'.");
            }
        }
        else if (constraintStr.equals("south")) {
            if (south < 2) {
                south++;
                result = BorderLayout.SOUTH;
            }
            else {
                throw new LayoutException(
                        "BorderLayout cannot have more than one GridCell2 with 'constraint'='south'.");
            }
        }
        else if (constraintStr.equals("center")) {
            if (center < 2) {
                center++;
                result = BorderLayout.CENTER;
            }
            else {
                throw new LayoutException(
                        "BorderLayout cannot have more than one GridCell2 with 'constraint'='center'.");
            }
        }
        else {
            throw new LayoutException("Attribute 'constraint' cannot have the value <"
                    + constraintStr + ">.");
        }

        return result;
    }

    public static String getAbbreviatedName()
    {
        return "BorderLayout";
    }

    /**
     * The last two entries describe the hgap and vgap attributes read by createJComponent, each
     * listing "0" as its default.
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
                new Attribute("font", null, "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-font", null),
                new Attribute("inset", "nonnegint", null,
                        1, null, "5"),
                new Attribute("name", null, null,
                        1, null, null),
                new Attribute("reference", null, "ID",
                        1, null, null),
                new Attribute("visible", "truefalse", null,
                        1, null, "true"),
                new Attribute("hgap", "nonnegint", null,
                        1, null, "0"),
                new Attribute("vgap", "nonnegint", null,
                        1, null, "0") };
        return result;

    }

    public static Content getContent()
    {
        // The only permitted content is MGridCell2, which matches the instanceof check in
        // addElement.
        return new Content() {
            public String[] getContentList()
            {
                String[] list = { "com.tallezo.maplets.elements.MGridCell2" };
                return list;
            }
        };
    }
}
