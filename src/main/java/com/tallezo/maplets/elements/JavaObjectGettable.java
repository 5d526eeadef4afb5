package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;

/**
 *
 * This class should be implemented by objects that have
 * themselves wrapped a Java object and allow for this
 * Java object to be utilized by the controller. This
 * includes objects that do not extend JComponent but can
 * be utilized by the Maplets definition.
 *
 */
public interface JavaObjectGettable extends MapletElement {

	/**
	 * Returns the Java object wrapped by this object.
	 *
	 * @return the wrapped object.
	 * @throws com.tallezo.maplets.ComponentAccessException if the object cannot be accessed
	 */
	Object getObject() throws ComponentAccessException;

}
