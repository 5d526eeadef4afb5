/*
 * Wraps a Swing JComboBox as a maplet element whose items, selection and appearance come from the
 * element's XML attributes and child item references. createJComponent builds the box once;
 * getParameter and setParameter then read and change the live component by attribute name. The
 * optional onchange action runs from an item listener that compares the current selection against
 * valueLastSynced. Every code path that changes the selection in code first records the new value
 * with syncUnchangedValue, so the listener sees no change and does not run the action for those
 * changes.
 */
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

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Item children must be Selectable elements, as getContent declares, and each child's getObject()
 * value becomes one entry in the list.
 */
public class MComboBox extends AbstractJComponentGettableMElement
                       implements ParameterGettable,
                                  ParameterSettable {

    /**
     * Set by createJComponent and cleared by dispose; the selection-tracking methods assert that
     * it is non-null when they run.
     */
    JComboBox theComboBox = null;
    /**
     * Last selection treated as already seen; it starts as "" and is updated after every item
     * event, so the onchange action fires only when the selection differs from this value.
     */
    private Object valueLastSynced = "";


    // Changes can occur because:
    // (1) user has typed into a combobox
    // (2) user has selected a new combobox item
    protected boolean isValueChanged() {
        assert theComboBox != null;

        // A null here means the item list was emptied, for example by an itemlist rebuild. If a
        // real item is now selected, the field is reset to "" and the change is reported, so the
        // first selection after an empty list still runs the action; the listener then syncs to
        // the actual item.
        if (valueLastSynced == null) {
            Object value = theComboBox.getSelectedItem();
            if (value == null) {
                // valueLastSynced is null due to a valueless combobox item list.
                return false;
            }

            // Enforce the post-condition
            // valueLastSynced !=null
            valueLastSynced = "";
            return true;
        }

        // Uses equals, not identity, so selecting "a" when "a" was last synced counts as unchanged
        // even if the two are different String objects.
        return !valueLastSynced.equals(theComboBox.getSelectedItem());
    }

    /**
     * Records whatever is selected now. The listener calls it after every item event, and creation
     * calls it after applying the value attribute.
     */
    protected void syncUnchangedValue() {
        assert theComboBox != null;

        valueLastSynced = theComboBox.getSelectedItem();
    }

    /**
     * Records a given value before code changes the selection or items, so the item event that
     * follows compares equal and does not run the action.
     */
    private void syncUnchangedValue(Object value) { 
        assert theComboBox != null;

        valueLastSynced = value;
    }

    /**
     * Builds a new JComboBox and applies each optional attribute only when it is non-empty, except
     * value, which is applied whenever present. Any ExecutionException raised during the build is
     * rethrown as a ComponentAccessException carrying the same message.
     */
    public JComponent createJComponent() throws ComponentAccessException {
        // need height and width values in order to set the preferredSize
        // of the theComboBox.
        int width = -1;
        int height = -1;
        // Used to set the horiz/vertical alignment of the text displayed
        // in JComboBox: -1 = left/top, 0 = center, 1 = right/bottom
        int halignValue = -1;
        int valignValue = 0;

        try {
            theComboBox = new JComboBox();
            String attrValue;

            attrValue = getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                theComboBox.setBackground(
                                 ElementAttributes.stringToColor(attrValue));
            }

            attrValue = getAttribute("editable");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                theComboBox.setEditable(
                              ElementAttributes.stringToBoolean(attrValue));
            }

            attrValue = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                theComboBox.setEnabled(
                              ElementAttributes.stringToBoolean(attrValue));
            }

            attrValue = getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                theComboBox.setFont(
                         ElementAttributes.elementToFont(
                                              getMapletContext(), attrValue));
            }

            attrValue = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                theComboBox.setForeground(
                                 ElementAttributes.stringToColor(attrValue));
            }

            attrValue = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                // '__newline__' in the tooltip attribute will be replaced
                // with a '<br>' HTML break character.
                String escapedValue = ElementAttributes.replace(
                                          attrValue, "__newline__", "<br>");
                // Only a tooltip that contained the marker is wrapped as HTML. For example,
                // "a__newline__b" becomes "<html>a<br>b</html>", while "plain" is set unchanged.
                if (!escapedValue.equals(attrValue)) {
                    attrValue = "<html>".concat(escapedValue)
                                        .concat("</html>");
                }

                theComboBox.setToolTipText(attrValue);
            }

            // Walks the child elements in document order and looks up each one by its reference
            // attribute. A missing target or a target that is not Selectable stops the build with
            // ElementNotFoundException.
            MapletXmlElement child = getElement().getFirstChild();
            while (child != null) {
                MapletElement el;

                el = getMapletContext().getElement(
                                 child.getAttribute("reference"));
                if (el == null || !(el instanceof Selectable)) {
                    throw new ElementNotFoundException(
                                     "Unable to access ComboBox item element.");
                }

                Selectable selectable = (Selectable) el;
                theComboBox.addItem(selectable.getObject());
                child = child.getNextSibling();
             }

             // the value attribute must be after the items are added.
            attrValue = getAttribute("value");
            // Unlike the other attributes, only null is skipped here, so an empty value attribute
            // is still passed to setSelectedItem. syncUnchangedValue then stores whatever the box
            // actually selected.
            if (attrValue != null) {
                theComboBox.setSelectedItem(attrValue);
                syncUnchangedValue();
            }

            attrValue = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                theComboBox.setVisible(
                              ElementAttributes.stringToBoolean(attrValue));
            }

            attrValue = getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {

                MapletElement element =
                                getMapletContext().getElement(attrValue);

                if (!(element instanceof MAction)) {
                     throw new TypeMismatchException(
                                  this, "onchange",
                                              "Action element");
                }

                assert element != null;
                assert element instanceof MAction;
                final MAction action = (MAction)element;

                // The listener is added after the initial value is set, so that selection never
                // runs the action. A selection change fires a deselect event and then a select
                // event, but the first call syncs the value, so the action runs once per change.
                theComboBox.addItemListener (new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (isValueChanged()) {
                            action.execute();
                        }
                        syncUnchangedValue();
                    }
                });
            }

            // Any unrecognised text leaves the default: left for halign here and center for valign
            // below.
            attrValue = getAttribute("halign");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                if (attrValue.equalsIgnoreCase("center")) {
                    halignValue = 0;
                } else if (attrValue.equalsIgnoreCase("right")) {
                    halignValue = 1;
                }
            }

            attrValue = getAttribute("valign");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                if (attrValue.equalsIgnoreCase("top")) {
                    valignValue = -1;
                } else if (attrValue.equalsIgnoreCase("bottom")) {
                    valignValue = 1;
                }
            }

            attrValue = getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                width = Integer.valueOf(attrValue).intValue();
            }

            attrValue = getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(attrValue)) {
                height = Integer.valueOf(attrValue).intValue();
            }

            // respect the size parameters
            Dimension size = theComboBox.getPreferredSize();
            // Width and height both start at -1, so this branch runs unless both attributes were
            // given as 0. For example, width="120" with no height keeps the default height and
            // sets the width to 120.
            if ((width != 0) || (height != 0)) {

                if (width > 0) {
                    size.width = width;
                }
                if (height > 0) {
                    size.height = height;
                }

                theComboBox.setPreferredSize(size);
            }

            // the minimum/maximum size is now the same as the preferred size
            theComboBox.setMinimumSize(size);
            theComboBox.setMaximumSize(size);

            // A custom renderer is installed only when the alignment differs from the default left
            // and center.
            if (halignValue != -1 || valignValue != 0) {
                // Customize how contents are rendered within the JComboBox
                DefaultListCellRenderer renderer =
                             new DefaultListCellRenderer();

                if (halignValue == -1) {
                    renderer.setHorizontalAlignment(JLabel.LEFT);
                } else if (halignValue == 0) {
                    renderer.setHorizontalAlignment(JLabel.CENTER);
                } else {
                    renderer.setHorizontalAlignment(JLabel.RIGHT);
                }

                if (valignValue == -1) {
                    renderer.setVerticalAlignment(JLabel.TOP);
                } else if (valignValue == 0) {
                    renderer.setVerticalAlignment(JLabel.CENTER);
                } else {
                    renderer.setVerticalAlignment(JLabel.BOTTOM);
                }

                theComboBox.setRenderer(renderer);
            }

        } catch (ExecutionException ee) {
            throw new ComponentAccessException(ee.getLocalizedMessage());
        }

        return theComboBox;
    }

    /**
     * Reads the live component, creating it through getJComponent if needed, and not the original
     * attributes. An unknown name throws ParameterNotFoundException, and every result passes
     * through makeStringXMLClean.
     */
    public String getParameter(String name)
        throws
            ComponentAccessException,
            ParameterNotFoundException,
            ParameterAccessException {

        assert name != null;

        JComboBox comboBox = (JComboBox) getJComponent();

        String value = null;
        if (name.equalsIgnoreCase("background")) {
            value = ElementAttributes.colorToString(comboBox.getBackground());
        } else if (name.equalsIgnoreCase("editable")) {
            value = String.valueOf(comboBox.isEditable());
        } else if (name.equalsIgnoreCase("enabled")) {
            value = String.valueOf(comboBox.isEnabled());
        } else if (name.equalsIgnoreCase("font")) {
            value = comboBox.getFont().toString();
        } else if (name.equalsIgnoreCase("foreground")) {
            value = ElementAttributes.colorToString(comboBox.getForeground());
        } else if (name.equalsIgnoreCase("tooltip")) {
            value = (comboBox.getToolTipText() == null) ? "" : comboBox.getToolTipText();
        } else if (name.equalsIgnoreCase("itemlist")) {
            // Joins the items with commas after applying fixComma to each one. For items a, b and
            // c, the result is fixComma("a") + "," + fixComma("b") + "," + fixComma("c"). An empty
            // model gives "".
            ComboBoxModel model = comboBox.getModel();
            String addString = "";
            value = "";

            if (model.getSize() > 0) {
                value = ElementAttributes.fixComma(String.valueOf(model.getElementAt(0)));
            } else {
                value = "";
            }

            for (int i = 1; i < model.getSize(); i++) {
                addString = addString.concat(",");
                addString = addString.concat(ElementAttributes.fixComma(String.valueOf(model.getElementAt(i))));

                value = value.concat(addString);
                addString = "";
            }

        } else if (name.equalsIgnoreCase("value")) {
            // The getSelectedItem() method can return an Object rather
            // than a simple String. Care is taken here to always make
            // attribute results a String.
            Object obj = comboBox.getSelectedItem();
            // getSelectedItem can also return text typed into an editable box, so the selected
            // value is read as a String here.
            value = (String) obj;

            // value is null if combobox itemlist is empty
            // regardless, the value parameter must be a String.
            if (value == null) {
                // With nothing selected, the call reports "" and also makes "" the selection. It
                // syncs "" first so the resulting item event does not run the onchange action.
                value = "";

                // syncUnchangedValue will ensure that the post-condition
                // "valueLastSynced !=null" is satisfied
                syncUnchangedValue("");
                comboBox.setSelectedItem("");
            }
        } else if (name.equalsIgnoreCase("visible")) {
            value = String.valueOf(comboBox.isVisible());
        } else if (name.equalsIgnoreCase("reference")) {
            value = getAttribute("reference");
        } else if (name.equalsIgnoreCase("name")) {
            // Falls back from name to reference and then to "unknown" when a value is null or
            // identical to the "" literal.
            value = getAttribute("name");
            if ((value == null) || (value == "")) {
                value = getAttribute("reference");
                if ((value == null) || (value == "")) {
                    value = "unknown";
                }
            }
        } else {
            // throw exception -- the parameter (attr) name is invalid
            throw new ParameterNotFoundException(this, name);
        }

        assert value != null;
        if (value == null) {
            throw new ParameterAccessException(this, name);
        }

        return MapletContext.makeStringXMLClean(value);
    }

    /**
     * Applies one attribute to the live component. ElementNotFoundException, which can come from a
     * font lookup, is reported as IllegalValueException.
     */
    public void setParameter(String attributeName, String attributeValue)
        throws
            ComponentAccessException,
            ParameterNotFoundException,
            IllegalValueException {

        assert attributeName != null;
        assert attributeValue != null;

        try {
            JComboBox comboBox = (JComboBox) getJComponent();

            if (attributeName.equalsIgnoreCase("background")) {
                comboBox.setBackground(
                           ElementAttributes.stringToColor(attributeValue));
            } else if (attributeName.equalsIgnoreCase("editable")) {
                comboBox.setEditable(
                            ElementAttributes.stringToBoolean(attributeValue));
            } else if (attributeName.equalsIgnoreCase("enabled")) {
                comboBox.setEnabled(
                            ElementAttributes.stringToBoolean(attributeValue));
            } else if (attributeName.equalsIgnoreCase("font")) {
                comboBox.setFont(
                          ElementAttributes.elementToFont(
                                                 getMapletContext(), attributeValue));
            } else if (attributeName.equalsIgnoreCase("foreground")) {
                comboBox.setForeground(
                                ElementAttributes.stringToColor(attributeValue));
            } else if (attributeName.equalsIgnoreCase("itemlist")) {
                // Rebuilds the item list from a comma-separated string and keeps the previous
                // selection. Each value is synced before it is added or selected, so none of the
                // item events this rebuild fires runs the onchange action.
                int indexOfComma = 0;
                Object value = comboBox.getSelectedItem();

                // Syncing null before removeAllItems lets isValueChanged see the empty box as
                // unchanged when the deselection event arrives.
                syncUnchangedValue(null);
                comboBox.removeAllItems();

                indexOfComma = attributeValue.indexOf(',');

                // For example, "x,y,z" is split at each comma and adds fixComma2("x"),
                // fixComma2("y") and fixComma2("z") in that order. A string with no comma adds a
                // single item.
                if (indexOfComma == -1) {
                    // add a simple string value
                    syncUnchangedValue(ElementAttributes.fixComma2(attributeValue));
                    comboBox.addItem(ElementAttributes.fixComma2(attributeValue));
                } else {
                    // add each comma-delimited value
                    while (indexOfComma != -1) {

                        syncUnchangedValue(ElementAttributes.fixComma2(attributeValue.substring(0,indexOfComma)));
                        comboBox.addItem(ElementAttributes.fixComma2(attributeValue.substring(0,indexOfComma)));

                        attributeValue = attributeValue.substring(indexOfComma + 1,attributeValue.length());

                        indexOfComma = attributeValue.indexOf(',');
                    }

                    syncUnchangedValue(ElementAttributes.fixComma2(attributeValue));
                    comboBox.addItem(ElementAttributes.fixComma2(attributeValue));
                }

                // reset the value to what it was
                syncUnchangedValue(value);
                // Restores the selection from before the rebuild. The value is synced first so
                // that the restore does not count as a user change.
                comboBox.setSelectedItem(value);
            } else if (attributeName.equalsIgnoreCase("appenditem")) {
                // Appends the raw string to the end of the list, with no comma splitting and no
                // fixComma2.
                comboBox.addItem(attributeValue);
            } else if (attributeName.equalsIgnoreCase("tooltip")) {
                // An empty string clears the tooltip by setting it to null. Unlike creation, the
                // __newline__ marker is not replaced here.
                comboBox.setToolTipText(attributeValue.equals("") ? null : attributeValue);
            } else if (attributeName.equalsIgnoreCase("value")) {
                // setSelectedItem takes any Object,
                // but our attributes get strings.
                syncUnchangedValue(attributeValue);
                // The value is synced before selecting it, so setting value through this call
                // never runs the onchange action.
                comboBox.setSelectedItem(attributeValue);
            } else if (attributeName.equalsIgnoreCase("visible")) {
                comboBox.setVisible(
                            ElementAttributes.stringToBoolean(attributeValue));
            } else {
                throw new ParameterNotFoundException(this, attributeName);
            }
        } catch (ElementNotFoundException akka) {
            throw new IllegalValueException(akka.getLocalizedMessage());
        }
    }

    public static String getAbbreviatedName() {
        return "ComboBox";
    }

    /**
     * Declares every attribute this element accepts, with the Maple type names used for each one.
     * The names match the cases handled in createJComponent, getParameter and setParameter.
     */
    public static Attribute[] getAttributes() {
        Attribute[] attr =
          new Attribute[] {
            new Attribute(
                     "appenditem",
                     null,
                     null,
                     1,
                     "Maplets:-Tools:-Attributes:-string",
                     null),
            new Attribute(
                     "background",
                     null,
                     null,
                     1,
                     "Maplets:-Tools:-Attributes:-color",
                     null),
            new Attribute(
                     "editable",
                     "truefalse",
                     null,
                     1,
                     null,
                     "true"),
            new Attribute(
                     "enabled",
                     "truefalse",
                     null,
                     1,
                     null,
                     "true"),
            new Attribute(
                     "font",
                     null,
                     "IDREF",
                     1,
                     "Maplets:-Tools:-Attributes:-font",
                     null),
            new Attribute(
                     "foreground",
                     null,
                     null,
                     1,
                     "Maplets:-Tools:-Attributes:-color",
                     null),
            new Attribute(
                     "halign",
                     null,
                     "{identical(left), identical(center), identical(right)}",
                     1,
                     null,
                     "left"),
            new Attribute(
                     "height",
                     "nonnegint",
                     null,
                     1,
                     null,
                     null),
            new Attribute(
                     "itemlist",
                     null,
                     null,
                     1,
                     "Maplets:-Tools:-Attributes:-string",
                     null),
            new Attribute(
                     "name",
                     null,
                     null,
                     1,
                     null,
                     null),
            new Attribute(
                     "onchange",
                     null,
                     "IDREF",
                     1,
                     "Maplets:-Tools:-Attributes:-action",
                     null),
            new Attribute(
                     "reference",
                     null,
                     "ID",
                     1, null,
                     null),
            new Attribute(
                     "tooltip",
                     null,
                     null,
                     1,
                     "Maplets:-Tools:-Attributes:-string",
                     null),
            new Attribute(
                     "valign",
                     null,
                     "{identical(top), identical(center), identical(bottom)}",
                     1,
                     null,
                     "center"),
            new Attribute(
                     "value",
                     null,
                     null,
                     1,
                     "Maplets:-Tools:-Attributes:-string",
                     null),
            new Attribute(
                     "visible",
                     "truefalse",
                     null,
                     1,
                     null,
                     "true"),
            new Attribute(
                     "width",
                     "nonnegint",
                     null,
                     1,
                     null,
                     null)
          };
        return attr;
    }

    /**
     * Declares Selectable as the only allowed child type, which matches the cast used in the item
     * loop of createJComponent.
     */
    public static Content getContent() {
        return new Content() {
            public String[] getContentList() {
                String[] names = new String[] {
                     "com.tallezo.maplets.elements.Selectable"
                };
                return names;
            }
        };
    }

    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-ComboBox";
    }

    /**
     * Drops the component and the tracked value before the superclass cleanup runs;
     * valueLastSynced is left null afterwards.
     */
    public void dispose() {
        this.theComboBox = null;
        this.valueLastSynced = null;
        super.dispose();
    }
}
