/*
 * Wraps one referenced element's Swing component, or an empty transparent panel when no element is
 * referenced, so it can sit in a box layout with a chosen stretch direction. createJComponent
 * builds the component once, sets its maximum size from the fill attribute and centres its
 * alignment on both axes. Later calls return the cached component unchanged. dispose releases that
 * component and clears the cache, so a following createJComponent builds it again.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.elements.util.ComponentDisposal;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class is the Java implementation of the Maplet BoxCell element.
 */
public class MBoxCell extends AbstractJComponentGettableMElement{

    // The JComponent is created only once and then reused.
    JComponent theComponent = null;

    public JComponent createJComponent() throws ComponentAccessException
    {
        JComponent result = null;

        if (theComponent == null) {
            try {
                // Now extract the attributes.
                String elementRef = getAttribute("value");
                // An absent or empty value attribute is not an error: the cell gets an empty,
                // non-opaque JPanel instead.
                if (ElementAttributes.isAttributeNonEmpty(elementRef)) {
                    MapletElement element = getMapletContext().getElement(elementRef);
                    if (element instanceof JComponentGettable) {
                        theComponent = ((JComponentGettable) element).getJComponent();
                    }
                    else {
                        // A value naming an element that is not JComponentGettable fails here, and
                        // the catch below turns the failure into a ComponentAccessException.
                        throw new LayoutException("BoxCell contains an element (" + elementRef
                                + ") that cannot be placed in a layout."
                                + "\nPlease correct Maplet definition.");
                    }
                }
                else {
                    theComponent = new JPanel();
                    theComponent.setOpaque(false);
                }
                
                // Get the preferred size of the component.
                Dimension defaultDimension = theComponent.getPreferredSize();

                // Create the 3 constant maximum sizes to be used.
                final Dimension verticallyResizable = new Dimension(defaultDimension.width, Short.MAX_VALUE);
                // Short.MAX_VALUE acts as unlimited in the stretched direction, while the other
                // direction keeps the preferred size. With a preferred size of 120x30,
                // "horizontal" gives a maximum of 32767x30, "vertical" gives 120x32767 and "both"
                // gives 32767x32767.
                final Dimension horizontallyResizable = new Dimension(Short.MAX_VALUE, defaultDimension.height);
                final Dimension bothResizable = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);

                // Set default "fill" to "none", overridden if attribute exists.
                String fillVal = "none";
                if (ElementAttributes.isAttributeNonEmpty(getAttribute("fill"))) {
                    fillVal = getAttribute("fill");
                }
                
                // Change the maximum size of the component according to "fill" value.
                if (fillVal.equalsIgnoreCase("vertical")) {
                    theComponent.setMaximumSize(verticallyResizable);
                } else if (fillVal.equalsIgnoreCase("horizontal")) {
                    theComponent.setMaximumSize(horizontallyResizable);
                } else if (fillVal.equalsIgnoreCase("both")) {
                    theComponent.setMaximumSize(bothResizable);
                }
                
                // Ensure the resulting new maximum size is honoured.
                theComponent.setAlignmentX(Component.CENTER_ALIGNMENT);
                theComponent.setAlignmentY(Component.CENTER_ALIGNMENT);
                result = theComponent;
            } catch (Exception ex) {
                // Any failure while building, including a lookup error or the LayoutException
                // above, reaches the caller as ComponentAccessException with only the localized
                // message.
                throw new ComponentAccessException(ex.getLocalizedMessage());
            }
        } else {
            result = theComponent;
        }
        
        return result;
    }

    public static String getAbbreviatedName()
    {
        return "BoxCell";
    }

    public static Attribute[] getAttributes()
    {
        Attribute[] result = {
                new Attribute("fill",
                        "{identical(none), identical(horizontal)"
                        + ", identical(vertical), identical(both)}", null,
                        1, null, "none"),
                new Attribute("halign",
                        "{identical(left), identical(center)"
                        + ", identical(right), identical(full)}", null, 1,
                        null, null),
                new Attribute("hscroll",
                        "{identical(always), identical(never)"
                        + ", identical(as_needed)}", null, 1, null, "never"),
                new Attribute("valign",
                        "{identical(top), identical(center)"
                        + ", identical(bottom), identical(full)}", null, 1,
                        null, null),
                new Attribute("value",
                        null, "IDREF", 1, null, null),
                new Attribute("vscroll",
                        "{identical(always), identical(never)"
                        + ", identical(as_needed)}", null, 1, null, "never") };
        return result;
    }

    public static Content getContent()
    {
        return new Content() {
            public String[] getContentList()
            {
                String[] list = { "JComponentGettable" };
                return list;
            }
        };
    }

    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-BoxCell";
    }

    /**
     * Clearing theComponent makes the next createJComponent resolve and size the component again.
     * The superclass dispose runs last.
     */
    public void dispose() {
        if (theComponent != null) {
            ComponentDisposal.dispose(theComponent);
            theComponent = null;
        }
        super.dispose();
    }
}
