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

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * An element that represents a DropDownBox, whose parameters can be read and set.
 * Its items are elements that implement the Selectable interface.
 */
public class MDropDownBox extends AbstractJComponentGettableMElement implements ParameterGettable, ParameterSettable {

    private JComboBox theComboBox = null;
    private DefaultComboBoxModel listElements = new DefaultComboBoxModel();
    /**
     * A non-null initial baseline, so isValueChanged compares with equals until something sets it
     * to null.
     */
    private Object valueLastSynced = "";

    /**
     * Creates a copy of this element.
     *
     * @return the copy of this element.
     */
    public MapletElement copy() {
        MDropDownBox element = (MDropDownBox) super.copy();

        // We need to explicitly create a new ListModel for the new combobox, otherwise
        // the list model will get populated for both comboboxes, and each combobox will
        // get two of each item.
        element.listElements = new DefaultComboBoxModel<Object>();

        return element;
    }

    /**
     * Returns whether or not MDropDownBox thinks that the user has modified the contents of
     * the underlying swing JComboBox.  This is determined by comparing the contents of the combo
     * box to and internally stored version of those contents that get synced with the JComboBox's
     * contents when the Maplet is running and the user has not modified the combo box.
     *
     * @return true if the user has changed the combo box, false otherwise.
     */
    protected boolean isValueChanged() {
        assert theComboBox != null;
        // A null baseline means "no known value". This check has a side effect: once something is
        // selected, the baseline becomes "", so later calls compare against "".
        if(valueLastSynced == null) {
            // An internally synced Object of null indicates a dummy entry in a comboBox.
            // As long as nothing is selected, nothing has changed.
            if(theComboBox.getSelectedItem() == null) {
                return false;
            } else {
                // We pretend that valueLastSynced is an empty string, which makes
                // it somewhat more natural to notice that the user has changed the
                // dummy entry to the first valid entry.
                valueLastSynced = "";

                return true;
            }
        } else {
            return !(valueLastSynced.equals(theComboBox.getSelectedItem()));
        }
    }

    /**
     * Instructs this element to cache its current contents as the 'unmodified' contents that
     * can be compared against to determine if the user has modified the contents of the underlying
     * combo box.
     */
    protected void syncUnchangedValue() {
        assert theComboBox != null;
        valueLastSynced = theComboBox.getSelectedItem();
    }

    /**
     * Instructs this element to cache its current contents as the 'unmodified' contents that
     * can be compared against to determine if the user has modified the contents of the underlying
     * combo box.
     *
     * @param valueLastSynced a value which should be stored in this MDropDownBox's internal
     *   buffer as the last known 'unmodified' value.  Any future attempts to determine if the
     *   user has changed this MDropDownBox will compare against the parameter.
     */
    private void syncUnchangedValue(final Object valueLastSynced) {
        assert theComboBox != null;
        this.valueLastSynced = valueLastSynced;
    }

    /**
     * Instantiates the view for this element.
     *
     * @return the element's view
     * @exception ComponentAccessException
     */
    protected JComponent createJComponent() throws ComponentAccessException {

        // Initialize and set certain attributes to defaults
        int width = -1, height = -1;
        int hAlign = SwingConstants.LEADING,
            vAlign = SwingConstants.CENTER;

        try {
            // Every child must name a Selectable element through its reference attribute. Any
            // other child makes the whole component fail to build. Items are added in child order.
            for (MapletXmlElement child = this.getElement().getFirstChild(); child != null; child = child.getNextSibling()) {
                MapletElement element = this.getMapletContext().getElement(child.getAttribute("reference"));
                if (element == null || !(element instanceof Selectable)) {
                    throw new ElementNotFoundException("Unable to access DropDownBox item element.");
                }

                Selectable selectable = (Selectable)element;
                listElements.addElement(selectable.getObject());
            }

            theComboBox = new JComboBox(listElements);
            theComboBox.setEditable(false);

            String value;

            // background

            String colorString = null;
            value = this.getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(value))
                theComboBox.setBackground(ElementAttributes.stringToColor(value));

            // enabled

            value = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(value))
                theComboBox.setEnabled(ElementAttributes.stringToBoolean(value));

            // font

