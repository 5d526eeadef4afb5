package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.MapletShutdownHandler;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

import javax.swing.JPopupMenu;

/**
 * <p>Title: MMaplet</p>
 * 
 * This Element holds the startup parameters for a Maplet application and 
 * contains the other Elements of the Maplet. 
 * 
 * The Maplets program startup is defined in the onstartup attribute. This calls the Action 
 * Element referenced in this attribute to begin the program.
 */
public final class MMaplet extends AbstractMElement implements ParameterGettable {
	/**
	 * Resolved lazily on the first run() and cached, so later runs execute the same Action without
	 * another lookup.
	 */
	private MAction startAction = null;
	private String actionElementID = null;

    // Turn off light weight popups.
    static {
        // Heavyweight popups are needed so menus draw above heavyweight components; this is set
        // once per JVM when the class loads.
        JPopupMenu
                .setDefaultLightWeightPopupEnabled(false);

        // On the Mac, force the Java App to use the Native Menu Bar
        if (System.getProperty("os.name").startsWith("Mac")) {
            // This must be set before any menu bar is created to take effect, which is why it
            // happens in the static initializer.
            System.setProperty("com.apple.macos.useScreenMenuBar", "true");
        }
    }
    
    /**
     * Initializes the Maplet, retrieving the location of the Action Element
     * used to start the program. 
     */
    public void initialize(MapletContext context, MapletXmlElement element) {
        super.initialize(context, element);
        // Only the ID is stored here; the Action is looked up in run(), since the referenced
        // element may not exist yet at initialization.
        actionElementID = getAttribute("onstartup");
    }

    /**
     * Starts the Maplet by executing the startup Action, looking it up on first use. 
     */
    public void run() {
        if (startAction == null) {
            try {
				MapletElement el = getMapletContext().getElement(actionElementID);
				
				// A null element also fails this test, so any lookup that yields something other
				// than an MAction ends the Maplet instead of running.
				if (el instanceof MAction) {
				    startAction = (MAction) el;
				} else {            
					MapletError.showError("\"onstartup\" in Maplet does not reference an Action element", "Error starting Maplet");
					// Shutdown is requested and the method returns with startAction still null, so
					// a later run() tries the lookup again.
					getMapletContext().shutdownRequest(MapletShutdownHandler.Clients.ELEMENT_UNRECOVERABLE_ERROR);
				    return;
				}
			} catch (ElementNotFoundException ex) {
				MapletError.showError("Action \"" + actionElementID + "\" not found in Maplet.", "Maplet Error");
				getMapletContext().shutdownRequest(MapletShutdownHandler.Clients.ELEMENT_UNRECOVERABLE_ERROR);
			    return;
			}
        }

        startAction.execute();
    }

    /**
     * @maplesee com.tallezo.maplets.elements.ParameterGettable#getParameter
     */
    public String getParameter(String name) throws ParameterNotFoundException,
            ParameterAccessException {
		String value = null;
		
		assert name != null;
		
		if (name.equalsIgnoreCase("reference")) {
		    value = getAttribute("reference");
		} else if (name.equalsIgnoreCase("name")) {
		    value = getAttribute("name");
			
			// An empty name falls back to the reference ID, and then to "unknown", so "name" never
			// returns null or empty.
			if (value == null || value.length() == 0) {
				value = getAttribute("reference");
				
				if (value == null || value.length() == 0) {
					value = "unknown";
				}
			}
		} else {
		    throw new ParameterNotFoundException(this, name);
		}
		
		assert value != null;
		
		// This matters only when assertions are off; with the shown branches value cannot be null
		// here.
		if (value == null) {
		    throw new ParameterAccessException(this, name);
		}
		
		return MapletContext.makeStringXMLClean(value);
    }

    public static String getAbbreviatedName() {
        return "Maplet";
    }

    public static Attribute[] getAttributes() {
        Attribute[] attributes = {
			new Attribute("abnormalshutdown", 
			        null,
			        null, 
			        1,
			        null,
			        null),
            new Attribute("onstartup",
                    null, 
                    "IDREF",
                    1, 
                    "Maplets:-Tools:-Attributes:-action",
                    null),
            new Attribute("name",
                    null,
                    null, 
                    1,
                    null,
                    null),
            new Attribute("reference",
                    null,
                    "ID", 
                    1,
                    null,
                    null),
        };
        return attributes;
    }
    
    public static Content getContent() {
        return new Content() {
            public String[] getContentList() {
                String list[] = {"com.tallezo.maplets.elements.MapletElement"};
                return list;
            }
        };
    }
    
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Maplet";
    }    	
    
    public void dispose() {
    	// Both fields are cleared, so a run() after dispose() looks up the Action again from a
    	// null ID.
    	actionElementID = null;
		startAction = null;
		
		// Dispose parent object
		super.dispose();    	
    }
}
