package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;

import javax.swing.JFrame;

/**
 * This interface allows components to be
 * cast to JFrame
 *
 *
 */
public interface JFrameGettable extends WindowRunnable
{

    /**
     * Implementing classes must return at least a non-null JFrame.
     *
     * @return at least a non-null JFrame
     * @throws ComponentAccessException if the frame cannot be accessed
     */
    JFrame getJFrame()
    throws ComponentAccessException;
}
