package com.tallezo.maplets.elements;

import com.tallezo.maplets.EmptyArgumentException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.PlotTarget;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.xml.MapletXmlElement;
import com.tallezo.mathobject.MathObject;

import java.util.Vector;

/**
 * The <code>MCommandEvaluate</code> class
 * represents the XML M element for a Maplets
 * Evaluate command.
 */
public class MCommandEvaluate extends AbstractMCommand implements Executable, MathObjectSettable {

    /**
     * Monitor shared by execute and setMathObject for the wait-for-result handshake. It is only
     * assigned in copy(), so an instance that was not produced by copy() has a null monitor and
     * the synchronized blocks would throw.
     */
    private Object mapleCallSemaphore;

    /**
     * Returns a copy of the element and all
     * subcomponents. This method defines
     * <code>mapleCallSemaphore</code> whenever copy() is called.
     *
     * @return the copy of the current element
     */
    public MapletElement copy() {
        MCommandEvaluate me = (MCommandEvaluate)super.copy();
        
        // Each copy gets its own monitor, so a notify from one copy's result cannot wake a thread
        // waiting on another copy.
        me.mapleCallSemaphore = new Object();
        return me;
         
    }
    /**
     * Execute the evaluate command.
     */
    public synchronized void execute() throws ExecutionException {
        MapletXmlElement element = this.getElement();

        String function = this.getAttribute("function");
        String targetName = this.getAttribute("target");
        String targetOption = this.getAttribute("option");
        String refAttribute = this.getAttribute("reference");

        MathObject referenceMathObject = null;
        
        Target t = null;
        
        if (!ElementAttributes.isAttributeNonEmpty(targetName)){
            // With no target attribute a placeholder target name is used, so the evaluation always
            // has a Target object to deliver to.
            t = new Target("_____null_target_____", targetOption);
        } else {
            // Check if target is a plot widget, in which case use a PlotTarget
            // instead of a regular Target
            MapletElement targetElement = this.getMapletContext().getElement(targetName);
            // Plotter targets need a PlotTarget so the result is routed as a plot rather than as a
            // plain value.
            if (targetElement instanceof MPlotter){
                t = new PlotTarget(targetName , targetOption);
            } else {
                t = new Target(targetName , targetOption);
            }
        }
            // We always want a reference, although we may or may not get one

        Target[] targets = { t, new Target(refAttribute , null) };
        // Argument texts, in child order, later joined with commas into the call.
        Vector arguments = new Vector();



        // Assemble any arguments
        MapletXmlElement.MapletXmlElementNodeList nodeList = element.getChildNodes();
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                MapletXmlElement e1 = nodeList.item(i);
                // Only children that resolve to MArgument elements contribute; other child kinds
                // are skipped without error.
                MapletElement me = this.getMapletContext().getElement(e1.getAttribute("reference"));
                String argumentText = "";
                if (me instanceof MArgument) {
                    String argumentSource = me.getAttribute("source");
                    if (argumentSource != null && !argumentSource.equals("")) {
                        // The argument has a source, so get its actual value
                        String colonSeparatedArgumentText = this.getMapletContext().getParameter(argumentSource, "value");
                        // When quotedtext is true, an empty source value becomes an empty quoted
                        // string and is allowed; otherwise an empty value aborts the action.
                        assert colonSeparatedArgumentText != null;

                        // Check for a "quotedtext" attribute on the argument.
                        String quotedTextAttributeValueDecl = me.getAttribute("quotedtext");

                        // If quotedtext="true", surround the value with "&quot;" entities
                        // so that it is treated as a string.
                        if (quotedTextAttributeValueDecl != null &&
                            quotedTextAttributeValueDecl.equalsIgnoreCase("true"))
                        {
                            // Wraps the value in &quot; entities so Maple receives it as a string
                            // literal.
                            String quotedTextConsideredArgumentText = convertStringToQuoted(colonSeparatedArgumentText) ;
                            colonSeparatedArgumentText = quotedTextConsideredArgumentText ;
                        } else if (colonSeparatedArgumentText.equals("")) {
                            String elementName = this.getMapletContext().getParameter(argumentSource, "name") ;
                            MapletError.showWarning("The value for element "+ elementName +
                                                    " being used as an argument is empty." +
                                                    "\nAborting the execution of the associated action.",
                                                    "Empty argument");
                            // Thrown after the warning so the whole action stops and no partial
                            // command is sent.
                            throw new EmptyArgumentException();
                        }
                        argumentText = colonSeparatedArgumentText ;

                    } else {
                        
                        // No source, so the argument text is the data of its child nodes
                        MapletXmlElement.MapletXmlElementNodeList nl2 = e1.getChildNodes();
                        for (int j = 0; j < nl2.getLength(); j++) {
                            MapletXmlElement mce = nl2.item(j);
                            // Concatenates the data of every child node, so text split across
                            // several nodes is joined in order.
                            argumentText += mce.getData() ;
                        }
                                                
                    }
                    arguments.add(argumentText);
                }
            }
        }


        // Build the command to execute
        String command = MakeFunctionCommand(function, arguments);
        String waitForResultString = this.getAttribute("waitforresult");
        // waitforresult is off unless the attribute is present and parses as true.
        boolean waitForResult = ElementAttributes.isAttributeNonEmpty(waitForResultString) &&
                ElementAttributes.stringToBoolean(waitForResultString);

        
        // Without waiting, only the result target is passed and no reference target is used.
        if (!waitForResult){

            // Perform the evaluation
            this.getMapletContext().evaluate(command, t);

        } else {
            
            // We want to wait for the result

            // Lock the semaphore before evaluating so the notification is not missed
            synchronized (mapleCallSemaphore) {
                
                // Perform the evaluation
                this.getMapletContext().evaluate(command, targets);

                // No loop around wait and the interrupt is swallowed, so a spurious wakeup or an
                // interrupt returns early before any result is set. The monitor is held from
                // before evaluate until wait releases it, so a notify from setMathObject cannot
                // arrive before the wait starts.
                try{
                    
                    // setMathObject will notify the semaphore when a math object
                    // is set.  Then it's okay to proceed.
                    mapleCallSemaphore.wait();

                } catch (java.lang.InterruptedException e){
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see com.tallezo.maplets.elements.MathObjectSettable#setMathObject(java.lang.String, com.tallezo.mathobject.MathObject)
     */
    public void setMathObject(String name, MathObject mo) {
        // Releases one thread blocked in execute; name and mo are ignored, so any math object
        // delivery counts as the result.
        synchronized (mapleCallSemaphore){
            mapleCallSemaphore.notify();
        }
    }

    /**
     * The utility method convertStringToQuoted(String str) will take a "pure String"
     * and convert it into double quoted string (as escape entity - &amp;quot;).
     *
     * A helper function to handle both cases of arguments to an evaluate.
     *   Cases: a string, i.e. hello; or
     *          a double quoted string, i.e. "hello an father's son"
     *
     * The final result is ALWAYS a string surrounded by double quotes.
     * Hence output has already been surrounded, i.e. "hello an father's son"
     *
     * Potential bug: if the text is already "quoted" but with "double quote" as part of
     * the string, the escape \" [backslash double-quote] sequence would, in an unlikely situation,
     * create anomally. i.e.  "hello to "mom" and dad ... I mean mom and dad" and did mom and dad ever..."
     *
     * @param str -- a pure String WITHOUT double quotes around it, or an almost pure string
     * @return str (a quoted string)
     */
    public static String convertStringToQuoted( String str ) {
        // There must always be a non-null 'str' before we can do anything.
        if (str == null) { return null ; }

        // The StringBuffer allocation gives an empty string; it only seeds the concatenations
        // below.
        String newStr = null ;
        final String quotedStr = "&quot;" ;

        // Double quotes INSIDE the string, i.e. "He said, \"Hi.\"",
        // must be escaped.

        // Pre-allocate memory for newStr based on the size of original string
        // plus extra space for two double quotes.

        int strlen = str.length();
        int quotedStrLen = quotedStr.length() ;
        // For example "abc" grows to 3 + 2*6 = 15 characters when wrapped.
        int newStrLen = strlen + (2 * quotedStrLen) ;
        newStr = new StringBuffer(newStrLen).toString() ;

        // Check for the existence and positions of quoted string
        int firstQuotePos = str.indexOf(quotedStr) ;
        // Searches backwards from the last character, so it finds the final &quot; occurrence.
        int lastQuotePos  = str.lastIndexOf(quotedStr, strlen-1) ;

        // If there's no quote use, then simply append new/surrounding quotes
        if (firstQuotePos < 0) {
            // Example: hello becomes &quot;hello&quot;.
            newStr = newStr + quotedStr + str + quotedStr ; // reformat string to use quotes
        } else if (firstQuotePos == 0 && lastQuotePos > 0 && lastQuotePos == (strlen - quotedStrLen)) {
            // There are quotes around, so just pass them through
            newStr = str ;
        } else {
            // Quotes exist but they are not around the whole string
            // So, prepend a quote to the string
            newStr = newStr + quotedStr ;
            // Inner entities are escaped as \&quot;, and the whole text is wrapped in a new pair
            // of entities.
            int currentPos = 0 ;
            int nextQuotePos = str.indexOf(quotedStr, currentPos) ;
            // The strlen-1 bound stops at a match starting on the last character; a full
            // six-character match can never start there anyway.
            while( nextQuotePos >= 0 && nextQuotePos < (strlen-1) ) {
                // Append the substring up to the quote
                if ( nextQuotePos > currentPos ) {
                    newStr = newStr + str.substring(currentPos, nextQuotePos) ;
                }
                // Escape the double quote
                newStr = newStr + '\\' + quotedStr ;

                // Move to one position beyond the double quote we found
                currentPos = nextQuotePos + quotedStrLen ;

                // Now find the next one, if any
                nextQuotePos = str.indexOf(quotedStr, currentPos) ;
            }
            // Check for and append any remaining
            if (currentPos < strlen) {
                newStr += str.substring(currentPos, strlen) ;
            }

            // And close the string
            newStr = newStr + quotedStr ;
        }

        return newStr ;
    } // convertStringToQuoted

    
    
    /**
     * function is compared with != rather than equals, so only the identical "" instance
     * suppresses the name and parentheses, and a null function would print as "null(". Example: f
     * with arguments [1, x] gives f(1,x).
     */
    protected static String MakeFunctionCommand(String function, Vector arguments) {
        StringBuffer fcn = new StringBuffer();
        if (function != ""){
            fcn.append(function + "(");
        }

        for (int i = 0; i < arguments.size(); i++) {
            if (i > 0) {
                // put a , between arguments
                fcn.append(",");
            }
            fcn.append(arguments.elementAt(i));
        }
        if (function != ""){
            fcn.append(")");

        }
        return fcn.toString();
    }
    
    /**
     * Returns the abbreviated name of the command.
     *
     * @return the abbreviated name
     */
    public static String getAbbreviatedName() {
        return "Evaluate";
    }


    /**
     * Defines the behaviour of the content.  In
     * this case, the allowed content consists of MArgument elements.
     *
     * @return the allowed content of the Evaluate command.
     *
     * @see com.tallezo.maplets.syntax.Content
     * @see com.tallezo.maplets.elements.MArgument
     */
    public static Content getContent() {
        return new Content() {
            public String[] getContentList() {
                String[] content = {"com.tallezo.maplets.elements.MArgument"};
                return content;
            }
        };
    }


    /**
     * Returns the list of valid attributes and
     * their properties for this element.
     *
     * @return the list of valid attributes
     */
    public static Attribute[] getAttributes() {
        // waitforresult defaults to "true".
        return new Attribute[]{
                    new Attribute("function",        null, null,    1, null, null),
                    new Attribute("target", null, "IDREF", 1, null, null),
                    new Attribute("option",               null, "NMTOKEN", 1, null, null),
                    new Attribute("waitforresult", "truefalse",       null,    1, null, "true")
                };

    }


    /**
     * Returns the maple procedure to be executed in order to 
     * process this element.
     * 
     * @return the maple procedure
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-Evaluate";
    }

    /**
     * Returns the maple procedure to be executed in order to 
     * clean up the elements after execution.
     *
     * @return the argument cleanup procedure
     */
    public static String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-Evaluate";
    }

    
}
