/*
 * Builds a Swing popup menu for one maplet element and fills it from the element's child XML
 * nodes. createJComponent sets the caption, visibility and enabled state from attributes. It then
 * visits the children in document order, looks up each child's referenced element in the maplet
 * context, and adds it as a separator or as that element's component. getParameter and
 * setParameter read and change the label and flags on the live menu, and the static methods
 * describe the element and its allowed content to the GUI builder.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Wraps a popup menu holding menu items, submenus and separators.
 */
public class MPopupMenu
        extends AbstractJComponentGettableMElement
        implements ParameterGettable, ParameterSettable
{

    /**
     * Create the JComponent for the "popupmenu" associated menu object
     */
    public JComponent createJComponent()
            throws ComponentAccessException
    {

        JComponent popupmenu = null;


        try
        {
            // Create instance of popup menu
            popupmenu = new JPopupMenu();

            // Get simple attributes
            String value = null;

            // Label
            value = getAttribute("caption");
            // The caption becomes the popup's label, and it is only set when the attribute is
            // non-empty.
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                ((JPopupMenu) popupmenu).setLabel(value);
            }

            // Visible
            value = getAttribute("visible");
            // Visible and enabled use the two-argument stringToBoolean with true, unlike
            // setParameter, which uses the one-argument form.
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                ((JPopupMenu) popupmenu).setVisible(ElementAttributes.stringToBoolean(value,
                        true));
            }


            // Enabled
            value = getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                ((JPopupMenu) popupmenu).setEnabled(ElementAttributes.stringToBoolean(value,
                        true));
            }
            // Now populate the menu
            MapletXmlElement element = getElement().getFirstChild();
            // Children are visited in document order, so the menu lists items in the order they
            // appear under the element.
            while (element != null)
            {
                MapletElement menuItem = getMapletContext().getElement(element.getAttribute(
                        "reference"));
                // Determine if it is a MMenu or a MMenuItem, or a MMenuSeparator
                assert (menuItem != null);
                // A reference that resolves to nothing, or to an element that is not MenuAddable,
                // triggers a warning and is skipped; the loop goes on with the next child.
                if ((menuItem == null) || !(menuItem instanceof MenuAddable))
                {

                    MapletError.showWarning("Cannot add element \""
                            + element.getAttribute("reference")
                            + "\" to PopupMenu.\nElement skipped.", "PopupMenu");
                }
                else if (menuItem instanceof MMenuSeparator)
                {
                    ((JPopupMenu) popupmenu).addSeparator();
                }
                else
                {
                    ((JPopupMenu) popupmenu).add(((MenuAddable) menuItem).getJComponent());
                }

                // Advancing here, after every branch, also moves past skipped children, so a bad
                // child cannot stall the loop.
                element = element.getNextSibling();

            }


        }

        catch (ExecutionException e)
        {
            // Only the localized message of the ExecutionException is carried into the
            // ComponentAccessException.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return popupmenu;
    }


    /**
     * Gets the value of a parameter.
     */
    public String getParameter(String key)
            throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException
    {

        String value = null;


        assert (key != null);

        JPopupMenu popupmenu = (JPopupMenu) getJComponent();


        // The caption is read from the live label, which is null when no caption was ever set;
        // that case reaches the null handling below.
        if (key.equalsIgnoreCase("caption"))
        {
            value = popupmenu.getLabel();
        }
        else if (key.equalsIgnoreCase("enabled"))
        {
            value = String.valueOf(popupmenu.isEnabled());
        }
        else if (key.equalsIgnoreCase("visible"))
        {
            value = String.valueOf(popupmenu.isVisible());
        }
        else if (key.equalsIgnoreCase("reference"))
        {
            value = getAttribute("reference");
        }
        else if (key.equalsIgnoreCase("name"))
        {
            value = getAttribute("name");
            if ((value == null) || value.equals(""))
            {
                value = getAttribute("reference");
                if ((value == null) || value.equals(""))
                {
                    value = "unknown";
                }

            }

        }
        else
        {
            throw new ParameterNotFoundException(this, key);
        }

        if (!(value != null))
        {
            assert (value != null);
        }


        // A null value, such as an unset caption, raises ParameterAccessException when assertions
        // are off; with assertions on, the assert above fails first.
        if (value == null)
        {
            throw new ParameterAccessException(this, key);
        }

        return MapletContext.makeStringXMLClean(value);
    }


    /**
     * Sets the value of a parameter.
     */
    public void setParameter(String key, String value)
            throws ComponentAccessException, ParameterNotFoundException, IllegalValueException
    {

        assert (key != null);
        assert (value != null);


        JPopupMenu popupmenu = (JPopupMenu) getJComponent();


        // Only caption, enabled and visible can be set; reference and name are read-only, and any
        // other key throws.
        if (key.equalsIgnoreCase("caption"))
        {
            popupmenu.setLabel(value);
        }
        else if (key.equalsIgnoreCase("enabled"))
        {
            popupmenu.setEnabled(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("visible"))
        {
            popupmenu.setVisible(ElementAttributes.stringToBoolean(value));
        }
        else
        {
            throw new ParameterNotFoundException(this, key);
        }
    }


    /**
     * Gets the MElement abbreviation
     */
    public static String getAbbreviatedName()
    {
        return "PopupMenu";
    }


    /**
     * Gets the element' attributes for the GUI builder wizards
     */
    public static Attribute[] getAttributes()
    {
        // Caption and enabled are handled by the element but are not listed for the builder here.
        return new Attribute[] {
                new Attribute("name", null, null,
                        1, null, null),
                new Attribute("reference", null,
                        "ID", 1, null, null),
                new Attribute("visible", "truefalse", null,
                        1, null, "true") };
    }


    /**
     * Get the element's content for the GUI builder wizards
     */
    public static Content getContent()
    {
        // The content list names MenuAddable, the same type that createJComponent requires of each
        // child before adding it.
        return new Content()
        {
            public String[] getContentList()
            {
                return new String[] { "com.tallezo.maplets.elements.MenuAddable" };

            }

        };
    }

    /**
     * Gets the procedure name into the Maple kernel
     */
    public static String getMapleProcedure()
    {
        // This is the Maple-side procedure path that corresponds to this element.
        return "Maplets:-Tools:-Elements:-PopupMenu";
    }

}
