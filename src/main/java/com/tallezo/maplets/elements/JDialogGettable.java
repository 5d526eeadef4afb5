package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;

import javax.swing.JDialog;

/**
 * This interface allows components to be
 * cast to JDialog.
 *
 *
 */
public interface JDialogGettable extends WindowRunnable
{

    /**
     * Implementing classes must return at least a non-null JDialog.
     *
     * @return the JDialog for an implementing class
     * @throws ComponentAccessException if the dialog cannot be accessed
     */
    JDialog getJDialog()
    throws ComponentAccessException;
}
