package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;

/**
  * This is a utility class that is used to rewrite parts of an 
  * equation with linebreaks as a linear form rather than 2D so linebreak 
  * handling will work. 
  */
public class LineBreakRewriter extends Box
{
    /**
     * While useLinearForm is true, the display queries use lb_rewrite, so it must be set first;
     * getChild and children are unaffected.
     */
    Box lb_rewrite;
    boolean useLinearForm = false;
    
    public LineBreakRewriter(Box p)
    {
        super(p);
    }

    public LineBreakRewriter()
    {
        super();
    }
    
    public LineBreakRewriter(Equation e)
    {
        super(e);
    }
    
    /**
     * This returns the child to draw at the given index. If the linear form 
     * is used, this returns the rewritten box instead.
     */
    public Box getDisplayChild(int index)
    {
        // The index is ignored in linear form.
        if (useLinearForm)
            return lb_rewrite;
        else        
            return getChild(index);
    }
    
    /**
     * This will override the default method to return a child count of 1 if the 
     * linear form is used. 
     */
    public int getNumDisplayChildren()
    {
        // Reports one child, matching getDisplayChild returning lb_rewrite.
        if (useLinearForm)
            return 1;
        else
            return children.size();
    }
    
    /** 
     * When the linear form is used, this asks the rewritten box; otherwise 
     * this is atomic, even if the internal structure is non-linear. 
     */ 
    public boolean isAtomic()
    {
        // In linear form the answer comes from lb_rewrite, which must not be null.
        if (useLinearForm)
            return lb_rewrite.isAtomic();
        else
            return true;
    }
}
