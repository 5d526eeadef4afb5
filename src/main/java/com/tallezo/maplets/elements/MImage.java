package com.tallezo.maplets.elements;

import com.tallezo.client.KernelInterfaceProperties;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * Image element whose Java object is an ImageIcon loaded from the source attribute.
 */
public class MImage extends AbstractJavaObjectGettableMElement implements ParameterGettable
{
	private final static String category = "maplets.elements.MImage";  
	
    public Object createObject() throws ComponentAccessException {
        try {
        	ImageIcon icon = null;
        	
        	String source = getAttribute("source");
        	// Source is required at run time even though its declared min_occur is 0.
        	if(source == null || (source.equals(""))) {
        		throw new AttributeRequiredException(this, "source");
        	}
        	assert source != null;
        	File imgFile = new File(source);
        	// Only a path that does not exist as given is retried against the kernel's currentdir;
        	// if that is unavailable, the original path is used.
        	if(!imgFile.exists()) {
        		// resolve relative paths against the kernel's current directory
        		MapletContext mc = this.getMapletContext();
        		if(mc != null) {
        			KernelInterfaceProperties kif = mc.getKernelProperties();
        			if(kif != null) {
        				Object curDir = kif.getValue("currentdir");
        				if(curDir != null) {
                			File parentDir = new File(curDir.toString());
                			// An absolute source stays absolute here, since a File built from a
                			// parent and an absolute child keeps the child's path.
                			imgFile = new File(parentDir, source);
        				}
        			}
        		}
        	}
        	icon = new ImageIcon(imgFile.getAbsolutePath());
        	// Flushing drops any cached image data, so the file is read again rather than taken
        	// from a cached copy.
        	icon.getImage().flush();
            return icon;
        } catch(ExecutionException e) {
            throw new ComponentAccessException(e.getLocalizedMessage());
        } 
    }

    /**
     * Returns this image's parameter matching the given param name.
     * Throws a <tt>ParameterNotFoundException</tt> if param does not exist.
     * Allowed parameters includes 'reference' and 'name'.
     * @param param the name of the parameter to retrieve
     * @return the String value of the parameter
     * @throws ParameterNotFoundException is there is no parameter matching that name.
     * @throws ParameterAccessException if the parameter was null.
		 */
		public String getParameter(final String param) throws ParameterNotFoundException, ParameterAccessException {
			String paramValue = null;
			assert param != null;
			if(param.equalsIgnoreCase("reference")) {
				paramValue = getAttribute("reference");
			} else if(param.equalsIgnoreCase("name")) {
				paramValue = getAttribute("name");
				// Name falls back to reference, then to "unknown", so the name parameter is never
				// null or empty.
				if(paramValue == null || paramValue.equals("")) {
					paramValue = getAttribute("reference");
					if(paramValue == null || paramValue.equals("")) {
						paramValue = "unknown";
					}
				}
			} else {
				throw new ParameterNotFoundException(this, param);
			}
			assert paramValue != null;
			// Only reference can reach this null check; name always has a value.
			if(paramValue == null) {
				throw new ParameterAccessException(this, param);
			}
			// The value is passed through makeStringXMLClean before it is returned.
			return MapletContext.makeStringXMLClean(paramValue);
		}

    public static String getAbbreviatedName() {
        return "Image";
    }

    public static Attribute[] getAttributes()
    {
        return new Attribute[]{
            /* key, syntax, restriction, min_occur, default_proc, default_value */
            new Attribute("name", null, null, 1, null, null),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("source", null, null, 0, "Maplets:-Tools:-Attributes:-string", null)
        };
    }

    public static String getMapleProcedure()
    {
        return "Maplets:-Tools:-Elements:-Image";
    }
    
}
