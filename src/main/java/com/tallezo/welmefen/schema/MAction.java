package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.constants.ActionConstants;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Graphics;

/* Class MAction */
/* This class handles MathMLs "maction" tag */

public class MAction extends MRow implements ActionConstants, AttributeConstants
{
    public String active_text = "";
    // The type of this action; (0 link, 1 statusline, 2 toggle, 4 fghilight,
    // 5 bghilight, 6 highlight/mouseover)
    public int type = 0;
    public int active_toggle = 0;
    private boolean editMode = false;

    String mathcolor0, mathcolor1;
    String[] local_attributes = new String[87];

    /* Child constructor */
    public MAction(Box p)
    {
	super(p);
    }

    /* Blank constructor */
    public MAction()
    {
	super();
    }

    public MAction(Equation e)
    {
        super(e);
    }

    
    /* Determine the action type from the attributes */
    public void init()
    {
        // Values not listed here leave type unchanged; the attribute lookup must not return null.
        String tmp = getAttributeByIndex(46);
        if (tmp.equals("link"))
            type = 0;
        else if (tmp.equals("statusline"))
            type = 1;
        else if (tmp.equals("highlight") || tmp.equals("mouseover"))
            type = 6;
        else if (tmp.equals("toggle"))
            type = 2;
        else if (tmp.equals("fghilight"))
            type = 4;
        else if (tmp.equals("bghilight"))
            type = 5;
        // A non-empty active_text already set is kept.
        if (active_text.equals(""))
            active_text = getAttributeByIndex(70);
    }


    /** 
     * You can use this method to set this element into its 'edit mode' 
     * upon which it will behave differently. 
     * @param b Set this to true if you want this object to be in its edit mode, 
     * which will separate the top/bottom components for editing. 
     */ 
    public void setEditMode(boolean b)
    {
        // Entering edit mode saves the raw attribute 80 of both children; leaving writes those
        // saved values back, undoing the "gray" that size() sets. Calling it with false before any
        // call with true writes back null.
        editMode = b;
        if (editMode)
        { 
            Box tmp = getChild(0);
            if (tmp != null)
                mathcolor0 = tmp.getRawAttribute(80);
            tmp = getChild(1);
            if (tmp != null)
                mathcolor1 = tmp.getRawAttribute(80);
        }
        else
        {
            Box tmp = getChild(0);
            if (tmp != null)
                tmp.setAttribute(80, mathcolor0);
            tmp = getChild(1);
            if (tmp != null)
                tmp.setAttribute(80, mathcolor1);
        }
    }

    
    /** 
     * This will return true if this maction is set to be in edit mode. 
     */ 
    public boolean getEditMode()
    {
        return editMode;
    }

    /** 
     * This overrides the default method to add a local 
     * attribute to the object that should be used if a mouseover 
     * or hilight event is started. 
     */ 
    public void pushAttribute(int attribute, String value)
    {
        // Only one saved value is kept per index: a second push before a pop overwrites the value
        // the pop would restore.
        local_attributes[attribute] = attributes[attribute];
        setAttribute(attribute, value);
        ((PEquation) my_view).redraw();
        // my_view must be a PEquation here, or the cast above throws.
        my_view.getHandler().getComponent().repaint();
    }

    /** 
     * This overrides the default method to return an 
     * attribute if a mouseover or hilight event ends. 
     */ 
    public void popAttribute(int attribute)
    {
        // Restores straight into the array, bypassing setAttribute.
        attributes[attribute] = local_attributes[attribute];
        local_attributes[attribute] = null;
        ((PEquation) my_view).redraw();
        my_view.getHandler().getComponent().repaint();
    }

    /** 
     * This function can be used to flip between the two children elements. 
     */ 
    public void toggle()
    {
        // Alternates 0, 1, 0, ..., so only children 0 and 1 are ever shown.
        active_toggle = (active_toggle+1) % 2;
        if (active_text.equals(""))
            active_text = getAttributeByIndex(70);
        if (active_toggle==0)
              active_text = getAttributeByIndex(70);
        else 
            active_text = getAttributeByIndex(71);
    }

    /* Calculate the size of the contents */
    public void size()
    {
        fgcolor = resolveColor(4);
        bgcolor = resolveColor(17);
        // Edit mode for a toggle stacks both children. With point size 12 sep is 6; child heights
        // 10 and 8 give height 24; widths 20 and 15 give width 26; ascent 15, descent 9.
        if (editMode && type == 2)
        {
            // set color of unused toggle elements to gray
            if (active_toggle == 0)
            {
                // The inactive child is grayed and the active one gets its saved colour back,
                // which needs setEditMode(true) to have run.
                getChild(0).setAttribute(80, mathcolor0);
                getChild(1).setAttribute(80, "gray");
            }
            else 
            {
                getChild(1).setAttribute(80, mathcolor1);
                getChild(0).setAttribute(80, "gray");
            }
            int sep = my_view.standardPointsize(depth)/2;
            // get the dimension of child box 0
            Box child = getChild(0);
            child.depth = depth;
            child.layout();
            height = child.getHeight();
            int child0width = child.getWidth();
            // get the dimension of child box 1
            child = getChild(1);
            child.depth = depth;
            child.layout();
            height += child.getHeight() + sep;
            int child1width = child.getWidth();
            width = child0width > child1width ? child0width : child1width;
            // The extra sep on the left leaves room for the brace drawn in paint().
            width += sep;
            // now do setup for a typical box
            ascent = height/2 + sep/2;
            descent = height-ascent;
        }
        else
        {
            // While the wizard runs, the box takes the larger extent of both children, so toggling
            // does not change its size.
            if (my_view.WizardIsRunning && type == 2)
            {
                // get the dimension of child box 0
                Box child = getChild(0);
                child.depth = depth;
                child.layout();
                int asc0 = child.getAscent();
                int dsc0 = child.getDescent();
                int fwdth = child.getWidth();
                // get the dimension of child box 1
                child = getChild(1);
                child.depth = depth;
                child.layout();
                int asc1 = child.getAscent();
                int dsc1 = child.getDescent();
                int swdth = child.getWidth();
                // set the various values
                ascent = Math.max(asc0,asc1);
                descent = Math.max(dsc0,dsc1);
                width = Math.max(fwdth,swdth);
                height = ascent + descent;
            }
            else
            {
                // Otherwise the box has exactly the size of the active child and takes its
                // spacelike and embellished flags.
                Box child = getChild(this.active_toggle);
                child.depth = this.depth;
                child.layout();
                ascent = child.getAscent();
                descent = child.getDescent();
                width = child.getWidth();
                height = ascent + descent;
                is_spacelike = child.is_spacelike;
                embellished_op = child.embellished_op;
            }
        }
    } 