            value = this.getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(value))
                theComboBox.setFont(ElementAttributes.elementToFont(this.getMapletContext(),value));

            // foreground

            value = this.getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(value))
                theComboBox.setForeground(ElementAttributes.stringToColor(value));

            // tooltip

            value = this.getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                // try to translate __newline__ to <br>s and only wrap in html tags if this does something
                String newValue = ElementAttributes.replace(value, "__newline__", "<br>");
                if (!newValue.equals(value)) {
                    value = "<html>" + newValue + "</html>";
                }
                theComboBox.setToolTipText(value);
            }

            // value
            String initialValue = this.getAttribute("value");
            // Only a missing attribute is skipped, not an empty one, so "" is selected and becomes
            // the baseline. The sync happens before the onchange listener is attached below, so
            // the initial value never runs the action.
            if (initialValue != null) {
                theComboBox.setSelectedItem(initialValue);
                syncUnchangedValue();
            }

            // visible

            value = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(value))
                theComboBox.setVisible(ElementAttributes.stringToBoolean(value));

            // onchange

            value = this.getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                MapletElement elem = this.getMapletContext().getElement(value);
                if (!(elem instanceof MAction))
                    throw new TypeMismatchException(this,"onchange","Action element");
                assert elem != null;
                assert elem instanceof MAction;
                final MAction action = (MAction) elem;
                theComboBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // An ItemListener gets both a deselect and a select event for one change.
                        // The first event runs the action and the resync stops the second one from
                        // running it again. Any selection that differs from the baseline triggers
                        // onchange, including programmatic selections whose baseline was not
                        // synced first.
                        if(isValueChanged()) {
                            action.execute();
                        }
                        syncUnchangedValue();
                    }
                });
            }

            // HAlignment, horizontal alignment of the _contents_ of the box.

            value = this.getAttribute("halign");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                // Values other than center and right (case ignored) keep LEADING, which the
                // renderer draws as LEFT.
                if (value.equalsIgnoreCase("center")) {
                    hAlign = SwingConstants.CENTER;
                } else if (value.equalsIgnoreCase("right")) {
                    hAlign = SwingConstants.TRAILING;
                }
            }

            // Valignment -- vertical, again, the ALIGNMENT OF THE CONTENTS, not the box in relation to other components
            value = this.getAttribute("valign");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                if (value.equalsIgnoreCase("top")) {
                    vAlign = SwingConstants.TOP;
                } else if (value.equalsIgnoreCase("bottom")) {
                    vAlign = SwingConstants.BOTTOM;
                }
            }

            // Width and Height attributes

            value = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(value))
                width = Integer.valueOf(value).intValue();

            value = this.getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(value))
                height = Integer.valueOf(value).intValue();

            // Width and height default to -1, so this block runs unless both were given as 0. Only
            // positive values replace the preferred size. Minimum and maximum are pinned to the
            // same size, so layouts cannot stretch the box.
            if (width != 0 || height != 0) {
                Dimension preferredSize = theComboBox.getPreferredSize();

                if (width > 0)
                    preferredSize.width = width;

                if (height > 0)
                preferredSize.height = height;

                theComboBox.setPreferredSize(preferredSize);
                theComboBox.setMinimumSize(preferredSize);
                theComboBox.setMaximumSize(preferredSize);
            }

            // Use a cell renderer to set the alignment of the content.
            // Note that some L&Fs will just ignore this altogether.

            if (hAlign != SwingConstants.LEADING || vAlign != SwingConstants.CENTER) {
                DefaultListCellRenderer renderer = new DefaultListCellRenderer();

                if (hAlign == SwingConstants.LEADING)
                    renderer.setHorizontalAlignment(SwingConstants.LEFT);
                else if (hAlign == SwingConstants.CENTER)
                    renderer.setHorizontalAlignment(SwingConstants.CENTER);
                else
                    renderer.setHorizontalAlignment(SwingConstants.RIGHT);

                if (vAlign == SwingConstants.TOP)
                    renderer.setVerticalAlignment(SwingConstants.TOP);
                else if (vAlign == SwingConstants.CENTER)
                    renderer.setVerticalAlignment(SwingConstants.CENTER);
                else
                    renderer.setVerticalAlignment(SwingConstants.BOTTOM);

                theComboBox.setRenderer(renderer);
            }

        } catch(ExecutionException e) {
            // Any failure while reading children or attributes is rethrown as
            // ComponentAccessException and carries only the message.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return theComboBox;
    }

    /**
     * Gets the value of the specified parameter from the element.
     *
     * @param name the name of the parameter
     * @return the value of the parameter
     * @exception ComponentAccessException
     * @exception ParameterNotFoundException
     * @exception ParameterAccessException
     */
    public String getParameter(String name) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {

        assert name != null;

        JComboBox component = (JComboBox)this.getJComponent();
        String params = null;
        if (name.equalsIgnoreCase("background")) {
            params = ElementAttributes.colorToString(component.getBackground());
        } else if (name.equalsIgnoreCase("enabled")) {
            params = String.valueOf(component.isEnabled());
        } else if (name.equalsIgnoreCase("font")) {
            params = component.getFont().toString();
        } else if (name.equalsIgnoreCase("foreground")) {
            params = ElementAttributes.colorToString(component.getForeground());
        } else if (name.equalsIgnoreCase("tooltip")) {
            params = (component.getToolTipText() == null) ? "" : component.getToolTipText();
        } else if (name.equalsIgnoreCase("itemlist")) {

            int i = 0;
            ComboBoxModel model = component.getModel();

            // Loop through the list of items to build the itemlist
            if (model.getSize() > 0) {
                Object item = model.getElementAt(i);
                params = ElementAttributes.fixComma(String.valueOf(item));
            } else {
                params = "";
            }
            for (i = 1; i < model.getSize(); ++i) {
                Object item = model.getElementAt(i);
                String name1 = ElementAttributes.fixComma(String.valueOf(item));
                params = params.concat(",".concat(name1));
            }

        } else if (name.equalsIgnoreCase("value")) {
            // The cast assumes the selected item is a String. Items added from
            // Selectable.getObject could be other types.
            params = (String) component.getSelectedItem();
            if (params == null) {
                // This is a dummy drop down box with no data.
                // Return an empty string.
                params = "";
                // The baseline is set to "" before "" is selected, so this read does not fire
                // onchange. An empty box therefore reports "" from now on.
                syncUnchangedValue("");
                component.setSelectedItem("");
            }
        } else if (name.equalsIgnoreCase("visible")) {
            params = String.valueOf(component.isVisible());
        } else if (name.equalsIgnoreCase("reference")) {
            params = this.getAttribute("reference");
        } else if (name.equalsIgnoreCase("name")) {
            params = this.getAttribute("name");
            // Falls back from name to reference, then to "unknown", so this branch never yields
            // null or "".
            if (params == null || params.isEmpty()) {
                params = this.getAttribute("reference");
                if (params == null || params.isEmpty()) {
                    params = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this,name);
        }

        assert params != null;
        // This check still guards the return when assertions are disabled.
        if (params == null)
            throw new ParameterAccessException(this,name);

        // Every returned value is passed through makeStringXMLClean.
        return MapletContext.makeStringXMLClean(params);
    }

    /**
     * Sets the value of the specified parameter of the element
     *
     * @param pName the name of the parameter
     * @param pValue the new value of the parameter
     * @exception ComponentAccessException
     * @exception ParameterNotFoundException
     * @exception IllegalValueException
     */
    public void setParameter(String pName, String pValue) throws ComponentAccessException, ParameterNotFoundException, IllegalValueException {

        assert pName != null;
        assert pValue != null;
        try {
            JComboBox component = (JComboBox)this.getJComponent();

            if (pName.equalsIgnoreCase("background")) {
                component.setBackground(ElementAttributes.stringToColor(pValue));
            } else if (pName.equalsIgnoreCase("enabled")) {
                component.setEnabled(ElementAttributes.stringToBoolean(pValue));
            } else if (pName.equalsIgnoreCase("font")) {
                component.setFont(ElementAttributes.elementToFont(this.getMapletContext(),pValue));
            } else if (pName.equalsIgnoreCase("foreground")) {
                component.setForeground(ElementAttributes.stringToColor(pValue));
            } else if (pName.equalsIgnoreCase("itemlist")) {
                Object selectedItem = component.getSelectedItem();
                // Syncing null first means the item events fired while the list is emptied and
                // refilled find isValueChanged false (as long as nothing is selected), so onchange
                // does not run for those intermediate states.
                syncUnchangedValue(null); // We don't yet know what this value should be, since the list gets modified
                                             // next, but we don't want to fire an action for it either.
                listElements.removeAllElements();
                // invalidate only marks the layout stale. The revalidate call after the list is
                // filled redoes the layout.
                component.invalidate();

                // Create the list of items that will be shown in the drop down.
                // The items are given by name, separated by commas.
                String itemListValue = pValue;
                final StringBuffer text = new StringBuffer(itemListValue);

                Runnable textSetter = new Runnable() {
                    public void run() {
                        // Find first comma
                        int p = text.indexOf(",");
                        if (p == -1) {
                             // Only one item in the list
                            String name = ElementAttributes.fixComma2(text.toString());
                            listElements.addElement(name);
                        } else {
                            // Loop has to traverse all of the elements of the list
                            while (p != -1) {
                                // Take the next element
                                String name = ElementAttributes.fixComma2(text.substring(0, p));
                                // Insert an element in the list for each item
                                listElements.addElement(name);
                                // Delete the read info
                                text.delete(0, p + 1);
                                // Find next comma
                                p = text.indexOf(",");
                            }

                            // We add one more element to the list. This is not
                            // added in the while loop above because only values
                            // between commas are considered elements.
                            String name = ElementAttributes.fixComma2(text.toString());
                            listElements.addElement(name);
                        }
                    }
                };

                // invokeAndWait blocks until the list is filled, so the reads below see the new
                // items. It throws an Error if called on the event dispatch thread, so
                // setParameter("itemlist") must be called from another thread. An interrupt or an
                // exception in the runnable is only logged, and the list may be left partly
                // filled.
                try {
                    // Fill the list on the event dispatch thread.
                    SwingUtilities.invokeAndWait(textSetter);
                } catch (InterruptedException ex) {
                    WmiErrorLog.log(ex);
                } catch (InvocationTargetException ex) {
                    WmiErrorLog.log(ex);
                }

                // Now that the itemlist is set, set unchangedValue to the
                // last item in the itemlist
                int lastComma = pValue.lastIndexOf(',');
                if (lastComma == -1) {
                    syncUnchangedValue(ElementAttributes.fixComma2(pValue));
                } else {
                    syncUnchangedValue(ElementAttributes.fixComma2(pValue.substring(lastComma + 1)));
                }

                component.revalidate();

                // Now, restore the previous value.
                syncUnchangedValue(selectedItem);
                component.setSelectedItem(selectedItem);

            } else if (pName.equalsIgnoreCase("appenditem")) {

                // Appending does not touch the baseline or the selection. If nothing is selected,
                // the model may select the new item, and that can run onchange.
                listElements.addElement(pValue);
                component.revalidate();

            } else if (pName.equalsIgnoreCase("tooltip")) {
                // An empty string clears the tooltip instead of setting an empty one.
                if (pValue.equals("")) {
                    // An empty value clears the tooltip text.
                    component.setToolTipText(null);
                } else {
                    component.setToolTipText(pValue);
                }
            } else if (pName.equalsIgnoreCase("value")) {
                // Syncing before selecting makes a value set by the program look unchanged, so
                // onchange runs only for user changes. The value does not have to be in the list;
                // a non-editable JComboBox ignores an item its model lacks.
                syncUnchangedValue(pValue);

                // Lock the component tree while changing the selection.
                synchronized (component.getTreeLock()) {
                    component.setSelectedItem(pValue);
                }
            } else if (pName.equalsIgnoreCase("visible")) {
                component.setVisible(ElementAttributes.stringToBoolean(pValue));
            } else {
                throw new ParameterNotFoundException(this,pName);
            }

        } catch(ElementNotFoundException e) {
            // A missing element referenced by a parameter value, such as a font, is reported as an
            // illegal value.
            throw new IllegalValueException(e.getLocalizedMessage());
        }
    }

     /**
     * Returns the short name for the element.
     *
     * @return the short name for the element
     */
    public static String getAbbreviatedName() {
        return "DropDownBox";
    }

    /**
     * Returns an array of the attributes for the element.
     *
     * @return the element's attributes
     */
    public static Attribute[] getAttributes() {
        // These attribute names match the names accepted by getParameter and setParameter, apart
        // from appenditem, which is only set, and itemlist, which both methods accept.
        Attribute[] result = {
            new Attribute("appenditem",null,null,1,"Maplets:-Tools:-Attributes:-string",null),
            new Attribute("background",null,null,1,"Maplets:-Tools:-Attributes:-color",null),
            new Attribute("enabled","truefalse",null,1,null,"true"),
            new Attribute("font",null,"IDREF",1,"Maplets:-Tools:-Attributes:-font",null),
            new Attribute("foreground",null,null,1,"Maplets:-Tools:-Attributes:-color",null),
            new Attribute("halign",null,"{identical(left), identical(center), identical(right)}",1,null,"left"),
            new Attribute("height","nonnegint",null,1,null,null),
            new Attribute("itemlist",null,null,1,"Maplets:-Tools:-Attributes:-string",null),
            new Attribute("name",null,null,1,null,null),
            new Attribute("onchange",null,"IDREF",1,"Maplets:-Tools:-Attributes:-action",null),
            new Attribute("reference",null,"ID",1,null,null),
            new Attribute("tooltip",null,null,1,"Maplets:-Tools:-Attributes:-string",null),
            new Attribute("valign",null,"{identical(top), identical(center), identical(bottom)}",1,null,"center"),
            new Attribute("value",null,null,1,"Maplets:-Tools:-Attributes:-string",null),
            new Attribute("visible","truefalse",null,1,null,"true"),
            new Attribute("width","nonnegint",null,1,null,null)
        };

        return result;
    }

    /**
     * Returns the element's allowable content.
     *
     * @return the element's allowable content
     */
    public static Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // Only Selectable elements are allowed as content, matching the check in
                // createJComponent.
                String[] result = { "com.tallezo.maplets.elements.Selectable" };
                return result;
            }
        };
    }

    /**
     * Returns the name of the procedure that will perform
     * semantic checking on this element.
     *
     * @return the name of the semantic checking procedure
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-DropDownBox";
    }
}
