package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Table element, analogous to JTable.
 *
 */
public class MTable extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable,
		SyntaxExportable {
    private static final Category category = new Category("maplets.elements.MTable"); //used for debugging


    /**
     * Each entry is a Vector of cell values for one row, in the order the TableRow children
     * appear. The model reads it live, so later edits through setValueAt change these same
     * vectors.
     */
    Vector rowData = new Vector(); //contains the rows of data in the table.
    /**
     * Replaced wholesale by the referenced TableHeader's names in createTableData; the column
     * count of the model is the size of this vector.
     */
    Vector columnNames = new Vector(); //contains the name of each column.
    private boolean isEditable; //whether or not the table's value can be edited.

    /**
     * This creates the JComponent that will make the Table.
     * public JComponent createJComponent() throws ComponentAccessException
     */
    public JComponent createJComponent() throws ComponentAccessException {
	JTable table = null; //JTable whose attributes are modified

	WMILogging.info(category, "Called createJComponent."); //debugging

	try {
	    // Must run before the model is built, since the model reads columnNames and rowData and a
	    // missing header aborts creation here.
	    createTableData();

	    String editable = getAttribute("editable"); //table ``editable'' attribute

	    //determine if it is editable.
	    this.isEditable = ElementAttributes.isAttributeNonEmpty(editable) ?
		ElementAttributes.stringToBoolean(editable, false) : false;

	    //create the table model.
	    final boolean editableValue = this.isEditable;
	    // The model reads rowData and columnNames on every call rather than copying them, so the
	    // table shows whatever the vectors hold at render time.
	    AbstractTableModel tableModel = new AbstractTableModel() {
		    public String getColumnName(int col) {
			return columnNames.elementAt(col).toString();
		    }

		    public int getRowCount() {
			return rowData.size();
		    }

		    public int getColumnCount() {
			return columnNames.size();
		    }

		    // A row shorter than the header throws ArrayIndexOutOfBoundsException here when its
		    // missing cells are drawn.
		    public Object getValueAt(int row, int col) {
			return ((Vector)rowData.elementAt(row)).elementAt(col);
		    }

		    // Every cell shares one flag, captured at build time; changing isEditable later does
		    // not affect an existing model.
		    public boolean isCellEditable(int row, int col) {
			return editableValue;
		    }

		    // Writes into the row vector itself and then notifies the JTable so the cell repaints.
		    public void setValueAt(Object value, int row, int col) {
			((Vector)rowData.elementAt(row)).setElementAt(value, col);
			fireTableCellUpdated(row, col);
		    }
		};

	    table = new JTable(tableModel);
	    
	    //background attribute
	    String color = getAttribute("background");
	    if (ElementAttributes.isAttributeNonEmpty(color)) {
		table.setBackground(ElementAttributes.stringToColor(color));
	    }

	    //enabled attribute
	    String enabled = getAttribute("enabled");
	    if (ElementAttributes.isAttributeNonEmpty(enabled)) {
		table.setEnabled(ElementAttributes.stringToBoolean(enabled));
	    }

	    //font attribute
	    String font = getAttribute("font");
	    if (ElementAttributes.isAttributeNonEmpty(font)) {
		table.setFont(ElementAttributes.elementToFont(getMapletContext(), font));
	    }

	    //foreground attribute
	    String foreground = getAttribute("foreground");
	    if (ElementAttributes.isAttributeNonEmpty(foreground)) {
		table.setForeground(ElementAttributes.stringToColor(foreground));
	    }

	    //tooltip attribute
	    String tooltip = getAttribute("tooltip");
	    if (ElementAttributes.isAttributeNonEmpty(tooltip)) {
		table.setToolTipText(tooltip);
	    }

	    //visible attribute
	    String visible = getAttribute("visible");
	    if (ElementAttributes.isAttributeNonEmpty(visible)) {
		table.setVisible(ElementAttributes.stringToBoolean(visible));
	    }
	} catch (ExecutionException exception) {
	    WMILogging.info(category,exception.toString()); //debugging
	    throw new ComponentAccessException(exception.getLocalizedMessage());
    	} catch (ElementCreationException exception) {
	    WMILogging.info(category,exception.toString()); //debugging
	    throw new ComponentAccessException(exception.getLocalizedMessage());
    	}

	//size the scrollable viewport to the table.
	table.setPreferredScrollableViewportSize(table.getPreferredSize());

	//height attribute
	String height = getAttribute("height"); //table ``height'' attribute

	if (ElementAttributes.isAttributeNonEmpty(height)) {
	    // A non-numeric height throws NumberFormatException, which is not caught here.
	    int preferredHeight = Integer.parseInt(height); //table preferred height
	    table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width,
								   preferredHeight));
	}

	//width attribute
	String width = getAttribute("width"); //table ``width'' attribute

	if (ElementAttributes.isAttributeNonEmpty(width)) {
	    // A non-numeric width throws NumberFormatException, which is not caught here.
	    int preferredWidth = Integer.parseInt(width); //table preferred width
	    table.setPreferredScrollableViewportSize(new Dimension(preferredWidth,
								   table.getPreferredScrollableViewportSize().height));
	}

	return table;
    }

    /**
     * This creates the table data for the table
     * private void createTableData() throws ElementCreationException, ElementNotFoundException
     */
    private void createTableData() throws ElementCreationException, ElementNotFoundException{
	MapletElement parsedElement; //parsed element
	boolean headerFound = false; //true once a TableHeader has been read
	boolean element; //true if and only if element is a TableHeader

	//cycle through the elements of the table.
	for (Node node = getElement().getFirstChild(); node != null; node = node.getNextSibling()) {
	    String nodeName = node.getNodeName(); //name of element 

	    Debug.assert_(node instanceof Element);

	    // Matched by substring, so any node name containing MTableHeader counts as a header.
	    element = nodeName.lastIndexOf("MTableHeader") != -1;
	    
	    if (element) {
		if (headerFound) {
		    MapletError.showWarning("Ignoring duplicate TableHeader element in Table.", "Table");
		    // Stops at the second header, so any TableRow after it is not loaded either.
		    break;
		} else {
		    parsedElement = getMapletContext().getElement(((Element)node).getAttribute("reference"));
		    if (parsedElement instanceof MTableHeader) {
			columnNames = ((MTableHeader)parsedElement).getColumnNames();
			headerFound = true;
		    } else {
			// Reports the error but keeps going; if no valid header follows, the missing-header
			// exception below is thrown.
			MapletError.showError("TableHeader does not reference a TableHeader element.", "Table");
		    }
		}
	    } else{
		if (nodeName.lastIndexOf("MTableRow") != -1) {
		    parsedElement = getMapletContext().getElement(((Element)node).getAttribute("reference"));
		    // A reference that resolves to something other than a TableRow is skipped without a
		    // message.
		    if (parsedElement instanceof MTableRow) {
			Vector currentRow = ((MTableRow)parsedElement).getRowData();
			rowData.addElement(currentRow);
		    }
		} else {
		    throw new ElementCreationException("Invalid element \"" + nodeName + "\" in Table.");
		}
	    } 
	}
		
	// A table without a header would have zero columns, so creation is refused.
	if (!headerFound) {
	    throw new ElementCreationException("Table element \""
			+ getElement().getAttribute("reference") + "\" is missing TableHeader element.");
	}
    }

    //------------------------------------------------------------------------
    //--
    //-- ParameterGettable
    //--
    //------------------------------------------------------------------------

    /**
     * This returns the value of a parameter in the table.
     * public String getParameter(String name) throws ComponentAccessException, ParameterNotFoundException,
     *                                                ParameterAccessException
     * @param name - name of property that is being fetched.
     *
     * @return the parameter whose name was given.
     */
    public String getParameter(String name) throws ComponentAccessException, ParameterNotFoundException, 
						                         ParameterAccessException {
	JTable table = null; //JTable whose attributes are being fetched
        String value = null; //value of the property

	WMILogging.info(category,"Called getParameter on parameter \"" + name + "\"."); //debugging	
	
	//sanity check.
	Debug.precondition(name != null);
	Debug.precondition(!name.equals(""));

	table = (JTable)getJComponent();

	if (name.equalsIgnoreCase("background")) {
	    value = ElementAttributes.colorToString(table.getBackground());
	} else if (name.equalsIgnoreCase("editable")) {
	    value = String.valueOf(this.isEditable);
	} else if (name.equalsIgnoreCase("enabled")) {
	    value = String.valueOf(table.isEnabled());
	} else if (name.equalsIgnoreCase("font")) {
	    value = table.getFont().toString();
	} else if (name.equalsIgnoreCase("foreground")) {
	    value = ElementAttributes.colorToString(table.getForeground());
	} else if (name.equalsIgnoreCase("height")) {
	    value = Integer.toString(table.getPreferredScrollableViewportSize().height);
	} else if (name.equalsIgnoreCase("tooltip")) {
	    value = (table.getToolTipText() == null) ? "" : table.getToolTipText();
	} else if (name.equalsIgnoreCase("value")) {
	    // With no selection both indices are -1, which the table model cannot index, so an empty
	    // value is returned instead.
	    int selectedRow = table.getSelectedRow();
	    int selectedColumn = table.getSelectedColumn();
	    value = (selectedRow < 0 || selectedColumn < 0) ? ""
		: table.getValueAt(selectedRow, selectedColumn).toString();
	} else if (name.equalsIgnoreCase("visible")) {
	    value = String.valueOf(table.isVisible());
	} else if (name.equalsIgnoreCase("width")) {
	    value = Integer.toString(table.getPreferredScrollableViewportSize().width);
	} else {
	    throw new ParameterNotFoundException(this, name);
	}

	//sanity check
	Debug.postcondition(value != null);
	
	// Guards the null case in case the postcondition check is not enforced.
	if (value == null) {
	    throw new ParameterAccessException(this, name);
	}

	WMILogging.info(category,"getParameter returned \"" + value + "\"."); //debugging		
	
	// The value is escaped before it is returned, since it is passed on inside XML.
	return getMapletContext().makeStringXMLClean(value);
    }


    //------------------------------------------------------------------------
    //--
    //-- ParameterSettable
    //--
    //------------------------------------------------------------------------
    
    /**
     * This sets the value of a particular parameter in the table.
     * public void setParameter(String name, String value) throws ComponentAccessException, ParameterNotFoundException, 
     *                                                            ParameterAccessException, IllegalValueException
     * @param name - name of property that is being set.
     */
    public void setParameter(String name, String value) throws ComponentAccessException, ParameterNotFoundException, 
							      	  ParameterAccessException, IllegalValueException {
	JTable table = null; //JTable whose attributes are being set

	WMILogging.info(category,"Called setParameter(\"" + name + "\", \"" + value + "\")."); //debugging	
	
	//sanity check.
	Debug.precondition(name != null);
	Debug.precondition(!name.equals(""));
	Debug.precondition(value != null);

	try{
	    table = (JTable)getJComponent();

	    //background attribute
	    if (name.equalsIgnoreCase("background")) {
		table.setBackground(ElementAttributes.stringToColor(value));
	    //enabled attribute                                                                                                                                    
	    } else if (name.equalsIgnoreCase("enabled")) {
		table.setEnabled(ElementAttributes.stringToBoolean(value));
	    //font attribute                                                                                                                                       
	    } else if (name.equalsIgnoreCase("font")) {
		table.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
	    //foreground attribute                                                                                                                                 
	    } else if (name.equalsIgnoreCase("foreground")) {
		table.setForeground(ElementAttributes.stringToColor(value));
	    //height attribute
	    } else if (name.equalsIgnoreCase("height")) {
		// Keeps the current width and replaces only the height; non-numeric input throws
		// NumberFormatException uncaught.
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width,
								        Integer.parseInt(value)));
	    //tooltip attribute                                                                                                                                    
	    } else if (name.equalsIgnoreCase("tooltip")) {
		// An empty string clears the tooltip rather than showing an empty one.
		table.setToolTipText(value.equals("")? null : value);
	    //visible attribute                                                                                                                                    
	    } else if (name.equalsIgnoreCase("visible")) {
		table.setVisible(ElementAttributes.stringToBoolean(value));
	    //width attribute                                                                                                                                      
	    } else if (name.equalsIgnoreCase("width")) {
		// Keeps the current height and replaces only the width.
		table.setPreferredScrollableViewportSize(new Dimension(Integer.parseInt(value),
							        table.getPreferredScrollableViewportSize().height));
	    } else {
		throw new ParameterNotFoundException(this, name);
	    }
	} catch (ElementNotFoundException exception) {
	    WMILogging.info(category,exception.toString()); //debugging	    
	    throw new IllegalValueException(exception.getLocalizedMessage());
    	}
    }

    //------------------------------------------------------------------------
    //--
    //-- SyntaxExportable
    //--
    //------------------------------------------------------------------------
    public String getAbbreviatedName() {
        return "Table";
    }

    public Attribute[] getAttributes() {
        Attribute bgcolor = new Attribute("background", null, null, 1,
					  "Maplets:-Tools:-Attributes:-color", null);
        Attribute font = new Attribute("font", null, "IDREF", 1,
				       "Maplets:-Tools:-Attributes:-font", null);
        Attribute fgcolor = new Attribute("foreground", null, null, 1,
					  "Maplets:-Tools:-Attributes:-color", null);
        // Only the swing presentation is offered; editable and enabled are read by
        // createJComponent but not listed here.
        Attribute height = new Attribute("height", "posint", null, 1, null, null);
        Attribute reference = new Attribute("reference", null, "ID", 1, null, null);
        Attribute tooltip = new Attribute("tooltip", null, null, 1,
					  "Maplets:-Tools:-Attributes:-string", null);
        Attribute visible = new Attribute("visible", "truefalse", null, 1, null, "true");
        Attribute width = new Attribute("width", "posint", null, 1, null, null);
        return new Attribute[] {bgcolor, font, fgcolor, height, reference, tooltip, visible, width};
    }

    public Content getContent() {
        return new Content() {
                public String[] getContentList() {
                    // Null content list: the Table's children are handled by createTableData, not
                    // by this syntax description.
                    return null;
                }
            };
    }

    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Table";
    }

    public String getMapleCleanUpProcedure() {return null;}

    public String[] getPresentations() {
        return new String[] {"swing"};
    }
}
