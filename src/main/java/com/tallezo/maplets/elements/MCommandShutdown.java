package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.syntax.Attribute;

/**
 * The <code>MCommandShutdown</code> class
 * represents the XML M element for a Maplets
 * Shutdown command.
 */
public class MCommandShutdown extends AbstractMCommand implements Executable {
    


    /**
     * Terminates the Maplet.  The XML block
     * returned to the Maple engine is prepared
     * and passed to the maplet context's shutdown.
     */
    public void execute() {
        // The XML block we're preparing
        String shutdownText = "<acml><reply_modal";
        
        // Deal with the value attribute
        String value = this.getAttribute("value");
        // The value attribute is added only when non-empty, XML-escaped after the newline
        // placeholders are expanded.
        if (ElementAttributes.isAttributeNonEmpty(value)) {
            // Check for embedded new lines
            String replacedValue = ElementAttributes.replace(value, "__newline__", "\n");
            value = replacedValue;
            // Escape for XML
            shutdownText += " value='" + MapletContext.makeStringXMLClean(value) + "'";
        }
        
        // Now deal with the return reference, which will actually provide the value
        String returnreference = this.getAttribute("return");
        // A return reference replaces the self-closing tag with a body holding the MReturn value.
        if (ElementAttributes.isAttributeNonEmpty(returnreference)) {
            // Find the reference
            MapletElement me = null;
            boolean foundreference = false;
            try{
                me = this.getMapletContext().getElement(returnreference);
                // A wrong type or a missing element only shows an error. The reply_modal tag is
                // then self-closed, and shutdown still goes ahead.
                if (!(me instanceof MReturn)) {
                    MapletError.showError("The element " + returnreference + " is not a Return element.", "Error in Shutdown", true, null);
                } else {
                    // State that the element was found
                    foundreference = true;
                }
            }catch(ElementNotFoundException ex2){
                MapletError.showError("The element " + returnreference + " does not exist.", "Error in Shutdown", true, null);
                
            }
            

            
            // Check for a return element
            
            if (foundreference){
                assert me instanceof MReturn;
                // The return value is inserted without XML escaping.
                shutdownText += ">" + ((MReturn) me).getReturnValue() + "</reply_modal>";
                
            } else {
                shutdownText += "/>";
            }
        } else {
            // Close the tag
            shutdownText += "/>";
        }
        
        // Always closes the outer acml element, whichever branch ran.
        shutdownText += "</acml>";

        // Shut out the Maplet.  Other layers will take over the shutdown from here
        this.getMapletContext().doShutdown(shutdownText);
        
    }
    
    
    /**
     * Returns the abbreviated name of the command.
     *
     * @return the abbreviated name
     */
    public static String getAbbreviatedName() {
        return "Shutdown";
    }


    /**
     * Returns the list of valid attributes and
     * their properties for this element.
     *
     * @return the list of valid attributes
     */
    public static Attribute[] getAttributes() {
        return new Attribute[]{
                    new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                    new Attribute("return", null, "IDREF", 1, null, null)
                };
        
    }


    /**
     * Returns the maple procedure to be executed in order to 
     * process this element.
     * 
     * @return the maple procedure
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Shutdown";
    }
    

}
