/*
 * Draws a thin vertical divider panel for a toolbar, coloured from ConfigButton.mycolor and as
 * tall as the component passed in. Its preferred size follows the parent's current height. paint
 * draws one lighter and one darker line whose order depends on side.
 */
package com.tallezo.welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class ToolbarSeparator
    extends Panel
{
    private int side;
    private Color c;
    private int width = 4;
    Component parent;
    public ToolbarSeparator(int aside, Component aparent)
    {
        super();
        side = aside;
        parent = aparent;
        c = ConfigButton.mycolor;
        setBackground(c);
    }

    /**
     * Width is fixed at 4, but height is read from the parent on each call, so the separator
     * follows the parent's current height.
     */
    public Dimension getPreferredSize()
    {
        int height = parent.getSize().height;
        return new Dimension(width, height);
    }

    /**
     * Minimum equals preferred, so a layout manager cannot make it narrower than 4.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        int height = parent.getSize().height;
        // With side 0 the brighter line is at x = 2 and the darker one at x = 1; any other value
        // swaps them.
        if (side == 0)
        {
            g.setColor(c.brighter());
            g.drawLine(2, 0, 2, height);
            g.setColor(c.darker());
            g.drawLine(1, 0, 1, height);
        }
        else
        {
            g.setColor(c.darker());
            g.drawLine(2, 0, 2, height);
            g.setColor(c.brighter());
            g.drawLine(1, 0, 1, height);
        }
    }
}
