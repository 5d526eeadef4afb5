package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.elements.util.ComponentDisposal;

import javax.swing.JComponent;

/**
 * AbstractJComponentGettableMElement provides a partial implementation of interface: {@link JComponentGettable}.
 */
public abstract
class AbstractJComponentGettableMElement
extends AbstractMElement
implements JComponentGettable
{
    /** Cached {@link JComponent}. */
    private JComponent cachedComponent = null;
    /**
     * Creates an AbstractJComponentGettableMElement object.
     */
    protected
    AbstractJComponentGettableMElement()
    {}
    /**
     * Creates an {@link JComponent}. This method will create the {@link JComponent} only once.
     * 
     * @return the {@link JComponent}
     * @throws ComponentAccessException this exception is thrown when the component could not be created.
     */
    public final
    JComponent getJComponent()
        throws ComponentAccessException
    {
        // Only the first successful call creates the component. Later calls return the same
        // instance until dispose().
        JComponent component;
        try
        {
            // There is no synchronisation here, so concurrent first calls could each create a
            // component.
            if ( this.cachedComponent == null )
            {
                this.cachedComponent = this.createJComponent();
            }
        }
        catch ( Exception x )
        {
            x.printStackTrace();
            throw new ComponentAccessException(x.getLocalizedMessage());
        }
        // A subclass returning null is reported as ComponentAccessException, even when assertions
        // are disabled.
        assert this.cachedComponent != null;
        if ( this.cachedComponent == null )
        {
            throw new ComponentAccessException();
        }
        
        component = this.cachedComponent;
        return component;
    }
    /**
     * Creates a {@link JComponent}.
     * 
     * @return the {@link JComponent}
     * @throws ComponentAccessException this exception is thrown when the component could not be created.
     */
    protected
    abstract
    JComponent createJComponent()
        throws ComponentAccessException;
    /**
     * Disposes the cached {@link JComponent} and calls the super class.
     */
    public
    void dispose()
    {
        // Clearing the cache lets a later getJComponent() build a fresh component.
        ComponentDisposal.dispose( this.cachedComponent );
    	this.cachedComponent = null;
        
        super.dispose();
    }
}
