package com.tallezo.maplets.acml;

import com.tallezo.maplets.PlotTarget;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.elements.ElementAttributes;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;
import com.tallezo.mathobject.MathObjectGeneric;

import java.util.Enumeration;

import javax.swing.text.SimpleAttributeSet;

public class AcmlCreator {

    /** The ACML "application_communications" command number, meant to be unique per ACML command */
    private static int commandCount = 0;

    
    /**
     * Create the opening tag for an ACML command.
     * 
     * @param tag The name of the tag (not &lt; inclusive)
     * @return string The ACML opening name of the tag with arrows.
     */
    private static String tag(String tag){
	return tag(tag,null);
    }


    /**
     * Creates an ACML tag.
     *  
     * @param tag The name of the tag (not &gt; exclusive)
     * @param attrs SimpleAttributeSet which maps attribute keys to values.
     * @return string The ACML opening tag with arrows and applicable attribute tags
     */
    private static String tag(String tag, SimpleAttributeSet attrs){
	StringBuffer result = new StringBuffer();
	result.append("<");
	result.append(makeTagString(tag, attrs));
	result.append(">");
	return result.toString();
    }
    
    
    /**
     * Create the opening tag of an ACML command, using the attribute set specified.
     * 
     * @param tagName The name of the tag.
     * @param attrs SimpleAttributeSet which maps attribute keys to values.
     * @return string The appropriate string for the opening of this ACML tag.
     */
    private static String makeTagString(String tagName, SimpleAttributeSet attrs){
	StringBuffer result = new StringBuffer();
	result.append(tagName);
	// A null attribute set gives a bare tag name.
	if(attrs!=null){
	    Enumeration attributeKeys = attrs.getAttributeNames();
	    while(attributeKeys.hasMoreElements()){
		Object attrName = attributeKeys.nextElement();
		assert(attrName != null);
		// Keys and values must be Strings; the assertions only check this when assertions are on,
		// otherwise a non-String fails at the cast.
		assert(attrName instanceof String);
		String attrNameStr = (String)attrName;
		Object attrValue = attrs.getAttribute(attrName);
		assert(attrValue != null);
		assert(attrValue instanceof String);
		String attrValueStr = (String)attrValue;
		result.append(" ");
		result.append(attrNameStr);
		result.append("=");
		// Values are wrapped in single quotes without escaping, so a value containing a quote, "<"
		// or "&" would break the markup.
		result.append("'");
		result.append(attrValueStr);
		result.append("'");
	    }
	}
	return result.toString();
    }

    
    /**
     * Create the ending tag for an ACML command.
     * 
     * @param tag The name of the tag (not &gt; inclusive)
     * @return string The ACML closing name of the tag with arrows.
     */
    private static String endTag(String tag){
	StringBuffer result = new StringBuffer();
	result.append("</");
	result.append(tag);
	result.append(">");
	return result.toString();
    }
    
    
    /**
     * Create a full ACML tag, using the given attributes.<br>
     * Used in a case where there is no next element in ACML, like &lt;reply_data /&gt;
     * 
     * @param tagName The name of the tag (not &gt; exclusive)
     * @param attrs SimpleAttributeSet which maps attribute keys to values.
     * @return string The string for the whole (full) ACML tag, including arrows.
     */
    private static String fullTag(String tagName, SimpleAttributeSet attrs){
	StringBuffer result = new StringBuffer();
	result.append("<");
	result.append(makeTagString(tagName,attrs));
	// Self-closing form, e.g. "<target reference='a' parameter='value'/>".
	result.append("/>");
	return result.toString();
    }

    
    /**
     * Given a MathObject, convert it to a String parsable by other tools.
     * 
     * @param mo MathObject The math object you want in string format
     * @return String The string of the math object param
     */
    private static String mathObjectToString(MathObject mo) {
	if (mo == null) {
	    // A null expression becomes empty content rather than failing.
	    return "";
	}

	String result = null;
	if (mo instanceof MapleObject) {
	    MapleObject moMO = (MapleObject)mo;
	    result = moMO.getExpression();
	} else if (mo instanceof MathObjectGeneric) {
	    MathObjectGeneric mog = (MathObjectGeneric)mo;
	    result = mog.getExpression();
	} else {
	    // Only MapleObject and MathObjectGeneric are handled; any other type returns null, which
	    // is caught only when assertions are enabled.
	    assert(false):"Attempted to parse unknown MathObject, class: "+mo.getClass(); //$NON-NLS-1$
	}
	assert(result != null):"Failed to convert MathObject to String."; //$NON-NLS-1$
		
	return result;
    }

    
    /**
     * A convenience method to handle conversions from string expressions to MapleObject (one of the several MathObject
     * subtypes).
     * 
     * @param expression MathObject An object representing an expression which needs to be evaluated by the kernel
     * @param addressBook All of the targets for the resulting representation of the expression evaluation
     * @param factory A factory for creating types of MathObjects
     * @return The MathObject representing the results of the expressionEvaluation converted to a String by
     * mathObjectToString().  We return it like this for greater flexibility
     */
    public static MathObject createEvaluation(MathObject expression, Target[] addressBook, MathObjectFactory factory) {
	String moString = mathObjectToString(expression); 
	String fullEvaluateExpression = makeEvaluateExpressionAcml(moString, addressBook);
	for (int i=0; i<addressBook.length; i++) {
	    assert(addressBook[i] != null);
	    // Only the first PlotTarget matters; the flag is inserted once and the loop stops.
	    if (addressBook[i] instanceof PlotTarget) {
	        // Indicate that the evaluation result is a valid plot
	        int tagEnd = fullEvaluateExpression.indexOf("<evaluate_expression"); 
	        if (tagEnd >= 0) {
	        	// Inserts right after the tag name, e.g. "<evaluate_expression>" becomes
	        	// "<evaluate_expression plotter='true'>".
	        	tagEnd += "<evaluate_expression".length();
	        	fullEvaluateExpression = fullEvaluateExpression.substring(0, tagEnd) +" plotter='true'" +fullEvaluateExpression.substring(tagEnd);
		} 
	        break;
	    }
	}
	// The factory receives the whole wrapped call, not the bare expression.
	MathObject createdMO = factory.createFromExpression(fullEvaluateExpression);
	return createdMO;
    }

