package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ADMLInterpreter.ADMLTraversal;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;

/**
 * Builds a GridBagLayout panel from rows of cells. Each cell is added only when the next cell, or
 * the end of its row, is reached, so the last cell of a row can span to the row's end.
 */
public class MGridLayout extends AbstractMLayout implements SyntaxExportable {
    private static final Category category = new Category("maplets.elements.MGridLayout");

    private JPanel thePanel = null;
    private GridBagLayout gridBagLayout;
    private LayoutState layoutState = LayoutState.LAYOUT;
    private GridBagConstraints gridBagConstraints;

    private ElementAttributes.HAlign defaultCellHAlign;
    private ElementAttributes.VAlign defaultCellVAlign;

    private ElementAttributes.HAlign cellHAlign;
    private ElementAttributes.VAlign cellVAlign;
    private int cellHScroll;
    private int cellVScroll;
    private int cellHeight;
    private int cellWidth;

    /**
     * This attribute is used to store the next component that is to be added.  This is
     * needed because of the way that changes to Column Spans affect where the component
     * is added.
     */
    private JComponent cellComponent = null;

    // horizontal and vertical "never" scroll bar policies: no scroll pane is used
    private static final int defaultCellHScroll = 31;
    /**
     * These two values stand for "never scroll" on each axis; a cell whose two scroll values both
     * match them is added without a JScrollPane.
     */
    private static final int defaultCellVScroll = 21;

    public JComponent createJComponent() throws ComponentAccessException {
        // The panel is built only once; later calls return the same panel without traversing the
        // layout again.
        if(thePanel == null) {  // haven't built the layout yet
            WMILogging.info(category, "Layout started JComponent creation.");

            try {
                // create the panel for the layout
                thePanel = new JPanel();
                gridBagLayout = new GridBagLayout();
                // One constraints object is shared by every cell; the inset set below stays on all
                // cells, while width, height, fill and anchor are rewritten for each cell.
                gridBagConstraints = new GridBagConstraints();
                thePanel.setLayout(gridBagLayout);

                // set the generic properties for the layout
                // BACKGROUND
                String attr = this.getAttribute("background");
                if(ElementAttributes.isAttributeNonEmpty(attr)) {
                    thePanel.setBackground(ElementAttributes.stringToColor(attr));
                }

                // BORDER
                attr = this.getAttribute("border");
                if(ElementAttributes.isAttributeNonEmpty(attr)) {
                    if(ElementAttributes.stringToBoolean(attr)) {
                        // if we have a border then there may be a caption to add as well
                        attr = this.getAttribute("caption");
                        // The caption is read only when the border is true; a caption on its own
                        // never shows.
                        thePanel.setBorder(BorderFactory.createTitledBorder(attr));
                    }
                }

                // ENABLED
                attr = this.getAttribute("enabled");
                if(ElementAttributes.isAttributeNonEmpty(attr)) {
                    thePanel.setEnabled(ElementAttributes.stringToBoolean(attr));
                }

                // INSET
                attr = this.getAttribute("inset");
                if(ElementAttributes.isAttributeNonEmpty(attr)) {
                    // A value that is not an integer throws NumberFormatException, which neither
                    // catch clause below handles.
                    int margin = Integer.valueOf(attr).intValue();
                    if(margin < 0) {
                        throw new IllegalValueException("MARGIN attribute must be >= 0.");
                    } else {
                        gridBagConstraints.insets = new Insets(margin, margin, margin, margin);
                    }
                }

                // VISIBLE
                attr = this.getAttribute("visible");
                if(ElementAttributes.isAttributeNonEmpty(attr)) {
                    thePanel.setVisible(ElementAttributes.stringToBoolean(attr));
                }

                WMILogging.info(category, "Layout started layout traversal.");

                // lay out the grid rows and cells
                new ADMLTraversal(new LayoutVisitor(this.getMapletContext())).traverse(getElement());

                WMILogging.info(category, "Layout finished layout traversal.");

                WMILogging.info(category, "Layout finished JComponent creation.");
            } catch(ExecutionException e) {
                WMILogging.info(category, e.toString());
                throw new ComponentAccessException(e.getLocalizedMessage());
            } catch(ElementCreationException e) {
                WMILogging.info(category, e.toString());
                throw new ComponentAccessException(e.getLocalizedMessage());
            }
        }
        return thePanel;
    }

