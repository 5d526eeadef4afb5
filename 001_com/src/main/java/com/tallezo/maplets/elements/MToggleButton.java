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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * Maplet element backed by a Swing JToggleButton. The component is built once from the element's
 * attributes, then read and changed through the case-insensitive parameter names accepted by
 * getParameter and setParameter.
 */
public class MToggleButton extends AbstractJComponentGettableMElement
    implements ParameterGettable, ParameterSettable, ButtonGroupAddable,
    SyntaxExportable
{
    private static final Category category = new Category("maplets.elements.MToggleButton");

   /*
    ****************************************************************************
    ** MGETTABLE AND MCONTAINER FUNCTIONS
    ****************************************************************************
    */
    
    /**
     * This method returns a JComponent for this toggle button element.
     * It builds the component from the attributes of the element and
     * performs any binding necessary for the component.
     *
     */
    protected JComponent createJComponent()
        throws ComponentAccessException 
    {
        Object o = null; 
        WMILogging.info(category, "Called createJComponent.");
        try {
            JToggleButton base;
            
            base = new JToggleButton();
    
           /*
            * Perform each type of binding.
            */
    
            String backgroundPropertyValue = this.getAttribute("background");
            // An attribute that is absent or empty is skipped, so the JToggleButton keeps its
            // Swing default for that property. This rule applies to every attribute below.
            if (ElementAttributes.isAttributeNonEmpty(backgroundPropertyValue)) {
                base.setBackground(ElementAttributes.stringToColor(backgroundPropertyValue));
            }
           
           String captionPropertyValue = this.getAttribute(
               "caption");
           if (ElementAttributes.isAttributeNonEmpty(captionPropertyValue)) {
               // Read the mnemonic from the raw caption before formatting it. A '\0' result means
               // the caption marks no mnemonic, and then setMnemonic is not called.
               char mnemonic = ElementAttributes.getTextMnemonic(captionPropertyValue);
               base.setText( ElementAttributes.formatTextWithMnemonic(captionPropertyValue));
               if (mnemonic != '\0') {
                   base.setMnemonic(mnemonic);
               }
           }
           
            String enabledPropertyValue = this.getAttribute("enabled");
            if (ElementAttributes.isAttributeNonEmpty(enabledPropertyValue)) {
                base.setEnabled(ElementAttributes.stringToBoolean(enabledPropertyValue));
            }
           
            String fontPropertyValue = this.getAttribute("font");
            if (ElementAttributes.isAttributeNonEmpty(fontPropertyValue)) {
                base.setFont(ElementAttributes.elementToFont(this.getMapletContext(),
                    fontPropertyValue));
            }
    
            String foregroundPropertyValue = this.getAttribute(
                "foreground");
            if (ElementAttributes.isAttributeNonEmpty(foregroundPropertyValue)) {
                base.setForeground(ElementAttributes.stringToColor(foregroundPropertyValue));
            }
           
            /*
             * Bind the button to a group if required.
             */
            String groupReference = this.getAttribute(
                "group");
            if (ElementAttributes.isAttributeNonEmpty(groupReference)) {
                // The group attribute must name an MButtonGroup element. Any other kind of element
                // raises TypeMismatchException. Joining the button group means Swing deselects the
                // other members whenever this button is selected.
                final MapletElement groupContainerElement = this.getMapletContext().getElement(
                    groupReference);
                if (groupContainerElement instanceof MButtonGroup) {
                    final ButtonGroup buttonGroup = (ButtonGroup)((MButtonGroup)groupContainerElement).getObject();
                    buttonGroup.add(base);
                } else {
                    throw new TypeMismatchException(this, "group", 
                        "ButtonGroup element");
                }
            }
            
            String imagePropertyValue = this.getAttribute("image");
            if (ElementAttributes.isAttributeNonEmpty(imagePropertyValue)) {
                base.setIcon(ElementAttributes.elementToImage(
                    this.getMapletContext(), imagePropertyValue));
            }
            
            String tooltipPropertyValue = this.getAttribute(
                "tooltip");
            if (ElementAttributes.isAttributeNonEmpty(tooltipPropertyValue)) {
                base.setToolTipText(tooltipPropertyValue);
            }
            
            String valuePropertyValue = this.getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(valuePropertyValue)) {
                // This runs after the button has joined its group. If "value" is true here,
                // selecting this button deselects any member of the group that was already
                // selected.
                base.setSelected(ElementAttributes.stringToBoolean(valuePropertyValue));
            }
           
            String visiblePropertyValue = this.getAttribute("visible");
            if (ElementAttributes.isAttributeNonEmpty(visiblePropertyValue)) {
                base.setVisible(ElementAttributes.stringToBoolean(visiblePropertyValue));
            }
           
            String onchangePropertyValue = this.getAttribute(
                "onchange");
            if (ElementAttributes.isAttributeNonEmpty(onchangePropertyValue))
            {
               /*
                * Cast the element to an MAction element and create an ActionListener 
                * to execute it.
                */
               final MapletElement actionContainerElement = this.getMapletContext().getElement(
                   onchangePropertyValue);
               // The onchange reference must resolve to an MAction. The asserts below repeat the
               // instanceof check that has just passed.
               if (actionContainerElement instanceof MAction) {
                   Debug.assert_(actionContainerElement != null);
                   Debug.assert_(actionContainerElement instanceof MAction);
                   final MAction action = (MAction)actionContainerElement;
                   // The listener fires on each user toggle, in either direction. The MAction runs
                   // on the Swing event thread.
                   base.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                               action.execute();
                           }
                       });
               } else {
                   throw new TypeMismatchException(this, "onchange", 
                       "Action element");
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
     * to retrieve the value of one of this button's parameters.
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
        // getJComponent is expected to return the component built by createJComponent, so the cast
        // to JToggleButton relies on that.
        final JToggleButton base = (JToggleButton)this.getJComponent();
        String toReturn = null;

        // "image" and "group" can be set but not read back here, so asking for either raises
        // ParameterNotFoundException.
        if (name.equalsIgnoreCase("background"))
            toReturn = ElementAttributes.colorToString(base.getBackground());
        else if (name.equalsIgnoreCase("caption"))
            toReturn = base.getText();
        else if (name.equalsIgnoreCase("enabled"))
            toReturn = String.valueOf(base.isEnabled());
        else if (name.equalsIgnoreCase("font"))
            toReturn = base.getFont().toString();
        else if (name.equalsIgnoreCase("foreground"))
            toReturn = ElementAttributes.colorToString(base.getForeground());
        else if (name.equalsIgnoreCase("tooltip"))
            toReturn = (base.getToolTipText() == null) ? "" : base.getToolTipText();
        else if (name.equalsIgnoreCase("value"))
            toReturn = String.valueOf(base.isSelected());
        else if (name.equalsIgnoreCase("visible"))
            toReturn = String.valueOf(base.isVisible());
        else
            throw new ParameterNotFoundException(this, name);

        Debug.postcondition(toReturn != null);
        // Kept in addition to the postcondition so that a null value still raises
        // ParameterAccessException when debug checks are off.
        if (toReturn == null) {
            throw new ParameterAccessException(this, name);
        }
        WMILogging.info(category, "getParameter returned \"" + toReturn + "\".");
        this.getMapletContext();
        // The value is XML-escaped before it is returned, because parameter values travel back
        // inside XML.
        toReturn = MapletContext.makeStringXMLClean(toReturn);
        return toReturn;
    }

    /**
     * This method is called when an application-level programmer attempts
     * to set the value of one of this button's parameters.
     *
     * @param name the parameter to be set
     * @param value the value to set for the parameter
     * @throws ComponentAccessException if there is an error accessing the component for this element
     * @throws ParameterNotFoundException if the given parameter name is not a parameter of this element
     * @throws ParameterAccessException if there is an error setting the value of the parameter
     * @throws IllegalValueException if the given parameter value is illegal
     */
    public void setParameter(String name, String value)
        throws ComponentAccessException, ParameterNotFoundException, 
            ParameterAccessException, IllegalValueException 
    {
        WMILogging.info(category, "Called setParameter(\"" + name + "\", \"" + value + "\").");
        Debug.precondition(name != null);
        Debug.precondition(!name.equals(""));
        Debug.precondition(value != null);

        try {
            // Only ElementNotFoundException is translated. A font or image reference that names no
            // element is reported to the caller as an illegal value.
            final JToggleButton base = (JToggleButton)this.getJComponent();

            if (name.equalsIgnoreCase("background"))
               base.setBackground(ElementAttributes.stringToColor(value));
            else if (name.equalsIgnoreCase("caption")) {
               // This matches the caption handling in createJComponent, so captions set later keep
               // their mnemonic too.
               char mnemonic = ElementAttributes.getTextMnemonic(value);
               base.setText( ElementAttributes.formatTextWithMnemonic(value));
               if (mnemonic != '\0') {
                   base.setMnemonic(mnemonic);
               }
            }
            else if (name.equalsIgnoreCase("enabled"))
               base.setEnabled(ElementAttributes.stringToBoolean(value));
            else if (name.equalsIgnoreCase("font"))
               base.setFont(ElementAttributes.elementToFont(this.getMapletContext(), value));
            else if (name.equalsIgnoreCase("foreground"))
               base.setForeground(ElementAttributes.stringToColor(value));
            else if (name.equalsIgnoreCase("image"))
               base.setIcon(ElementAttributes.elementToImage(this.getMapletContext(), value));
            else if (name.equalsIgnoreCase("tooltip"))
                base.setToolTipText(value.equals("") ? null : value);
            else if (name.equalsIgnoreCase("value")) 
               base.setSelected(ElementAttributes.stringToBoolean(value));
            else if (name.equalsIgnoreCase("visible"))
               base.setVisible(ElementAttributes.stringToBoolean(value));
            else
               throw new ParameterNotFoundException(this, name);
        } catch (ElementNotFoundException enfex) {
            WMILogging.info(category, enfex.toString());
            throw new IllegalValueException(enfex.getLocalizedMessage());
        }
    }
    
   /*
    ****************************************************************************
    ** SYNTAXEXPORTABLE FUNCTIONS
    ****************************************************************************
    */

    public java.lang.String getAbbreviatedName() {
        return "ToggleButton";
    } /*getAbbreviatedName*/

    
    /**
     * Attribute table used for syntax export. Every name here should match an attribute read in
     * createJComponent, and the "enabled", "value" and "visible" defaults mirror the JToggleButton
     * defaults.
     */
    public Attribute[] getAttributes() {
        return new Attribute[] {
            // BACKGROUND = color
            new Attribute(
                    "background", null, null, 1, 
                    "Maplets:-Tools:-Attributes:-color", null),
            // CAPTION = string
            new Attribute(
                    "caption", null, null, 1, 
                    "Maplets:-Tools:-Attributes:-string", null),
            // ENABLED = AnyTrueFalse
            new Attribute(
                    "enabled", "truefalse", null, 1, null, "true"),
            // FONT = "xs:IDREF"
            new Attribute(
                    "font", null, "IDREF", 1,
                    "Maplets:-Tools:-Attributes:-font", null),
            // FOREGROUND = color
            new Attribute(
                    "foreground", null, null, 1, 
                    "Maplets:-Tools:-Attributes:-color", null),
            // GROUP = "xs:IDREF"
            new Attribute(
                    "group", null, "IDREF", 1, null, null),
            // IMAGE = image_id || "maplet:name"
            new Attribute(
                    "image", null, "IDREF", 1, 
                    "Maplets:-Tools:-Attributes:-image", null),
            // ONCHANGE
            new Attribute(
                    "onchange", null, "IDREF", 1, 
                    "Maplets:-Tools:-Attributes:-action", null),
            // REFERENCE = name
            new Attribute(
                    "reference", null, "ID", 1, null, null),
            // TOOLTIP
            new Attribute(
                    "tooltip", null, null, 1, 
                    "Maplets:-Tools:-Attributes:-string", null),
            // VALUE = AnyTrueFalse
            new Attribute(
                    "value", "truefalse", null, 1, null, "false"),
            // VISIBLE = AnyTrueFalse
            new Attribute(
                    "visible", "truefalse", null, 1, null, "true")
        };
    } /*getAttributes*/

    
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // null means this element accepts no child elements.
                return null;
            }
        };
    } /*getContent*/
    
    
    public java.lang.String getMapleProcedure() {
       return "Maplets:-Tools:-Elements:-ToggleButton";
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