    /**
     * Build the application tools function call that wraps an evaluate_expression command for
     * expressionToEvaluate, with the expression in a content tag followed by the target tags.
     * 
     * @param expressionToEvaluate The MapleObject string result you want calculated
     * @param addressBook An array of targets to evaluate
     * @return a string containing the function call
     */
    private static String makeEvaluateExpressionAcml(String expressionToEvaluate, Target[] addressBook) {
	StringBuffer result = new StringBuffer();
	// The order builds nested markup inside the Dispatch call: communications, evaluate, content,
	// targets, then closes in reverse. Reordering breaks nesting. A double quote in the expression
	// is written as &quot;, as quoted arguments are, so it does not end the string argument.
	result.append(AcmlConstants.APPLICATION_TOOLS_FUNCTION);
	result.append(makeCommunicationTag(true));
	result.append(makeEvaluationTag(true));
	result.append(makeContentTag(expressionToEvaluate.replace("\"", "&quot;")));
	result.append(makeTargetTags(addressBook));
	result.append(makeEvaluationTag(false));
	result.append(makeCommunicationTag(false));
	result.append(AcmlConstants.END_APPLICATION_TOOLS_FUNCTION);
	return result.toString();
    }

    /**
     * Create the ACML reply_data_get tag for an element, identified by a reference and a parameter, wrapping
     * the value of the parameter in a content tag.
     * 
     * @param reference Reference name for the element (element ID)
     * @param parameter parameter name in maplets
     * @param wrappedContent The content to wrap.
     * @return the stringified representation of the ReplyDataGet command
     */
    public static String createReplyDataGet(String reference, String parameter, String wrappedContent) {
	assert(ElementAttributes.isAttributeNonEmpty(reference));
	assert(ElementAttributes.isAttributeNonEmpty(parameter));
	StringBuffer result = new StringBuffer();
	SimpleAttributeSet attributeSet = new SimpleAttributeSet();
	attributeSet.addAttribute(AcmlConstants.REFERENCE, reference);
	attributeSet.addAttribute(AcmlConstants.PARAMETER, parameter);
	// Produces "<reply_data_get reference='r'
	// parameter='p'><content>v</content></reply_data_get>"; attribute order follows the set's
	// enumeration.
	result.append(tag(AcmlConstants.REPLY_DATA_GET,attributeSet));
	result.append(makeContentTag(wrappedContent));
	result.append(endTag(AcmlConstants.REPLY_DATA_GET));
	return result.toString();
    }

    
    /**
     * Construct the string representing an ACML reply data get error.
     * 
     * @param function The function that failed
     * @param errorCode The code of the error, if any thrown
     * @param messages String messages, if any (contain % patterns for the array, assuming all messages are optional)
     * @return always the empty string for now.
     */
    public static String createReplyDataGetError(String function, String errorCode, String[] messages) {
	// Returns an empty string, so a failed get adds nothing to the reply.
	return "";
    }

    
    /**
     * Construct the string representing the ACML reply data set function.
     * 
     * @param reference The reference name for the element (usually the element ID).
     * @param parameter The parameter for the element.
     * @return full reply data set tag, with the reference and parameter attributes 
     */
    public static String createReplyDataSet(String reference, String parameter) {
	assert(ElementAttributes.isAttributeNonEmpty(reference));
	assert(ElementAttributes.isAttributeNonEmpty(parameter));

	SimpleAttributeSet attributeSet = new SimpleAttributeSet();
	attributeSet.addAttribute(AcmlConstants.REFERENCE, reference);
	attributeSet.addAttribute(AcmlConstants.PARAMETER, parameter);
	return fullTag(AcmlConstants.REPLY_DATA_SET,attributeSet);		
    }

    
    /**
     * Construct the string representing the ACML reply data set ERROR function.
     * 
     * @param function The function that failed
     * @param errorCode The code of the error, if any thrown
     * @param messages String messages, if any (contain % patterns for the array, assuming all messages are optional)
     * @return An empty string
     */
    public static String createReplyDataSetError(String function, String errorCode, String[] messages) {
	// Returns an empty string, so a failed set adds nothing to the reply.
	return "";
    }