    /**
     * Only valid while a row is open. The component passed in is held back and added on the next
     * call or at the end of the row, not right away. A DEFAULT alignment resolves to the row's
     * default.
     */
    public void addCell(JComponent component, int width, int height, ElementAttributes.HAlign hAlign, ElementAttributes.VAlign vAlign) throws LayoutException {
        Debug.precondition(layoutState == LayoutState.ROW);

        if(layoutState == LayoutState.ROW) {
            // check the values of width and height for validity
            Debug.assert_(width > 0);
            if(width <= 0) {
                throw new LayoutException("Invalid width (" + width + ") for layout cell (must be > 0).");
            }
            Debug.assert_(height > 0);
            if(height <= 0) {
                throw new LayoutException("Invalid height (" + height + ") for layout cell (must be > 0).");
            }

            // if the JComponent is null, build a placeholder panel so the cell
            // still occupies its space.
            if(component == null) {
                WMILogging.info(category, "Component to add is null so creating a blank panel instead.");
                JPanel emptyPanel = new JPanel();
                emptyPanel.setOpaque(false);
                component = emptyPanel;
            }

            // store the previous cell component before holding on to the next one
            storeCellComponent();

            WMILogging.info(category,
                            "Preparing Next: component = " + component.getClass().getName() + ", width = " + width + ", height = " + height + ".");

            // handle column and row spanning in the layout
            this.cellComponent = component;
            this.cellWidth = width;
            this.cellHeight = height;

            // use the row default if the cell HALIGN is default, otherwise the cell's own value
            if(hAlign == ElementAttributes.HAlign.DEFAULT) {
                this.cellHAlign = defaultCellHAlign;
            } else {
                this.cellHAlign = hAlign;
            }

            // use the row default if the cell VALIGN is default, otherwise the cell's own value
            if(vAlign == ElementAttributes.VAlign.DEFAULT) {
                this.cellVAlign = defaultCellVAlign;
            } else {
                this.cellVAlign = vAlign;
            }
        } else {
            throw new LayoutException("Layout was expecting to be in a row.");
        }
    }

    /**
     * Adds the pending cell, if there is one, using the current cell fields. cellComponent is not
     * cleared here; the next addCell or a new row replaces it.
     */
    private void storeCellComponent() throws LayoutException {
        // if we have a component held over from the last add
        if(cellComponent != null) {
            setConstraints(cellWidth, cellHeight, cellHAlign, cellVAlign);

            // determine whether or not this component needs a scroll pane around it or not
            if(cellHScroll == defaultCellHScroll && cellVScroll == defaultCellVScroll) {
                // if no scrolling, simply add the component itself
                // create the necessary constraints
                this.gridBagLayout.setConstraints(cellComponent, gridBagConstraints);

                thePanel.add(cellComponent);
            } else {
                // create a scroll pane around the component
                JScrollPane scrollPane = new JScrollPane(cellComponent, cellVScroll, cellHScroll);
                // create the necessary constraints
                this.gridBagLayout.setConstraints(scrollPane, gridBagConstraints);

                thePanel.add(scrollPane);
            }

            WMILogging.info(category, "Stored the component " + cellComponent.getClass().getName());
        } else {
            WMILogging.info(category, "Skipped storing a null cellComponent.");
        }
    }

