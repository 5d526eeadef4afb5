package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.ImageIcon;

/**
 * The class MImage represents the ADML element <IMAGE>.
 * 
 */
public class MImage extends AbstractJavaObjectGettableMElement implements SyntaxExportable {
    private static final Category category = new Category("maplets.elements.MImage");

    /**
     * Builds an ImageIcon from the "source" attribute. A missing or empty source throws
     * AttributeRequiredException, which is passed on as ComponentAccessException.
     */
    public Object createObject() throws ComponentAccessException {
        Object imageObject = null;

        WMILogging.info(category, "Called createObject.");

        try {
            String source = this.getAttribute("source");

            if(source == null || source.equals("")) {
                throw new AttributeRequiredException(this, "source");
            }

            Debug.assert_(source != null);
            Debug.assert_(!source.equals(""));

            // The source string is passed straight to ImageIcon, which treats it as a file name; a
            // file that cannot be read does not throw here.
            imageObject = new ImageIcon(source);
        } catch(ExecutionException e) {
            WMILogging.info(category, e.toString());
            throw new ComponentAccessException(e.getLocalizedMessage());
        }

        return imageObject;
    }

    /**
     * getAbbreviatedName: returns the abbreviated name of this element, for use by the syntax exporter. This should not be confused with the element's class name
     * or node name, as it isn't either of those things.
     * 
     * @return abbreviated element name
     */
    public String getAbbreviatedName() {
        return "Image";
    }

    /**
     * getAttributes: returns the array of Attributes describing the valid attributes for the element.
     * 
     * @return an array of Attribute objects describing the legal attributes of this element type
     */
    public Attribute[] getAttributes() {
        // "source" is the only attribute listed with 0 in this position, and createObject requires
        // it.
        return new Attribute[] {
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("source", null, "IDREF", 0, null, null)
        };
    }

    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                // Null content list: an image element takes no child elements.
                return null;
            }
        };
    }

    /**
     * getMapleProcedure: returns the Maple name of this element's corresponding procedure, for use by the syntax exporter.
     * 
     * @return name of the Maple constructor for the element class
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Image";
    }

    public String getMapleCleanUpProcedure() {
        return null;
    }

    /**
     * getPresentations: returns an array of the supported presentations
     * 
     * @return array of supported presentations
     */
    public String[] getPresentations() {
        return new String[] {"swing"};
    }

}
