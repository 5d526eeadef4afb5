package com.tallezo.maplets.acml;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.elements.ElementAttributes;
import com.tallezo.maplets.xml.MapletContentHandler;
import com.tallezo.maplets.xml.MapletXmlElement;
import com.tallezo.util.WmiXMLParserImplementation;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.InputSource;

/**
 * NodeHandler for Acml elements: traverses the acml nodes. Subclasses must implement ACML
 * traversal callbacks.
 */
public abstract class AcmlParser  {

    /** Buffer for the resulting ACML. */
    private StringBuffer acmlResult = null;
    
    /** Indicates application_communications/@applicationrc */
    private String applicationCode;
    
    /** Indicates application_communications/@command_count */
    private String cmdNumber;
    
    /** Any error message strings, if any.  */
    private String error_msg;
    
    /** Any error context strings, if any.  */
    private String error_context;
    
    /** Any arguments that will retrieve text values from /errors/exception_argument/ if it is present  */
    private ArrayList error_args = null;

    /** The maplet context */
    private MapletContext mapletContext;
    
    /** The connection to the interpreter */
    private AcmlConnection connection;

    
    /**
     * Create the AcmlParser.
     * 
     * @param context The Maplet Context
     * @param acmlConnection A connection for interfacing between the ACML and the internals of the system
     */
    public AcmlParser(MapletContext context, AcmlConnection acmlConnection) {
    	this.mapletContext = context;
    	this.connection = acmlConnection;
    }
     
    /** Discard the current result. */
    private void clearAcmlResult() { acmlResult = null; }
    
    
    /** Append a string to the result, creating the buffer if needed. */
    private void appendToAcmlResult(String s) {
        // The buffer is created lazily so that, after clear(), no output at all yields null rather
        // than an empty string.
        if (acmlResult == null) {
            acmlResult = new StringBuffer();
        }
        acmlResult.append(s);
    }

    
    /** Get the result, if there is one, or null otherwise. */
    private String getAcmlResult() {
        if (acmlResult == null) {
            return null;
        } else {
            return acmlResult.toString();
        }
    }

    
    /**
     * Clear the current state of this, so that nothing currently in here can influence
     * a secondary call to this.
     */
    private void clear() {
		// Error fields are not reset here; they persist until showErrors consumes them.
		clearAcmlResult();
		applicationCode = null;
        cmdNumber = null;
    }
    
    
    /** Show any ACML errors, if any are present */
    public void showErrors()
    {
        // Shows whatever error state is held, then resets it so the next error starts clean.
        MapletError.showError(MapletError.createErrorMessage(error_msg, error_args), error_context);
        error_msg = null;
        error_context = null;
        error_args = null;
    }
      

    /**
     * Parse this ACML string and return the result.
     * 
     * @param acml ACML string
     * @return String of parsed ACML string
     */
    public synchronized String parseAcml(String acml) {
        // Callers must serialize calls; the method is synchronized because the result and state
        // fields are shared.
        assert(acml != null);
		clear();

        // trim out the leading and trailing double quotes.
        String body = acml.substring(1, acml.length() - 1);
        InputSource inputSource = new InputSource(new StringReader(body));
        AcmlVisitor acmlVisitor = new AcmlVisitor(this, mapletContext);
    	MapletContentHandler contentHandler = new MapletContentHandler(acmlVisitor);
		WmiXMLParserImplementation parser = new WmiXMLParserImplementation(contentHandler);

        // Always true just after construction.
        if (parser != null) {

        	try {
                // The buffer starts with a fresh communications opening tag, so each reply gets a
                // new command count rather than echoing the incoming one.
                acmlResult = new StringBuffer();
                acmlResult.append(AcmlCreator.makeCommunicationTag(true));
        		// Visitor callbacks append reply tags between the opening and closing tags during
        		// the parse.
        		parser.parse(inputSource);
                acmlResult.append(AcmlCreator.makeCommunicationTag(false));
        	} catch (Exception e) {
        		System.err.println("Caught exception while parsing:"); //$NON-NLS-1$
                System.err.println(body);
                e.printStackTrace();
                clearAcmlResult();
        	}
        }
        
        return getAcmlResult();
    }

