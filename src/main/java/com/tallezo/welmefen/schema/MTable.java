/*
 * Lays out a grid of rows and cells, then draws its frame and rule lines. size() lays out each
 * row, takes the widest cell of each column and the tallest cell of each row, adds gaps read from
 * space-separated attribute lists and optional frame margins, then places every row and cell and
 * picks the table's baseline. colLeft, colWidth, rowTop and rowHeight are filled by size() and
 * read by arrange() and paint(), so size() must run first. A child that is not an MTr counts as a
 * row whose only cell is itself.
 */
package com.tallezo.welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;

/* Class MTable */
/* This class handles MathMLs "mtable" tag: rows (MTr) of cells (MTd) in a grid; cells of a row
   share a baseline, cells of a column share a width */

public class MTable extends Arranged
{
    /** the cell selected when this table was cut or copied out of another (see Box) */
    public int savedCursorTop = 0;

    public int savedCursorLeft = 0;

    /** left of each column and top of each row, inside the table */
    private int[] colLeft = new int[0];
    /**
     * Width of each column: its widest cell, or the widest of all columns when attribute 39 is
     * "true".
     */
    private int[] colWidth = new int[0];
    private int[] rowTop = new int[0];
    /**
     * Ascent plus descent of each row.
     */
    private int[] rowHeight = new int[0];
    /**
     * Margins inside the frame, left and right (frameH) and top and bottom (frameV); both are zero
     * with no frame.
     */
    private int frameH = 0, frameV = 0;

    /* Blank constructor */
    public MTable()
    {
        super();
        type = 80;
    }

    /* Child constructor */
    public MTable(Box p)
    {
        super(p);
        type = 80;
    }

    /** the i-th word of a space-separated list, the last one for i past its end */
    static String item(String list, int i)
    {
        if (list == null) return "";
        StringTokenizer st = new StringTokenizer(list);
        String s = "";
        // The last token read is kept, so an index past the end gives the last word: item("a b",
        // 5) is "b". A null or blank list gives "", which callers treat as "use the default".
        for (int k = 0; k <= i && st.hasMoreTokens(); k++)
            s = st.nextToken();
        return s;
    }

    /** the cells of a row: an MTr's children, or the box itself */
    private Box cell(Box row, int j)
    {
        if (row instanceof MTr)
            return row.getChild(j);
        // Any column past 0 of a bare row gives null.
        return (j == 0) ? row : null;
    }

    private int cells(Box row)
    {
        return (row instanceof MTr) ? row.getNumChildren() : 1;
    }

    /** a spacing list entry in pixels, read like attribute idx */
    private int spacing(int idx, int i, int dflt)
    {
        String v = item(getAttributeString(idx), i);
        if (v.length() == 0) return dflt;
        int named = Glyphs.namedSpace(v);
        // A non-negative result from Glyphs.namedSpace is scaled by em/18 and rounded: 5 at an em
        // of 36 gives (180 + 9) / 18 = 10.
        if (named >= 0) return (named * Glyphs.em(this) + 9) / 18;
        // Negative lengths are clamped to zero.
        return Math.max(0, Glyphs.toPixels(this, idx, v, dflt));
    }

    /** the attribute of a cell, else of its row, else of the table's list at index i */
    private String align(Box row, Box cell, int idx, int i)
    {
        // A cell's own value is used whole, not as a list; a bare row, being its own cell, skips
        // this and falls through to the row check.
        if (cell != null && cell != row && cell.attributes[idx] != null && cell.attributes[idx].trim().length() > 0)
            return cell.attributes[idx].trim();
        if (row.attributes[idx] != null && row.attributes[idx].trim().length() > 0)
            return item(row.attributes[idx], i);
        return item(getAttributeString(idx), i);
    }