    /* Position the contents */
    public void position()
    {
        int sep = my_view.standardPointsize(depth)/2;
        if (editMode && type == 2)
        {
            // stack child box 0 above child box 1
            Box child = getChild(0);
            // Both children start sep in from the left; child 1 is aligned to the bottom.
            child.setLeft(sep);
            child.setTop(0);
            child = getChild(1);
            child.setLeft(sep);
            child.setTop(height - child.getHeight());
        }
        else
        {
            Box child = getChild(this.active_toggle);
            child.setLeft(0);
            // Aligns the child's baseline with this box's baseline.
            child.setTop(ascent - child.getAscent());
        }
    }

    /* Paint the maction */
    public void paint( Graphics g, int x, int y)
    {
        /* paint background rectangle */
        paintBackground(g, x, y);
        // if this is a toggle and we are in edit mode, then
        // show both 
        if (editMode && type == 2)
        {
            getChild(0).paint(g, x + left, y + top);
            getChild(1).paint(g, x + left, y + top);
            // The brace is drawn in the left margin; point size 12 gives a curly_size of 2.
            int curly_size = my_view.standardPointsize(depth)/6;
            int leftcurly = x + left;
            int topcurly = y + top;

            // In reverse video the colours are swapped.
            if (getReverseVideo())
                g.setColor(bgcolor);
            else
                g.setColor(fgcolor);

            g.drawLine(leftcurly + curly_size, topcurly + curly_size,
                       leftcurly + 2*curly_size, topcurly);
            g.drawLine(leftcurly + curly_size, topcurly + curly_size,
                       leftcurly + curly_size, topcurly+height/2-curly_size);
            g.drawLine(leftcurly, topcurly+height/2,
                       leftcurly + curly_size, topcurly+height/2-curly_size);
            g.drawLine(leftcurly, topcurly+height/2,
                       leftcurly + curly_size, topcurly+height/2+curly_size);
            g.drawLine(leftcurly + curly_size, topcurly+height/2+curly_size,
                       leftcurly + curly_size, topcurly + height-curly_size);
            g.drawLine(leftcurly + curly_size, topcurly + height-curly_size,
                       leftcurly + 2*curly_size, topcurly + height);
        }
        else 
            getChild(this.active_toggle).paint(g, x + left, y + top);
        // The absolute position is recorded on every paint.
        absleft = x + left;
        abstop = y + top;
    }


    /** 
     * Print this element along with its children. In edit mode the original 
     * colors of the toggle children are restored while printing. 
     * @param ind The indentation to put before any output text. 
     * @param c The place to put the data defined by this element. 
     * @param selection_only Set this to true if you only want to print 
     * selected objects. 
     * @param use_attributes Set this to true if you want to set attributes. 
     * This can be used to generate correct MathML code. 
     * @param use_cpeer Set this to true if you want to use the 
     * table information to generate a table version of the 
     * linebreaks. This is ignored on non LineBreakRewriter objects. 
     * @param defaultAltSource Set this to an integer that indicates what to use 
     * for the alt field if no unicode value is available. 
     */ 
    public void printSelected(String ind, OutputHandler c, 
                              boolean selection_only, 
                              boolean use_attributes, String ns, 
                              boolean use_cpeer, int defaultAltSource)
    {
        // The saved colours are written back only while printing, so the output carries the
        // original colours rather than the edit-mode gray; the display colours are restored
        // afterwards.
        if (editMode && type == 2)
        {
            String mcol0 = null, mcol1 = null;
            Box tmp0 = getChild(0);
            if (tmp0 != null)
            {
                mcol0 = tmp0.getRawAttribute(80);
                tmp0.setAttribute(80, mathcolor0);
            }
            Box tmp1 = getChild(1);
            if (tmp1 != null)
            {
                mcol1 = tmp1.getRawAttribute(80);
                tmp1.setAttribute(80, mathcolor1);
            }
            super.printSelected(ind, c, selection_only, use_attributes, ns, 
                                use_cpeer, defaultAltSource);
            if (tmp0 != null)
                tmp0.setAttribute(80, mcol0);
            if (tmp1 != null)
                tmp1.setAttribute(80, mcol1);
        }
        else
            super.printSelected(ind, c, selection_only, use_attributes, ns, 
                                use_cpeer, defaultAltSource);
    }

    
}
