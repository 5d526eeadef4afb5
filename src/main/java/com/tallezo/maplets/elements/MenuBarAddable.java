package com.tallezo.maplets.elements;

/**
 * The MenuBarAddable interface is implemented by MElements
 * whose swing components can have swing menu bar component
 * added to them.
 *
 */

public interface MenuBarAddable extends JComponentGettable {

}
