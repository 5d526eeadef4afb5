package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * This class is the Java implementation of the Maplet BoxLayout element.
 */
public class MBoxLayout extends AbstractMLayout implements ParameterGettable
{

    /** 
     * A constant string representing the name of this class for logging 
     * purposes.
     */
    private static final String category = "maplets.elements.MBoxLayout";

    /**
     * These are the default scroll bar policies for each cell; a cell
     * is only wrapped in a JScrollPane if its policies differ from these.
     */
    protected static final int defaultCellHScroll = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
    /**
     * Both defaults mean "never", so any explicit scroll policy different from these causes the
     * cell to be wrapped.
     */
    protected static final int defaultCellVScroll = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;

    /**
     * Each element to be added can be given these attributes as the default
     * alignment and scroll bar.
     */
    protected String defaultCellHAlignAttrib;
    protected String defaultCellVAlignAttrib;
    /**
     * These are per-call working values that addElement overwrites for every cell; they are not
     * lasting settings of this layout.
     */
    protected int cellHScroll;
    protected int cellVScroll;

    /** A flag indicating the direction of this BoxLayout (horizontal or vertical). */
    protected boolean isVert = false;
    /** The spacing to be used between elements. */
    protected int spacing = 5;

    /** A flag used to detect the first addition of an element. */
    private boolean isFirstElement = true;