    /**
     * Width may be REMAINDER (0), which the end-of-row code sets so the last cell spans the rest
     * of the row; otherwise width and height must be positive.
     */
    private void setConstraints(int width, int height, ElementAttributes.HAlign hAlign, ElementAttributes.VAlign vAlign) throws LayoutException {
        Debug.precondition(height > 0);
        if(height <= 0) {
            throw new LayoutException("Invalid height (" + height + ") for layout cell (must be > 0).");
        }
        Debug.precondition(width > 0 || width == GridBagConstraints.REMAINDER);
        if(width <= 0 && width != GridBagConstraints.REMAINDER) {
            throw new LayoutException("Invalid width (" + width + ") for layout cell (must be > 0).");
        }

        // WIDTH and HEIGHT
        gridBagConstraints.gridwidth = width;
        gridBagConstraints.gridheight = height;

        // fill and anchor are reset for every cell, so settings from the shared constraints object
        // never carry over to the next cell. A combination not matched below keeps NONE and
        // CENTER.
        gridBagConstraints.fill = GridBagConstraints.NONE;

        gridBagConstraints.anchor = GridBagConstraints.CENTER;  // default

        // HALIGN
        if(hAlign == ElementAttributes.HAlign.LEFT) {
            // VALIGN
            if(vAlign == ElementAttributes.VAlign.TOP) {
                gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            } else if(vAlign == ElementAttributes.VAlign.CENTER) {
                gridBagConstraints.anchor = GridBagConstraints.WEST;
            } else if(vAlign == ElementAttributes.VAlign.BOTTOM) {
                gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
            } else if(vAlign == ElementAttributes.VAlign.FULL) {
                // FULL vertical alignment stretches the cell vertically and keeps the horizontal
                // anchor.
                gridBagConstraints.fill = GridBagConstraints.VERTICAL;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
            }
        } else if(hAlign.equals(ElementAttributes.HAlign.CENTER)) {
            // VALIGN
            if(vAlign == ElementAttributes.VAlign.TOP) {
                gridBagConstraints.anchor = GridBagConstraints.NORTH;
            } else if(vAlign == ElementAttributes.VAlign.CENTER) {
                gridBagConstraints.anchor = GridBagConstraints.CENTER;
            } else if(vAlign.equals(ElementAttributes.VAlign.BOTTOM)) {
                gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            } else if(vAlign == ElementAttributes.VAlign.FULL) {
                gridBagConstraints.fill = GridBagConstraints.VERTICAL;
                gridBagConstraints.anchor = GridBagConstraints.CENTER;
            }
        } else if(hAlign.equals(ElementAttributes.HAlign.RIGHT)) {

            // VALIGN
            if(vAlign == ElementAttributes.VAlign.TOP) {
                gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
            } else if(vAlign == ElementAttributes.VAlign.CENTER) {
                gridBagConstraints.anchor = GridBagConstraints.EAST;
            } else if(vAlign == ElementAttributes.VAlign.BOTTOM) {
                gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
            } else if(vAlign == ElementAttributes.VAlign.FULL) {
                gridBagConstraints.fill = GridBagConstraints.VERTICAL;
                gridBagConstraints.anchor = GridBagConstraints.EAST;
            }
        } else if(hAlign.equals(ElementAttributes.HAlign.FULL)) {
            // HALIGN
            // fill full implies horizontal first
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

            // VALIGN
            if(vAlign == ElementAttributes.VAlign.TOP) {
                gridBagConstraints.anchor = GridBagConstraints.NORTH;
            } else if(vAlign == ElementAttributes.VAlign.CENTER) {
                gridBagConstraints.anchor = GridBagConstraints.CENTER;
            } else if(vAlign == ElementAttributes.VAlign.BOTTOM) {
                gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            } else if(vAlign == ElementAttributes.VAlign.FULL) {
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                gridBagConstraints.anchor = GridBagConstraints.CENTER;
            }
        }
    }

    // This private class represents the various states the layout can be in
    private static class LayoutState {
        private final String name;

        // the layout has been fully processed
        public static final LayoutState COMPLETE = new LayoutState("COMPLETE");
        // inside the layout, outside any row; this is the initial state
        public static final LayoutState LAYOUT = new LayoutState("LAYOUT");
        // inside a row that is not yet finished
        public static final LayoutState ROW = new LayoutState("ROW");

