package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Toolbar button that produces a Swing Action instead of a component. The owning MToolBar turns
 * that Action into a button, so setting parameters on this element changes the Action directly.
 */
public class MToolBarButton extends AbstractJavaObjectGettableMElement
    implements ParameterGettable, ParameterSettable, SyntaxExportable
{
    private static final Category category = new Category("maplets.elements.MToolBarButton");

   /*
    ****************************************************************************
    ** MGETTABLE AND MCONTAINER FUNCTIONS
    ****************************************************************************
    */
    
    /**
     * This method returns an Action object created from the attributes of this
     * toolbar button element. Although the toolbar button element is not a
     * GUI element per se, it creates an Action to be held by the MToolBar element.
     * As a result, this element extends the AbstractJavaObjectGettableMElement
     * element.
     *
     */
    public Object createObject()
        throws ComponentAccessException 
    {
        Object o = null; 
        String text = null;
        
        WMILogging.info(category, "Called createObject.");
        AbstractAction toolBarButtonAction;

        try {
            final MAction actionElement;
            
            /*
             * The action handler for this button. 
             */
            String actionReference = this.getAttribute("onclick");
            // The onclick attribute is optional. Without it, the Action does nothing when clicked,
            // but the element then needs a caption or an image (see below).
            if (ElementAttributes.isAttributeNonEmpty(actionReference))
            {
               /*
                * Cast the element to an MAction element to be executed
                * by the button's action.
                */
               final MapletElement actionContainerElement = this.getMapletContext().getElement(
                   actionReference);
               if (actionContainerElement instanceof MAction) {
                   Debug.assert_(actionContainerElement != null);
                   Debug.assert_(actionContainerElement instanceof MAction);
                   actionElement = (MAction)actionContainerElement;
               } else {
                   throw new TypeMismatchException(this, "onclick", 
                       "Action element");
               }
            } else {
                actionElement = null;
            }
            
            // The adapter is created before any properties are put on it. Each putValue fires a
            // property change that updates the toolbar button already bound to this Action.
            toolBarButtonAction = new MActionAdapter(this, actionElement);

            /*
             * This element uses the caption, image, ShortDescription and enabled properties. The tooltip
             * is associated with the action rather than the component.
             */
            String captionPropertyValue = this.getAttribute(
                    "caption");
                if (ElementAttributes.isAttributeNonEmpty(captionPropertyValue)) {
                    text = captionPropertyValue;
                }
                if (text != null) {
                    toolBarButtonAction.putValue(Action.NAME, text);
                }
        
                String imagePropertyValue = this.getAttribute("image");
                if (ElementAttributes.isAttributeNonEmpty(imagePropertyValue)) {
                    toolBarButtonAction.putValue(Action.SMALL_ICON, 
                        ElementAttributes.elementToImage( this.getMapletContext(), imagePropertyValue));
                }
    			// A button with no handler, no caption and no image would be empty and inert. Such
    			// a button is rejected with AttributeRequiredException.
    			if ((actionElement == null) && !ElementAttributes.isAttributeNonEmpty(captionPropertyValue) && !ElementAttributes.isAttributeNonEmpty(imagePropertyValue)) {
    				throw new AttributeRequiredException("" + this.getClass().getName() + " elements require at least one of the attributes ONCLICK, CAPTION, or IMAGE.");
    			}
    			
                String enabledPropertyValue = this.getAttribute("enabled");
                if (ElementAttributes.isAttributeNonEmpty(enabledPropertyValue)) {
                    toolBarButtonAction.setEnabled(ElementAttributes.stringToBoolean(enabledPropertyValue));
                }
                
                String tooltipPropertyValue = this.getAttribute(
                    "tooltip");
                if (ElementAttributes.isAttributeNonEmpty(tooltipPropertyValue)) {
                    toolBarButtonAction.putValue(Action.SHORT_DESCRIPTION, tooltipPropertyValue);
                }
                
            return toolBarButtonAction;
        } catch(ExecutionException eex) {
            WMILogging.info(category, eex.toString());
            throw new ComponentAccessException(eex.getLocalizedMessage());
        }
    }
    
    /**
     * A static nested class, so it holds no implicit outer reference. Clicking runs the MAction if
     * there is one and otherwise does nothing.
     */
    private static class MActionAdapter extends AbstractAction {
        
        final MAction actionElement;
        
        private final MToolBarButton button;

        public MActionAdapter(MToolBarButton button, MAction actionElement) {
            this.button = button;
            this.actionElement = actionElement;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (this.actionElement != null) {
                actionElement.execute();
            }
        }
        
    };
   /*
    ****************************************************************************
    ** MPARAMETERGETTABLE AND MPARAMETERSETTABLE FUNCTIONS
    ****************************************************************************
    */
    
    /**
     * This method is called when an application-level programmer attempts
     * to retrieve the value of one of the toolbar button's parameters.
     *
     * @param name the parameter whose value is to be returned
     * @return the value of the parameter as a string
     * @throws ComponentAccessException
     * @throws ParameterAccessException
     */
    public String getParameter(String name)
        throws ComponentAccessException, ParameterNotFoundException, 
            ParameterAccessException
    {
        Object o = null;
        WMILogging.info(category, "Called getParameter on parameter \"" + name + "\".");
        String toReturn = null;
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        // getObject is expected to return the Action built by createObject.
        Action object = (Action)this.getObject();
        if (name.equalsIgnoreCase("caption")) {
            // If no caption was set, the name is null, and the null check below raises
            // ParameterAccessException.
            toReturn = (String)object.getValue(Action.NAME);
        }
        else if (name.equalsIgnoreCase("enabled")) {
            toReturn = String.valueOf(object.isEnabled());
        }
        else if (name.equalsIgnoreCase("tooltip")) {
            // A tooltip that was never set is reported as "", the opposite of setParameter, which
            // maps "" to null.
            toReturn = object.getValue(Action.SHORT_DESCRIPTION) == null ? 
                "" : (String)object.getValue(Action.SHORT_DESCRIPTION);
        }
        else {
            throw new ParameterNotFoundException(this, name);
        }
    
        Debug.assert_(toReturn != null);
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
     * to set the value of one of a toolbar button's parameters.
     *
     * @param name the parameter to be set
     * @param value the value to set for the parameter
     * @throws ComponentAccessException
     * @throws ParameterAccessException
     */
    public void setParameter(String name, String value)
        throws ComponentAccessException, ParameterNotFoundException, 
            ParameterAccessException, IllegalValueException 
    {
        WMILogging.info(category, "Called setParameter(\"" + name + "\", \"" + value + "\").");
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        Debug.precondition(value != null);

        final Action object = (Action)this.getObject();

        if (name.equalsIgnoreCase("caption"))
            object.putValue(Action.NAME, value);
        else if (name.equalsIgnoreCase("enabled"))
            object.setEnabled(ElementAttributes.stringToBoolean(value));
        else if (name.equalsIgnoreCase("tooltip"))
            object.putValue(Action.SHORT_DESCRIPTION, value.equals("") ? null : value);
        else
            throw new ParameterNotFoundException(this, name);
    }
    
   /*
    ****************************************************************************
    ** SYNTAXEXPORTABLE FUNCTIONS
    ****************************************************************************
    */

    public java.lang.String getAbbreviatedName() {
        return "ToolBarButton";
    } /*getAbbreviatedName*/
    
    
    /**
     * The 0 beside caption and onclick differs from the 1 on the other attributes. At runtime,
     * createObject requires at least one of onclick, caption or image.
     */
    public Attribute[] getAttributes() {
        return new Attribute[] {
            // CAPTION = string
            new Attribute(
                    "caption", null, null, 0, 
                    "Maplets:-Tools:-Attributes:-string", null),
            // ENABLED = truefalse
            new Attribute(
                    "enabled", "truefalse", null, 1, null, "true"),
            // IMAGE = image_id || "maplet:name"
            new Attribute(
                    "image", null, "IDREF", 1,
                    "Maplets:-Tools:-Attributes:-image", null),
            // ONCLICK
            new Attribute(
                    "onclick", null, "IDREF", 0, 
                    "Maplets:-Tools:-Attributes:-action", null),
            // REFERENCE = name
            new Attribute(
                    "reference", null, "ID", 1, null, null),
            // TOOLTIP
            new Attribute(
                    "tooltip", null, null, 1, 
                    "Maplets:-Tools:-Attributes:-string", null)
        };
    } /*getAttributes*/

    
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;
            }
        };
    } /*getContent*/
    
    
    public java.lang.String getMapleProcedure() {
       return "Maplets:-Tools:-Elements:-ToolBarButton";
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
