/*
 * Shows a strip of clickable tag labels for a box and up to four of its ancestors, with the box
 * itself at the right and each parent further left. setAncestry fills parallel arrays indexed by
 * depth. paint measures the labels and records each one's horizontal span in start and end, and
 * the mouse handlers hit-test against those spans, so hovers and clicks only work once a paint has
 * run. Hovering recolors the label under the pointer. A click selects that box and its displayed
 * subtree in the editor's equation, and a double click also sends the editor a command ID picked
 * by the box's node class.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.schema.MFrac;
import com.tallezo.welmefen.schema.MI;
import com.tallezo.welmefen.schema.MN;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.schema.MRoot;
import com.tallezo.welmefen.schema.MStyle;
import com.tallezo.welmefen.schema.MSubsup;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MText;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.schema.MUnderover;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//
//class for on-demand ancestry buttons
//
public class AncestorLabel extends java.awt.Component implements MouseListener, MouseMotionListener
{
    EditorFrame ef;
    final int max_anscestors = 5;
    /**
     * Parallel arrays indexed by depth: slot 0 is the box passed to setAncestry, slot 1 its
     * parent, and so on. The first null slot in ancestor ends every loop over them.
     */
    Box ancestor[] = new Box [max_anscestors];
    String label[] = new String [max_anscestors];
    /**
     * Pixel spans of each label, written by paint and read by mouseReleased and mouseMoved.
     */
    int start[] = new int [max_anscestors];
    int end[] = new int [max_anscestors];
    Color color[] = new Color [max_anscestors];
    Color hilight = Color.red;
    FontMetrics fm = null;

    public AncestorLabel(EditorFrame ef)
    {
        this.ef = ef;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setHighlight(Color hl)
    {
        hilight = hl;
    }

    public void setAncestry(Box b)
    {
        // The parent is read one step ahead, so b must be non-null on entry. The loop stops after
        // five boxes or at the root, whichever comes first.
        Box p = b.getParent();
        int i = 0;

        while ((i < max_anscestors) && (b != null))
        {
            ancestor[i] = b;
            label[i] = "<" + b.make_tag() + ">";
            // Each refreshed label starts in the foreground color, dropping any hover highlight.
            color[i] = getForeground();
            i++;
            b = p;
            if (b != null) p = b.getParent();
        }

        if (i < max_anscestors)
        {
            // Null out slots left over from a deeper previous ancestry so the loops in paint and
            // the mouse handlers stop at the right place.
            for (int j = i; j < max_anscestors; j++) ancestor[j] = null;
        }

        repaint();
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(200, 30);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(200, 30);
    }

    public void paint(Graphics g)
    {
        g.setFont(getFont());
        // Metrics are taken from the font at the first paint and reused afterwards.
        if (fm == null) fm = getFontMetrics(getFont());

        int yoffset = 2;

        int ascent = fm.getHeight();
        int colon = fm.stringWidth(" : ");
        int x = 0;
        int i = 0;
        // First pass: the total width, counting one separator per label.
        while ((i < max_anscestors) && (ancestor[i] != null))
        {
            x += fm.stringWidth(label[i]) + colon;
            i++;
        }

        i = 0;
        // Second pass lays labels out right to left from that total. With label widths 30 and 40
        // and a separator of 10, x starts at 90: slot 0 spans 60 to 90, slot 1 spans 10 to 50,
        // leaving a separator-wide gap at the left.
        while ((i < max_anscestors) && (ancestor[i] != null))
        {
            end[i] = x;
            start[i] = x - fm.stringWidth(label[i]);
            x = start[i] - colon;
            i++;
        }


        g.setColor(getBackground());
        g.fillRect(0, 0, getBounds().width, getBounds().height);

        for (i = 0; (i < max_anscestors) && (ancestor[i] != null); i++)
        {
            g.setColor(color[i]);
            g.drawString(label[i], start[i], ascent + yoffset);
            g.setColor(getForeground());
            // The separator is drawn at the right end of the parent's label, between it and this
            // one.
            if ((i < (max_anscestors - 1)) && (ancestor[i + 1] != null)) g.drawString(" : ", end[i + 1], ascent + yoffset);
        }

        // i reaches the maximum only when all five slots are filled; if the last one still has a
        // parent, an ellipsis before it shows the chain is cut off.
        if ((i == max_anscestors) && (ancestor[max_anscestors - 1].getParent() != null))
        {
            String s = "... ";
            g.setColor(getForeground());
            g.drawString(s, start[max_anscestors - 1] - fm.stringWidth(s), ascent + yoffset);
        }
    }

    public void mouseClicked(MouseEvent evt)
    {}
    public void mousePressed(MouseEvent evt)
    {}

    public void mouseReleased(MouseEvent evt)
    {
        for (int i = 0; (i < max_anscestors) && (ancestor[i]
                != null); i++)
        {
            // Strict comparisons, so a release exactly on a label's edge or inside a separator
            // hits nothing.
            if ((evt.getX() > start[i]) && (evt.getX() < end[i]))
            {
                if (evt.getClickCount() > 1)
                {

                    //double click so execute the appropriate appearence
                    //or execution command

                    // clear current selection
                    ef.eq.root.clearSelection();
                    // pick new selection based on current mouse location
                    highLight(ancestor[i]);
                    ef.re_paint();

                    Box b = ancestor[i];
                    String name = b.getClass().getName();
                    // Node classes not listed here are selected but send no command.
                    if ((b instanceof MI) ||
                            (b instanceof MN) ||
                            (b instanceof MText))
                    {
                        ef.processCommandID(112);
                    }
                    else if (b instanceof MO)
                    {
                        ef.processCommandID(113);
                    }
                    else if (b instanceof MAction)
                    {
                        ef.processCommandID(116);
                    }
                    else if ((b instanceof MTable) ||
                            (b instanceof MTr) ||
                            (b instanceof MTd))
                    {
                        ef.processCommandID(114);
                    }
                    else if ((b instanceof MUnderover) ||
                            (b instanceof MFrac) ||
                            (b instanceof MStyle) ||
                            (b instanceof MSubsup) ||
                            (b instanceof MRoot))
                    {
                        ef.processCommandID(115);
                    }

                }
                else
                {
                    //single click so select object

                    // clear current selection
                    ef.eq.root.clearSelection();
                    // pick new selection based on current mouse location
                    highLight(ancestor[i]);
                    ef.re_paint();
                }
                // Only the first label hit is handled.
                break;
            }
        }
    }

    public void mouseEntered(MouseEvent evt)
    {
        ef.setPromptString("MathML Ancestry: click to highlight parts of equation.");
    }

    public void mouseExited(MouseEvent evt)
    {
        // Drop every hover highlight once the pointer leaves.
        for (int i = 0; i < max_anscestors; i++)
            color[i] = getForeground();
        ef.setPromptString("");
        repaint();
    }

    public void mouseDragged(MouseEvent evt)
    {}

    public void mouseMoved(MouseEvent evt)
    {
        Color normal = getForeground();
        boolean dirty = false;
        // The label under the pointer takes the highlight color and every other label the
        // foreground; dirty limits repaints to moves that actually change a color.
        for (int i = 0; (i < max_anscestors) && (ancestor[i]
                != null); i++)
        {
            if ((evt.getX() > start[i]) && (evt.getX() < end[i]))
            {
                if (color[i] != hilight)
                {
                    color[i] = hilight;
                    dirty = true;
                }
            }
            else
            {
                if (color[i] != normal)
                {
                    color[i] = normal;
                    dirty = true;
                }
            }
        }

        if (dirty) repaint();
    }

    /**
     * Marks b and, recursively, every displayed child as reverse video, and widens the equation's
     * selection bounds. Leftmost is the box with the smallest absleft; rightmost is the one whose
     * absleft plus width is largest. For example, a box at absleft 40 of width 20 ends at 60 and
     * replaces a rightmost box spanning 10 to 50.
     */
    private void highLight(Box b)
    {
        Equation eq = ef.eq;
        int left = b.absleft;
        int right = left + b.getWidth();

        eq.haveSelection = true;
        b.setReverseVideo(true);

        if (eq.leftmostSelection == null
                || left < eq.leftmostSelection.absleft)
        {
            eq.leftmostSelection = b;
        }

        if (eq.rightmostSelection == null ||
                right > eq.rightmostSelection.absleft + eq.rightmostSelection.getWidth())
        {
            eq.rightmostSelection = b;
        }

        for (int i = 0; i < b.getNumDisplayChildren(); i++)
        {
            highLight(b.getChild(i));
        }
    }
}
