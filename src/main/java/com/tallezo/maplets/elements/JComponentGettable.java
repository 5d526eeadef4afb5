package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;

import javax.swing.JComponent;

/**
 * Provides a method that allows objects to be cast
 * to JComponent. This allows objects that are
 * part of the Maplets definition system to be
 * cast to JComponent so that they can be directly
 * manipulated.
 */
public interface JComponentGettable
{

    /**
     * Returns a JComponent reference of this object.
     * Specifically, this should allow implementing clients
     * to gain access to objects that extend JComponent.
     *
     * @return a reference to this implementing object as a JComponent
     * @throws com.tallezo.maplets.ComponentAccessException if the component cannot be accessed
     */
    JComponent getJComponent()
    throws ComponentAccessException;
}
