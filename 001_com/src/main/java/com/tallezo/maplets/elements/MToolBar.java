package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maplet element backed by a Swing JToolBar. It is filled with the Actions of its MToolBarButton
 * children and with separators, in document order.
 */
public class MToolBar extends AbstractJComponentGettableMElement
    implements ParameterGettable, ParameterSettable, SyntaxExportable
{
    private static final Category category = new Category("maplets.elements.MToolBar");

   /*
    ****************************************************************************
    ** MGETTABLE AND MCONTAINER FUNCTIONS
    ****************************************************************************
    */
    
    /**
     * This method returns a JComponent for this toolbar element.
     * It builds the component from the attributes of the element and
     * performs any binding necessary for the component.
     *
     */
    public JComponent createJComponent()
        throws ComponentAccessException 
    {
        Object o = null; 
        WMILogging.info(category, "Called createJComponent.");
        try {
            JToolBar base = new JToolBar();
    
           /*
            * Perform each type of binding.
            */
    
            String enabledPropertyValue = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabledPropertyValue)) {
                base.setEnabled(ElementAttributes.stringToBoolean(enabledPropertyValue));
            }

            String visiblePropertyValue = this.getAttribute(
                    "visible");
                // Only "enabled" and "visible" are applied. A toolbar has no caption or colour
                // attributes here.
                if (ElementAttributes.isAttributeNonEmpty(visiblePropertyValue)) {
                    base.setVisible(ElementAttributes.stringToBoolean(visiblePropertyValue));
                }
            
            /*
             * Add the button elements to the toolbar. Obtain the 
             * button element and fetch the Action it contains in order
             * to construct the toolbar button.
             */
            for (Node child = this.getElement().getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    // Each child is found through its "reference" attribute. A reference that
                    // resolves to nothing, or to an element of another type, is skipped without
                    // error.
                    MapletElement childElement = this.getMapletContext()
                        .getElement(((Element) child).getAttribute("reference"));
                    if (childElement != null) {
                        if (childElement instanceof MToolBarButton) {
                            // The button supplies an Action rather than a component.
                            // JToolBar.add(Action) creates the button, so later changes to the
                            // Action, such as its enabled state or name, show on the toolbar.
                            base.add((Action) ((MToolBarButton) childElement).getObject());
                        } else if (childElement instanceof MToolBarSeparator) {
                            base.addSeparator();
                        }
                    }
                }
            }
            
            return base;
        } catch(ExecutionException eex) {
            WMILogging.info(category, eex.toString());
            throw new ComponentAccessException(eex.getLocalizedMessage());
        }
    }
    
   /*
    ****************************************************************************
    ** MPARAMETERSETTABLE AND MPARAMETERGETTABLE FUNCTIONS
    ****************************************************************************
    */
    
    /**
     * This method is called when an application-level programmer attempts
     * to retrieve the value of one of this toolbar's parameters.
     *
     * @param name the parameter whose value is to be returned
     * @return the value of the parameter as a string
     * @throws ComponentAccessException if there is an error accessing the component for this element
     * @throws ParameterNotFoundException if the given parameter name is not a parameter of this element
     * @throws ParameterAccessException if there is an error getting the value of the parameter
     */
    public String getParameter(String name)
        throws ComponentAccessException, ParameterNotFoundException,
            ParameterAccessException 
    {
        Object o = null;
        WMILogging.info(category, "Called getParameter on parameter \"" + name + "\".");
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        final JToolBar base = (JToolBar)this.getJComponent();
        String toReturn = null;

        // Only "enabled" and "visible" are recognised. Any other name raises
        // ParameterNotFoundException.
        if (name.equalsIgnoreCase("enabled"))
            toReturn = String.valueOf(base.isEnabled());
        else if (name.equalsIgnoreCase("visible"))
           toReturn = String.valueOf(base.isVisible());
        else
            throw new ParameterNotFoundException(this, name);

        Debug.postcondition(toReturn != null);
        if (toReturn == null) {
            throw new ParameterAccessException(this, name);
        }
        WMILogging.info(category, "getParameter returned \"" + toReturn + "\".");
        this.getMapletContext();
        toReturn = MapletContext.makeStringXMLClean(toReturn);
        return toReturn;
    }

    /**
     * This method is called when an application-level programmer attempts
     * to set the value of one of this toolbar's parameters.
     *
     * @param name the parameter to be set
     * @param value the value to set for the parameter
     * @throws ComponentAccessException if there is an error accessing the component for this element
     * @throws ParameterNotFoundException if the given parameter name is not a parameter of this element
     * @throws IllegalValueException if the given parameter value is illegal
     */
    public void setParameter(String name, String value)
        throws ComponentAccessException, ParameterNotFoundException, 
            IllegalValueException 
    {
        WMILogging.info(category, "Called setParameter(\"" + name + "\", \"" + value + "\").");
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        Debug.precondition(value != null);

        // If name matches neither branch, ParameterNotFoundException is thrown.
        final JToolBar base = (JToolBar)this.getJComponent();

            if (name.equalsIgnoreCase("enabled"))
               base.setEnabled(ElementAttributes.stringToBoolean(value));
            else if (name.equalsIgnoreCase("visible"))
           base.setVisible(ElementAttributes.stringToBoolean(value));
            else
               throw new ParameterNotFoundException(this, name);
    }
    
   /*
    ****************************************************************************
    ** SYNTAXEXPORTABLE FUNCTIONS
    ****************************************************************************
    */

    public java.lang.String getAbbreviatedName() {
        return "ToolBar";
    } /*getAbbreviatedName*/
    
    
    /**
     * "enabled" is read by createJComponent but is not listed in this export table.
     */
    public Attribute[] getAttributes() {
        return new Attribute[] {
            // REFERENCE = name
            new Attribute(
                    "reference", null, "ID", 1, null, null),
                // VISIBLE = AnyTrueFalse
                new Attribute(
                    "visible", "truefalse", null, 1, null, "true"),
        };
    } /*getAttributes*/

    
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // These are the only child element types createJComponent acts on.
                return new String[] {
                    "com.tallezo.maplets.elements.MToolBarButton",
                    "com.tallezo.maplets.elements.MToolBarSeparator"
                };
            }
        };
    } /*getContent*/
    
    
    public java.lang.String getMapleProcedure() {
       return "Maplets:-Tools:-Elements:-ToolBar";
    } /*getMapleProcedure*/

    
    public java.lang.String getMapleCleanUpProcedure() {
       return null;
    } /*getMapleCleanUpProcedure*/
    
    
    /**
     * This method returns an array of strings containing the types of
     * presentations supported by this element.
     *
     * @return an array of strings containing the types of presentations 
     *     supported by this element
     */
    public String[] getPresentations() {
        return new String[] {
            "swing"
        };
    } /*getPresentations*/
}