    public JComponent createJComponent() throws ComponentAccessException
    {
        // The panel is built once and then cached.
        if (thePanel == null) {
            try {
                // Now extract our attributes
                String attribVal = null;

                // New-style Maplets use the vertical attribute.
                attribVal = getAttribute("vertical");
                if (ElementAttributes.isAttributeNonEmpty(attribVal)) {
                    // A "vertical" value that cannot be parsed falls back to horizontal (false).
                    isVert = ElementAttributes.stringToBoolean(attribVal, false);
                }

                // Get the spacing for all elements in this layout.
                attribVal = getAttribute("spacing");
                if (ElementAttributes.isAttributeNonEmpty(attribVal)) {
                    // A non-numeric "spacing" throws NumberFormatException, which is wrapped
                    // below.
                    spacing = Integer.parseInt(attribVal);
                }

                // The horizontal or vertical alignment given here
                // are the default halign and valign attributes
                // for each cell (e.g. GridCell). I.e. the cell will
                // not have an alignment, but it's element will get
                // the default alignment, if not already given one.
                attribVal = getAttribute("halign"); // Horizontal.
                if (ElementAttributes.isAttributeNonEmpty(attribVal)) {
                    // The alignment defaults must be set before super.createJComponent, because
                    // the child visits that read them happen during that call.
                    defaultCellHAlignAttrib = attribVal;
                }

                attribVal = getAttribute("valign"); // Vertical.
                if (ElementAttributes.isAttributeNonEmpty(attribVal)) {
                    defaultCellVAlignAttrib = attribVal;
                }

                // The orientation has to be settled before this call, since initPanel reads isVert
                // when it creates the BoxLayout.
                super.createJComponent();

                // Notice the glue is added here, after the children have
                // been added, and not in preVisit(). It is inserted at the
                // front of the panel, perpendicular to the direction of
                // this BoxLayout.
                if (isVert) {

                    MHorizontalGlue horizontalGlue = new MHorizontalGlue();

                    // The glue goes in at index 0, at the front, after all children have already
                    // been added.
                    thePanel.add(horizontalGlue.getJComponent(), 0);
                }
                else {
                    MVerticalGlue verticalGlue = new MVerticalGlue();

                    thePanel.add(verticalGlue.getJComponent(), 0);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
                throw new ComponentAccessException(exception.getLocalizedMessage());
            }
        }

        return thePanel;
    }

    protected void initPanel()
    {
        thePanel = new JPanel();
        // The axis is fixed here; changing isVert afterwards does not change an existing layout.
        layout = new BoxLayout(thePanel, isVert ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS);
        thePanel.setLayout(layout);
    }

    /**
     * Add an element to the panel.
     * 
     * @param ele the cell to add
     * @param halignAttrib the horizontal alignment for the cell, or null
     * @param valignAttrib the vertical alignment for the cell, or null
     * @throws LayoutException if the element cannot be added
     */
    protected void addElement(MapletXmlElement ele, String halignAttrib, String valignAttrib)
            throws LayoutException
    {
        try {
            String xrefName = null;
            JComponent elementComponent = null;
            MapletElement element = null;

            xrefName = ele.getAttribute("reference");
            element = getMapletContext().getElement(xrefName);

            // A nested BoxLayout takes over the alignments given to this cell.
            if (element instanceof MBoxLayout) {
                ((MBoxLayout) element).defaultCellHAlignAttrib = halignAttrib;
                ((MBoxLayout) element).defaultCellVAlignAttrib = valignAttrib;
            }

            // Here we get the alignment values to be used for this
            // element.
            String hAlignVal = halignAttrib;
            String vAlignVal = valignAttrib;

            // Get scrollbar attributes

            String hscrollAttribVal = ele.getAttribute("hscroll");
            String vscrollAttribVal = ele.getAttribute("vscroll");

            // If any scroll bar is specified, then it overrides
            // the default for that scroll bar.
            if (ElementAttributes.isAttributeNonEmpty(hscrollAttribVal)) {
                // An unrecognized scroll value falls back to the default, which means no scroll
                // pane is created.
                cellHScroll = ElementAttributes.stringToHScroll(hscrollAttribVal, defaultCellHScroll);
            }
            else {
                cellHScroll = defaultCellHScroll;
            }

            if (ElementAttributes.isAttributeNonEmpty(vscrollAttribVal)) {
                cellVScroll = ElementAttributes.stringToVScroll(vscrollAttribVal, defaultCellVScroll);
            }
            else {
                cellVScroll = defaultCellVScroll;
            }

            // Get horizontal alignment value. If no halign value
            // was given, use "center".
            ElementAttributes.HAlign hAlign;
            if (ElementAttributes.isAttributeNonEmpty(hAlignVal)) {
                hAlign = ElementAttributes.stringToHAlign(hAlignVal);
            }
            else {
                hAlign = ElementAttributes.HAlign.HA_CENTER;
            }

            // Get vertical alignment value. If no valign value
            // was given, use "center".
            ElementAttributes.VAlign vAlign;
            if (ElementAttributes.isAttributeNonEmpty(vAlignVal)) {
                vAlign = ElementAttributes.stringToVAlign(vAlignVal);
            }
            else {
                vAlign = ElementAttributes.VAlign.VA_CENTER;
            }

            // With assertions enabled this fails before the LayoutException branch below can be
            // reached.
            assert element instanceof JComponentGettable;
            if (element instanceof JComponentGettable) {
                elementComponent = ((JComponentGettable) element).getJComponent();
            }
            else {
                throw new LayoutException("Cannot add element " + ele.getNodeName()
                        + " to BoxLayout.");
            }

            // Glue is only added around non-layout elements, and only
            // along the direction of this BoxLayout (isVert).
            if ((element instanceof MBoxLayout) && !(element instanceof MBoxCell)) {

                // A nested BoxLayout gets no glue here.
            }
            else { // We have a non-layout element.
                if (isVert) {
                    // Top glue is added for bottom and center alignment; the matching bottom glue
                    // added after the element completes the centering.
                    if (vAlign == ElementAttributes.VAlign.VA_BOTTOM
                            || vAlign == ElementAttributes.VAlign.VA_CENTER) {

                        // Add glue on top.
                        thePanel.add(Box.createVerticalGlue());
                    }
                }
                else {
                    if (hAlign == ElementAttributes.HAlign.HA_RIGHT
                            || hAlign == ElementAttributes.HAlign.HA_CENTER) {

                        // Add glue on the left.
                        thePanel.add(Box.createHorizontalGlue());
                    }
                }
            }

            // Before adding the element, add a spacing.
            if (isFirstElement) {
                isFirstElement = false;
            }
            else {
                if (isVert) {
                    thePanel.add(Box.createVerticalStrut(spacing));
                }
                else {
                    thePanel.add(Box.createHorizontalStrut(spacing));
                }
            }

            // Finally, add the component.
            if (cellHScroll != defaultCellHScroll || cellVScroll != defaultCellVScroll) {

                // Use these scroll bar values instead of the defaults.
                JScrollPane jScrollPane = new JScrollPane(elementComponent, cellVScroll,
                        cellHScroll);

                thePanel.add(jScrollPane);
            }
            else {
                thePanel.add(elementComponent);
            }

            // See above comments in addElement().
            if ((element instanceof MBoxLayout) && !(element instanceof MBoxCell)) {

                // A nested BoxLayout gets no glue here.
            }
            else { // We have a non-layout element.

                if (isVert) {
                    // Add glue on bottom.
                    if (vAlign == ElementAttributes.VAlign.VA_TOP
                            || vAlign == ElementAttributes.VAlign.VA_CENTER) {
                        thePanel.add(Box.createVerticalGlue());
                    }
                }
                else {
                    // Add glue on the right.
                    if (hAlign == ElementAttributes.HAlign.HA_LEFT
                            || hAlign == ElementAttributes.HAlign.HA_CENTER) {
                        thePanel.add(Box.createHorizontalGlue());
                    }
                }
            }

            return;

        }
        catch (Exception e) {
            throw new LayoutException(e.getLocalizedMessage());
        }

    }

    public AbstractMLayout getLocalReference()
    {
        return this;
    }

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

        assert result != null;
        if (result == null) {
            throw new ParameterAccessException(this, name);
        }

        // Clean up result before returning.
        result = MapletContext.makeStringXMLClean(result);

        return result;
    }

