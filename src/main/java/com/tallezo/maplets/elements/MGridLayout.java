/*
 * Builds a Swing panel whose children are placed by a GridBagLayout while a visitor walks a tree
 * of layout, row and cell elements. The visitor calls preVisit at the start of each element and
 * postVisit at its end. The expected order is layout start, then for each row a row start, its
 * cells and a row end, then layout end; layoutState enforces this order. For each cell, its
 * component reference is resolved, and its alignment, scroll policies, weights and span are
 * parsed, with row and layout defaults filling gaps. addCell then finds a free grid position using
 * the per-column nxtrow array. A placed cell stays pending and is added to the panel only when the
 * next cell arrives or its row ends, so the last cell of a row can still be widened to the row's
 * end.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class MGridLayout extends AbstractMLayout implements ParameterGettable
{
	/**
	 * Replaces the layout that initPanel installs once createJComponent runs; every cell's
	 * constraints are registered with this instance, so it must be the panel's layout.
	 */
	private GridBagLayout gridBagLayout;
	/**
	 * Parsing state: LAYOUT between rows, ROW inside a row, COMPLETE after the layout end; the
	 * visit methods check it to reject elements that arrive out of order.
	 */
	private LayoutState layoutState = LayoutState.LAYOUT;

	/**
	 * One constraints object reused for every cell; setConstraints overwrites span, position,
	 * weights, fill and anchor each time but leaves insets alone, so the inset from
	 * createJComponent applies to all cells. GridBagLayout.setConstraints keeps its own copy, so
	 * reuse does not disturb cells already added.
	 */
	private GridBagConstraints gridBagConstraints;

	/**
	 * Layout-wide halign and valign strings, the last fallback before center when neither a cell
	 * nor its row gives one.
	 */
	private String defaultCellHAlignAttrib;
	private String defaultCellVAlignAttrib;

	/**
	 * Row-level halign and valign strings, refreshed at each row start and checked after the
	 * cell's own attribute.
	 */
	private String rowDefaultCellHAlignAttrib;
	private String rowDefaultCellVAlignAttrib;

	/**
	 * Scroll policies meaning no scroll bars; a cell whose two policies both equal these is added
	 * without a JScrollPane.
	 */
	private static final int defaultCellHScroll = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
	private static final int defaultCellVScroll = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
	/**
	 * The cell that has been placed but not yet added; the cell fields below describe it until
	 * storeCellComponent adds it to the panel.
	 */
	private JComponent cellComponent = null;
	private ElementAttributes.HAlign cellHAlign;
	private ElementAttributes.VAlign cellVAlign;
	private int cellHScroll;
	private int cellVScroll;
	private int cellHeight;
	private int cellWidth;
	/**
	 * 1 when the cell gave no width attribute and 0 when it did; only a default-width last cell
	 * may be stretched at row end.
	 */
	private int cellDefWidth;
	/**
	 * Weights scaled from the 0..10 attribute range to 0.0..1.0.
	 */
	private double cellHWeight;
	private double cellVWeight;
	private int cellGridX;
	private int cellGridY;
	/**
	 * Placement cursor: currow is the grid row being filled, and curcol is the first column
	 * addCell tries next.
	 */
	private int currow;
	private int curcol;
	/**
	 * maxcol is the largest column cursor reached at any row end; maxhcol is the rightmost start
	 * column of any cell taller than one row.
	 */
	private int maxcol;
	private int maxhcol;
	/**
	 * For each column, the first grid row at which that column is free again; a column is usable
	 * on row r when its entry is <= r.
	 */
	private int[] nxtrow;

    public MapletElement copy()
    {
        // Gives the copy its own occupancy array of 100 columns, all zero, so every column starts
        // free from row 0.
        MGridLayout ret = (MGridLayout) super.copy();

        ret.nxtrow = new int[100];
        return ret;
    }

	/**
	 * Builds the panel once and returns the cached panel on later calls. The layout-level halign,
	 * valign and inset attributes are read, and the constraints object is created, before
	 * super.createJComponent runs. A negative inset is rejected, and any ExecutionException raised
	 * in the block becomes a ComponentAccessException with the same message.
	 */
	public JComponent createJComponent() throws ComponentAccessException
	{
	    if (this.thePanel == null) {
    		try {
        		this.gridBagLayout = new GridBagLayout();
        		this.gridBagConstraints = new GridBagConstraints();

        		String propVal = null;

        		// set the default halign attribute
        		this.defaultCellHAlignAttrib = this.getAttribute("halign");
        		// set the default valign attribute
        		this.defaultCellVAlignAttrib = this.getAttribute("valign");

        		propVal = this.getAttribute("inset");
        		if ((ElementAttributes.isAttributeNonEmpty(propVal))){
        			// Example: an inset of 4 leaves a 4-pixel gap on all four sides of every cell.
        			int inset = Integer.valueOf(propVal);
        			if( inset < 0 ){
        				throw new IllegalValueException("MARGIN attribute must be >= 0.");
        			}
        			this.gridBagConstraints.insets = new Insets(inset, inset, inset, inset);
        		}

        		super.createJComponent();
        		// set the grid bag layout on the panel created by the super-class, since the
        		// constraints from the element need to be set after the initial constraints are created
        		this.thePanel.setLayout(this.gridBagLayout);
    		} catch (ExecutionException e) {
    			throw new ComponentAccessException(e.getLocalizedMessage());
    		}
	    }

		return this.thePanel;
	}

    /* (non-Javadoc)
     * @see com.tallezo.maplets.elements.AbstractMLayout#initPanel()
     */
    protected void initPanel()
    {
        // Stores a GridBagLayout in the inherited layout field; createJComponent later installs
        // gridBagLayout in its place, and that is the instance cell constraints are registered
        // with.
        this.thePanel = new JPanel();
        this.layout = new GridBagLayout();
        this.thePanel.setLayout(this.layout);
    }
    
    /* (non-Javadoc)
     * @see com.tallezo.maplets.elements.AbstractMLayout#getLocalReference()
     */
    protected AbstractMLayout getLocalReference()
    {
        // Returns this grid layout itself as the layout the base class works with.
        return this;
    }
	
	/**
	 * Validates a cell's span and weights, adds the previous pending cell, records this cell as
	 * pending, and places it in the grid. It must be called in ROW state; otherwise, with
	 * assertions off, it reaches the final throw.
	 */
	public void addCell(JComponent comp, int computedWidth, int computedHeight, ElementAttributes.HAlign halign,
			ElementAttributes.VAlign valign, int hscroll, int vscroll, int hweight, int vweight, int defaultwidth)
		throws LayoutException
	{
        assert(this.layoutState == LayoutState.ROW);
        if (this.layoutState == LayoutState.ROW) {
            assert(computedWidth >= 0);
            if (computedWidth < 0) {
                throw new LayoutException("Invalid width (" + computedWidth
                        + ") for layout cell (must be > 0).");
            }
            assert(computedHeight >= 0);
            if (computedHeight < 0) {
                throw new LayoutException("Invalid height (" + computedHeight
                        + ") for layout cell (must be > 0).");
            }
            assert(hweight >= 0 && hweight <= 10);
            if (hweight < 0 || hweight > 10) {
                throw new LayoutException("Invalid horizontal weight (" + hweight
                        + ") for layout cell (must be 0..10).");
            }
            assert(vweight >= 0 && vweight <= 10);
            if (vweight < 0 || vweight > 10) {
                throw new LayoutException("Invalid vertical weight (" + vweight
                        + ") for layout cell (must be 0..10).");
            }
            
            // if no component supplied, create a non-visible JPanel instead.
            if (comp == null) {
                // For an empty cell, a transparent panel keeps the grid position occupied without
                // drawing anything.
                JPanel pane = new JPanel();
                pane.setOpaque(false);
                comp = pane;
            }
    
            /* Save pending component, if any.  Used to store constraints
             * in the GridBagLayout.
             */
            storeCellComponent();
    
            /* Store parameters as current cell component parameters */
            this.cellComponent = comp;
            this.cellWidth = computedWidth;
            this.cellDefWidth = defaultwidth;
            this.cellHeight = computedHeight;
            this.cellHAlign = halign;
            this.cellVAlign = valign;
            this.cellHScroll = hscroll;
            this.cellVScroll = vscroll;
            // Example: an hweight of 5 becomes 0.5; an hweight of 0 gives the column no share of
            // extra width.
            this.cellHWeight = ((double) hweight) / 10.0;
            this.cellVWeight = ((double) vweight) / 10.0;
    
            // Layout algorithm is a simplistic one.  Find a column with
            // enough empty space on top of it, slide to the right until
            // the component fits.
            while (true)
            {
                // Counts how many consecutive columns, starting at curcol, are free on currow,
                // stopping at the first blocked column or once enough are found; a width of 0
                // matches at once and marks no columns.
                int i = 0;
                while((i < computedWidth) && (nxtrow[this.curcol + i] <= this.currow))
                {
                    i++;
                }
                // Worked example: currow is 1, curcol is 0, the width is 2, and nxtrow is
                // {3,1,1,...} after a three-row cell at row 0, column 0. Column 0 is blocked, so
                // the else branch moves curcol to 1. The next pass finds columns 1 and 2 free,
                // places the cell at gridx 1, gridy 1, and sets nxtrow[1] and nxtrow[2] to 2.
                if (i == computedWidth)
                {
                    // Component fits. Set the constraints.
                    if ((computedHeight > 1) && (this.curcol > this.maxhcol))
                    {
                        // Records the rightmost start column of any cell spanning more than one
                        // row; postVisit uses it to decide whether the row's last cell may
                        // stretch.
                        this.maxhcol = this.curcol;
                    }
                    this.cellGridX = this.curcol;
                    this.cellGridY = this.currow;
                    i = this.curcol;
                    // Marks the spanned columns busy until the row just below the cell's bottom,
                    // then leaves curcol just right of the cell.
                    while (i < this.curcol + computedWidth)
                    {
                        nxtrow[i++] = this.currow + computedHeight;
                    }
                    this.curcol = i;
                    return;
                }
                else
                {
                    // Skips the free columns that were too few, then the blocking column and any
                    // further columns still occupied on this row.
                    this.curcol += i;
                    while(nxtrow[this.curcol] > this.currow)
                    {
                        this.curcol++;
                    }
                }
            }
        }

        throw new LayoutException("Layout was expecting to be in a row.");
	}

	/**
	 * Adds the pending cell, if there is one, to the panel, with constraints built from the cell
	 * fields. It does not clear cellComponent; the next addCell or the next row start replaces or
	 * clears it.
	 */
	private void storeCellComponent() throws LayoutException
	{
	    if (this.cellComponent != null) {
			this.setConstraints(this.cellWidth, this.cellHeight, this.cellHAlign, this.cellVAlign, this.cellGridX, this.cellGridY, this.cellHWeight, this.cellVWeight);
			if ((this.cellHScroll == defaultCellHScroll) && (this.cellVScroll == defaultCellVScroll)) {
			    this.gridBagLayout.setConstraints(this.cellComponent, this.gridBagConstraints);
			    this.thePanel.add(this.cellComponent);
			} else {
				// The JScrollPane constructor takes the vertical policy before the horizontal one,
				// hence this argument order.
				JScrollPane scroller = new JScrollPane(this.cellComponent, this.cellVScroll, this.cellHScroll);
				this.gridBagLayout.setConstraints(scroller, this.gridBagConstraints);
				this.thePanel.add(scroller);
			}
	    }
	}

	/**
	 * Writes one cell's span, position, weights, fill and anchor into the shared constraints.
	 * left, center and right choose a west, middle or east anchor, and top, center and bottom
	 * choose a north, middle or south anchor. full in either direction turns on fill in that
	 * direction, and an halign outside the four values leaves fill NONE and anchor CENTER.
	 */
	private void setConstraints(int width, int height, ElementAttributes.HAlign halign, ElementAttributes.VAlign valign, int gridx, int gridy, double weightx, double weighty)
	    throws LayoutException
	{
	    // ensure that the height is valid
	    assert(height > 0);
        if (height <= 0) {
            throw new LayoutException("Invalid height (" + height
                    + ") for layout cell (must be > 0).");
        }
        
        // ensure that the width is valid
        assert(width > 0 || width == 0); // 0 is GridBagConstraints.RELATIVE
        // Only negative widths are rejected here. As a gridwidth, 0 equals
        // GridBagConstraints.REMAINDER, so the cell spans to the end of its row.
        if (width <= 0 && width != 0) {
            throw new LayoutException("Invalid width ("
                    + width + ") for layout cell (must be > 0).");
        }

        this.gridBagConstraints.gridwidth = width;
        this.gridBagConstraints.gridheight = height;
        this.gridBagConstraints.gridx = gridx;
        this.gridBagConstraints.gridy = gridy;
        this.gridBagConstraints.weightx = weightx;
        this.gridBagConstraints.weighty = weighty;

        // Reset on every call because the constraints object is shared between cells.
        this.gridBagConstraints.fill = GridBagConstraints.NONE;
        this.gridBagConstraints.anchor = GridBagConstraints.CENTER;

	    // Example: HA_RIGHT with VA_TOP anchors NORTHEAST with no fill; HA_FULL with VA_FULL fills
	    // BOTH.
	    if (halign == ElementAttributes.HAlign.HA_LEFT ) {
		    if (valign == ElementAttributes.VAlign.VA_TOP) {
		        this.gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		    } else if (valign == ElementAttributes.VAlign.VA_CENTER) {
		        this.gridBagConstraints.anchor = GridBagConstraints.WEST;
		    } else if (valign == ElementAttributes.VAlign.VA_BOTTOM) {
		        this.gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		    } else if (valign == ElementAttributes.VAlign.VA_FULL) {
		        this.gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		        this.gridBagConstraints.anchor = GridBagConstraints.WEST;
		    }
	    } else if (halign == ElementAttributes.HAlign.HA_CENTER) {
		    if (valign == ElementAttributes.VAlign.VA_TOP) {
		        this.gridBagConstraints.anchor = GridBagConstraints.NORTH;
		    } else if (valign == ElementAttributes.VAlign.VA_CENTER) {
		        this.gridBagConstraints.anchor = GridBagConstraints.CENTER;
		    } else if (valign.equals(ElementAttributes.VAlign.VA_BOTTOM)) {
		        this.gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		    } else if (valign == ElementAttributes.VAlign.VA_FULL) {
		        this.gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		        this.gridBagConstraints.anchor = GridBagConstraints.CENTER;
		    }
	    } else if (halign == ElementAttributes.HAlign.HA_RIGHT) {
		    if (valign == ElementAttributes.VAlign.VA_TOP) {
		        this.gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		    } else if (valign == ElementAttributes.VAlign.VA_CENTER) {
		        this.gridBagConstraints.anchor = GridBagConstraints.EAST;
		    } else if (valign == ElementAttributes.VAlign.VA_BOTTOM) {
		        this.gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		    } else if (valign == ElementAttributes.VAlign.VA_FULL) {
		        this.gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		        this.gridBagConstraints.anchor = GridBagConstraints.EAST;
		    }
	    } else if (halign == ElementAttributes.HAlign.HA_FULL) {
	        this.gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	        if (valign == ElementAttributes.VAlign.VA_TOP) {
		        this.gridBagConstraints.anchor = GridBagConstraints.NORTH;
		    } else if (valign == ElementAttributes.VAlign.VA_CENTER) {
		        this.gridBagConstraints.anchor = GridBagConstraints.CENTER;
		    } else if (valign == ElementAttributes.VAlign.VA_BOTTOM) {
		        this.gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		    } else if (valign == ElementAttributes.VAlign.VA_FULL) {
		        this.gridBagConstraints.fill = GridBagConstraints.BOTH;
		        this.gridBagConstraints.anchor = GridBagConstraints.CENTER;
		    }
	    }
	}

    /**
     * Handles the start of each element. A layout start sets the state to LAYOUT. A row start
     * records the row's alignment defaults, enters ROW and drops the pending cell. A cell start
     * parses the cell's attributes and hands them to addCell, and any other tag is rejected.
     */
    public void preVisit(MapletXmlElement elt) throws LayoutException
    {
        assert(elt != null);
        if (elt == null) {
            throw new LayoutException("Attempted to visit a null element.");
        }
        String tag = elt.getNodeName();
        assert(tag != null);

        if (tag.equals("com.tallezo.maplets.elements.MGridLayout") || tag.equals("MGridLayout")) {
            this.layoutState = LayoutState.LAYOUT;
        } else if (tag.equals("com.tallezo.maplets.elements.MGridRow") || tag.equals("MGridRow")) {
            assert(this.layoutState == LayoutState.LAYOUT);

            /* Record any specification of halign and valign that applies to
             * all cells in this row (the defaults).
             */
            this.rowDefaultCellHAlignAttrib = elt.getAttribute("halign");
            this.rowDefaultCellVAlignAttrib = elt.getAttribute("valign");

            this.layoutState = LayoutState.ROW;

            // The previous row's last cell was already added at that row's end; clearing it keeps
            // the next addCell from adding it a second time.
            this.cellComponent = null;

        }  else if (tag.equals("com.tallezo.maplets.elements.MGridCell") || tag.equals("MGridCell")) {
            // assert that the layout state is correct
            assert(this.layoutState == LayoutState.ROW);

            String reference = null;
            MapletElement referencedElement = null;
            JComponent cellComp = null;

            String hAlign = null;
            String vAlign = null;
            String scroll = null;
            String weight = null;
            ElementAttributes.HAlign halign;
            ElementAttributes.VAlign valign;
            int height = 1;
            int width = 1;
            int hscroll = defaultCellHScroll;
            int vscroll = defaultCellVScroll;
            int hweight = 0;
            int vweight = 0;
            int defaultwidth = 1;

            try {
            	// retrieve all of the required attributes (ensuring they are valid)
                reference = elt.getAttribute("value");
                if (ElementAttributes.isAttributeNonEmpty(reference)) {
					// The value attribute names another element, which must supply a JComponent;
					// without a value the cell stays empty.
					referencedElement = this.getMapletContext().getElement(reference);
					if (referencedElement instanceof JComponentGettable) {
					    cellComp = ((JComponentGettable)referencedElement).getJComponent();
					} else {
						throw new LayoutException("GridCell contains an element (" + reference + ") that cannot be placed in a layout.\nPlease correct Maplet definition.");
					}
                }

                // Precedence: the cell's own attribute, then the row default, then the layout
                // default, then center.
                hAlign = elt.getAttribute("halign");
                if (ElementAttributes.isAttributeNonEmpty(hAlign)) {
                    // convert the attribute value (as a string) to an HAlign value
                    halign = ElementAttributes.stringToHAlign(hAlign);
                } else if (ElementAttributes.isAttributeNonEmpty(this.rowDefaultCellHAlignAttrib)) {
                    // convert the row default attribute value to its HAlign value
                    halign = ElementAttributes.stringToHAlign(this.rowDefaultCellHAlignAttrib);
                } else if (ElementAttributes.isAttributeNonEmpty(this.defaultCellHAlignAttrib)) {
                    halign = ElementAttributes.stringToHAlign(this.defaultCellHAlignAttrib);
                } else {
                    halign = ElementAttributes.HAlign.HA_CENTER;
                }

                scroll = elt.getAttribute("hscroll");
                if (ElementAttributes.isAttributeNonEmpty(scroll)) {
                    // convert the attribute value (as a string) to a javax.swing.ScrollPaneConstants value
                    hscroll = ElementAttributes.stringToHScroll(scroll, defaultCellHScroll);
                }

                weight = elt.getAttribute("hweight");
                if (ElementAttributes.isAttributeNonEmpty(weight)) {
                    try {
                        hweight = Integer.parseInt(weight);
                    } catch (NumberFormatException e) {
                        // A non-integer weight is reported against the element named by the cell's
                        // reference attribute.
                        throw new TypeMismatchException(this.getMapletContext().getElement(elt.getAttribute("reference")), "hweight", "INTEGER");
                    }
                    if (hweight < 0 || hweight > 10) {
                        throw new IllegalValueException("The HWEIGHT parameter must be 0..10.");
                    }
                }

                // The scroll variable is reused as a scratch string for height and width too.
                scroll = elt.getAttribute("height");
                if (ElementAttributes.isAttributeNonEmpty(scroll)) {
                    try {
                        height = Integer.parseInt(scroll);
                    } catch (NumberFormatException e) {
                        throw new TypeMismatchException(this.getMapletContext().getElement(elt.getAttribute("reference")), "height", "INTEGER");
                    }
                    if (height <= 0) {
                        throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                    }
                }

                // Same precedence as halign, falling back to center.
                vAlign = elt.getAttribute("valign");
                if (ElementAttributes.isAttributeNonEmpty(vAlign)) {
                    // convert the attribute value (as a string) to a VAlign value
                	valign = ElementAttributes.stringToVAlign(vAlign);
                } else if (ElementAttributes.isAttributeNonEmpty(this.rowDefaultCellVAlignAttrib)) {
                    valign = ElementAttributes.stringToVAlign(this.rowDefaultCellVAlignAttrib);
                } else if (ElementAttributes.isAttributeNonEmpty(this.defaultCellVAlignAttrib)) {
                    valign = ElementAttributes.stringToVAlign(this.defaultCellVAlignAttrib);
                } else {
                    valign = ElementAttributes.VAlign.VA_CENTER;
                }

                scroll = elt.getAttribute("vscroll");
                if (ElementAttributes.isAttributeNonEmpty(scroll)) {
                    // convert the attribute value (as a string) to a javax.swing.ScrollPaneConstants value
                    vscroll = ElementAttributes.stringToVScroll(scroll, defaultCellVScroll);
                }

                weight = elt.getAttribute("vweight");
                if (ElementAttributes.isAttributeNonEmpty(weight)) {
                    try {
                        vweight = Integer.parseInt(weight);
                    } catch (NumberFormatException e) {
                        throw new TypeMismatchException(this.getMapletContext().getElement(elt.getAttribute("reference")), "vweight", "INTEGER");
                    }
                    if (vweight < 0 || vweight > 10) {
                        throw new IllegalValueException("The VWEIGHT parameter must be 0..10.");
                    }
                }

                scroll = elt.getAttribute("width");
                if (ElementAttributes.isAttributeNonEmpty(scroll)) {
                    try {
                        width = Integer.parseInt(scroll);
                    } catch (NumberFormatException e) {
                        throw new TypeMismatchException(this.getMapletContext().getElement(elt.getAttribute("reference")), "width", "INTEGER");
                    }
                    if (width <= 0) {
                        throw new IllegalValueException("The WIDTH parameter must be > 0.");
                    }
                    // An explicit width marks the cell as not default-width, which keeps postVisit
                    // from stretching it even when it ends the row.
                    defaultwidth = 0;
                }

                // Add the cell to the layout
                addCell(cellComp, width, height, halign, valign,
                        hscroll, vscroll, hweight, vweight, defaultwidth);
            } catch (ExecutionException e) {
                // Any ExecutionException raised while resolving or parsing becomes a
                // LayoutException with the same message.
                throw new LayoutException(e.getLocalizedMessage());
            }
        } else {
            throw new LayoutException("Unknown element " + tag + " in layout.");
        }
    }

    /**
     * Handles the end of each element. A layout end moves LAYOUT to COMPLETE. A row end adds the
     * pending cell and moves the cursor to the next row, and a cell end does nothing. Layout and
     * row ends throw LayoutException when the state does not match.
     */
    public void postVisit(MapletXmlElement elt) throws LayoutException {
        if (elt == null) {
            throw new LayoutException("Attempted to visit a null element.");
        }
        String tag = elt.getNodeName();

        if (tag.equals("com.tallezo.maplets.elements.MGridLayout") || tag.equals("MGridLayout")) {
            assert(this.layoutState == LayoutState.LAYOUT);
            if (this.layoutState != LayoutState.LAYOUT) {
                throw new LayoutException("Improperly ended layout.");
            }

            this.layoutState = LayoutState.COMPLETE;

        } else if (tag.equals("com.tallezo.maplets.elements.MGridRow") || tag.equals("MGridRow")) {
	        assert(this.layoutState == LayoutState.ROW);
            if (this.layoutState != LayoutState.ROW) {
                throw new LayoutException("Improperly ended row in layout.");
            }

            /* The last cell of a row, if it has height 1 and default width
             * and lies right of every taller cell, gets width 0 (relative).
             */
            if ((this.cellHeight == 1) && (this.cellDefWidth == 1) && (this.curcol - this.cellWidth >= this.maxhcol)) {
                // Example: a row's only tall cell starts at column 0 and its last cell sits in
                // column 1, so curcol is 2 and cellWidth is 1. Since 2-1 >= 0, that last cell gets
                // width 0, so it spans to the end of the row.
                this.cellWidth = 0;
            }

    		this.storeCellComponent();
            this.layoutState = LayoutState.LAYOUT;

            // Restores the width of 1 so the same test below gives the same answer; width 0 is set
            // only when the default width of 1 was in use.
            if (this.cellWidth == 0) {
                this.cellWidth = 1;
            }

            // maxcol keeps the furthest column cursor over all rows and bounds the scan for the
            // next row.
            if (this.curcol > this.maxcol) {
                this.maxcol = this.curcol;
            }

            // find the next row
            int nextRow = 100;
            // nextRow becomes the smallest nxtrow among the scanned columns, starting from 100. A
            // stretched last cell limits the scan to this row's columns; otherwise all columns
            // used so far are scanned. With no columns to scan, it stays 100.
            if ((this.cellHeight == 1) && (this.cellDefWidth == 1) && (this.curcol - this.cellWidth >= this.maxhcol)) {
                for (int i = 0; i < this.curcol; i++) {
                    if (this.nxtrow[i] < nextRow) {
                        nextRow = this.nxtrow[i];
                    }
                }
            } else {
                for (int i = 0; i < this.maxcol; i++) {
                    if(this.nxtrow[i] < nextRow){
                    	nextRow = this.nxtrow[i];
                    }
                }
            }

            // The cursor moves to the later of the following row and nextRow. Example: a two-row
            // cell in column 0 and a one-row cell in column 1 leave nxtrow at {2,1}, so nextRow is
            // 1 and currow becomes 1. The next cell then skips column 0 and lands in column 1.
            this.currow++;
            if (this.currow < nextRow) {
                this.currow = nextRow;
            }
            // Each row starts its scan at column 0; addCell skips columns still covered by taller
            // cells.
            this.curcol = 0;
        } else if (tag.equals("com.tallezo.maplets.elements.MGridCell") || tag.equals("MGridCell")) {
            // do nothing, cells are stored when the next cell or the end of the row is reached
        } else {
            throw new LayoutException("Unknown element " + tag + " in layout.");
        }
    }

    /**
     * Supports two parameter names, compared without regard to case. name falls back to reference,
     * then to "unknown", when it is absent or empty. Other names throw ParameterNotFoundException,
     * and the result goes through MapletContext.makeStringXMLClean before it is returned.
     */
    public String getParameter(String parameter) throws ParameterNotFoundException, ParameterAccessException
    {
    	String parameterValue = null;

    	assert(parameter != null);

    	// check for the return of a single attribute.
    	if ( parameter.equalsIgnoreCase("reference") ) {
	    	// parameter is "reference".
	    	parameterValue = this.getAttribute("reference");
    	} else if (parameter.equalsIgnoreCase("name")) {
    	    parameterValue = this.getAttribute("name");
    	    if( (parameterValue == null) || "".equals(parameterValue) ){
    	        parameterValue = this.getAttribute("reference");
    	        if( (parameterValue == null) || "".equals(parameterValue) ){
                    parameterValue = "unknown";
    	        }
    	    }
    	} else {
    		// any other parameters are not supported
	    	throw new ParameterNotFoundException(this, parameter);
    	}

        // a null value indicates an inexplicable error during parameter access
    	assert(parameterValue != null);
    	// Only the reference branch can arrive here with null, when that attribute is missing.
    	if( parameterValue == null ){
    		throw new ParameterAccessException(this, parameter);
    	}

    	return MapletContext.makeStringXMLClean(parameterValue);
    }

	/**
     * Layout states for processing structure.
	 */
	private static class LayoutState
	{
		private final String name;

		/**
		 * The private constructor limits the states to the three constants below, so states are
		 * compared with ==.
		 */
		private LayoutState(String nameStr)
		{
			this.name = nameStr;
		}
		public String toString() {
			return this.name;
		}

		// define the enum
		public static final LayoutState COMPLETE = new LayoutState("COMPLETE");
		public static final LayoutState LAYOUT = new LayoutState("LAYOUT");
		public static final LayoutState ROW = new LayoutState("ROW");
	}
    public static String getAbbreviatedName()
     {
      // Short element name returned for this layout type.
      return "GridLayout";
     }
     
    public static Attribute[] getAttributes()
    {
      // Describes the attributes this element accepts; halign, valign and inset are the ones
      // createJComponent reads as layout-wide settings.
      return new Attribute[] {
      new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
      new Attribute("border", "truefalse", null, 1, null, "false"),
      new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
      new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
      new Attribute("halign", "{identical(left), identical(center), identical(right), identical(full)}", null, 1, null, "center"),
      new Attribute("inset", "nonnegint", null, 1, null, "0"),
      new Attribute("name", null, null, 1, null, null),
      new Attribute("reference", null, "ID", 1, null, null),
      new Attribute("valign", "{identical(top), identical(center), identical(bottom), identical(full)}", null, 1, null, "center"),
      new Attribute("visible", "truefalse", null, 1, null, "true")
      };
    }
    
    public static Content getContent()
    {
        // Lists the grid row element as the only child type allowed inside this layout.
        return new Content(){
            public String[] getContentList()
            {
                return new String[] {"com.tallezo.maplets.elements.MGridRow"};
            }
        };
    }
    
    public static String getMapleProcedure()
    {
        // Name of the Maple procedure that corresponds to this element.
        return "Maplets:-Tools:-Elements:-GridLayout";
    }

}
