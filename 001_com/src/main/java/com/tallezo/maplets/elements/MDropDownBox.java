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

/**
 * <p>
 * The DROPDOWNBOX maplet element is used for displaying data in a
 * combo box (drop down) fashion.
 * </p>
 */
public class MDropDownBox extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable, SyntaxExportable 
{
    
    private static final Category category = new Category("maplets.elements.MDropDownBox");

    /**
     * Built once in createJComponent; the value-tracking helpers below assume it is not null.
     */
    JComboBox theComboBox = null;

    //
    //  the value related stuff is necessary because selecting values from the drop down
    //  generates an 'onchange' notification (unfortunately an action is being executed;
    //  this should be filtered).  If an action is associated with this element then that 
    //  action must be executed in response to (only) getting a new value selected. Any 
    //  other type of event should be ignored.
    //
    private Object valueLastSynced = "";
    
    /**
     * Test if the value has changed (i.e.;  selecting a new value in a combo box 
     * - and so generates an onchange event - but we don't want to treat those events 
     * like a real change - see comments above).
     */
    private boolean isValueChanged() {
        Debug.precondition(theComboBox != null);
        
        // Null is stored during an itemlist rebuild. A non-null selection then counts as a change
        // once and resets the baseline to "".
        if (valueLastSynced == null) {
            
            if (theComboBox.getSelectedItem() == null) {
                return false;
            } else {
                valueLastSynced = "";  // hmm;  this isn't very good
                return true;
            }
        }
        else {
            // Uses equals, so a selection that still equals the synced value after an item event
            // runs no action.
            return !valueLastSynced.equals(theComboBox.getSelectedItem());
        }
        
    }
    
    /**
     * Called when we want value to be the same (i.e. when we 'sync').
     */
    private void syncUnchangedValue() {
        Debug.precondition(theComboBox != null);
        valueLastSynced = theComboBox.getSelectedItem();
    }

    // just like syncUnchangedValue() except uses the given value
    private void syncUnchangedValue(Object value) {
        Debug.precondition(theComboBox != null);
        valueLastSynced = value;
    }
    
    /**
     * Create the Java component for this element.
     *
     */
    protected JComponent createJComponent() throws ComponentAccessException 
    {
        WMILogging.info(category, "Called createJComponent.");
        
        try {
            theComboBox = new JComboBox();
            
            // don't allow editing of the selected item
            theComboBox.setEditable(false);

             //
             // set background
             //
             String value = getAttribute("background");
             if (ElementAttributes.isAttributeNonEmpty(value)) {
                theComboBox.setBackground(ElementAttributes.stringToColor(value));
             }

             //
             // enabled/disable
             //
             value = getAttribute("enabled");
             if (ElementAttributes.isAttributeNonEmpty(value)) {
                theComboBox.setEnabled(ElementAttributes.stringToBoolean(value));
             }

             //
             // set font
             //
             value = getAttribute("font");
             if (ElementAttributes.isAttributeNonEmpty(value)) {
                theComboBox.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
             }

             //
             // foreground
             //
             value = getAttribute("foreground");
             if (ElementAttributes.isAttributeNonEmpty(value)) {
                 theComboBox.setForeground(ElementAttributes.stringToColor(value));
             }

             //
             // tooltip
             //
             value = getAttribute("tooltip");
             if (ElementAttributes.isAttributeNonEmpty(value)) {
                 theComboBox.setToolTipText(value);
             }

             //
             // delay adding to the component until we know what we are 
             // doing (i.e. because we don't have an onchange listener 
             // defined yet)
             //
             
             // grab all the item elements and add them to the list
             
             Node subnodetmp = getElement().getFirstChild();
             // Each child element must reference a Selectable element; any other kind, or a
             // missing reference, stops creation with ElementNotFoundException.
             while (subnodetmp != null) {
                 if (subnodetmp instanceof org.w3c.dom.Element) {
                     MapletElement oneitemtmp;
                     value = ((org.w3c.dom.Element)subnodetmp).getAttribute("reference");
                     oneitemtmp = getMapletContext().getElement(value);
                     
                     if (oneitemtmp == null || !(oneitemtmp instanceof Selectable))
                     {
                         throw new ElementNotFoundException("Unable to access DropDownBox item element.");
                     }
                     else
                     {
                        JavaObjectGettable objtmp = (Selectable) oneitemtmp;
                         
                        // Items are added before the onchange listener is attached, so filling the
                        // list here runs no action.
                        theComboBox.addItem(objtmp.getObject());
                     }
                 }
                 
                 // 'next'
                 subnodetmp = subnodetmp.getNextSibling();
             }
             
             //
             // value
             //  this is where we call setSelectedItem()!
             //
             value = getAttribute("value");
             if (value != null) {
                theComboBox.setSelectedItem(value);
                
                syncUnchangedValue();
             }
             
             //
             // visible
             //
             value = getAttribute("visible");
             if (ElementAttributes.isAttributeNonEmpty(value)) {
                theComboBox.setVisible(ElementAttributes.stringToBoolean(value));
             }

             //
             // onchange (an action element)
             //  the action only runs if the VALUE has changed
             //
             value = getAttribute("onchange");
             if (ElementAttributes.isAttributeNonEmpty(value)) {
                MapletElement oneactiontocallTmp = getMapletContext().getElement(value);
                // instanceof is false for null, so an unknown IDREF is also reported as a type
                // mismatch.
                if (!(oneactiontocallTmp instanceof MAction)) {
                    throw new TypeMismatchException(this, "onchange", "Action element");
                }
                
                Debug.assert_(oneactiontocallTmp != null);
                Debug.assert_(oneactiontocallTmp instanceof MAction);
                final MAction action = (MAction) oneactiontocallTmp;
                
                theComboBox.addItemListener(new ItemListener() 
                {
                    public void itemStateChanged(ItemEvent itemEvent) 
                    {
                        WMILogging.debug(category, "STATE CHANGED");
                        
                        if (isValueChanged()) {
                            WMILogging.debug(category, "VALUE CHANGED");
                            action.execute();
                        }
                     
                        // The baseline is updated after every item event, changed or not, so a
                        // deselect/select pair fires the action at most once.
                        syncUnchangedValue();
                    }
                });
            }
            

        } catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return theComboBox;
    }
    
