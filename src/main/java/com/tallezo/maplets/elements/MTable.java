/*
 * Builds a Swing JTable for a Maplet Table element and lets callers read and change its properties
 * by name. createJComponent first calls createTableData, which walks the element's XML children,
 * resolves each referenced TableHeader and TableRow through the Maplet context, and fills the
 * columnNames and rowData vectors. An anonymous table model then serves those vectors to the
 * JTable, and the creation attributes are applied to the table afterwards. getParameter and
 * setParameter later translate named properties to and from the live component returned by
 * getJComponent. dispose empties both vectors before handing off to the superclass.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.xml.MapletXmlElement;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Maplet Table element whose component is a JTable with cells taken from referenced TableHeader
 * and TableRow elements.
 */
public class MTable extends AbstractJComponentGettableMElement
    implements ParameterGettable, ParameterSettable
{

    /**
     * One entry per row, in the order the TableRow children appear; each entry is a Vector of
     * caption strings, and getValueAt expects it to hold at least as many entries as columnNames.
     */
    protected Vector rowData = new Vector();
    /**
     * Starts empty and is replaced, not appended to, by the Vector from the first valid
     * TableHeader; its size is the model's column count.
     */
    protected Vector columnNames = new Vector();
    /**
     * Set once from the "editable" attribute during creation; getParameter reports it, but
     * setParameter has no branch that changes it.
     */
    private boolean isEditable;

    public JComponent createJComponent()
        throws ComponentAccessException
    {
        JTable table = null;

        try {
            // Create the table data
            createTableData();
            String attribute = getAttribute("editable");
            // A missing or empty attribute means read-only; otherwise the text goes through
            // stringToBoolean with false as the second argument.
            if (!ElementAttributes.isAttributeNonEmpty(attribute)) {
                isEditable = false;
            } else {
                isEditable = ElementAttributes.stringToBoolean(attribute, false);
            }
            // Captured by the table model below
            final boolean editable = isEditable;
            // The model reads columnNames and rowData through the fields on every call rather than
            // copying them. The final local above is what this anonymous class captures, so
            // editability is fixed once the model is built.
            AbstractTableModel tableModel = new AbstractTableModel() {
                public String getColumnName(int column) {
                    return columnNames.elementAt(column).toString();
                }
                public int getRowCount() { return rowData.size(); }
                public int getColumnCount() { return columnNames.size(); }
                public Object getValueAt(int row, int column) {
                    // Row first, then column: getValueAt(1, 0) returns the first caption of the
                    // second TableRow.
                    return ((Vector)rowData.elementAt(row)).elementAt(column);
                }
                public boolean isCellEditable(int row, int column) {
                    return editable;
                }
                // JTable only calls this for cells that isCellEditable allows;
                // fireTableCellUpdated tells listeners so the edited cell repaints.
                public void setValueAt(Object value, int row, int column) {
                    ((Vector)rowData.elementAt(row)).setElementAt(value, column);
                    fireTableCellUpdated(row, column);
                }
            };

            table = new JTable(tableModel);

            // Handle "background"
            attribute = getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                table.setBackground(ElementAttributes.stringToColor(attribute));
            }
            // Handle "enabled"
            attribute = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                table.setEnabled(ElementAttributes.stringToBoolean(attribute));
            }
            // Handle "font"
            attribute = getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                table.setFont(ElementAttributes.elementToFont(getMapletContext(), attribute));
            }
            // Handle "foreground"
            attribute = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                table.setForeground(ElementAttributes.stringToColor(attribute));
            }
            // Handle "tooltip"
            attribute = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                // Each "__newline__" marker becomes an HTML break, and the text is wrapped in html
                // tags only when at least one marker was replaced, since Swing renders a tooltip
                // as HTML only with that prefix. Example: "x__newline__y" becomes
                // "<html>x<br>y</html>", while "xy" is used unchanged.
                String s = ElementAttributes.replace(attribute, "__newline__", "<br>");
                if (!s.equals(attribute)) {
                    attribute = "<html>"+s+"</html>";
                }
                table.setToolTipText(attribute);
            }
            // Handle "visible"
            attribute = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attribute)) {
                table.setVisible(ElementAttributes.stringToBoolean(attribute));
            }
        } catch (ExecutionException ee) {
            // Both creation-time failures are rethrown as ComponentAccessException carrying only
            // the original localized message.
            throw new ComponentAccessException(ee.getLocalizedMessage());
        } catch (ElementCreationException ce) {
            throw new ComponentAccessException(ce.getLocalizedMessage());
        }

        // Handle the default size
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        // Handle "height"
        String attribute = getAttribute("height");
        // The viewport size was just set to the table's full preferred size, so an enclosing
        // scroll pane shows every row and column. Height and width each replace one dimension and
        // keep the other: a 300x80 preferred size with height "200" becomes 300x200.
        // Integer.parseInt throws NumberFormatException for non-numeric text, and nothing here
        // catches it.
        if (ElementAttributes.isAttributeNonEmpty(attribute)) {
            int height = Integer.parseInt(attribute);
            table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
        }
        // Handle "width"
        attribute = getAttribute("width");
        if (ElementAttributes.isAttributeNonEmpty(attribute)) {
            int width = Integer.parseInt(attribute);
            table.setPreferredScrollableViewportSize(new Dimension(width, table.getPreferredScrollableViewportSize().height));
        }
        return table;
    }

    /**
     * Each child node name is tested by substring, so any name containing "MTableHeader" or
     * "MTableRow" counts, and anything else aborts with ElementCreationException. Rows are
     * appended to the rowData field in document order.
     */
    private void createTableData()
        throws ElementCreationException, ElementNotFoundException
    {
        boolean hasHeader = false;
        for (MapletXmlElement child = this.getElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            String nodeType = child.getNodeName();
            if (nodeType.lastIndexOf("MTableHeader") != -1) {
                // A second header stops the loop with a warning, so no child after it, including
                // later rows, is read.
                if (hasHeader) {
                    MapletError.showWarning("Ignoring duplicate TableHeader element in Table.", "Table");
                    break;
                }
                MapletElement element = getMapletContext().getElement(child.getAttribute("reference"));
                if (element instanceof MTableHeader) {
                    columnNames = ((MTableHeader)element).getColumnNames();
                    hasHeader = true;
                } else {
                    // The error is shown but hasHeader stays false, so unless a later header is
                    // valid the check after the loop throws.
                    MapletError.showError("TableHeader does not reference a TableHeader element.", "Table");
                }
            } else if (nodeType.lastIndexOf("MTableRow") != -1) {
                MapletElement element = getMapletContext().getElement(child.getAttribute("reference"));
                // A reference that resolves to something other than MTableRow is skipped without
                // any message. The local rowData shadows the field, which is why the next line
                // uses this.rowData.
                if (element instanceof MTableRow) {
                    Vector rowData = ((MTableRow)element).getRowData();
                    this.rowData.addElement(rowData);
                }
            } else {
                throw new ElementCreationException("Invalid element \""+nodeType+"\" in Table.");
            }
        }
        // A table with zero headers, or only invalid ones, fails here even if rows were read.
        if (!hasHeader) {
            throw new ElementCreationException("Table element \""+getElement().getAttribute("reference")+"\" is missing TableHeader element.");
        }
    }

    /**
     * Returns the contents of a Table component parameter as a string,
     * if such a parameter exists.
     *
     * @param param The paramter to be gotten
     * @return the contents of the paramter
     * @exception ParameterNotFoundException Raised if the parameter could not be matched
     */
    public String getParameter(String param)
        throws ComponentAccessException,
               ParameterNotFoundException,
               ParameterAccessException
    {
        String rval = null;

        assert param != null;
        // Every branch reads the live JTable, so values reflect changes made through setParameter;
        // only "editable" comes from the field.
        JTable table = (JTable)getJComponent();
        if (param.equalsIgnoreCase("background")) {
            rval = ElementAttributes.colorToString(table.getBackground());

        } else if (param.equalsIgnoreCase("editable")) {
            rval = String.valueOf(isEditable);

        } else if (param.equalsIgnoreCase("enabled")) {
            rval = String.valueOf(table.isEnabled());

        } else if (param.equalsIgnoreCase("font")) {
            rval = table.getFont().toString();

        } else if (param.equalsIgnoreCase("foreground")) {
            rval = ElementAttributes.colorToString(table.getForeground());

        } else if (param.equalsIgnoreCase("height")) {
            // Reports the preferred viewport height set at creation or by setParameter, not the
            // table's on-screen height.
            rval = Integer.toString(table.getPreferredScrollableViewportSize().height);

        } else if (param.equalsIgnoreCase("tooltip")) {
            rval = (table.getToolTipText() == null) ? "" : table.getToolTipText();

        } else if (param.equalsIgnoreCase("value")) {
            // assume single selection model
            int row = table.getSelectedRow();
            int column = table.getSelectedColumn();
            // Both indexes are -1 when nothing is selected, giving an empty string.
            // JTable.getValueAt takes view indexes and maps them to the model, so with row 2 and
            // column 1 selected it returns that cell's caption.
            if (row < 0 || column < 0) {
                rval = "";
            } else {
                rval = table.getValueAt(row, column).toString();
            }

        } else if (param.equalsIgnoreCase("visible")) {
            rval = String.valueOf(table.isVisible());

        } else if (param.equalsIgnoreCase("width")) {
            rval = Integer.toString(table.getPreferredScrollableViewportSize().width);

        } else if (param.equalsIgnoreCase("reference")){
            rval = getAttribute("reference");

        } else if (param.equalsIgnoreCase("name")) {
            rval = getAttribute("name");
            // Falls back from name to reference to the literal "unknown", treating null and ""
            // alike.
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
        // Every result, including "unknown", passes through makeStringXMLClean before it is
        // returned.
        return MapletContext.makeStringXMLClean(rval);
    }

    /**
     *  Sets the parameter <code>param</code> to have the value
     *  <code>value</code> if possible
     *
     * @param param The parameter to be set
     * @param value The new value of the parameter
     * @exception ParameterNotFoundException Raised if the parameter could not be matched
     * @exception IllegalValueException Raised if the parameter's value is invalid
     */
    public void setParameter(String param, String value)
        throws ComponentAccessException,
               ParameterNotFoundException,
               IllegalValueException
    {
            assert param != null;
            assert value != null;

        try {
            // Each branch changes the live table; there is no "editable" branch, so that name
            // reaches ParameterNotFoundException.
            JTable table = (JTable)getJComponent();

            // check each parameter one after another
            if (param.equalsIgnoreCase("background")) {
                table.setBackground(ElementAttributes.stringToColor(value));

            } else if (param.equalsIgnoreCase("enabled")) {
                table.setEnabled(ElementAttributes.stringToBoolean(value));

            } else if (param.equalsIgnoreCase("font")) {
                table.setFont(ElementAttributes.elementToFont(getMapletContext(), value));

            } else if (param.equalsIgnoreCase("foreground")) {
                table.setForeground(ElementAttributes.stringToColor(value));

            } else if (param.equalsIgnoreCase("height")) {
                // Only the height changes and the width is kept; a non-numeric value propagates as
                // NumberFormatException, not IllegalValueException.
                table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width,
                                                               Integer.parseInt(value)));

            } else if (param.equalsIgnoreCase("tooltip")) {
                // An empty value passes null, which removes the tooltip; unlike creation,
                // "__newline__" markers are not converted here.
                table.setToolTipText((value.equals("") ? null : value));

            } else if (param.equalsIgnoreCase("visible")) {
                table.setVisible(ElementAttributes.stringToBoolean(value));

            } else if (param.equalsIgnoreCase("width")) {
                table.setPreferredScrollableViewportSize(new Dimension(Integer.parseInt(value),
                                                               table.getPreferredScrollableViewportSize().height));
            } else { // no luck, throw paramterNotFoundException
                throw new ParameterNotFoundException(this, param);
            }
        } catch (ElementNotFoundException ee) {
            // An ElementNotFoundException from any branch is reported as IllegalValueException
            // with the same message.
            throw new IllegalValueException(ee.getLocalizedMessage());
        }
    }

    /**
     * Short element name, the same string used as the title of this class's warning and error
     * messages.
     */
    public static String getAbbreviatedName()
    {
        return "Table";
    }

    /**
     * Descriptors for the attributes this element declares; "editable" and "enabled" are read
     * during creation but are not among them.
     */
    public static Attribute[] getAttributes()
    {
        return new Attribute[] {
            new Attribute("background", null, null, 1,"Maplets:-Tools:-Attributes:-color", null),
            new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
            new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
            new Attribute("height", "posint", null, 1, null, null),
            new Attribute("name", null, null, 1, null, null),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("visible", "truefalse", null, 1, null, "true"),
            new Attribute("width", "posint", null, 1, null, null),
        };
    }

    /**
     * Name of the Maple procedure linked to this element.
     */
    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-Table";
    }

    /**
     * Clearing before nulling empties the vectors the table model still references. columnNames
     * came from the fresh Vector that getColumnNames builds, so clearing it leaves the header
     * element unaffected. The null checks let a repeated call go straight to super.dispose.
     */
    public void dispose() {
        if (columnNames != null) {
            columnNames.clear();
            columnNames = null;
        }
        if (rowData != null) {
            rowData.clear();
            rowData = null;
        }
        super.dispose();
    }

}
