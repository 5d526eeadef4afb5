/*
 * Runs a script of executable elements: each child element names another element through its
 * reference attribute, and those are looked up in the maplet context and run one after another in
 * document order, on a new thread or on the caller's. The context's no-actions flag is cleared
 * before the run and set again once it completes, while an error not marked non-fatal instead
 * shuts the maplet down with an error reply.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.NonFatalException;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * The action element runs the executable elements referenced by its children,
 * in order. A fatal execution error shuts the maplet down.
 *
 */
public final class MAction
        extends AbstractMElement
        implements Executable, ParameterGettable, ParameterSettable 
{

    public MAction() {}

    /**
     * Defaults to a background thread, so the caller returns before any child has run.
     */
    public void execute() {

        execute( true );
    }

    public void execute( boolean executeInNewThread ) {
        
        // Cleared on the caller's thread before the runner starts, so the flag already reads false
        // when execute returns, even in threaded mode.
        getMapletContext().setNoActionsFlag( false );

        Runnable runner = new Runnable() {
            
            public void run() {
                
                boolean doHalt = false;
                String schedulerReply = "";
                // Only ExecutionException is handled; any other exception leaves run() without
                // setting the flag or shutting down.
                try {

                    MapletXmlElement childElement = getElement().getFirstChild();

                    while ( childElement != null ) {
                        
                        String reference =
                                childElement.getAttribute("reference");
                        // A null lookup result or a non-Executable element both fall to the error
                        // branch below.
                        MapletElement element = getMapletContext().getElement(reference);
                        if (element != null && element instanceof Executable) {                        
                            // Nested actions run with execute(false), inline on this thread, so
                            // they finish before the next child starts.
                            if ( element instanceof MAction ) {
                                ((MAction)element).execute( false );
                            }
                            else if ( element instanceof AbstractMCommand ) {
                                ((AbstractMCommand)element).execute();
                            }
                            else {
                                ((Executable)element).execute();
                            }
                        }
                        else {
                            // Thrown inside the loop and caught outside it, so the remaining
                            // children are skipped.
                            throw new ExecutionException("The element in an action script must be Executable.  Element: " + element);
                        }
                        childElement = childElement.getNextSibling();
                    }
                }

                catch (ExecutionException e) {
                    
                    // Non-fatal errors still end the loop early, but the run then sets the
                    // no-actions flag instead of shutting down.
                    if ( e instanceof NonFatalException ) {
                        // non-fatal errors are ignored
                    }
                    else {
                        // Put together an error for the scheduler and note it
                        doHalt = true;
                        StringBuffer ftlInterupt = new StringBuffer();
                        ftlInterupt.append( "<acml><reply_modal><error value='" );
                        // Single quotes become double quotes because the message sits inside a
                        // single-quoted value attribute; a message can't start is carried as can"t
                        // start.
                        ftlInterupt.append( e.getLocalizedMessage().replace( '\'', '"' ) );
                        ftlInterupt.append( "' /></reply_modal></acml>" );
                        schedulerReply = ftlInterupt.toString();
                    }
                }
 
               if ( doHalt ) {
                   
                   getMapletContext().doShutdown( schedulerReply );
               }
               else {
                   
                   getMapletContext().setNoActionsFlag( true );
               }
            }
        };
        
        // With a new thread the caller returns at once; inline, it blocks until every child has
        // run or the run stops on an error.
        if ( executeInNewThread ) {
            
            Thread actionThread = new Thread( runner );
            actionThread.start();
        }
        else {
            
            runner.run();
        }
    }

    /**
     * Only reference and name are readable, matched case-insensitively, and the result passes
     * through makeStringXMLClean before it is returned.
     */
    public String getParameter( String parameterName )
            throws ParameterNotFoundException, ParameterAccessException {

        assert (parameterName != null);

        String parameterValue = null;

        if (parameterName.equalsIgnoreCase("reference")) {

            parameterValue = this.getAttribute("reference");
        }
        else if (parameterName.equalsIgnoreCase("name")) {
            // Fall back to the reference attribute when no name is set.
            parameterValue = this.getAttribute("name");
            // For example, an action with no name and reference a1 reports a1, and one with
            // neither reports unknown.
            if (parameterValue == null || "".equals(parameterValue)) {
                parameterValue = this.getAttribute("reference");
                if (parameterValue == null || "".equals(parameterValue)) {
                    parameterValue = "unknown";
                }
            }

        }
        else {

            // We fail here as the requested parameter does not exist.
            throw new ParameterNotFoundException(this, parameterName);
        }

        assert parameterValue != null;

        // Backs the assertion when assertions are disabled; only the reference branch can leave
        // the value null, if getAttribute returns null.
        if ( parameterValue == null) {

            throw new ParameterAccessException(this, parameterName);
        }

        return (MapletContext.makeStringXMLClean(parameterValue));
    }

    /**
     * Only run is writable: it looks up the element registered under this element's own reference
     * attribute and, when the value is true in any letter case, runs it inline on the caller's
     * thread; any other value only performs the checks.
     */
    public void setParameter( String parameterName, String parameterValue )
            throws ComponentAccessException, ParameterNotFoundException,
                   IllegalValueException {

        assert parameterName != null;
        assert parameterValue != null;
        try {

            if (parameterName.equalsIgnoreCase("run")) {
                
                // Look up the action this element refers to and run it
                // when the value is "true".

                String actionReference = 
                    getAttribute( "reference" );

                // An absent or empty reference gives a ComponentAccessException before any lookup.
                if (!ElementAttributes.isAttributeNonEmpty(actionReference)) {
    
                    throw new ComponentAccessException(this);
                }
    
                MapletElement actionElement = getMapletContext().getElement(actionReference);
                // instanceof is false for null as well, so a missing element and one of another
                // type are both reported as not existing.
                if (!(actionElement instanceof MAction)) {
    
                    throw new ElementNotFoundException("The Action element " + 
                                                       actionReference +
                                                       " does not exist.");
                }

                if ( parameterValue.equalsIgnoreCase( "true" ) ) {
                    
                    ((MAction)actionElement).execute(false);
                }
            }
            else {
                
                // We fail here as the requested parameter does not exist.
                throw new ParameterNotFoundException(this, parameterName);
            }
        }
        catch (ElementNotFoundException e ) {
            
            // A missing action reaches callers as an illegal value with the same message.
            throw new IllegalValueException( e.getLocalizedMessage() );
        }
    }

    public static String getAbbreviatedName() {

        return "Action";
    }

    /**
     * Lists the attributes this element accepts: name, the ID-typed reference, and run with the
     * truefalse type and false as its last argument.
     */
    public static Attribute[] getAttributes() {

        Attribute[] acceptableAttributes;

        acceptableAttributes = new Attribute[] {
            new Attribute("name", null, null, 1, null, null ),
            new Attribute("reference", null, "ID", 1, null, null),        
            new Attribute("run", "truefalse", null, 1, null, "false"),
        };

        return (acceptableAttributes);
    }

    public static Content getContent() {

        Content content =

                new Content() {
            
            // Names the Executable interface, so only executable elements are listed as allowed
            // children.
            public String[] getContentList() {

                String[] contentList =
                        new String[] { "com.tallezo.maplets.elements.Executable" };
                return contentList;
            }
        };
        return content;
    }

    public static String getMapleProcedure() {

        return "Maplets:-Tools:-Elements:-Action";
    }

    /**
     * The element keeps no resources of its own, so there is nothing to release.
     */
    public void dispose() {
    	// no dispose required
    }
}
