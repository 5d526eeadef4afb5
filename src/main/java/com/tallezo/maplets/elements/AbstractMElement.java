package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * Provides a default implementation of the {@link MapletElement} interface.<b>
 * 
 * The methods are really just stubs to make the default implementation
 * easier to override and expand upon.
 */
public abstract class AbstractMElement extends SyntaxExportable implements MapletElement{

	private MapletContext mapletContext = null;

	private MapletXmlElement element = null;
	
	protected AbstractMElement ( )
	{
	}

	/* (non-Javadoc)
	 * @see com.tallezo.maplets.elements.MapletElement#initialize(com.tallezo.maplets.MapletContext, com.tallezo.maplets.xml.MapletXmlElement)
	 */
	public void initialize(MapletContext mapletContext,
			MapletXmlElement element) {
		
		// Both must be set before getElement(), getAttribute() or getMapletContext() are used;
		// their asserts only run with assertions enabled.
		assert( mapletContext != null );
		assert( element != null );
		
		this.mapletContext = mapletContext;
		this.element = element;
	}
	
    /**
     * Returns a reference to the MapletContext instance
     * @return the MapletContext of this element
     */
    public MapletContext getMapletContext() {
    	assert ( this.mapletContext != null );
        return this.mapletContext;
    }


	/**
	 * Returns a reference to the MapletXmlElement instance
	 * @return the MapletXmlElement of this element
	 */
	public MapletXmlElement getElement() {
		assert ( this.element != null );
		return this.element;
	}

	/**
	 * Returns the attribute String associated with the given
	 * String key.
	 * 
	 * @param name The name of the attribute to lookup.
	 * @return The value of the attribute with the given name.
	 */
	public String getAttribute( String name )
	{
		assert( name != null );
		return getElement().getAttribute( name );
	}

    /**
     * Returns a clone of this element, or null if cloning is not supported.
     */
	public MapletElement copy() {

		try {
			// If the concrete class is not Cloneable, this logs the exception and returns null.
			// Any clone made is shallow per Object.clone(), so it shares context and element.
			return (MapletElement) this.clone();
		}
		catch ( CloneNotSupportedException x )
		{
			x.printStackTrace();
		}
		return null;
	}

	/**
	 * Default dispose() method. Sets this.mapletContext to null.
	 */
	public void dispose() {
		// Only the context is cleared. The XML element stays, so getElement() still works after
		// disposal.
		this.mapletContext = null;
	}

	/**
	 * Used by ElementFactory to build the maplet attributes.
	 *
	 * @return all the attributes associated with this element.
	 */
	public static Attribute[] getAttributes()
	{
		// Null means "no attributes"; subclasses hide these static methods to declare their own.
		return null;
	}
	
	/**
	 * Used by ElementFactory to build the maplet content. 
	 * @return the content of this element
	 */
	public static Content getContent() 
	{
		// The default content is an empty list, expressed as null.
		return new Content() 
		{
			public String[] getContentList() {
				return null;
			}	
		};
	}

	/**
	 * Used by ElementFactory to build the maplet procedure. 
	 * @return the procedure body.
	 */
	public static String getMapleProcedure()
	{
		return null;
	}

	/**
	 * Used by ElementFactory to build the maplet cleanup procedure. 
	 * @return the cleanup procedure.
	 */
	public static String getMapleCleanUpProcedure()
	{
		return null;
	}	
	
	/**
	 * Get user interface systems that this maplet element can support.
	 * 
	 * @return String array, for default element only "swing"
	 */
	public static String[] getPresentations()
	{
		// A new array is returned on every call, so callers may modify it.
		return new String[] { "swing" }; 
	}
}