    /**
     * Generate the opening tag.<br>
     * Note and request: Please pass the complimentary tag false to this method to get the closing tag.
     *
     * @param start flag to determine whether the tag is opening only
     * @return The string representing the tag.
     */
    protected static String makeCommunicationTag(boolean start){
	String result = "";
	if(start){
	    SimpleAttributeSet attrs;
	    attrs = new SimpleAttributeSet();
	    // The applicationrc value is a fixed literal.
	    attrs.addAttribute(AcmlConstants.APP_RC, "put_App_RC_here"); //$NON-NLS-1$
	    // Each opening tag consumes one count value, including those made by AcmlParser for
	    // replies.
	    attrs.addAttribute(AcmlConstants.COMMAND_COUNT, String.valueOf(commandCount++));     // command_count
	    result = tag(AcmlConstants.COMMUNICATION, attrs);
	} else {
	    // The closing tag takes no count, so opening and closing calls must be paired by the
	    // caller.
	    result = endTag(AcmlConstants.COMMUNICATION);
	}
	return result;
    }

    
    /**
     * Wrap the embedded tag for an evaluate_expression command
     * 
     * @param start boolean indicates start or end (True for start, false for end)
     * @return Return the stringified tag
     */
    private static String makeEvaluationTag(boolean start){
	String result = null;
	if(start){
	    result = tag(AcmlConstants.EVALUATE);
	} else {
	    result = endTag(AcmlConstants.EVALUATE);		
	}
	return result;
    }

    
    /**
     * Add the start and end tags to a content string
     * 
     * @param contentString String The content according to the ACML document specification
     * @return Return the start and end content tags wrapping the content string
     */
    private static String makeContentTag(String contentString){
	StringBuffer result = new StringBuffer();
	result.append(tag(AcmlConstants.CONTENT));
	result.append(contentString);
	result.append(endTag(AcmlConstants.CONTENT));
	return result.toString();
    }

    
    /**
     * Create the array of target tags.<br>
     * Note: all of the tags are self-closing, look to makeTargetTag for more information.
     *
     * @param targetList An array of targets
     * @return Generate a string for the target array passed in
     */
    private static String makeTargetTags(Target[] targetList){
	// A null list fails here only with assertions on; otherwise the loop throws
	// NullPointerException.
	assert (targetList != null);

	StringBuffer result = new StringBuffer();
	for(int j=0; j<targetList.length; j++){
		assert (targetList[j] != null);
		// Targets are emitted in array order.
		result.append(makeTargetTag(targetList[j]));
	}
	
	return result.toString();
    }

    
    /**
     * Generate a target tag.
     * 
     * @param target the target to generate into a tag
     * @return a string the represents the target
     */
    private static String makeTargetTag(Target target){
	assert (target != null);
	SimpleAttributeSet attrs = new SimpleAttributeSet();
	attrs.addAttribute(AcmlConstants.REFERENCE, target.getElementID());
	attrs.addAttribute(AcmlConstants.PARAMETER, target.getParameter());
	return fullTag(AcmlConstants.TARGET, attrs);
    }
}
