package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.elements.util.ComponentDisposal;

import java.awt.Component;

import javax.swing.JDialog;

/**
 * AbstractMDialog provides a partial implementation of interface: {@link DialogRunnable}.
 */
public abstract
class AbstractMDialog
extends AbstractMElement
implements DialogRunnable
{
    /** Cached {@link JDialog} object. */
    private JDialog cachedDialog = null;
    /**
     * Creates an AbstractMDialog object.
     */
    protected
    AbstractMDialog()
    {}
    /**
     * Creates a Dialog. This method will create the dialog only once.
     * 
     * @return the {@link JDialog}.
     * @param parent the parent {@link Component} of the dialog.
     * @throws ComponentAccessException this is thrown when the {@link JDialog} could not be created.
     */
    public final
    JDialog getJDialog( Component parent )
        throws ComponentAccessException
    {
        JDialog dialog;
        
        try
        {
            // The parent is used only when the dialog is first created. Later calls return the
            // cached dialog regardless of the parent passed.
            if ( this.cachedDialog == null )
            {
                this.cachedDialog = this.createJDialog( parent );
                // Every dialog from this class is forced modal, whatever createJDialog configured.
                this.cachedDialog.setModal( true );
            }
        }
        catch ( Exception x )
        {
            throw new ComponentAccessException(x.getLocalizedMessage());
        }
        
        assert this.cachedDialog != null;
        if ( this.cachedDialog == null )
        {
            throw new ComponentAccessException();
        }
        
        dialog = this.cachedDialog;
        return dialog;
    }
    /**
     * Returns true if the dialog is created.
     * 
     * @return true if the dialog is created.
     */
    public
    boolean isAvailable()
    {
        boolean flag;
        
        // This becomes true only after a successful getJDialog and false again after
        // releaseDialog() or dispose().
        flag = this.cachedDialog != null;
        return flag;
    }
    /**
     * Creates a {@link JDialog}.
     * 
     * @return the {@link JDialog}.
     * @param parent the parent {@link Component} of the dialog.
     * @throws ComponentAccessException this is thrown when the {@link JDialog} could not be created.
     */
    protected
    abstract
    JDialog createJDialog( Component parent )
        throws ComponentAccessException;
    /**
     * Releases the cached {@link JDialog} without disposing it.
     */
    public
    void releaseDialog()
    {
        // The caller takes over the dialog's lifetime here. The next getJDialog() builds a new
        // one.
        this.cachedDialog = null;
    }
    /**
     * 	Disposes the cached {@link JDialog} and calls the super class.
     */
    public
    void dispose()
    {
        // A dialog already released is not disposed here.
        if ( this.cachedDialog != null )
        {
            ComponentDisposal.dispose( this.cachedDialog );
        	this.cachedDialog = null;
        }
        
        super.dispose();
    }
}
