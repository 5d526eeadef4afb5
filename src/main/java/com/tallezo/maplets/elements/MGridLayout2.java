/*
 * Builds a Swing panel laid out by a java.awt.GridLayout from a grid-layout element.
 * createJComponent reads the panel attributes: background, border with caption and font, enabled,
 * inset, cols, rows, the two gaps and visible. It then runs an ADMLTraversal with a LayoutVisitor
 * that is given this layout. preVisit sizes the grid from the GridRow count when neither rows nor
 * cols was given, passes over row elements, and hands each cell to addElement, which resolves the
 * cell to a component and appends it to the panel. Cells fill the grid in the order they are
 * added, with no container per row.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ADMLInterpreter.ADMLTraversal;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class MGridLayout2 extends AbstractMLayout
{
    /**
     * Layout manager that initPanel installs on thePanel; attribute parsing and preVisit change it
     * in place rather than building a new layout.
     */
    private GridLayout glayout;
    /**
     * Parsed rows and cols attribute values; both stay zero when the attribute is absent.
     */
    private int nRows = 0;
    private int nCols = 0;
    /**
     * True once rows or cols is set from an attribute, or rows is derived in preVisit; preVisit
     * counts GridRows only while both are false, so an explicit size wins over the count.
     */
    private boolean rowsSet = false;
    private boolean colsSet = false;

    public MapletElement copy()
    {
        // The copy gets its own GridLayout so the two objects don't share one layout; this new
        // layout is not attached to any panel here.
        MGridLayout2 layout = (MGridLayout2)super.copy();
        layout.glayout = new GridLayout();
        return layout;
    }

    public JComponent createJComponent() throws ComponentAccessException
    {
        // The panel is built once; later calls return it without reading the attributes again.
        if (this.thePanel == null)
        {
            try
            {
                // add layout specific attributes to panel
                Border jcBorder = null;
                TitledBorder titleBorder = null;

                // first create the panel
                super.createJComponent();
                Border border = null;

                // Every step below writes to thePanel or glayout, so the superclass call above
                // must leave thePanel set, as initPanel does together with glayout.
                String bkgd = getAttribute("background");
                if (ElementAttributes.isAttributeNonEmpty(bkgd))
                {
                    this.thePanel.setBackground(ElementAttributes.stringToColor(bkgd));
                }

                // must handle border and caption as a pair:
                String borderString = getAttribute("border");
                if (ElementAttributes.isAttributeNonEmpty(borderString))
                {
                    // A titled border is made only when border parses as true; caption and font
                    // are read only in that case, and an empty caption still gives a titled
                    // border.
                    if (ElementAttributes.stringToBoolean(borderString))
                    {
                        String title = getAttribute("caption");
                        titleBorder = BorderFactory.createTitledBorder(title);

                        String fontid = getAttribute("font");
                        if (ElementAttributes.isAttributeNonEmpty(fontid))
                        {
                            titleBorder.setTitleFont(ElementAttributes.elementToFont(this.getMapletContext(), fontid));
                        }
                    }
                }

                String enabled = getAttribute("enabled");
                if (ElementAttributes.isAttributeNonEmpty(enabled))
                {
                    this.thePanel.setEnabled(ElementAttributes.stringToBoolean(enabled));
                }

                // create an empty border if a positive inset is given
                String inset = getAttribute("inset");
                if (ElementAttributes.isAttributeNonEmpty(inset))
                {
                    // A non-numeric inset throws NumberFormatException, which the last catch turns
                    // into a ComponentAccessException; the same holds for cols, rows, hgap and
                    // vgap.
                    int size = Integer.parseInt(inset);
                    // An inset of zero or less adds no margin; inset 5 gives a 5-pixel empty
                    // border on all four sides.
                    if (size > 0)
                    {
                        jcBorder = BorderFactory.createEmptyBorder(size, size, size, size);
                    }
                }

                String cols = getAttribute("cols");
                if (ElementAttributes.isAttributeNonEmpty(cols))
                {
                    nCols = Integer.parseInt(cols);
                    glayout.setColumns(nCols);
                    // GridLayout ignores the column count while rows is nonzero, so rows is
                    // cleared for a positive cols: cols=3 with six cells gives 3 columns by 2
                    // rows. cols=0 keeps the default single row.
                    if (nCols > 0)
                    {
                        glayout.setRows(0);
                    }
                    colsSet = true;
                }

                String rows = getAttribute("rows");
                if (ElementAttributes.isAttributeNonEmpty(rows))
                {
                    // Read after cols, so a nonzero rows overrides it: rows=2 and cols=3 with
                    // seven cells gives 2 rows of 4. rows=0 with no positive cols makes GridLayout
                    // throw IllegalArgumentException, which ends as ComponentAccessException.
                    nRows = Integer.parseInt(rows);
                    glayout.setRows(nRows);
                    rowsSet = true;
                }

                String hgap = getAttribute("hgap");
                if (ElementAttributes.isAttributeNonEmpty(hgap))
                {
                    glayout.setHgap(Integer.parseInt(hgap));
                }

                String vgap = getAttribute("vgap");
                if (ElementAttributes.isAttributeNonEmpty(vgap))
                {
                    glayout.setVgap(Integer.parseInt(vgap));
                }

                String spacing = getAttribute("spacing");
                if (ElementAttributes.isAttributeNonEmpty(spacing))
                {
                }

                String visible = getAttribute("visible");
                if (ElementAttributes.isAttributeNonEmpty(visible))
                {
                    this.thePanel.setVisible(ElementAttributes.stringToBoolean(visible));
                }

                // if we have a titled border and an inset value,
                // create a compound border
                if (jcBorder != null)
                {
                    if (titleBorder != null)
                    {
                        // The titled border is outside and the empty inset inside, so the margin
                        // sits between the caption frame and the cells.
                        border = BorderFactory.createCompoundBorder(titleBorder, jcBorder);
                        this.thePanel.setBorder(border);
                    }
                    else
                    {
                        this.thePanel.setBorder(jcBorder);
                    }
                }
                else if (titleBorder != null)
                {
                    this.thePanel.setBorder(titleBorder);
                }

                // now populate it with children
                ADMLTraversal v = new ADMLTraversal(new LayoutVisitor(getMapletContext(), this));

                // Cells reach thePanel during this traversal, through preVisit and addElement.
                v.traverse(this.getElement());
            }
            catch (ExecutionException ex)
            {
                // Both catches keep only the message in a ComponentAccessException; the original
                // exception is not attached as a cause.
                throw new ComponentAccessException(ex.getLocalizedMessage());
            }
            catch(Exception e)
            {
                throw new ComponentAccessException(e.getLocalizedMessage());
            }

        }
        return this.thePanel;
    }


    /**
     * Instantiate the GridLayout JPanel
     */
    protected void initPanel()
    {
        // glayout is created with the panel, so later setRows, setColumns and gap calls act on the
        // panel's own layout manager.
        this.thePanel = new JPanel();
        this.glayout = new GridLayout();
        this.thePanel.setLayout(glayout);
    }


    public AbstractMLayout getLocalReference()
    {
        return this;
    }


    /**
     * Rejects a null element. It matches each name in both its short form and its fully qualified
     * class name, and turns any other name into a LayoutException.
     */
    public void preVisit(MapletXmlElement element) throws LayoutException {
        if (element == null) {
            throw new LayoutException("Attempted to visit a null element.");
        }
        try {
            String eltName = element.getNodeName();
            if (eltName.equals(MGridLayout2.class.getName()) || eltName.equals("MGridLayout2")) {
                // For the layout element itself, rows come from the GridRow count only when no
                // size was given. Three GridRows give setRows(3) with zero columns, so six cells
                // lay out as 3 rows of 2. The tag that is searched for uses the same short or
                // qualified form as the layout's name.
                if (!(rowsSet || colsSet)) {
                    // use the number of GridRows as the row count
                    MapletXmlElement.MapletXmlElementNodeList list = element.getElementsByTagName(eltName.equals("MGridLayout2") ? "MGridRow" : MGridRow.class.getName());
                    // With no rows found there is no valid count; GridLayout rejects zero rows
                    // together with zero columns.
                    if (list == null || list.getLength() == 0) {
                        throw new LayoutException(getAbbreviatedName() + " must contain at least one GridRow.");
                    }
                    int len = list.getLength();
                    glayout.setRows(len);
                    rowsSet = true;
                }
            }
            else if (eltName.equals(MGridRow.class.getName()) || eltName.equals("MGridRow")) {
                // nothing to do, yet.  Wait for cells...
            }
            else if (eltName.equals(MGridCell2.class.getName()) || eltName.equals("MGridCell2")
            || eltName.equals(MGridCell.class.getName()) || eltName.equals("MGridCell")) {
                // Either cell kind is added at this point, so a cell's grid slot depends only on
                // the order of visits.
                addElement(element);
            }
            else {
                throw new LayoutException("Cannot add non-visual element " + eltName + " in layout.");
            }
        }
        catch (Exception e) {
            // This also catches the LayoutExceptions thrown above and rewraps them with the same
            // message.
            throw new LayoutException(e.getLocalizedMessage());
        }
    }

    public void postVisit(MapletXmlElement element) {
    }

    /**
     * Looks up the cell's reference attribute in the maplet context. A JComponentGettable target
     * supplies the component directly. An MGridCell target is followed one step further through
     * its own value attribute. Any other target, including a null lookup result, raises a
     * LayoutException. Each component is appended to the end of the panel.
     */
    private void addElement(MapletXmlElement element) throws LayoutException {
        try {
            JComponent component = null;
            String ref = element.getAttribute("reference");
            MapletElement target = this.getMapletContext().getElement(ref);
            if (target instanceof JComponentGettable) {
                component = ((JComponentGettable)target).getJComponent();
            }
            else {
                if (target instanceof MGridCell) {
                    // a GridCell refers to its component through its 'value' attribute
                    String value = target.getAttribute("value");
                    MapletElement valElt = this.getMapletContext().getElement(value);
                    if (valElt instanceof JComponentGettable) {
                        component = ((JComponentGettable)valElt).getJComponent();
                    }
                    else {
                        throw new LayoutException("Cannot add <" + value + "> to "
                                                + getAbbreviatedName());
                    }
                }
                else {
                    throw new LayoutException("Cannot add <"
                                        + element.getAttribute("reference")
                                        + "> to " + getAbbreviatedName());
                }
            }
            this.thePanel.add(component);
        } catch (Exception e) {
            throw new LayoutException(e.getLocalizedMessage());
        }
    }

    /**
     * Short name used in this class's error messages.
     */
    public static String getAbbreviatedName()
    {
        return "GridLayout2";
    }

    /**
     * rows and cols are the only numeric attributes here with no default value; inset, hgap and
     * vgap default to 5, 0 and 0.
     */
    public static Attribute[] getAttributes()
    {
        return new Attribute[]{
            /* key, syntax, restriction, min_occur, default_proc, default_value */
            new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("border", "truefalse", null, 1, null, "false"),
            new Attribute("caption", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
            new Attribute("inset", "nonnegint", null, 1, null, "5"),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("visible", "truefalse", null, 1, null, "true"),
            new Attribute("hgap", "nonnegint", null, 1, null, "0"),
            new Attribute("vgap", "nonnegint", null, 1, null, "0"),
            new Attribute("rows", "nonnegint", null, 1, null, null),
            new Attribute("cols", "nonnegint", null, 1, null, null)
        };
    }

    /**
     * GridRow is the only child listed; cells belong under rows, as the row's own content list
     * declares.
     */
    public static Content getContent()
    {
        return new Content() {
            public String[] getContentList() {
                return new String[] { "com.tallezo.maplets.elements.MGridRow" };
            }
        };
    }

    /**
     * Procedure path names GridLayout, not GridLayout2.
     */
    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-GridLayout";
    }

}