    public void size()
    {
        begin();
        int nr = children.size(), nc = 0;
        for (int i = 0; i < nr; i++)
        {
            Box row = getChild(i);
            // Rows are laid out at the table's depth before their cells are measured.
            row.depth = depth;
            row.layout();
            // nc is the longest row's cell count; shorter rows leave their trailing columns empty.
            nc = Math.max(nc, cells(row));
        }
        // column widths and row extents
        colWidth = new int[nc];
        int[] rowAsc = new int[nr], rowDes = new int[nr];
        for (int i = 0; i < nr; i++)
        {
            Box row = getChild(i);
            for (int j = 0; j < cells(row); j++)
            {
                Box c = cell(row, j);
                colWidth[j] = Math.max(colWidth[j], c.getWidth());
                rowAsc[i] = Math.max(rowAsc[i], c.getAscent());
                rowDes[i] = Math.max(rowDes[i], c.getDescent());
            }
            // An empty row gets an ascent of xheight so it still takes room.
            if (cells(row) == 0)
                rowAsc[i] = xheight;
        }
        if ("true".equals(getAttributeString(39)))
        {
            int m = 0;
            for (int j = 0; j < nc; j++) m = Math.max(m, colWidth[j]);
            for (int j = 0; j < nc; j++) colWidth[j] = m;
        }
        if ("true".equals(getAttributeString(38)))
        {
            int ma = 0, md = 0;
            for (int i = 0; i < nr; i++)
            {
                ma = Math.max(ma, rowAsc[i]);
                md = Math.max(md, rowDes[i]);
            }
            for (int i = 0; i < nr; i++)
            {
                rowAsc[i] = ma;
                rowDes[i] = md;
            }
        }
        // A frame is drawn unless attribute 36 is "none" or empty.
        boolean framed = !"none".equals(getAttributeString(36)) && getAttributeString(36).length() > 0;
        // Entries 0 and 1 of attribute 37 give the side and top margins, by default 2/5 em and
        // half the xheight.
        frameH = framed ? spacing(37, 0, Glyphs.em(this) * 2 / 5) : 0;
        frameV = framed ? spacing(37, 1, xheight / 2) : 0;

        colLeft = new int[nc];
        // With columns 10 and 20 wide, a gap of 8 and no frame, colLeft is {0, 18} and width is
        // 38.
        int x = frameH;
        for (int j = 0; j < nc; j++)
        {
            colLeft[j] = x;
            x += colWidth[j];
            // Gaps go only between columns; gap j is entry j of attribute 33, by default 4/5 em.
            if (j < nc - 1) x += spacing(33, j, Glyphs.em(this) * 4 / 5);
        }
        width = x + frameH;
        rowTop = new int[nr];
        rowHeight = new int[nr];
        int y = frameV;
        for (int i = 0; i < nr; i++)
        {
            rowTop[i] = y;
            rowHeight[i] = rowAsc[i] + rowDes[i];
            y += rowHeight[i];
            if (i < nr - 1) y += spacing(32, i, xheight);
        }
        height = y + frameV;

        // each row spans the table; each cell takes its place in the row
        for (int i = 0; i < nr; i++)
        {
            Box row = getChild(i);
            // Every row spans the full table width and takes its row's shared extents.
            row.width = width;
            row.ascent = rowAsc[i];
            row.descent = rowDes[i];
            row.height = rowHeight[i];
            for (int j = 0; j < cells(row); j++)
            {
                Box c = cell(row, j);
                // Anything other than "left" or "right", including an empty value, centres the
                // cell in its column.
                String ca = align(row, c, 31, j);
                int cx = colLeft[j];
                if ("left".equals(ca))
                    ;
                else if ("right".equals(ca))
                    cx += colWidth[j] - c.getWidth();
                else
                    cx += (colWidth[j] - c.getWidth()) / 2;
                // The fallback places the cell's baseline on the row's baseline.
                String ra = align(row, c, 30, i);
                int cy;
                if ("top".equals(ra))
                    cy = 0;
                else if ("bottom".equals(ra))
                    cy = rowHeight[i] - c.getHeight();
                else if ("center".equals(ra) || "axis".equals(ra))
                    cy = (rowHeight[i] - c.getHeight()) / 2;
                else
                    cy = rowAsc[i] - c.getAscent();
                // A bare row is placed in table coordinates, so rowTop is added here; cells of an
                // MTr sit inside their row, which arrange() moves to rowTop.
                if (c == row)
                {
                    row.setLeft(cx);
                    row.setTop(rowTop[i] + cy);
                }
                else
                {
                    c.setLeft(cx);
                    c.setTop(cy);
                }
            }
        }

        // the table's baseline: align = axis (default), center, top, bottom, baseline [row]
        String al = getAttributeString(29);
        String how = item(al, 0);
        int axis = xheight / 2;
        if ("top".equals(how))
            ascent = 0;
        else if ("bottom".equals(how))
            ascent = height;
        else if ("baseline".equals(how) && nr > 0)
        {
            int r = 0;
            try
            {
                // Row numbers count from 1 at the top, and negative ones from the bottom: with 4
                // rows, 2 gives index 1 and -1 gives 3. A 0 or a bad number falls back to
                // centring.
                r = Integer.parseInt(item(al, 1));
                r = (r < 0) ? nr + r : r - 1;
            }
            catch (NumberFormatException e)
            {
                r = -1;
            }
            if (r >= 0 && r < nr)
                ascent = rowTop[r] + rowAsc[r];
            else
                ascent = height / 2 + axis;
        }
        else
            ascent = height / 2 + axis;
        descent = height - ascent;
    }