    /**
     * Traverse an <i>application_communications</i> node: extract the information it contains.
     * 
     * @param node The <i>application_communications</i> element
     */
    public synchronized void traverse_application_communications(MapletXmlElement node) {
        // Read attributes are stored but not used in building the reply.
        applicationCode = node.getAttribute(AcmlConstants.APP_RC);
        cmdNumber = node.getAttribute(AcmlConstants.COMMAND_COUNT);

        // A missing command count gets a placeholder so the following assertion holds.
        if (!ElementAttributes.isAttributeNonEmpty(cmdNumber))
        	cmdNumber = "tempCommandNumber"; // Give a missing command number a generic value.

        // Must have command and code to be valid
        assert( ElementAttributes.isAttributeNonEmpty(applicationCode) );
        assert( ElementAttributes.isAttributeNonEmpty(cmdNumber) );
    }
       
    
    /**
     * Traverse and transform the reply to an evaluate_expression command, after its children were visited.
     * Implemented by subclasses.
     * 
     * @param node The reply element
     */
    public abstract void traverse_reply_evaluate_expression_post(MapletXmlElement node);
    
    
    /**
     * Traverse and transform an ACML <i>data_get</i>.
     * 
     * @param node The <i>data_get</i> element
     */
    public synchronized void traverse_data_get(MapletXmlElement node) {
        String reference = node.getAttribute(AcmlConstants.REFERENCE);
        String parameter = node.getAttribute(AcmlConstants.PARAMETER);
        
        assert(ElementAttributes.isAttributeNonEmpty(reference));
        assert(ElementAttributes.isAttributeNonEmpty(parameter));
        
    	StringBuffer result = new StringBuffer();
    	
        try {
        	// On success the reply wraps the fetched value; it is appended to the shared result in
        	// document order.
        	result.append(AcmlCreator.createReplyDataGet(reference, parameter, connection.getParameter(reference, parameter))); 
        } catch (ElementNotFoundException e) {
            String[] argArray = new String[1];
            argArray[0] = reference;
            // The error builder returns an empty string, so an unknown element or parameter adds
            // nothing to the reply.
            result.append(AcmlCreator.createReplyDataGetError("getParameter", "Element not found: %1", argArray));
        } catch (ParameterNotFoundException e) {
            String[] argArray = new String[2];
            argArray[0] = parameter;
            argArray[1] = reference;
            result.append(
                AcmlCreator.createReplyDataGetError("getParameter",
                                                    "Parameter (%1) not found for element: %2", argArray));
        }
        assert(result != null);
        appendToAcmlResult(result.toString());
}
    
    
    /**
     * Traverse and transform an ACML <i>data_set</i>. 
     * 
     * @param node The <i>data_set</i> element
     */
    public synchronized void traverse_data_set_post(MapletXmlElement node) {
        String reference = node.getAttribute(AcmlConstants.REFERENCE);
        String parameter = node.getAttribute(AcmlConstants.PARAMETER);  
        assert(ElementAttributes.isAttributeNonEmpty(reference));
        assert(ElementAttributes.isAttributeNonEmpty(parameter));
        
        // Only the first child's data is used as the new value.
        String value = getContentFromContentElements(node);
        StringBuffer result = new StringBuffer();
        try {
        	// The success reply is appended only if setParameter returned normally.
        	connection.setParameter(reference, parameter, value);
            result.append(AcmlCreator.createReplyDataSet(reference, parameter));
        } catch (ElementNotFoundException e) {
            String[] argArray = new String[1];
            argArray[0] = reference;
            result.append(AcmlCreator.createReplyDataSetError("setParameter", "Element not found: %1", argArray));
        } catch (ParameterNotFoundException e) {
            String[] argArray = new String[2];
            argArray[0] = parameter;
            argArray[1] = reference;
            result.append(
                AcmlCreator.createReplyDataSetError("setParameter",
                                                    "Parameter (%1) not found for element: %2", argArray));
        } catch (TypeMismatchException e) {
            String[] argArray = new String[3];
            argArray[0] = reference;
            argArray[1] = parameter;
            argArray[2] = value;
            result.append(
                AcmlCreator.createReplyDataSetError("setParameter",
                                                    "Type mismatch in element %1: the value for parameter %2 is not of the expected type for a value of %3", 
                                                    argArray));
        } catch (IllegalValueException e) {
            String[] argArray = new String[3];
            argArray[0] = reference;
            argArray[1] = parameter;
            argArray[2] = value;
            result.append(
                AcmlCreator.createReplyDataSetError("setParameter",
                                                    "Illegal value in element %1: parameter %2 cannot accept %3", 
                                                    argArray));
        }
        appendToAcmlResult(result.toString());
    }
        
    
    /**
     * Traverse the <i>content</i> element.  Nothing to do here.
     * 
     * @param node The <i>content</i> element
     */
    public synchronized void traverse_content(MapletXmlElement node) {
    }
    
    
    /**
     * Traverse an <i>target</i> element.  Nothing to do here.
     * 
     * @param node The <i>target</i> element
     */
    public synchronized void traverse_target(MapletXmlElement node) {
    }
    
    
     /**
     * Traverse and transform an ACMLerror.
     * 
     * @param node The <i>error</i> element
     */
    public synchronized void traverse_error(MapletXmlElement node) {
        // Clears arguments collected from a previous error before the new error's arguments are
        // read.
        error_args = null;
    }


    /**
     * Traverse and transform an ACML <i>exception_context</i>.
     * 
     * @param node The <i>exception_context</i> element
     */
    public synchronized void traverse_exception_context(MapletXmlElement node) {
        // Stored until showErrors displays and clears it.
        error_context = node.getData();
    }


    /**
     * Traverse and transform an ACML <i>exception_string</i>.
     * 
     * @param node The <i>exception_string</i> element
     */
    public synchronized void traverse_exception_string(MapletXmlElement node) {
        error_msg = node.getData();
    }

    /**
     * Traverse and transform an ACML <i>exception_argument</i>.
     * 
     * @param node The <i>exception_argument</i> element
     */
    public synchronized void traverse_exception_argument(MapletXmlElement node) {
        if(error_args==null){error_args = new ArrayList();}
        // Empty argument text is skipped, so later arguments shift down to fill the gap.
        if(!node.getData().equals("")){error_args.add(node.getData());}
    }


    /**
     * Get the content of the content tags
     * @param parentNode the parent node containing one or more <content></content> sections
     * @return the data of the first child, or the empty string if there is none
     */
    protected String getContentFromContentElements(MapletXmlElement parentNode){
    	// Only the first child is used.
    	MapletXmlElement child = parentNode.getFirstChild();
    		if( child != null ) {
    			return child.getData();
    		}
    	// With no child, an empty string is set as the value.
    	return "";
    }
}
