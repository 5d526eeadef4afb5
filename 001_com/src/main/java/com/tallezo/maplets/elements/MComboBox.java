/*
 * Backs a maplet ComboBox element with a Swing JComboBox. createJComponent builds the box from the
 * element's attributes and its Selectable children, and getParameter and setParameter later read
 * and change it by case-insensitive parameter name. When an onchange action is given, an item
 * listener runs it only when the shown selection differs from valueLastSynced. The value and
 * itemlist branches of setParameter and the value branch of getParameter record the expected
 * selection before they change it, so those changes do not fire the action while choices made in
 * the box do. The sync helpers assert theComboBox is set, so they only work after createJComponent
 * has run.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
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
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MComboBox extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, SyntaxExportable
{
	private static final Category category = new Category("maplets.elements.MComboBox");

	/**
	 * Created by createJComponent; the sync helpers assert it is non-null, while getParameter and
	 * setParameter reach the box through getJComponent instead.
	 */
	JComboBox theComboBox = null;
    
    /**
     * The selection last recorded as expected; the listener treats a selection equal to it as no
     * change. null marks a list being rebuilt, during which an empty selection also counts as
     * unchanged. It starts as the empty string.
     */
    private Object valueLastSynced = "";

    /**
     * Compares the current selection with valueLastSynced using equals. With valueLastSynced null,
     * an empty selection is unchanged, while a non-null one counts as a change and resets the
     * field to the empty string; the listener overwrites it right after with the real selection.
     */
    private boolean isValueChanged()
    {
        Debug.precondition(theComboBox != null);
        if (valueLastSynced == null)
        {
            if (theComboBox.getSelectedItem() == null)
                return false;
            valueLastSynced = "";
            return true;
        }

        return !(valueLastSynced.equals(theComboBox.getSelectedItem())); 
    }
    
    /**
     * Records the box's current selection as the baseline; the listener calls this after every
     * event, so the next comparison is against what is shown now.
     */
    private void syncUnchangedValue()
    {
        Debug.precondition(theComboBox != null);
        valueLastSynced = theComboBox.getSelectedItem();
    }
    
    /**
     * Records a value before code selects or adds it, so the item event that this causes compares
     * equal and does not run the onchange action.
     */
    private void syncUnchangedValue(Object newvalue)
    {
        Debug.precondition(theComboBox != null);
        valueLastSynced = newvalue;
    }
    
	/**
	 * Applies each styling attribute only when it is non-empty, adds one item per child element,
	 * selects the initial value, and attaches the onchange listener last, so filling and
	 * preselecting the box cannot run the action.
	 */
	public JComponent createJComponent() throws ComponentAccessException
	{
		WMILogging.info(category, "Called createJComponent.");
		try
		{
			theComboBox = new JComboBox();
			String attributeValue;
            
			attributeValue = getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue))
            theComboBox.setBackground(ElementAttributes.stringToColor(attributeValue));

            attributeValue = getAttribute("editable");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue))
            theComboBox.setEditable(ElementAttributes.stringToBoolean(attributeValue));

            attributeValue = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue))
            theComboBox.setEnabled(ElementAttributes.stringToBoolean(attributeValue));

            attributeValue = getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue))
			theComboBox.setFont(ElementAttributes.elementToFont(getMapletContext(), attributeValue));

            attributeValue = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue))
            theComboBox.setForeground(ElementAttributes.stringToColor(attributeValue));

            attributeValue = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue))
            theComboBox.setToolTipText(attributeValue);



			/*
			Iterate over all Maplets elements inside this element, in
			document order.
			*/
			Node child = getElement().getFirstChild();
			while(child != null)
			{
				// Only element nodes become items; text and other nodes between them are skipped.
				// The child's reference attribute names a registered element, and a missing or
				// non-Selectable one stops creation with ElementNotFoundException.
				if(child instanceof Element)
				{
					/* 
					Each child should be a 'Selectable' element.  We ask it
					for its value and add that to the ComboBox.
					*/
					String id = ((Element)child).getAttribute("reference");
					MapletElement childElement = getMapletContext().getElement(id);
					if (childElement == null || (childElement instanceof Selectable) == false)
						throw new ElementNotFoundException("Unable to access ComboBox item element.");

					Selectable itemElement = (Selectable)childElement;
					// The item added is whatever the Selectable returns from getObject, so these
					// objects are what getParameter later reads back as itemlist and value.
					theComboBox.addItem(itemElement.getObject());
				}
				child = child.getNextSibling();
			}
            
            attributeValue = getAttribute("value");
            // Only a null check here, unlike the other attributes, so an empty value attribute is
            // still passed to setSelectedItem.
            if (attributeValue != null)
            {
                theComboBox.setSelectedItem(attributeValue);
                // Record the initial selection so it does not count as a change.
                syncUnchangedValue();
            }

            attributeValue = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attributeValue))
            theComboBox.setVisible(ElementAttributes.stringToBoolean(attributeValue));


			attributeValue = getAttribute("onchange");
			if(ElementAttributes.isAttributeNonEmpty(attributeValue))
			{
				// onchange holds the id of an action element; anything other than an MAction,
				// including a null lookup result, falls to the TypeMismatchException branch.
				MapletElement mapletElement = getMapletContext().getElement(attributeValue);
				if(mapletElement instanceof MAction)
				{
                    Debug.assert_(mapletElement != null);
                    Debug.assert_(mapletElement instanceof MAction);
                    final MAction action = (MAction)mapletElement;

                    theComboBox.addItemListener(new ItemListener(){
                        public void itemStateChanged(ItemEvent evt){
                            WMILogging.debug(category, "STATE CHANGED");
                            // A single change of selection can produce both a deselect and a
                            // select event; comparing against valueLastSynced runs the action once
                            // per new value, and not for selections that were recorded beforehand
                            // by parameter calls.
                            if (isValueChanged())
                            {
                                WMILogging.debug(category, "VALUE CHANGED");
                                action.execute();
                            }
                            // Runs whether or not the action ran, so the baseline always follows
                            // the shown selection.
                            syncUnchangedValue();
                        }
                    });


				}
				else
					throw new TypeMismatchException(
							this,
							"onchange", 
							"Action element");
			}
		}
		catch(ExecutionException ex)
		{
			// The failure is logged and rethrown as ComponentAccessException carrying the original
			// message.
			WMILogging.info(category, ex.toString());
            // XXX: An ExecutionException shouldn't be thrown in a createJComponent method.
            // Need to throw an exception that more accurately represents the problem here.
			throw new ComponentAccessException(ex.getLocalizedMessage());
		}
		return theComboBox;
	}
	
	/**
	 * Reads a current property of the box as text. An unknown name raises
	 * ParameterNotFoundException, and every returned result passes through makeStringXMLClean
	 * first.
	 */
	public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException
	{
		WMILogging.info(category, "Called getParameter on parameter \"" + parameterName + "\".");
		Debug.precondition(parameterName != null);
		Debug.precondition(parameterName.equals("") == false);

		JComboBox j = (JComboBox)getJComponent();
		String result = null;
        
        if (parameterName.equalsIgnoreCase("background"))
            result = (String)ElementAttributes.colorToString(j.getBackground());
        else if (parameterName.equalsIgnoreCase("editable"))
            result = (String)String.valueOf(j.isEditable());
        else if (parameterName.equalsIgnoreCase("enabled"))
            result = (String)String.valueOf(j.isEnabled());
        else if (parameterName.equalsIgnoreCase("font"))
            result = (String)j.getFont().toString();
        else if (parameterName.equalsIgnoreCase("foreground"))
            result = (String)ElementAttributes.colorToString(j.getForeground());
        else if (parameterName.equalsIgnoreCase("tooltip"))
            result = (j.getToolTipText() == null) ? "" : (String)j.getToolTipText();

		else if(parameterName.equalsIgnoreCase("itemlist") == true)
		{
            // Joins the items in model order with commas, passing each one through fixComma. For
            // items a and b the result is fixComma of a, then a comma, then fixComma of b. An
            // empty model gives the empty string.
            ListModel items = j.getModel();
            String lst = "";
		    String item = "";
			
		    if (items.getSize() > 0){
                lst = String.valueOf(items.getElementAt(0));
                result = ElementAttributes.fixComma(lst);


            }
            else
                result = "";
		    
            for(int i = 1; i < items.getSize(); i++)
            {
                lst = String.valueOf(items.getElementAt(i));
                lst = ElementAttributes.fixComma(lst);
                item = ",".concat(lst);
                result = result.concat(item);
            }

		}
		else if(parameterName.equalsIgnoreCase("value"))
        {
            // The selected item is cast to String. When nothing is selected the result is the
            // empty string, and that empty string is recorded before it is selected so this read
            // does not count as a user change.
            result = (String)j.getSelectedItem();
            if (result == null)
            {
                result = "";
                syncUnchangedValue("");
                j.setSelectedItem(result);
            }
        }
        
        
		else if (parameterName.equalsIgnoreCase("visible"))
			result = (String)String.valueOf(j.isVisible());
		
        else {
            throw new ParameterNotFoundException(this, parameterName);
        }

        Debug.postcondition(result != null);
		
		// A null result from a conversion helper is reported as ParameterAccessException rather
		// than returned.
		if(result == null)
			throw new ParameterAccessException(this, parameterName);
		
		WMILogging.info(category, "getParameter returned \"" + result + "\".");

        return MapletContext.makeStringXMLClean(result);

    }
	
	/**
	 * Changes a property of the box by case-insensitive name; value must be non-null. Unknown
	 * names raise ParameterNotFoundException.
	 */
	public void setParameter(String parameterName, String value) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, IllegalValueException
	{
		WMILogging.info(category, "Called setParameter(\"" + parameterName + "\", \"" + value + "\").");
		Debug.precondition(parameterName != null);
		Debug.precondition(parameterName.equals("") == false);
		Debug.precondition(value != null);

		
		try
		{
			JComboBox j = (JComboBox)getJComponent();
            if (parameterName.equalsIgnoreCase("background"))
                j.setBackground(ElementAttributes.stringToColor(value));
            else if (parameterName.equalsIgnoreCase("editable"))
                j.setEditable(ElementAttributes.stringToBoolean(value));
            else if (parameterName.equalsIgnoreCase("enabled"))
                j.setEnabled(ElementAttributes.stringToBoolean(value));
            else if (parameterName.equalsIgnoreCase("font"))
                j.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
            else if (parameterName.equalsIgnoreCase("foreground"))
                j.setForeground(ElementAttributes.stringToColor(value));
            else if (parameterName.equalsIgnoreCase("itemlist") == true)
			{
                // Replaces all items with the comma-separated pieces of value while keeping the
                // current selection.
                Object item = j.getSelectedItem();
                // With the baseline null, the empty selection left by removeAllItems counts as
                // unchanged.
                syncUnchangedValue(null);
                j.removeAllItems();
                String str = value;
                // Each piece before a comma, and the remainder after the last comma, goes through
                // fixComma2 and is added in order: for a,b,c the loop adds a and b, and the lines
                // after it add c. A value without a comma becomes a single item, so an empty
                // string gives one item made from the empty string.
                int index = str.indexOf(',');
                if (index != -1)
                {
                    while (index != -1){
                        // Adding to an empty box can make the new item the selection, so the item
                        // is recorded before it is added.
                        syncUnchangedValue(ElementAttributes.fixComma2(str.substring(0, index)));
                        j.addItem(ElementAttributes.fixComma2(str.substring(0, index)));
                        str = str.substring(index + 1, str.length());
                        index = str.indexOf(',');
                    }
                    syncUnchangedValue(ElementAttributes.fixComma2(str));
                    j.addItem(ElementAttributes.fixComma2(str));
                }
                else {
                    syncUnchangedValue(ElementAttributes.fixComma2(str));
                    j.addItem(ElementAttributes.fixComma2(str));
                }
                // The earlier selection is recorded and then restored after the rebuild.
                syncUnchangedValue(item);
                j.setSelectedItem(item);
			}
            else if (parameterName.equalsIgnoreCase("appenditem") == true)
			{
                    // Adds value as one item exactly as given, with no comma splitting or
                    // fixComma2.
                    j.addItem(value);

			}
            
            
            else if (parameterName.equalsIgnoreCase("tooltip"))
                j.setToolTipText(value.equals("") ? null : value);


            else if(parameterName.equalsIgnoreCase("value"))
            {
                // Recording value before selecting it keeps this programmatic selection from
                // running the onchange action.
                syncUnchangedValue(value);
                j.setSelectedItem(value);
            }

            else if(parameterName.equalsIgnoreCase("visible"))
                j.setVisible(ElementAttributes.stringToBoolean(value));

			else
				throw new ParameterNotFoundException(this, parameterName);
		}
		catch(ElementNotFoundException ex)
		{
			// An ElementNotFoundException raised while applying the value is reported as
			// IllegalValueException with the same message.
			WMILogging.info(category, ex.toString());
			throw new IllegalValueException(ex.getLocalizedMessage());
		}
	}
	
	public String getAbbreviatedName()
	{
		return "ComboBox";
	}
	
	/**
	 * Declares the attributes this element accepts for syntax export. onchange is marked IDREF,
	 * which matches its lookup as an element id in createJComponent.
	 */
	public Attribute[] getAttributes()
	{
		return new Attribute[] {
			new Attribute("appenditem", null, null, 1, "Maplets:-Tools:-Attributes:-string", null), 			
			new Attribute("background", null, null, 1,	"Maplets:-Tools:-Attributes:-color", null), 			
			new Attribute("editable", "truefalse", null, 1, null, "true"), 			
			new Attribute("enabled", "truefalse", null,	1,	null, "true"), 			
			new Attribute("font", null,	"IDREF", 1,	"Maplets:-Tools:-Attributes:-font", null), 			
			new Attribute("foreground",	null, null, 1,	"Maplets:-Tools:-Attributes:-color", null), 			
			new Attribute("itemlist", null, null, 1, "Maplets:-Tools:-Attributes:-string", null), 			
			new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null), 			
			new Attribute("reference", null, "ID", 1, null, null),		
			new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
			new Attribute("visible", "truefalse", null, 1, null, "true"),
		};
	}	
	
	/**
	 * Allows only Selectable children, the same type that createJComponent requires of each child
	 * element.
	 */
	public Content getContent()
	{
		return new Content()
		{
			public String[] getContentList()
			{
				return new String[] { "com.tallezo.maplets.elements.Selectable" };
			}
		};
	}
	
	public String getMapleProcedure()
	{
		return "Maplets:-Tools:-Elements:-ComboBox";
	}
	
	public String getMapleCleanUpProcedure()
	{
		return null;
	}
	
	public String[] getPresentations()
	{
		return new String[] { "swing" };
	}
}
