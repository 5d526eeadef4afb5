package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.util.OutputHandler;

import java.util.Vector;

/* Class MFENCED */
/* This class handles MathMLs "mfenced" tag */

public class MFenced extends MRow
{
    /**
     * Non-null once size() has run; from then on children holds the generated row of fences,
     * separators and the original boxes.
     */
    Vector children_orig = null;

    /* Child constructor */
    public MFenced(Box p)
    {
        super(p);
        type = 68;
    }

    /* Blank constructor */
    public MFenced()
    {
        // Implicitly calls the no-argument constructor of MRow.
        type = 68;
    }
    
    /* Child constructor */
    public MFenced(Equation e)
    {
        super(e);
        type = 68;
    }


    /**
     * Once size() has run, a copy gets the generated row too (so it matches this box child for
     * child) and knows which of its children are the original ones, so its own size() does not
     * put a second pair of fences around them.
     */
    public Box getCopy()
    {
        MFenced copy = (MFenced) super.getCopy();
        if(children_orig != null)
        {
            copy.children_orig = new Vector();
            for(int i=0; i<children.size(); i++)
                if(children_orig.contains(children.elementAt(i)))
                    copy.children_orig.addElement(copy.getChild(i));
        }
        return copy;
    }

    /* This is the "sizing" function.  
       Given objects in child, it decides how big they and this object
       will be.  It also gathers some text and put placeholders in
       for the "open" and "close" parens, and passes it up to super
       to do most of the heavy lifting.
    */
    public void size()
    {
        // The fence and separator attributes are popped only when set and non-empty, and
        // position() pushes them back under the same test, so size() and position() must run in
        // pairs or the stacks drift.
        String tmp;

        // we need to ignore the attributes that are related to this object
        // so temporarily pop them off, and then add them back in.
        
        if(attributes[42] != null && !attributes[42].equals(""))
            attribute_stack[42].pop();
        if(attributes[43] != null && !attributes[43].equals(""))
            attribute_stack[43].pop();
        if(attributes[52] != null && !attributes[52].equals(""))
            attribute_stack[52].pop();

        fgcolor = resolveColor(4);
        bgcolor = resolveColor(17);
        atomic = false; // we'll try to get this to its easiest view

        // The row is rebuilt only once; later size() calls reuse it.
        if(children_orig == null)
        {

            // Keep the existing row data, because we are going to
            // create a new row with the fences and separators
            children_orig = children;
            // The original child boxes are reparented into the new row, not copied.
            children = new Vector();

            // the opening fence
            tmp = getAttributeByIndex(42);
            Box opPlace = new MO(this);
            opPlace.addData(tmp);
            addChild(opPlace);

            // loop through adding in separators if needed
            String seps = getAttributeByIndex(52);
            int seps_length = seps.length();
            Box place = null;
            Box space = null;
            // A separator follows every child but the last: with separators ",;" and four children
            // they are ",", ";", ";".
            for (int i=0;i<children_orig.size()-1;i++)
            {
                place = (Box) children_orig.elementAt(i);
                place.setParent(this);
                addChild(place);
                // put in a our seperator if appropriate
                if (seps_length>0)
                {
                    space = new MO(this);
                    // repeat the last separator once the list runs out
                    if (i<seps_length)
                    {
                        space.addData(seps.substring(i,i+1));
                    }
                    else
                        space.addData(seps.substring(seps_length-1));
                    addChild(space);
                }
            }
            // now add in the last object
            if (children_orig.size()>0)
            {
                place = (Box) children_orig.elementAt(children_orig.size()-1);
                place.setParent(this);
                addChild(place);
            }
            
            // the closing fence
            tmp = getAttributeByIndex(43);
            Box clPlace = new MO(this);
            clPlace.addData(tmp);
            addChild(clPlace);
            
        }

        super.size();
    }

    
    /** 
     * Lay out this element 
     */ 
    public void position()
    {
        // re-push the attributes about this object, so we don't
        // lose them.
        if(attributes[42] != null && !attributes[42].equals(""))
            attribute_stack[42].push(attributes[42]);
        if(attributes[43] != null && !attributes[43].equals(""))
            attribute_stack[43].push(attributes[43]);
        if(attributes[52] != null && !attributes[52].equals(""))
            attribute_stack[52].push(attributes[52]);

        // do normal stuff
        super.position();
    }
    
    public void printSelected(String ind, OutputHandler c, 
                              boolean selection_only, 
                              boolean use_attributes, String ns, 
                              boolean use_cpeer, int defaultAltSource)
    {
        // if this is selection only, skip the fence: that is, handle all children
        // like they are in a row, if reverse_video isn't set.
        if(selection_only && (! reverse_video))
        {
            // Once size() has run, this prints the generated row, so fences and separators appear
            // as separate elements.
            for(int i =0; i<children.size(); i++)
                getChild(i).printSelected(ind,c,selection_only, use_attributes, ns, use_cpeer, defaultAltSource);
            return;
        }
        if(use_cpeer && cpeer != null)
            cpeer.printSelected(ind,c,selection_only, use_attributes, ns, use_cpeer, defaultAltSource);
        else
        {
            // set children temporarily to the original ones so we
            // display correctly.
            Vector temp = children;
            // The original children are swapped in so the output shows mfenced with its original
            // content; line 1057 puts the generated row back. Before size() has run, children are
            // still the original ones.
            if(children_orig != null)
                children = children_orig;
            super.printSelected(ind,c,selection_only, use_attributes, 
                                ns, use_cpeer, defaultAltSource);
            children = temp;
        }
    }
}
