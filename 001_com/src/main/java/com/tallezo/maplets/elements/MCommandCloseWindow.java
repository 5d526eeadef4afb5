/*
 * Hides the window element named by the window attribute and removes its frame from the maplet
 * context's visible windows. A window id that no longer resolves makes execute return quietly. A
 * window that is already hidden only produces a warning dialog, and only when the warning
 * attribute is true.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.AttributeRequiredException;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import javax.swing.JFrame;

public class MCommandCloseWindow
	extends AbstractMCommand 
	implements Executable, SyntaxExportable
{
	Category category = new Category("maplets.elements.MCommandCloseWindow");

	public void execute() throws ExecutionException 
	{
		// A missing or empty window attribute raises AttributeRequiredException before any lookup
		// is made.
		String id = getAttribute("window");
        if(!ElementAttributes.isAttributeNonEmpty(id))
            throw new AttributeRequiredException(this,"window");
        
		
        MapletElement windowElement;
        try{
            windowElement = getMapletContext().getElement(id);
            if(windowElement == null) return;
        }catch(ElementNotFoundException ex)
        { 
            return; // the window no longer exists, so there is nothing to close
        }
		
		// The referenced element must supply a JFrame; any other element raises
		// TypeMismatchException.
		Debug.assert_(windowElement instanceof JFrameGettable);
		if((windowElement instanceof JFrameGettable) == false)
		{
            throw new TypeMismatchException(this, "window", "Window Element");
		}
		
		JFrameGettable frame = (JFrameGettable)windowElement;
		try
		{
			/*
			getJFrame may fail with a ComponentAccessException; it is
			reported as an execution failure.
			*/
			JFrame jFrame = null;
			jFrame = frame.getJFrame();
			Debug.assert_(jFrame != null);
			// Only a visible frame is hidden and unregistered; a hidden or null frame falls
			// through to the warning branch.
			if(jFrame != null && jFrame.isVisible() == true)
            {
			   jFrame.setVisible(false);
               
               WMILogging.warn(category, "About to call removeVisibleWindow in MapletContext.");

			   getMapletContext().removeVisibleWindow(jFrame);
            }
            else
            {
                String warn = getAttribute("warning");
                // The warning is shown only when the warning attribute is non-empty and converts
                // to true.
                if(ElementAttributes.isAttributeNonEmpty(warn) && ElementAttributes.stringToBoolean(warn, false))
                {
                    MapletError.showWarning("Action specified CloseWindow of Window " + id + " when it was not open.","Action Execution Warning", true,null);
                }

            }
		}
		catch(ComponentAccessException ex)
		{
			throw new ExecutionException(ex.getLocalizedMessage());
		}
	}

	public String getAbbreviatedName()
	{
		return "CloseWindow";
	}
	
	/**
	 * window is the only declared attribute. It is marked IDREF, naming the element that execute
	 * looks up.
	 */
	public Attribute[] getAttributes()
	{
		return new Attribute[] {
			new Attribute("window", null, "IDREF", 0, null, null)
		};
	}	
	
	public Content getContent()
	{
		return new Content()
		{
			public String[] getContentList()
			{
				return null;
			}
		};
	}
	
	public String getMapleProcedure()
	{
		return "Maplets:-Tools:-Elements:-CloseWindow";
	}
	
	public String getMapleCleanUpProcedure()
	{
		return null;
	}
	
	public String[] getPresentations()
	{
		return new String[] { "swing" };
	}
}
