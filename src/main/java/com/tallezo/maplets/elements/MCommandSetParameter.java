package com.tallezo.maplets.elements;

import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * The <code>MCommandSetParameter</code> class
 * handles the setting of any element's attributes.
 */
public class MCommandSetParameter extends AbstractMCommand implements Executable {
    


    /**
     * Executes the command.
     */
    public void execute() throws ExecutionException {

        String target = this.getAttribute("target");
        String option = this.getAttribute("option");
        
        String value = this.getAttribute("value");
        // The placeholder __newline__ is turned into a real newline before any argument value
        // overrides it.
        String replacedValue = ElementAttributes.replace(value, "__newline__", "\n");
        value = replacedValue;
        
        // Target must be specified
        if (ElementAttributes.isAttributeNonEmpty(target)) {
            
            // Option may not be specified 
            // Defaults to "value" attribute
            if (!ElementAttributes.isAttributeNonEmpty(option)) {
                // Falls back to the "value" option, matching the attribute default.
                option = "value";
            }
            
            
            // Now process any M sub elements
            MapletXmlElement nodeList = this.getElement().getFirstChild();
            // Walks sibling by sibling; each MArgument overwrites value, so the last argument
            // wins.
            while (nodeList != null) {
                MapletXmlElement e = nodeList;
                MapletElement me = this.getMapletContext().getElement(e.getAttribute("reference"));
                if (me instanceof MArgument){
                    // We got an argument, see if it has a source
                    String source = me.getAttribute("source");
                    // We do have a useable name
                    if (source != null && !source.equals("")){
                        
                        // A source argument takes the current value of the referenced element's
                        // value parameter.
                        value = this.getMapletContext().getParameter(source, "value");
                        assert value != null;

                        
                    } else {
                        // No source, so the argument must supply the info
                        MapletXmlElement.MapletXmlElementNodeList nl2 = e.getChildNodes();
                        // Only the first child node's data is used; an argument with no children
                        // leaves value unchanged.
                        if (nl2.getLength() > 0){
                            MapletXmlElement me2 = nl2.item(0);
                            value = me2.getData();
                        }
                    }
                }
                
                nodeList = nodeList.getNextSibling();
                
            }

            // Value must still be non-null
            assert value != null;
            
            
            // Now do some work
            this.getMapletContext().setParameter(target, option, value);

        
        } else {
            // An empty target is reported as a missing attribute and nothing is set.
            throw new AttributeRequiredException(getAbbreviatedName() + " did not specify the " + "target");
        }
    }
    
    /**
     * Returns the abbreviated name of the command.
     *
     * @return the abbreviated name
     */
    public static String getAbbreviatedName() {
        return "SetOption";
    }


    /**
     * Defines the behaviour of the content.  In
     * this case, the allowed content consists of MArgument elements.
     *
     * @return the allowed content of the SetOption command.
     *
     * @see com.tallezo.maplets.syntax.Content
     * @see com.tallezo.maplets.elements.MArgument
     */
    public static Content getContent() {
        return new Content() {
            public String[] getContentList() {
                String[] content = {"com.tallezo.maplets.elements.MArgument"};
                return content;
            }
        };
    }


    /**
     * Returns the list of valid attributes and
     * their properties for this element.
     *
     * @return the list of valid attributes
     */
    public static Attribute[] getAttributes() {
        // target has 0 in this position and option and value have 1; option defaults to "value".
        return new Attribute[]{
                    new Attribute("option",         null,  null,     1,
                        "Maplets:-Tools:-Attributes:-`option`",    "value"),
                    new Attribute("target", null, "IDREF", 0, null, null),
                    new Attribute("value", null, null, 1,
                        "Maplets:-Tools:-Attributes:-SetOption:-value", null)
                };
        
    }


    /**
     * Returns the maple procedure to be executed in order to 
     * process this element.
     * 
     * @return the maple procedure
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-SetOption";
    }
    

    /**
     * Returns the maple procedure to be executed in order to 
     * clean up the elements after execution.
     *
     * @return the argument cleanup procedure
     */
    public static String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-SetOption";
    }


}
