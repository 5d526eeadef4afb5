package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;

import java.awt.Component;

import javax.swing.JDialog;

/**
 * DialogRunnable is an interface that needs to be implemented by
 * {@link MapletElement}s that can map to Swing dialogs.
 * The <i>getJDialog</i> method will be
 * called to retrieve the dialog of the {@link MapletElement}.
 */
public
interface DialogRunnable
extends WindowRunnable
{
    /**
	 * Retrieves the dialog associated with this {@link MapletElement}.
	 * 
	 * @return a {@link JDialog} to be displayed.
	 * @param parent {@link Component}.
	 * @throws ComponentAccessException is thrown when there is a problem creating the component.
	 */
	JDialog getJDialog( Component parent )
        throws ComponentAccessException;
}
