package com.tallezo.maplets.acml;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.elements.ElementAttributes;
import com.tallezo.maplets.elements.MCommandEvaluate;
import com.tallezo.maplets.elements.MapletElement;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * Implementation of the Visitor interface to report ACML events and to traverse the 
 * ACML document in correct order (in the same time).
 */
public class AcmlVisitor implements Visitor {

	private AcmlParser traverser;

    /** The Application Context used to resolve references on the Target */
	private MapletContext theMapletContext;

	/**
	 * Creates an ACML Visitor with traverser and {@link MapletContext}.
	 * 
	 * @param traverser the traverser
	 * @param theMapletContext the {@link MapletContext}
	 */
	public AcmlVisitor ( AcmlParser traverser, MapletContext theMapletContext )
	{
		// The traverser receives every ACML event this visitor dispatches, and the context is used
		// only when an 'error' element closes.
		this.traverser = traverser;
		this.theMapletContext = theMapletContext;
	}

	/**
	 * Executes pre-actions on a document element.
	 * @param currentElement the {@link MapletXmlElement} to execute the actions on.
	 */
	public void visitElementPre(MapletXmlElement currentElement)
	{
		final String name = currentElement.getNodeName();
		
		// An element name that no dispatch branch recognises is rejected here, so the traversal
		// stops on it rather than skipping it.
		if ( !this.parseTopLevelPre( name, currentElement ))
		{
			throw new IllegalArgumentException("not set up to parse " + name);
		}
	}
	
	private boolean parseTopLevelPre( String name, MapletXmlElement element )
	{
		// Dispatch is by single characters, not by full names. The asserts are checked only when
		// assertions are enabled; otherwise any name with a matching character takes that branch.
		// An empty name throws StringIndexOutOfBoundsException.
		switch ( name.charAt( 0 ))
		{
			case 'a':
				assert name.equals( "application_communications" );
				this.traverser.traverse_application_communications( element );
				return true;
			case 'c':
				assert name.equals( "content" );
				this.traverser.traverse_content( element );
				return true;
			case 'd':
				return this.parseDPre( name, element );
			case 'e':
				return this.parseEPre( name, element );
			case 'r':
				// The reply element has no pre-action; its work is done in the post phase.
				assert name.equals( "reply_evaluate_expression" );
				return true;
			case 't':
				assert name.equals( "target" );
				this.traverser.traverse_target( element );
				return true;
			default:
				break;
		}

		return false;
	}
	
	private boolean parseDPre( String name, MapletXmlElement element )
	{
		// Index 5 is the first letter after "data_", so "data_get" gives 'g' and "data_set" gives
		// 's'. Names shorter than six characters throw.
		switch ( name.charAt( 5 ))
		{
			case 'g':
				assert name.equals( "data_get" );
				this.traverser.traverse_data_get( element );
				return true;
			case 's':
				assert name.equals( "data_set" );
				return true;
			default:
				break;
		}
		
		return false;
	}
	
	private boolean parseEPre( String name, MapletXmlElement element )
	{
		// The second letter separates "error" ('r') from the "exception_*" names ('x').
		switch ( name.charAt( 1 ))
		{
			case 'r':
				assert name.equals( "error" );
				this.traverser.traverse_error( element );
				return true;
			case 'x':
				return this.parseException( name, element );
			default:
				break;
		}
		
		return false;
	}
	
	/**
	 * Unlike the pre phase, names with no post-action fall through and return true, so only 'd'
	 * and 'e' names can fail here.
	 */
	private boolean parseTopLevelPost( String name, MapletXmlElement element )
	{
		switch ( name.charAt( 0 ))
		{
			case 'd':
				return this.parseDPost( name, element );
			case 'e':
				return this.parseEPost( name, element );
			case 'r':
				assert name.equals( "reply_evaluate_expression" );
				this.traverser.traverse_reply_evaluate_expression_post( element );
				return true;
			default:
				break;
		}
		
		// Reached for any first letter other than 'd', 'e' or 'r', including names the pre phase
		// would have rejected.
		assert name.equals( "application_communications" ) ||
			name.equals( "content" ) ||
			name.equals( "reply_evaluate_expression" ) ||
			name.equals( "target" );
		
		return true;
	}