    /** rows were placed when the table was sized; the rows go to their tops */
    void arrange()
    {
        for (int i = 0; i < children.size(); i++)
        {
            Box row = getChild(i);
            // Bare rows were already placed by size(), so only MTr rows are moved.
            if (row instanceof MTr)
            {
                row.setLeft(0);
                row.setTop(rowTop[i]);
            }
        }
    }

    public void paint(Graphics g, int x, int y)
    {
        paintBackground(g, x, y);
        for (int i = 0; i < children.size(); i++)
            getChild(i).paint(g, x + left, y + top);
        g.setColor(Glyphs.ink(this));
        int x0 = x + left + my_view.offsetx, y0 = y + top + my_view.offsety;
        String frame = getAttributeString(36);
        if ("solid".equals(frame) || "dashed".equals(frame))
            line(g, "solid".equals(frame), x0, y0, width - 1, height - 1, true);
        int nc = colLeft.length, nr = rowTop.length;
        for (int j = 0; j < nc - 1; j++)
        {
            String kind = item(getAttributeString(35), j);
            // A column rule runs midway through the gap between column j's right edge and column j
            // + 1's left edge.
            int lx = x0 + (colLeft[j] + colWidth[j] + colLeft[j + 1]) / 2;
            if (!"none".equals(kind) && kind.length() > 0)
                line(g, "solid".equals(kind), lx, y0, 0, height - 1, false);
        }
        for (int i = 0; i < nr - 1; i++)
        {
            String kind = item(getAttributeString(34), i);
            // Likewise, a row rule runs midway through the gap below row i.
            int ly = y0 + (rowTop[i] + rowHeight[i] + rowTop[i + 1]) / 2;
            if (!"none".equals(kind) && kind.length() > 0)
                line(g, "solid".equals(kind), x0, ly, width - 1, 0, false);
        }
        absleft = x + left;
        abstop = y + top;
    }

    /** a solid or dashed line from (x, y) over (w, h), or a rectangle when rect */
    private static void line(Graphics g, boolean solid, int x, int y, int w, int h, boolean rect)
    {
        // The rectangle is built from four lines so that a dashed style applies to its edges too.
        if (rect)
        {
            line(g, solid, x, y, w, 0, false);
            line(g, solid, x, y + h, w, 0, false);
            line(g, solid, x, y, 0, h, false);
            line(g, solid, x + w, y, 0, h, false);
            return;
        }
        if (solid)
        {
            g.drawLine(x, y, x + w, y + h);
            return;
        }
        // Dashes are 3 pixels long, one every 6 pixels: a length of 10 gives segments 0–3 and 6–9.
        int len = Math.max(w, h);
        for (int k = 0; k < len; k += 6)
        {
            int e = Math.min(len, k + 3);
            // Dashed lines are only horizontal (h is 0) or vertical.
            if (h == 0)
                g.drawLine(x + k, y, x + e, y);
            else
                g.drawLine(x, y + k, x, y + e);
        }
    }
}
