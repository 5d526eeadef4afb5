package com.tallezo.maplets.elements;

/**
 *
 * An implementation of <code>LayoutAddable</code> describes objects that
 * have themselves wrapped a JComponent and allow for this
 * JComponent to be positioned by the LayoutController.
 */
public interface LayoutAddable extends JComponentGettable {
}