        private LayoutState(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Reads the layout, row and cell elements in pre-order. A row end closes the row; any other
     * element name is an error.
     */
    private class LayoutVisitor extends Visitor {
        private MapletContext mapletContext;

        public LayoutVisitor(MapletContext mapletContext) {
            this.mapletContext = mapletContext;
        }

        /**
         * Called as an element is first encountered while doing a pre-order traversal of the tree/subtree. The element passed to this method is identical to the
         * one passed to the corresponding visitElementPost invocation.
         * 
         * @param element the DOM element visited currently
         */
        public void visitElementPre(Element element) throws LayoutException {
            Debug.precondition(element != null);
            if(element == null) {
                throw new LayoutException("Attempted to visit a null element.");
            }

            // get the element name
            String currentElementName = element.getNodeName();
            Debug.assert_(currentElementName != null);

            // handle the elements that can occur in this custom element
            if(currentElementName.equals("com.tallezo.maplets.elements.MGridLayout") || currentElementName.equals("MGridLayout")) {
                WMILogging.info(category, "visitorElementPre processing Layout.");

                layoutState = LayoutState.LAYOUT;
            } else if(currentElementName.equals("com.tallezo.maplets.elements.MGridRow") || currentElementName.equals("MGridRow")) {
                WMILogging.info(category, "visitorElementPre processing Row.");

                Debug.assert_(layoutState == LayoutState.LAYOUT);

                // handle the simple attributes
                try {
                    // HALIGN
                    String attributeValue = element.getAttribute("halign");
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        // The row halign and valign become the fallback for each cell in the row;
                        // when they are empty, both are CENTER.
                        defaultCellHAlign = ElementAttributes.stringToHAlign(attributeValue);
                    } else {
                        defaultCellHAlign = ElementAttributes.HAlign.CENTER;  // default
                    }

                    // VALIGN
                    attributeValue = element.getAttribute("valign");
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        defaultCellVAlign = ElementAttributes.stringToVAlign(attributeValue);
                    } else {
                        defaultCellVAlign = ElementAttributes.VAlign.CENTER;  // default
                    }

                    // indicate that we are starting a row
                    layoutState = LayoutState.ROW;

                    // the new row starts with no held-over cell component
                    cellComponent = null;
                } catch(IllegalValueException e) {
                    throw new LayoutException(e.getLocalizedMessage());
                }

            } else if(currentElementName.equals("com.tallezo.maplets.elements.MGridCell") || currentElementName.equals("MGridCell")) {
                WMILogging.info(category, "visitorElementPre processing Cell started.");

                Debug.assert_(layoutState == LayoutState.ROW);

                try {
                    JComponent component = null;
                    ElementAttributes.HAlign hAlign;
                    ElementAttributes.VAlign vAlign;
                    int hScroll;
                    int vScroll;
                    int height;
                    int width;

                    // get the component to place in the layout
                    String elementReference = element.getAttribute("value");
                    // if the component is not blank....
                    if(ElementAttributes.isAttributeNonEmpty(elementReference)) {
                        // add the concrete component to the layout
                        MapletElement mapletElement = mapletContext.getElement(elementReference);
                        if(mapletElement instanceof JComponentGettable) {
                            Debug.assert_(mapletElement instanceof JComponentGettable);
                            // The Swing component is taken when the cell is visited, which can be
                            // before the panel is shown.
                            component = ((JComponentGettable) mapletElement).getJComponent();
                        } else {
                            throw new LayoutException("GridCell contains an element (" + elementReference
                                                      + ") that cannot be placed in a layout.\nPlease correct Maplet definition.");
                        }
                    }

                    // HALIGN
                    String attributeValue = element.getAttribute("halign");
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        hAlign = ElementAttributes.stringToHAlign(attributeValue);
                    } else {
                        hAlign = defaultCellHAlign;
                    }

                    attributeValue = element.getAttribute("hscroll");
                    // things can be made simpler if we avoid using a scroll pane for this cell when it isn't needed
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        // The second argument is the "never" default for this axis.
                        hScroll = ElementAttributes.stringToHScroll(attributeValue, defaultCellHScroll);
                    } else {
                        hScroll = defaultCellHScroll; // default: never scroll, no scroll pane
                    }

                    // HEIGHT
                    attributeValue = element.getAttribute("height");
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        try {
                            height = Integer.parseInt(attributeValue);
                        } catch(NumberFormatException e) {
                            // A non-numeric height or width throws TypeMismatchException; a value
                            // of zero or less throws IllegalValueException. Both are turned into a
                            // LayoutException below.
                            throw new TypeMismatchException(MGridLayout.this.getMapletContext().getElement(element.getAttribute("reference")), "height", "INTEGER");
                        }
                        // make sure the value we got is allowed
                        if(height <= 0) {
                            throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                        }
                    } else {
                        height = 1;  // default
                    }

