package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.util.OutputHandler;

/* Class MError */

/* This class would work almost exactly the same as MStyle, except
   it always uses red fonts so users can tell where erroneous MathML
   is at a glance.  So we just force the color attribute to red during layout.
 */

public class MError extends MStyle
{

    /* Blank constructor */
    public MError()
    {
	super();
	// MError keeps type 68 in every constructor.
	type = 68;
    }

    /* Child constructor */
    public MError(Box p)
    {
	super(p);
	type = 68;
    }
    
    public MError(Equation e)
    {
        super(e);
        type = 68;
    }

    /**
     * Red is forced only for the duration of layout; afterwards attribute 4 is left as an empty
     * string.
     */
    public void layout()
    {
	/* set the color to red */
	setAttribute(4, "red");
	super.layout();
	/* clear the color */
	setAttribute(4, "");
    }

    /**
     * With selection_only and no reverse_video, the children print at the same indentation with no
     * merror tags around them.
     */
    public void printSelected(String ind, OutputHandler c, 
                              boolean selection_only, 
                              boolean use_attributes, String ns, 
                              boolean use_cpeer, int defaultAltSource)
    {
	// if this is selection only, skip the merror tag if the reverse_video
	// flag isn't true.
	if(selection_only && (! reverse_video))
	{
            // there is no end tag to match that start tag, so go ahead and process all of the children.
	    for(int i =0; i<children.size(); i++)
		getChild(i).printSelected(ind,c,selection_only, use_attributes, ns, use_cpeer, defaultAltSource);
	    return;
	}
	// When cpeer is present and use_cpeer is set, the peer prints instead of this element.
	if(use_cpeer && cpeer != null)
	    cpeer.printSelected(ind,c,selection_only, use_attributes, ns, use_cpeer, defaultAltSource);
	else
	{
	    if(children.size() != 0)
	    {
		// The tag is printed with no attributes.
		c.println(ind+"<" + make_tag(ns) + ">"); 
		String new_ind = ind+"  ";
		for(int i =0; i < children.size(); i++)
		    getChild(i).printSelected(new_ind,c,selection_only, use_attributes, ns, use_cpeer, defaultAltSource);
		c.println(ind+"</" + make_tag(ns) + ">"); 

	    }
	    else
	    {
		// An element with no children prints as an open and close pair, never as a self-closing
		// tag.
		c.println(ind+"<" + make_tag(ns) + "></"+make_tag(ns)+">");
	    }
	}
    }
}