    public void preVisit(MapletXmlElement ele) throws LayoutException
    {
        try {
            String topHalignAttribVal = null;
            String topValignAttribVal = null;
            String element_halign = null;
            String element_valign = null;

            if (ele == null) {
                throw new LayoutException("Attempted to visit a null element.");
            }

            // If ele is not a child then skip it.
            if (ele.getParentNode() != this.getElement()) {
                return;
            }

            // To start with, get the given top alignment
            // attributes; if any of these exist, they are
            // the values used for this component.
            topHalignAttribVal = ele.getAttribute("halign");
            topValignAttribVal = ele.getAttribute("valign");

            // Otherwise fall back to the defaults of this layout.
            if (ElementAttributes.isAttributeNonEmpty(topHalignAttribVal)) {
                element_halign = topHalignAttribVal;
            }
            else {
                element_halign = defaultCellHAlignAttrib;
            }

            if (ElementAttributes.isAttributeNonEmpty(topValignAttribVal)) {
                element_valign = topValignAttribVal;
            }
            else {
                element_valign = defaultCellVAlignAttrib;
            }

            addElement(ele, element_halign, element_valign);

        }
        catch (Exception e) {
            // The original exception is reduced to its message text.
            throw new LayoutException(e.getLocalizedMessage());
        }
    }

    public void postVisit(MapletXmlElement ele)
    {
    }

    public static String getAbbreviatedName()
    {
        return "BoxLayout";
    }

    public static Attribute[] getAttributes()
    {
        Attribute[] result = {
                new Attribute("background", null, null,
                        1, "Maplets:-Tools:-Attributes:-color",
                        null),
                new Attribute("border", "truefalse", null,
                        1, null, "false"),
                new Attribute("caption", null, null,
                        1, "Maplets:-Tools:-Attributes:-string",
                        null),
                new Attribute("font", null, "IDREF",
                        1, "Maplets:-Tools:-Attributes:-font", null),
                new Attribute("halign", null,
                        "{identical(left), identical(center)"
                                + ", identical(right), identical(none)}",
                        1, null, "center"),
                new Attribute("inset", "nonnegint", null,
                        1, null, "5"),
                new Attribute("name", null, null,
                        1, null, null),
                new Attribute("reference", null, "ID",
                        1, null, null),
                new Attribute("valign", null,
                        "{identical(top), identical(center)"
                                + ", identical(bottom), identical(none)}", 1,
                        null, "center"),
                new Attribute("vertical", "truefalse", null,
                        1, null, "false"),                 
                new Attribute("visible", "truefalse", null,
                        1, null, "true") };
        return result;
    }

    public static Content getContent()
    {
        return new Content() {
            public String[] getContentList()
            {
                String[] list = { "com.tallezo.maplets.elements.JComponentGettable" };
                return list;
            }
        };
    }

    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-BoxLayout";
    }

}