                    // VALIGN
                    attributeValue = element.getAttribute("valign");
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        vAlign = ElementAttributes.stringToVAlign(attributeValue);
                    } else {
                        vAlign = defaultCellVAlign;
                    }

                    attributeValue = element.getAttribute("vscroll");
                    // things can be made simpler if we avoid using a scroll pane for this cell when it isn't needed
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        vScroll = ElementAttributes.stringToVScroll(attributeValue, defaultCellVScroll);
                    } else {
                        vScroll = defaultCellVScroll; // default: never scroll, no scroll pane
                    }

                    // WIDTH
                    attributeValue = element.getAttribute("width");
                    if(ElementAttributes.isAttributeNonEmpty(attributeValue)) {
                        try {
                            width = Integer.parseInt(attributeValue);
                        } catch(NumberFormatException e) {
                            throw new TypeMismatchException(MGridLayout.this.getMapletContext().getElement(element.getAttribute("reference")), "width", "INTEGER");
                        }
                        // make sure the value we got is allowed
                        if(width <= 0) {
                            throw new IllegalValueException("The WIDTH parameter must be > 0.");
                        }
                    } else {
                        width = 1;  // default
                    }

                    if(component == null) {
                        WMILogging.info(category, "Layout adding empty cell.");
                    } else {
                        WMILogging.info(category, "Layout adding component " + component.getClass().getName() + " cell.");
                    }

                    // This places the previous cell and makes the current one pending.
                    addCell(component, width, height, hAlign, vAlign);
                    cellHScroll = hScroll;
                    cellVScroll = vScroll;
                } catch(ExecutionException e) {
                    throw new LayoutException(e.getLocalizedMessage());
                }

                WMILogging.info(category, "visitorElementPre processing Cell finished.");
            } else {
                WMILogging.error("Unknown element " + currentElementName + " in layout.");
                throw new LayoutException("Unknown element " + currentElementName + " in layout.");
            }
        }

        /**
         * Called as an element is visited for the last time, after all children have been visited. The element passed to this method is identical to the one passed
         * to the corresponding visitElementPre invocation.
         * 
         * @param element the DOM element visited currently
         */
        public void visitElementPost(Element element) throws LayoutException {
            if(element == null) {
                throw new LayoutException("Attempted to visit a null element.");
            }

            String currentElementName = element.getNodeName();

            // handle the elements that can occur in this custom element
            if(currentElementName.equals("com.tallezo.maplets.elements.MGridLayout") || currentElementName.equals("MGridLayout")) {
                WMILogging.info(category, "visitorElementPost processing Layout.");

                Debug.assert_(layoutState == LayoutState.LAYOUT);
                if(layoutState != LayoutState.LAYOUT) {
                    throw new LayoutException("Improperly ended layout.");
                }
                layoutState = LayoutState.COMPLETE;
            } else if(currentElementName.equals("com.tallezo.maplets.elements.MGridRow") || currentElementName.equals("MGridRow")) {
                WMILogging.info(category, "visitorElementPost processing Row.");

                Debug.assert_(layoutState == LayoutState.ROW);
                if(layoutState != LayoutState.ROW) {
                    throw new LayoutException("Improperly ended row in layout.");
                }
                // TERMINATE COLUMN SPANS
                // add any component that is held over from last position
                cellWidth = 0; // triggers use of remainder value to span to the
                // end of the line

                // store the last cell of the row in the layout
                storeCellComponent();

                // note that we are back at standard level for layout
                layoutState = LayoutState.LAYOUT;
            } else if(currentElementName.equals("com.tallezo.maplets.elements.MGridCell") || currentElementName.equals("MGridCell")) {
                WMILogging.info(category, "visitorElementPost processing Cell.");
            } else {
                throw new LayoutException("Unknown element " + currentElementName + " in layout.");
            }

        }
    }

    public String getAbbreviatedName() {
        return "GridLayout";
    }

    public Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("border", "truefalse", null, 1, null, "false"),
            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("inset", "nonnegint", null, 1, null, "5"),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("visible", "truefalse", null, 1, null, "true")
        };
    }

    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return new String[] { "com.tallezo.maplets.elements.MGridRow" };
            }
        };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-GridLayout";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    public String[] getPresentations() {
        return new String[] {"swing"};
    }
}
