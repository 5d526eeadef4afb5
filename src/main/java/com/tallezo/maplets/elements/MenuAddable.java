package com.tallezo.maplets.elements;

/**
 * The MenuAddable interface is implemented by MElements
 * whose swing components can have swing menu components
 * added to them.
 *
 */

public interface MenuAddable extends JComponentGettable {
	
}
