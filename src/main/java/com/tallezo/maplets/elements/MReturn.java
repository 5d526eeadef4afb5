package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * Gathers the values of its ReturnItem children into one string that is handed back when the
 * maplet closes.
 */
public class MReturn extends AbstractMElement implements ParameterGettable {
    
    /* (non-Javadoc)
     * @see com.tallezo.maplets.elements.MElement#getAbbreviatedName()
     */
    public static String getAbbreviatedName() {
        return "Return";
    }

    /* (non-Javadoc)
     * @see com.tallezo.maplets.elements.MElement#getAttributes()
     */
    public static Attribute[] getAttributes() {
        return new Attribute[]{
                new Attribute("name", null, null, 1, null, null),
                new Attribute("reference", null, "ID", 1, null, null),
                new Attribute("parse", "truefalse", null, 1, null, "false")
            };
    }

    /* (non-Javadoc)
     * @see com.tallezo.maplets.elements.MElement#getContent()
     */
    public static Content getContent() {
        return new Content() {
                public String[] getContentList() {
                    return new String[]{
                            "com.tallezo.maplets.elements.MReturnItem"
                        };
                }
            };
    }

    /**
     * Used to read the <code>Return</code> element from the maplet's XML description
     * file and evaluate it to a string.
     *
     * @return The value that will be returned to the maplets engine.
     */
    public String getReturnValue(){
        // With no children, or when no child can be resolved, the result stays as the empty
        // string.
        String retval = ""; // the return value that we will build from the various ReturnItem elements
        MapletXmlElement.MapletXmlElementNodeList children = getElement().getChildNodes();
        MapletElement item = null;

        if ( children != null && children.getLength() > 0 ) {

            for ( int i = 0; i < children.getLength(); i++ ) {

                try {
                    // Each child node is resolved through its "reference" attribute to the
                    // registered element, so a child that is missing from the context is skipped.
                    item = getMapletContext().getElement(children.item(i).getAttribute("reference"));

                    // The cast assumes that every child is a ReturnItem, as listed in getContent;
                    // any other element type would throw ClassCastException. Results are joined
                    // with no separator, so two items give two tags placed side by side.
                    retval += ( (MReturnItem) item ).getReturnValue();

                } catch ( ElementNotFoundException e ) {
                    // If unsuccessful, just skip it and move on.
                }

            }
        }

        return retval;

    }

    public String getParameter(String parameter) throws ParameterNotFoundException, ParameterAccessException {
        assert parameter !=null;

        String theAnswer = null;
        // make it not case sensitive
        if ( parameter.equalsIgnoreCase("reference") ) {
            theAnswer = getAttribute("reference");
        } else if ( parameter.equalsIgnoreCase("name") ) {
            theAnswer = getAttribute("name");
            // The name falls back to the reference and then to "unknown", so this branch never
            // returns null.
            if ( theAnswer == null || "".equals(theAnswer) ) {
                theAnswer = getAttribute("reference");
                if ( theAnswer == null || "".equals(theAnswer) ) {
                    theAnswer = "unknown";
                }
            }
        } else {
            // Could not find requested parameter
            throw new ParameterNotFoundException(this, parameter);
        }

        // If theAnswer is still null at this point then it would mean that
        // the parameter was accepted AND found but the value could not be
        // found.
        assert theAnswer != null;
        if (theAnswer == null){
            throw new ParameterAccessException(this, parameter);
        }
        return MapletContext.makeStringXMLClean(theAnswer);
    }
}
