/*
 * Builds a Swing list box for a Maplet element and lets callers read and change its properties by
 * name. createJComponent walks the element's child nodes, resolves each child's reference
 * attribute to a Selectable element in the Maplet context, and puts that element's object into the
 * listElements model that the JList is then built on. Because that same model backs the JList, the
 * appenditem and itemlist parameters of setParameter change the shown items by editing
 * listElements directly. getParameter and setParameter reach the list through getJComponent. The
 * remaining methods describe the element's attributes, allowed children and Maple procedure for
 * syntax export.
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

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ListBox class for Maplets.
 *
 * @see com.tallezo.maplets.elements.MapletElement
 */
public class MListBox
        extends AbstractJComponentGettableMElement
        implements ParameterGettable, ParameterSettable, SyntaxExportable {
    /**
     * The Log4j category associated with this class.
     */
    private static final Category category = new Category("maplets.elements.MListBox");

    /**
     * The elements the ListBox is filled with.
     */
    private DefaultListModel listElements = new DefaultListModel();

    /**
     * Constructor
     */
    public MListBox() {
    }

    /**
     * Items are loaded before the JList is built so that the value attribute can select one of
     * them. The onchange listener is attached last, so selecting that initial value fires no
     * listener and does not run the action. An ExecutionException raised while building is logged
     * and rethrown as ComponentAccessException with its message.
     */
    protected JComponent createJComponent()
            throws ComponentAccessException {
        WMILogging.info(category, "Called createJComponent.");

        try {
            // set items
            for (Node i = getElement().getFirstChild();
                    i != null; i = i.getNextSibling()) {
                // Only element children are items; text and whitespace nodes between them are
                // skipped.
                if (i instanceof Element) {
                    MapletElement child = getMapletContext().getElement(
                            ((Element) i).getAttribute("reference"));
                    // The instanceof test is also false for null, so a missing reference and a
                    // child of the wrong type both fail here and stop the whole build.
                    if ((child == null) || !(child instanceof Selectable)) {
                        throw new ElementNotFoundException(
                                "Unable to access ListBox item element.");
                    }
                    // The model stores the object the Selectable hands back, not the element
                    // itself, so later selection lookups compare against those objects.
                    JavaObjectGettable gettable = (Selectable) child;
                    listElements.addElement(gettable.getObject());
                }
            }

            // create initial list
            JList component = new JList(listElements);

            // Each attribute below is applied only when it is non-empty; an absent or empty
            // attribute leaves the JList default in place.
            String strAttr = getAttribute("background");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                component.setBackground(ElementAttributes.stringToColor(strAttr));
            }

            strAttr = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                component.setEnabled(ElementAttributes.stringToBoolean(strAttr));
            }

            strAttr = getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                component.setFont(
                        ElementAttributes.elementToFont(getMapletContext(), strAttr));
            }

            strAttr = getAttribute("foreground");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                component.setForeground(ElementAttributes.stringToColor(strAttr));
            }

            strAttr = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                component.setToolTipText(strAttr);
            }

            strAttr = getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                // setSelectedValue selects the first item equal to this string and scrolls to it;
                // if no item is equal, for example when the items are not strings, nothing is
                // selected.
                component.setSelectedValue(strAttr, true);
            }

            strAttr = getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                component.setVisible(ElementAttributes.stringToBoolean(strAttr));
            }

            strAttr = getAttribute("onchange");
            if (ElementAttributes.isAttributeNonEmpty(strAttr)) {
                MapletElement action = getMapletContext().getElement(strAttr);

                // A null lookup result also fails this instanceof test, so the two assertions that
                // follow hold whenever they are reached.
                if (!(action instanceof MAction)) {
                    throw new TypeMismatchException(this, "onchange", "Action element");
                }

                Debug.assert_(action != null);
                Debug.assert_(action instanceof MAction);

                final MAction onchange = (MAction) action;

                component.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent event) {
                        // The action runs only for the final event of a change, including changes
                        // made from code through setSelectedValue. Events sent while the selection
                        // is still adjusting, such as during a mouse drag, do not run it.
                        if (!event.getValueIsAdjusting()) {
                            WMILogging.debug(category, "Value is Adjusting!!!");

                            onchange.execute();
                        }
                    }
                });
            }

            return component;
        }
        catch (ExecutionException e) {
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }

    /**
     * Parameter names are matched without regard to case, and every result is passed through
     * makeStringXMLClean before it is returned.
     */
    public String getParameter(String parameter)
            throws ComponentAccessException,
            ParameterNotFoundException,
            ParameterAccessException {
        WMILogging.info(category, "Called getParameter on parameter \"" + parameter + "\".");

        Debug.precondition(parameter != null);
        Debug.precondition(!parameter.equals(""));

        String result = null;
        JList listBox = (JList) getJComponent();

        if (parameter.equalsIgnoreCase("background")) {
            result = ElementAttributes.colorToString(listBox.getBackground());
        } else if (parameter.equalsIgnoreCase("enabled")) {
            result = String.valueOf(listBox.isEnabled());
        } else if (parameter.equalsIgnoreCase("itemlist")) {
            // Items are joined with commas after each goes through fixComma. For three items,
            // arrString[0] starts the result and the loop at the end appends "," plus each of the
            // other two. An empty model gives "".
            ListModel listModel = listBox.getModel();
            String[] arrString = new String[listModel.getSize()];

            for (int i = 0; i < listModel.getSize(); i++) {
                arrString[i] = String.valueOf(listModel.getElementAt(i));
            }

            if (arrString.length > 0) {
                result = ElementAttributes.fixComma(arrString[0]);
            } else {
                result = "";
            }

            for (int i = 1; i < arrString.length; i++) {
                result = result.concat(",".concat(ElementAttributes.fixComma(arrString[i])));
            }
        } else if (parameter.equalsIgnoreCase("font")) {
            result = listBox.getFont().toString();
        } else if (parameter.equalsIgnoreCase("foreground")) {
            result = ElementAttributes.colorToString(listBox.getForeground());
        } else if (parameter.equalsIgnoreCase("tooltip")) {
            // getToolTipText returns null when no tooltip is set, which is returned as "".
            result = (listBox.getToolTipText() == null) ? "" : listBox.getToolTipText();
        } else if (parameter.equalsIgnoreCase("value")) {
            // All selected values are joined the same way as itemlist, in the order
            // getSelectedValues returns them, so a multiple selection comes back as one
            // comma-separated string; no selection gives "".
            Object[] selections = listBox.getSelectedValues();
            String[] arrString = new String[selections.length];

            for (int i = 0; i < selections.length; i++) {
                arrString[i] = String.valueOf(selections[i]);
            }

            if (arrString.length > 0) {
                result = ElementAttributes.fixComma(arrString[0]);
            } else {
                result = "";
            }

            for (int i = 1; i < arrString.length; i++) {
                result = result.concat(",".concat(ElementAttributes.fixComma(arrString[i])));
            }
        } else if (parameter.equalsIgnoreCase("visible")) {
            result = String.valueOf(listBox.isVisible());
        } else {
            // Any name not handled above, including appenditem, which can only be set, is reported
            // as not found.
            throw new ParameterNotFoundException(this, parameter);
        }

        Debug.postcondition(result != null);

        if (result == null) {
            throw new ParameterAccessException(this, parameter);
        }

        WMILogging.info(category, "getParameter returned \"" + result + "\".");

        return MapletContext.makeStringXMLClean(result);
    }

    /**
     * Parameter names are matched without regard to case, as in getParameter. An
     * ElementNotFoundException raised while applying a value is logged and rethrown as
     * IllegalValueException.
     */
    public void setParameter(String parameter,
                             String value)
            throws ComponentAccessException,
            ParameterNotFoundException,
            ParameterAccessException,
            IllegalValueException {
        WMILogging.info(category, "Called setParameter(\"" + parameter +
                "\", \"" + value + "\").");

        Debug.precondition(parameter != null);
        Debug.precondition(!parameter.equals(""));
        Debug.precondition(value != null);

        try {
            JList listBox = (JList) getJComponent();

            if (parameter.equalsIgnoreCase("background")) {
                listBox.setBackground(ElementAttributes.stringToColor(value));
            } else if (parameter.equalsIgnoreCase("enabled")) {
                listBox.setEnabled(ElementAttributes.stringToBoolean(value));
            } else if (parameter.equalsIgnoreCase("font")) {
                listBox.setFont(ElementAttributes.elementToFont(getMapletContext(), value));
            } else if (parameter.equalsIgnoreCase("foreground")) {
                listBox.setForeground(ElementAttributes.stringToColor(value));
            } else if (parameter.equalsIgnoreCase("tooltip")) {
                // An empty string removes the tooltip by setting null, which getParameter reports
                // back as "".
                listBox.setToolTipText(value.equals("") ? null : value);
            } else if (parameter.equalsIgnoreCase("appenditem")) {
                // appenditem adds the whole value as one item at the end, without splitting on
                // commas or passing it through fixComma2.
                listElements.addElement(value);
                listBox.revalidate();
            } else if (parameter.equalsIgnoreCase("itemlist")) {
                // itemlist replaces every item, so the model is emptied before the new ones are
                // added.
                listElements.clear();
                listBox.invalidate();

                int index = value.indexOf(',');

                if (index != -1) {
                    while (index != -1) {
                        listElements.addElement(
                                ElementAttributes.fixComma2(value.substring(0, index)));
                        value = value.substring(index + 1, value.length());
                        index = value.indexOf(',');
                    }

                    listElements.addElement(ElementAttributes.fixComma2(value));
                } else {
                    // A value with no comma becomes exactly one item.
                    listElements.addElement(ElementAttributes.fixComma2(value));
                }

                listBox.revalidate();
            } else if (parameter.equalsIgnoreCase("value")) {
                // This selects at most one item, the first one equal to the value. It does not
                // split a comma-joined list such as the one getParameter("value") can return.
                listBox.setSelectedValue(value, true);
            } else if (parameter.equalsIgnoreCase("visible")) {
                listBox.setVisible(ElementAttributes.stringToBoolean(value));
            } else {
                throw new ParameterNotFoundException(this, parameter);
            }
        }
        catch (ElementNotFoundException e) {
            WMILogging.info(category, e.toString());
            throw new IllegalValueException(e.getLocalizedMessage());
        }
    }

    /**
     * Retrieves an array containing integers, which represent which items in the list are currently selected
     *
     * @return An array containing indices of selected items, or an empty array if nothing is
     *         selected.
     */
    public int[] getSelectedIds()
            throws ComponentAccessException {
        // Indices refer to positions in listElements and come back in ascending order.
        JList component = (JList) getJComponent();

        return component.getSelectedIndices();
    }

    // SyntaxExportable Methods

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAbbreviatedName()
     */
    public String getAbbreviatedName() {
        // The element name used for syntax export.
        return "ListBox";
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getAttributes()
     */
    public Attribute[] getAttributes() {
        // Each call builds a new array. The entries cover the names read in createJComponent and
        // handled by setParameter, plus image and reference. Only enabled and visible carry the
        // "truefalse" setting and the value "true".
        return new Attribute[]{
                new Attribute("appenditem", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-string",
                        null),
                new Attribute("background", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-color",
                        null),
                new Attribute("enabled", "truefalse", null,
                        1,
                        null, "true"),
                new Attribute("font", null, "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-font",
                        null),
                new Attribute("foreground", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-color",
                        null),
                new Attribute("image", null, "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-image",
                        null),
                new Attribute("itemlist", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-string",
                        null),
                new Attribute("onchange", null, "IDREF",
                        1,
                        "Maplets:-Tools:-Attributes:-action",
                        null),
                new Attribute("reference", null, "ID",
                        1,
                        null, null),
                new Attribute("tooltip", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-string",
                        null),
                new Attribute("value", null, null,
                        1,
                        "Maplets:-Tools:-Attributes:-string",
                        null),
                new Attribute("visible", "truefalse", null,
                        1,
                        null, "true")};
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getContent()
     */
    public Content getContent() {
        // Only Selectable children are allowed, which matches the type check createJComponent
        // applies to each child element.
        return new Content() {
            public String[] getContentList() {
                return new String[]{
                        "com.tallezo.maplets.elements.Selectable"
                };
            }
        };
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleProcedure()
     */
    public String getMapleProcedure() {
        // The Maple procedure name paired with this element.
        return "Maplets:-Tools:-Elements:-ListBox";
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getMapleCleanUpProcedure()
     */
    public String getMapleCleanUpProcedure() {
        // No clean-up procedure is given for a list box.
        return null;
    }

    /*
     * @see com.tallezo.maplets.syntax.SyntaxExportable#getPresentations()
     */
    public String[] getPresentations() {
        // Swing is the only presentation listed.
        return new String[]{
                "swing"
        };
    }
}