    /**
     * Get the value of the specified parameter.
     *
     * @param parameterName A non-null String specifying the name of the parameter
     * to be retrieved.
     */
    public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String value = null;

        WMILogging.info(category, "Called getParameter on parameter \"" + parameterName + "\".");

        Debug.precondition(parameterName != null);
        Debug.precondition(!parameterName.equals(""));

        JComboBox combobox = (JComboBox) getJComponent();

        if (parameterName.equalsIgnoreCase("background")) {
            value = ElementAttributes.colorToString(combobox.getBackground());
        }
        else if (parameterName.equalsIgnoreCase("enabled")) {
            value = String.valueOf(combobox.isEnabled());
        }
        else if (parameterName.equalsIgnoreCase("font")) {
            value = combobox.getFont().toString();
        }
        else if (parameterName.equalsIgnoreCase("foreground")) {
            value = ElementAttributes.colorToString(combobox.getForeground());
        }
        else if (parameterName.equalsIgnoreCase("tooltip")) {
            value = (combobox.getToolTipText() == null) ? "" : combobox.getToolTipText();
        }
        else if (parameterName.equalsIgnoreCase("itemlist")) {

            ListModel tmpmodel = combobox.getModel();
            String tmpvalue = "";
            String itembuf = "";
            
            //
            //  walk each item, passing it through fixComma, and join them with ','
            //
            if (tmpmodel.getSize() > 0) {
                // Each item goes through fixComma before joining, so items holding commas can
                // later be split back apart by setParameter("itemlist"). An empty list yields "".
                itembuf = ElementAttributes.fixComma(String.valueOf(tmpmodel.getElementAt(0)));
                tmpvalue = itembuf;
            }
            
            for (int i = 1; i < tmpmodel.getSize(); i++) {
                itembuf = ElementAttributes.fixComma(String.valueOf(tmpmodel.getElementAt(i)));
                
                tmpvalue = tmpvalue.concat(",".concat(itembuf));
            }

            value = tmpvalue;
        }
        else if (parameterName.equalsIgnoreCase("value")) {
            
            // This cast assumes the selected item is a String; items added from Selectable objects
            // may be other types.
            value = (String) combobox.getSelectedItem();
            
            if (value == null) {
                value = "";
                
                // fix the inconsistency
                syncUnchangedValue("");
                combobox.setSelectedItem("");
            }
            
        }
        else if (parameterName.equalsIgnoreCase("visible")) {
            value = String.valueOf(combobox.isVisible());
        }
        else {
            throw new ParameterNotFoundException(this, parameterName);
        }

        Debug.postcondition(value != null);

        if (value == null) {
            throw new ParameterAccessException(this, parameterName);
        }

