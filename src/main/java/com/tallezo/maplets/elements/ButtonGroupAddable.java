package com.tallezo.maplets.elements;

/**
 * ButtonGroupAddable is an interface that needs to be implemented by {@link MapletElement}
 * that can be linked into a ButtonGroup.
 */
public
interface ButtonGroupAddable
extends JComponentGettable
{
}
