package com.tallezo.maplets;

import com.tallezo.maplets.elements.MapletElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds maplet elements by copying one cached prototype per class name, optionally remapped to
 * another class.
 */
public class ElementFactory {

	/**
	 * The package from which all maplets elements are located by
	 * default (i.e. if no mappings are supplied).
	 */
	private final static String PACKAGE_NAME = "com.tallezo.maplets.elements.";

	/**
	 * Maps class names to instances of MapletElement.  The
	 * MapletElements are used as prototypes for creating copies for
	 * this specific Maplet.
	 */
	private Map nameToPrototype;

	/**
	 * Maps one class name to a second class name.  The second class
	 * name is used when the element being created, to load the
	 * MapletElement.
     *
     * Note that the key and value in this Map use a '.' as a
     * separator in the package name, not a '/'.
	 */
	private Map classToMappedClass;

	/**
	 * Any name not starting with "com." is taken as relative to the elements package, e.g.
	 * "Button" becomes "com.tallezo.maplets.elements.Button".
	 */
	private String toCanonicalClassName(String className) {
		
		if (!className.startsWith("com.")) {
			className = PACKAGE_NAME + className;
		}

		return className;
	}

	/**
	 * A later mapping for the same element replaces the earlier one; it must be added before that
	 * element's first creation, since prototypes are cached.
	 */
	public void addElementMapping(String element, String mappedClassName) {

        // Must convert class names into canonical names, if they do
        // not already start with com.  in order to add them to the
        // class mapping table.
        element = toCanonicalClassName(element);
        mappedClassName = toCanonicalClassName(mappedClassName);

		classToMappedClass.put(element, mappedClassName);
	}
	
	/**
	 * Creates an instance of a maplets element.  Each element is
	 * created from a corresponding MapletElement subclass, which is
	 * called a prototype.  New instances of MapletElements are cloned
	 * from the prototypes.  For efficiency, only a single instance is
	 * ever created for each prototype.
	 *
	 * @param element is the name of the element to create.  If the element
	 * has already been created before, then a new instance of the
	 * class is created using the MapletElement#copy method.
	 */
	public MapletElement createElement(String element) {

		// Calculate the full canonical name of the element to be
		// instantiated
		element = toCanonicalClassName(element);
					   
		// Find or create a prototype for this element
		MapletElement maplet = (MapletElement) nameToPrototype.get(element);
        try {
            if (maplet == null) {

                Class clazz;
                String mappedClassName = (String) classToMappedClass.get(element);
                // The prototype is cached under the requested name, not the mapped one.
                if (mappedClassName != null) {	
                    clazz = Class.forName(mappedClassName);
                }
                else {
                    clazz = Class.forName(element);
                }
                // Needs a public no-argument constructor; on any of the errors below maplet stays
                // null and the copy call throws NullPointerException.
                maplet = (MapletElement) clazz.newInstance();
                nameToPrototype.put(element, maplet);
            }
        }
        catch (ClassNotFoundException e) {
            // The requested element class does not exist.
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            // The element class could not be instantiated.
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            // The element class or its constructor is not accessible.
            e.printStackTrace();
        }

		// Create a new instance of this element using the prototype
		return maplet.copy();
	}

	public ElementFactory() {
		nameToPrototype = new HashMap();
		classToMappedClass = new HashMap();
	}
}