	private boolean parseEPost( String name, MapletXmlElement element )
	{
		switch ( name.charAt( 1 ))
		{
			case 'r':
				assert "error".equals( name );
				this.traverser.showErrors();
				return true;
			case 'x':
				// Index 10 is the first letter after "exception_": argument gives 'a', context
				// gives 'c', string gives 's'.
				assert name.length() > 10;
				
				// The exception children are traversed again in the post phase, with the same
				// calls as in the pre phase.
				switch (name.charAt( 10 ))
				{
					case 'a':
						assert "exception_argument".equals( name );
						this.traverser.traverse_exception_argument( element );
						return true;
					case 'c':
						assert "exception_context".equals( name );
						this.traverser.traverse_exception_context( element );
						return true;
					case 's':
						assert "exception_string".equals( name );
						this.traverser.traverse_exception_string( element );
						return true;
						
					default:
						return false;
				}
				
			default:
				return false;
		}
	}

	private boolean parseDPost( String name, MapletXmlElement element )
	{
		switch ( name.charAt( 5 ))
		{
			case 'g':
				assert name.equals( "data_get" );
				return true;
			case 's':
				assert name.equals( "data_set" );
				this.traverser.traverse_data_set_post( element );
				return true;
			default:
				return false;
		}
	}

	/**
	 * Uses the same index-10 rule as parseEPost. Names shorter than 11 characters throw.
	 */
	private boolean parseException( String name, MapletXmlElement element )
	{
		switch ( name.charAt( 10 ))
		{
			case 'a':
				assert name.equals( "exception_argument" );
				this.traverser.traverse_exception_argument( element );
				return true;
			case 'c':
				assert name.equals( "exception_context" );
				this.traverser.traverse_exception_context( element );
				return true;
			case 's':
				assert name.equals( "exception_string" );
				this.traverser.traverse_exception_string( element );
				return true;
			default:
				break;
		}
		
		return false;
	}
	
	/**
	 * Executes post-actions on a document element.
	 * @param currentElement the {@link MapletXmlElement} to execute the actions on.
	 */
	public void visitElementPost(MapletXmlElement currentElement)
	{
		final String name = currentElement.getNodeName();
		
		if ( !this.parseTopLevelPost( name, currentElement ))
		{
        	throw new IllegalArgumentException("not set up to parse " + name);
		}
		
		// An 'error' element was received: stop further actions and clear the
		// math objects of any evaluate commands targeted by the reply.
		if ( name.equalsIgnoreCase("error") )
		{
			// disable actions by setting the Context
			this.theMapletContext.setNoActionsFlag(true);
			
			// set cursor
			this.theMapletContext.changeActiveCursor(false);
			this.theMapletContext.changeActiveCursor(false);
			
			// need to find the evaluate expression
			MapletXmlElement parentNode = currentElement.getParentNode();
			// Only an error nested directly in a reply clears evaluate targets. Errors elsewhere
			// just set the flags above.
			if ( parentNode.getNodeName().equalsIgnoreCase( "reply_evaluate_expression" ))
			{
				MapletXmlElement.MapletXmlElementNodeList nl = parentNode.getElementsByTagName( "target" );
				// Each target with a non-empty reference that resolves to an MCommandEvaluate gets
				// its math object cleared. References that do not resolve are ignored.
				for ( int i=0; i<nl.getLength(); ++i )
				{
					final MapletXmlElement thisTarget = nl.item( i );
					final String targetRef = thisTarget.getAttribute( "reference" );
					try 
					{						
						// use MapletContext to locate the MapletElement
						if ( ElementAttributes.isAttributeNonEmpty( targetRef ))
						{
							MapletElement element = theMapletContext.getElement( targetRef );
							
							if ( element instanceof MCommandEvaluate )
							{
								( ( MCommandEvaluate ) element ).setMathObject( null, null );
							}
						}
					}
					catch ( ElementNotFoundException exception )
					{
						// the MapletElement with the specified reference was not found.
					}
				}

			}
		}
	
	}      

}
