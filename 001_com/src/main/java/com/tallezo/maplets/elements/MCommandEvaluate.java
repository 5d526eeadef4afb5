/*
 * Builds a Maple function call from this element's Argument children and sends it for evaluation
 * through the maplet context. execute resolves a target, collects one argument string per
 * MArgument child, formats them with MakeFunctionCommand and evaluates the result. When
 * waitforresult is true it blocks on mapleCallSemaphore until setMathObject wakes it; otherwise it
 * returns once evaluate has been called. execute is synchronized on the instance, so calls on one
 * element run one at a time, while setMathObject locks only the semaphore and can still run while
 * execute waits.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.EmptyArgumentException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.PlotTarget;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.mathobject.MathObject;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MCommandEvaluate
	extends AbstractMCommand 
	implements Executable, MathObjectSettable, SyntaxExportable
{
    private static final Category category = new Category("maplets.elements.MCommandEvaluate");
    /**
     * Monitor that pairs the blocking wait in execute with the notify in setMathObject; it is
     * separate from the instance lock that execute holds.
     */
    private Object mapleCallSemaphore = new Object();

    public synchronized void execute() throws ExecutionException
	{
		WMILogging.info(category, "Starting execute():");
		Node commandElement = getElement();

		String functionAttr = getAttribute("function");
		String targetAttr = getAttribute("target");
		String optionAttr = getAttribute("option");
        // A second target carrying this element's own reference id and no option; it is sent only
        // in the waitforresult case, alongside the main target.
        Target localTarget = new Target(getAttribute("reference"), null);
		
		Object p1= null;
        
        Target t1;
        // Without a target attribute, the main target uses a fixed placeholder id. A target naming
        // an MPlotter gets a PlotTarget, and any other target gets a plain Target; each one
        // carries the option attribute.
        if(!ElementAttributes.isAttributeNonEmpty(targetAttr))
        {
            WMILogging.warn(category,"No target specified. Setting targetID= _____null_target_____");

            t1 = new Target("_____null_target_____", optionAttr);
        }
        else if (getMapletContext().getElement(targetAttr) instanceof MPlotter) {
			t1 = new PlotTarget(targetAttr, optionAttr);
		}
        else
            t1 = new Target(targetAttr, optionAttr);
        Target [] targetList = {t1, localTarget};



		Vector argumentStringList = new Vector(); // Contains a list of Strings to be used as arguments for the function call

		/*
		Iterate over all Maplets elements inside this element, in
		document order.
		*/
		NodeList arguments = commandElement.getChildNodes();
		
		if(arguments != null)
		{
			for(int i = 0; i < arguments.getLength(); i++)
			{

                 
				Node tempNode = arguments.item(i);
				if(tempNode instanceof Element)
				{
					/* 
					Each child should be a 'Argument' element.  We ask it
					for its value and add that to the Function Call
					arguments List.
					*/
					Element argumentChild = (Element)tempNode;
					
					// Children whose referenced element is not an MArgument are skipped and add no
					// argument.
					String id = ((Element)tempNode).getAttribute("reference");
					MapletElement argumentChildElement = getMapletContext().getElement(id);
					if(argumentChildElement instanceof MArgument)
					{
						String argValue;
                        				String source = argumentChildElement.getAttribute("source");
						// Without a source, the argument is the concatenated text of the child's
						// text nodes in document order, so a child with no text gives an empty
						// argument.
						if(source == null || source.equals(""))
						{
							argValue = "";

							NodeList axis = argumentChild.getChildNodes();

							for(int j = 0; j < axis.getLength(); j++)
							{
								Node axisNode = axis.item(j);
								if(axisNode instanceof Text)
								{
									Text argumentText = (Text)axisNode;
									argValue = argValue + argumentText.getData();
								}
							}
						}	
						else 
						{
							// With a source, the argument is the source element's current value
							// parameter. An empty value shows a warning and aborts with
							// EmptyArgumentException before anything is evaluated.
							String source_Value = 	getMapletContext().getParameter(source, "value");	
							Debug.assert_(source_Value != null);
							if (source_Value.equals(""))
							{
                            				 	String tmpString = "The value for element ";
                               					tmpString = tmpString.concat(source);
                              					tmpString = tmpString.concat(" being used as an argument is empty.\nAborting the execution");
                               					tmpString = tmpString.concat(" of the associated action.");

                             					MapletError.showWarning(tmpString, "Empty argument");
								throw new EmptyArgumentException(); 
							}	
							argValue = source_Value;	
						}
                   				argumentStringList.add(argValue);

					}
				}
			}
		}
		
       	// XXX We should do some sort of validation on things like option and reference.

            String m_str = MakeFunctionCommand(functionAttr, argumentStringList);
            
            WMILogging.debug(category, "Maple command sent to ME: " + m_str);


            String attr = getAttribute("waitforresult");
            if(ElementAttributes.isAttributeNonEmpty(attr) && ElementAttributes.stringToBoolean(attr))
            {
                // evaluate is called while the semaphore is held, and wait releases it, so a
                // setMathObject notify cannot slip in between and be lost. An interrupt ends the
                // wait silently and execute carries on.
                synchronized (mapleCallSemaphore)
                {
                    getMapletContext().evaluate(m_str,targetList);
                    try
                    {
                        WMILogging.info(category, "About to wait on MapleCall semaphore.");
                        mapleCallSemaphore.wait();
                    }
                    catch (InterruptedException ex)
                    {

                    }
                }
            }
            else
            {
                WMILogging.info(category, "About to call getMapletContext().evaluate():");
                // Without waiting, only the main target is passed to evaluate.
                getMapletContext().evaluate(m_str, t1);
            }


        WMILogging.info(category, "Evaluate complete!");

	}

    /**
     * Ignores both arguments and only wakes one thread waiting in execute; when no thread is
     * waiting, the notify does nothing.
     */
    public void setMathObject(String id, MathObject aMathObject)
    {


        synchronized (mapleCallSemaphore)
        {
           WMILogging.warn(category, "In setMathObject, about to notify maple to stop blocking call.");

            mapleCallSemaphore.notify();
        }
        return;
    }

	/**
	 * Joins the arguments with commas and wraps them as functionName followed by parentheses. With
	 * function f and arguments 1 and x the result is f(1,x). An empty functionName leaves just
	 * 1,x, and f with no arguments gives f().
	 */
	protected static String MakeFunctionCommand (String functionName, Vector argumentList)
	{
		StringBuffer result = new StringBuffer();

		if (!"".equals(functionName))
			result.append(functionName + "(");

		for (int i = 0; i < argumentList.size(); i++)
		{
			if (i > 0)
				result.append(",");
			result.append(argumentList.elementAt(i));
		}

		if (!"".equals(functionName))
			result.append(")");
			
		return result.toString();
	}

	public String getAbbreviatedName()
	{
		return "Evaluate";
	}
	
	public Attribute[] getAttributes()
	{
		return new Attribute[] {
			new Attribute("function", null, null, 1, null, null),
			new Attribute("target", null, "IDREF", 1, null, null),
			new Attribute("option", null, "NMTOKEN", 1, null, null),
            new Attribute("waitforresult", "truefalse", null, 1, null, "true")
		};
	}	
	
	/**
	 * Allows only MArgument children, the same type that execute turns into arguments.
	 */
	public Content getContent()
	{
		return new Content()
		{
			public String[] getContentList()
			{
				return new String[] { "com.tallezo.maplets.elements.MArgument" };
			}
		};
	}
	
	public String getMapleProcedure()
	{
		return "Maplets:-Tools:-Elements:-Evaluate";
	}
	
	public String getMapleCleanUpProcedure()
	{
		return "Maplets:-Tools:-CleanUp:-Evaluate";
	}
	
	public String[] getPresentations()
	{
		return new String[] { "swing" };
	}
}
