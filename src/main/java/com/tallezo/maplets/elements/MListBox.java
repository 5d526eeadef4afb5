package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;
import com.tallezo.mathdoc.exception.WmiErrorLog;

import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Builds a JList whose items come from the Selectable children referenced by this element. Items
 * can be replaced or appended later through parameters.
 */
public class MListBox
extends AbstractJComponentGettableMElement
implements ParameterGettable, ParameterSettable
/* Concrete implementation of <code>MElement</code> for a Listbox. 	*/
/* Provides a selection region in which items can be selected.		*/
/* The list items come from the <code>Selectable</code> child		*/
/* elements of this listbox.										*/
{
	/**
	 * Container to hold the elements associated with this ListBox instance.
	 * Each instance keeps its own model so that copies do not share list items.
	 */
	private DefaultListModel listElements = new DefaultListModel();
	
	/**
	 * Without a fresh model, a copy would add its items into the original's list, and the same
	 * items would appear twice.
	 */
	public MapletElement copy() {
		// The listElements DefaultListModel must not be shared between copies
		MListBox elem = (MListBox)super.copy();
		elem.listElements = new DefaultListModel();
		return elem;
	}
	
	/**
	 * Alignment is kept in small codes and applied through a custom renderer only when it differs
	 * from the JList default of left and center.
	 */
	protected JComponent createJComponent()
		throws ComponentAccessException
	/* Creates a <code>JList</code> using the passed element's			*/
	/* children for the list items and properties for parameters.		*/
	{ 
		JList 	jList 	= null;
		String 	str		= null;
		// -1 = left, 0 = center, 1 = right
		int		halign	= -1;
		// -1 = top, 0 = center, 1 = bottom
		int		valign	= 0;

		// Returns a new JList having the child elements as its list items
		try
		{
			// create a list box using the list elements
			for (MapletXmlElement currentChild = this.getElement().getFirstChild();
				currentChild != null; currentChild = currentChild.getNextSibling())
			{
				// Every child must reference a Selectable element. One bad child aborts the
				// creation of the whole list.
				MapletElement element = this.getMapletContext().getElement(currentChild.getAttribute("reference"));
				if ((element == null) || !(element instanceof Selectable)) {
					throw new ElementNotFoundException("Unable to access ListBox item element.");
				}
				Selectable selectableChild = (Selectable)element;
				// Items are appended to the existing model. Calling this method twice on the same
				// instance would duplicate them.
				this.listElements.addElement(selectableChild.getObject());
			}

			jList = new JList(this.listElements);
	
			// Reset str for reuse
			str = null;
	
			// BACKGROUND -- if a background color is defined, set it
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("background")))
			{
				jList.setBackground(ElementAttributes.stringToColor(str));
			}
	
			// ENABLED
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("enabled")))
			{
				jList.setEnabled(ElementAttributes.stringToBoolean(str));
			}
	
			// FONT
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("font")))
			{
				jList.setFont(ElementAttributes.elementToFont(this.getMapletContext(), str));
			}
	
			// FOREGROUND
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("foreground")))
			{
				jList.setForeground(ElementAttributes.stringToColor(str));
			}
	
			// TOOLTIP
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("tooltip")))
			{
				String processedString = ElementAttributes.replace(str, "__newline__", "<br>");
				
				if (!processedString.equals(str)) {
					str = "<html>" + processedString + "</html>";
				}

				jList.setToolTipText(str);
			}
	
			// VALUE
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("value")))
			{
				// This selects only an item equal to the whole string, so a comma-separated value
				// selects nothing unless one item matches it exactly.
				jList.setSelectedValue(str, true);
			}
	
			// VISIBLE
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("visible")))
			{
				jList.setVisible(ElementAttributes.stringToBoolean(str));
			}
	
			// ONCHANGE -- must retrieve element from graph
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("onchange")))
			{
				MapletElement checkElement = this.getMapletContext().getElement(str);
	
				// A missing element also fails here, because instanceof is false for null.
				if (!(checkElement instanceof MAction))
				{
					throw new TypeMismatchException(this, "onchange", "Action element");
				}
	
				assert(checkElement != null);
				assert(checkElement instanceof MAction);
	
				final MAction action = (MAction)checkElement;
	
				// add an anonymous class to handle changes to the selection
				jList.addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent event)
					{
						// The action runs once the selection has stopped adjusting, so a mouse
						// drag triggers it once, and keyboard and programmatic changes such as
						// setParameter("value") trigger it as well.
						if (!event.getValueIsAdjusting())
						{
							action.execute();
						}
					}
				});
			}
	
			// HALIGN
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("halign")))
			{
				// An unrecognized halign value is silently treated as left.
				if (str.equalsIgnoreCase("center")) {
					halign = 0;
				} else if (str.equalsIgnoreCase("right")) {
					halign = 1;
				}
			}
			
			// VALIGN
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("valign")))
			{
				if (str.equalsIgnoreCase("top")) {
					valign = -1;
				} else if (str.equalsIgnoreCase("bottom")) {
					valign = 1;
				}
			}
	
			// HEIGHT
			if(ElementAttributes.isAttributeNonEmpty(str = getAttribute("height"))) {
				// Height and width fix each cell's size, not the list's size.
				jList.setFixedCellHeight(Integer.valueOf(str));
			}
			
			// WIDTH
			if (ElementAttributes.isAttributeNonEmpty(str = getAttribute("width"))) {
				jList.setFixedCellWidth(Integer.valueOf(str));
			}
			
			// Left and center are the defaults, so no renderer is installed unless an alignment
			// was changed.
			if (halign != -1 || valign != 0) {
				DefaultListCellRenderer renderer = new DefaultListCellRenderer();
				
				if (halign == -1) {
					renderer.setHorizontalAlignment(AbstractButton.LEFT);
				} else if (halign == 0) {
					renderer.setHorizontalAlignment(AbstractButton.CENTER);
				} else {
					renderer.setHorizontalAlignment(AbstractButton.RIGHT);
				}
				
				if (valign == -1) {
					renderer.setVerticalAlignment(AbstractButton.TOP);
				} else if (valign == 0) {
					renderer.setVerticalAlignment(AbstractButton.CENTER);
				} else {
					renderer.setVerticalAlignment(AbstractButton.BOTTOM);
				}
				
				jList.setCellRenderer(renderer);
			}
			
			return jList;
		}
		catch (ExecutionException ex)
		{
			throw new ComponentAccessException(ex.getLocalizedMessage());
		}
	}
	
	public String getParameter(String name)
		throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException
	/* Returns the specified property portion of the specified			*/
	/* <code>JList</code> as a string. 									*/
	{
		String retVal = null;
	
		assert(name != null);
	
		JList jList = (JList)this.getJComponent();
	
		// BACKGROUND
		if (name.equalsIgnoreCase("background"))
		{
			retVal = ElementAttributes.colorToString(jList.getBackground());
		}
		// ENABLED
		else if (name.equalsIgnoreCase("enabled"))
		{
			retVal = String.valueOf(jList.isEnabled());
		}
		// ITEMLIST
		else if (name.equalsIgnoreCase("itemlist"))
		{
			// Items are joined with commas after fixComma, so items that contain commas survive
			// the round trip through setParameter("itemlist"). An empty list yields "".
			ListModel dlm = jList.getModel();
			retVal = "";
			
			// make sure there is something in the list
			if (dlm.getSize() > 0)
			{
				// start the list with the first item
				retVal = ElementAttributes.fixComma(String.valueOf(dlm.getElementAt(0)));
			}
	
			// iterate through all of the array values and add them to the list
			for (int indice = 1; indice < dlm.getSize(); indice++)
			{
				// build the comma separated list
				retVal = retVal.concat(",".concat(ElementAttributes.fixComma(String.valueOf(dlm.getElementAt(indice)))));
			}
		}
		// FONT
		else if (name.equalsIgnoreCase("font"))
		{
			retVal = jList.getFont().toString();
		}
		// FOREGROUND
		else if (name.equalsIgnoreCase("foreground"))
		{
			retVal = ElementAttributes.colorToString(jList.getForeground());
		}
		// TOOLTIP
		else if (name.equalsIgnoreCase("tooltip"))
		{
			retVal = (jList.getToolTipText() == null) ? "" : jList.getToolTipText();
		}
		// VALUE
		else if (name.equalsIgnoreCase("value"))
		{
			// All selected items are joined the same way. No selection yields "", not null.
			Object[] listItems = jList.getSelectedValues();
			retVal = "";
	
			if (listItems.length > 0)
			{
				retVal = ElementAttributes.fixComma(String.valueOf(listItems[0]));
			}
	
			// iterate through the rest of the selected items and concatenate them onto
			// the end of the list
			for (int indice = 1; indice < listItems.length; indice++)
			{
				retVal = retVal.concat(",".concat(ElementAttributes.fixComma(String.valueOf(listItems[indice]))));
			}
		}
		// VISIBLE
		else if (name.equalsIgnoreCase("visible"))
		{
			retVal = String.valueOf(jList.isVisible());
		}
		else if (name.equalsIgnoreCase("reference"))
		{
			retVal = this.getAttribute("reference");
		}
		else if (name.equalsIgnoreCase("name"))
		{
			retVal = this.getAttribute("name");
	
			// These are reference comparisons, the same as in MLabel, so only that exact
			// empty-string instance falls through to "reference".
			if ((retVal == null) || (retVal == ""))
			{
				retVal = this.getAttribute("reference");
	
				if ((retVal == null) || (retVal == ""))
				{
					retVal = "unknown";
				}
			}
		}
		else
		{
			throw new ParameterNotFoundException(this, name);
		}
		
		assert(retVal != null);
	
		if (retVal == null)
		{
			throw new ParameterAccessException(this, name);
		}
	
		return MapletContext.makeStringXMLClean(retVal);
	}

	public void setParameter(String name, String value)
		throws ComponentAccessException, ParameterNotFoundException, IllegalValueException
	/* Sets the parameters of the associated element to the passed		*/
	/* string	value in Maple form (string). 							*/
	/*																	*/
	/* In the event that an error occurs, an exception is thrown.		*/
	{
	   	assert(name != null);
	   	assert(value != null);
	 
	   	try
	   	{
		   	JList jList = (JList)this.getJComponent();
	   	 
		   	// BACKGROUND
		   	if (name.equalsIgnoreCase("background"))
		   	{
		   		// sets the JList's background to the specified color
		   		jList.setBackground(ElementAttributes.stringToColor(value));
		   	}
		   	else if (name.equalsIgnoreCase("enabled"))
		   	{
		   		// sets the JList's enabled to the specified boolean value
		   		jList.setEnabled(ElementAttributes.stringToBoolean(value));
		   	}
		   	else if (name.equalsIgnoreCase("font"))
		   	{
		   		// sets the JList's font to a font built from the specified string
		   		jList.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
		   	}
		   	else if (name.equalsIgnoreCase("foreground"))
		   	{
		   		// sets the JList's foreground to the specified color
		   		jList.setForeground(ElementAttributes.stringToColor(value));
		   	}
		   	else if (name.equalsIgnoreCase("tooltip"))
		   	{
		   		// sets the JList's tooltip text to the specified text
		   		jList.setToolTipText(value.equals("") ? null : value);
		   	}
		   	else if (name.equalsIgnoreCase("appenditem"))
		   	{
		   		// adds the string element to the JList
		   		this.listElements.addElement(value);
		   		// Adding to a DefaultListModel already notifies the JList. Plain text is added as
		   		// is, without the comma decoding that itemlist uses.
		   		jList.revalidate();
		   	}
		   	else if (name.equalsIgnoreCase("itemlist")){

		   	    // The model is cleared on the calling thread before the repopulation is queued, so
		   	    // the list is briefly empty.
		   	    this.listElements.clear();
		   	    
		   		jList.invalidate();
		   		// The value is split on every comma and each piece is decoded by fixComma2. For
		   		// example, "a,b,c" gives three items, and "" gives one empty item.
		   		final StringBuffer remaining = new StringBuffer(value);
		   		Runnable updateUI = new Runnable() {
					public void run() {
						
						int indice = 0;

						indice = remaining.indexOf(",");
					
						/*	the entire string is a single list item
							(i.e. "hello" or "this is a phrase")	*/
						if (indice == -1)
						{
							MListBox.this.listElements.addElement(ElementAttributes.fixComma2(remaining.toString()));
						}
						/* split the string at each comma */
						else
						{
							while (indice != -1){
								MListBox.this.listElements.addElement(ElementAttributes.fixComma2(remaining.substring(0, indice)));
								/* +1 gets rid of the comma */
								remaining.delete(0, indice + 1);
								indice = remaining.indexOf(",");
								
							}
							MListBox.this.listElements.addElement(ElementAttributes.fixComma2(remaining.toString()));

						}
		
					}};
					
					try {
						// invokeAndWait throws an Error when called from the event dispatch
						// thread. Failures of the refill are only logged, so the list may end up
						// partly filled.
						SwingUtilities.invokeAndWait(updateUI);
					} catch (InterruptedException e) {
						WmiErrorLog.log(e);
					} catch (InvocationTargetException e) {
						WmiErrorLog.log(e);
					}
		
				jList.revalidate();
		   	}else if (name.equalsIgnoreCase("value"))
		   	{
				// sets the JList's selected value to the specified object
				jList.setSelectedValue(value, true);
		   	}
		   	else if (name.equalsIgnoreCase("visible"))
		   	{
		   		// sets the JList's visible to the specified boolean
		   		jList.setVisible(ElementAttributes.stringToBoolean(value));
		   	}
		   	else
		   	{
		   		throw new ParameterNotFoundException(this, name);
		   	}
	   	}
	   	catch (ElementNotFoundException e)
	   	{
	   		throw new IllegalValueException(e.getLocalizedMessage());
	   	}
	}

	
	/**
	 * Indices are zero-based positions in the current model, in ascending order. The array is
	 * empty when nothing is selected.
	 */
	public int[] getSelectedIds()
		throws ComponentAccessException
	/* Returns the selected ids of the associated <code>JList</code>	*/
	/* as an array of integers.											*/
	{
		JList jList = (JList)this.getJComponent();
		return jList.getSelectedIndices();
	}

	public static String getAbbreviatedName()
	/* Returns the MEMonic label for the element type as a string.		*/
	{
		return "ListBox";
	}

	public static Attribute[] getAttributes()
	/* Returns the complete list of attributes available to the element.*/
	/* Each attribute is an object describing the attribute name, the	*/
	/* type, and the possible range of the attribute values. 			*/
	{
		Attribute[] attributes =
		{
			//					NAME		DATA		REFERENCE	REQUIRED	FILTER			DEFAULT
			new Attribute("appenditem", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
			new Attribute("enabled", "truefalse", null, 1, null, "true"),
			new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
			new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
			new Attribute("image", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-image", null),
			new Attribute("itemlist", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("name", null, null, 1, null, null),
			new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
			new Attribute("reference", null, "ID", 1, null, null),
			new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("visible", "truefalse", null, 1, null, "true"),
		};
	
		return attributes;
	}

	/**
	 * Children of a ListBox must be Selectable elements, matching the check in createJComponent.
	 */
	public static Content getContent()
	/* Returns the Content describing the content Strings of the		*/
	/* ListBox element.													*/
	{
		Content content = new Content()
		{
			public String[] getContentList()
			{
				return new String[]{"com.tallezo.maplets.elements.Selectable"};
			}
		};
		return content;
	}

	public static String getMapleProcedure()
	/* Returns a Maple SGC command used to create an instance of the	*/
	/* element. 														*/
	{
		return "Maplets:-Tools:-Elements:-ListBox";
	}
	
	/**
	 * The model is nulled, so any later use of this element, such as appenditem or copy, would
	 * fail.
	 */
	public void dispose() {
		if (this.listElements != null) {
			this.listElements.clear();
			this.listElements = null;
		}
		super.dispose();
	}
}