        WMILogging.info(category, "getParameter returned \"" + value + "\".");
        getMapletContext();
        value = MapletContext.makeStringXMLClean(value);
        return value;
    }

    /**
     * Set the value of the specified parameter.
     *
     * @param parameterName A non-null String specifying the name of the parameter
     * to set.
     * @param value A non-null String specifying the new value for the parameter.
     */
    public void setParameter(final String parameterName, String value) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, IllegalValueException {
        WMILogging.info(category, "Called setParameter(\"" + parameterName + "\", \"" + value + "\").");

        Debug.precondition(parameterName != null);
        Debug.precondition(!parameterName.equals(""));
        Debug.precondition(value != null);

        try {
            JComboBox combobox = (JComboBox) getJComponent();

            if (parameterName.equalsIgnoreCase("background")) {
                combobox.setBackground(ElementAttributes.stringToColor(value));
            }
            else if (parameterName.equalsIgnoreCase("enabled")) {
                combobox.setEnabled(ElementAttributes.stringToBoolean(value));
            }
            else if (parameterName.equalsIgnoreCase("font")) {
                combobox.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
            }
            else if (parameterName.equalsIgnoreCase("foreground")) {
                combobox.setForeground(ElementAttributes.stringToColor(value));
            }
            else if (parameterName.equalsIgnoreCase("itemlist")) {            
                //
                // first up, check if anything is selected, save that
                //
                Object selitem = combobox.getSelectedItem();
                
                // Clearing the baseline first makes removeAllItems and each addItem below either
                // count as unchanged or fire the action at most once through the null rule in
                // isValueChanged.
                syncUnchangedValue(null);
                combobox.removeAllItems();

                // parse out the comma separated item list
                
                int posbegin;

                // Items are split on plain commas and each piece is unescaped by fixComma2. For
                // "a,b,c" the pieces are "a", "b", "c"; an empty string gives one empty item.
                posbegin = value.indexOf(',');

                if (posbegin != -1) {
                    while (posbegin != -1) {
                        // The baseline is moved to each item before it is added, so an automatic
                        // selection of that item is not treated as a user change.
                        syncUnchangedValue(ElementAttributes.fixComma2(value.substring(0, posbegin)));
                        combobox.addItem(ElementAttributes.fixComma2(value.substring(0, posbegin)));
                        value = value.substring(posbegin + 1, value.length());
                        
                        posbegin = value.indexOf(',');
                    }
                    
                    // don't forget the last one
                    syncUnchangedValue(ElementAttributes.fixComma2(value));                    

                    combobox.addItem(ElementAttributes.fixComma2(value));

                } else {
                    syncUnchangedValue(ElementAttributes.fixComma2(value));                    
                    
                    combobox.addItem(ElementAttributes.fixComma2(value));
                }
                
                //
                // reselect what was selected, restore
                //
                syncUnchangedValue(selitem);
                // The earlier selection is restored with the baseline synced first; if it is no
                // longer in the list the combo keeps its own choice.
                combobox.setSelectedItem(selitem);
            }
            else if (parameterName.equalsIgnoreCase("appenditem")) {            
                // appenditem adds the raw string with no comma splitting or fixComma2 unescaping.
                combobox.addItem(value);
            }
            else if (parameterName.equalsIgnoreCase("tooltip")) {
                // An empty tooltip string removes the tooltip.
                combobox.setToolTipText((value.equals("")) ? null : value);
            }
            else if (parameterName.equalsIgnoreCase("value")) {
                // The baseline is synced before the selection so setting the value from code never
                // runs onchange.
                syncUnchangedValue(value);
                
                combobox.setSelectedItem(value);
            }
            else if (parameterName.equalsIgnoreCase("visible")) {
                combobox.setVisible(ElementAttributes.stringToBoolean(value));
            }
            else {
                throw new ParameterNotFoundException(this, parameterName);
            }
        } catch (ElementNotFoundException e) {
            WMILogging.info(category, e.toString());
            throw new IllegalValueException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Return the abbreviated name of the element for the WorksheetSyntax.
     * This name is used within the syntax to identify the element.
     *
     * @return A non-null String containing the abbreviated name used in
     * the worksheet syntax for this element.
     */
    public String getAbbreviatedName() 
    {
        return "DropDownBox";
    }
    
    /**
     * Return the Attributes for the DropDownBox element.
     *
     * @return A non-null array of non-null Attribute instances.
     */
    public Attribute[] getAttributes() 
    {
        return new Attribute[] {
                new Attribute("appenditem", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("background", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
                new Attribute("enabled", "truefalse", null, 1, null, "true"),
                new Attribute("font", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-font", null),
                new Attribute("foreground", null, null, 1, "Maplets:-Tools:-Attributes:-color", null),
                new Attribute("itemlist", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("onchange", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
                new Attribute("reference", null, "ID", 1, null, null),
                new Attribute("tooltip", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("visible", "truefalse", null, 1, null, "true")};
    }
    
    /**
     * Return the content definition for the DropDownBox element.
     *
     * @return A non-null Content instance.
     */
    public Content getContent() 
    {
        return new Content() {
            public String[] getContentList() {
                return new String[] { "com.tallezo.maplets.elements.Selectable" };
            }
        };
    }
    
    /**
     * If this element should be instantiated using a Maple procedure call, this method should
     * return the name of the procedure to use, as a String. If this method returns null, then
     * the element was not created using a Maple procedure call.
     *
     * @return A String containing the name of the Maple procedure used to instantiate this element.
     */
    public String getMapleProcedure() 
    {
        return "Maplets:-Tools:-Elements:-DropDownBox";
    }
    
    /**
     * Return the name of the procedure to call when this element is being cleaned up by the
     * worksheet syntax. If this method returns null, then no Maple procedure is called
     * during the cleanup process.
     *
     * @return A String, or null.
     */
    public String getMapleCleanUpProcedure() 
    {
        return null;
    }
    
    /**
     * Elements can exist and function in different presentations.  A presentation is a different
     * type of user interface that uses a Maple element. Most operation is general across
     * presentations, but some presentations may need specialized code This method allows you
     * to specialize your control of the element depending on what presentation is being rendered.
     *
     * @return A non-null array of Strings.
     */
    public String[] getPresentations() 
    {
        return new String[] { "swing" };
    }
}
