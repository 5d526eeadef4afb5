package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;

/**
 * AbstractJavaObjectGettableMElement provides a partial implementation of interface: {@link JavaObjectGettable}.
 */
public abstract
class AbstractJavaObjectGettableMElement
extends AbstractMElement
implements JavaObjectGettable
{
    /** Cached Java Object. */
    private Object cachedObject = null;
    /**
     * Creates an AbstractJavaObjectGettableMElement object.
     */
    protected
    AbstractJavaObjectGettableMElement()
    {}
    /**
     * Creates an Object. This method will create the Object only once.
     * 
     * @return the Java Object.
     * @throws ComponentAccessException this exception is thrown when the object could not be created.
     */
    public final
    Object getObject()
        throws ComponentAccessException
    {
        Object object;
        
        try
        {
            // The object is created lazily once and reused. A null result is never cached, so
            // creation is retried on the next call.
            if ( this.cachedObject == null )
            {
                this.cachedObject = this.createObject();
            }
        }
        catch ( Exception x )
        {
            // Only the message of the failure survives. Unlike the component variant, nothing is
            // printed.
            throw new ComponentAccessException(x.getLocalizedMessage());
        }
        assert this.cachedObject != null;
        if ( this.cachedObject == null )
        {
            throw new ComponentAccessException();
        }
        
        object = this.cachedObject;
        return object;
    }
    /**
     * Creates an Object.
     * 
     * @return the Java Object.
     * @throws ComponentAccessException this exception is thrown when the object could not be created.
     */
    protected
    abstract
    Object createObject()
        throws ComponentAccessException;
    /**
     * Disposes the cached Object and calls the super method.
     */
    public
    void dispose()
    {
        // The object is just dropped, with no disposal step, before the base class clears its
        // context.
        this.cachedObject = null;
        
        super.dispose();
    }
}
