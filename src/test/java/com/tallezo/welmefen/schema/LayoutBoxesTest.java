/*
 * Builds layout boxes with Template factories under a single MRow in a 24-point EEquation, lays
 * out the root, paints it into an image, then checks positions through abstop and absleft and
 * checks ink through pixels. setUp initializes the handler and FontBroker before creating the
 * equation. paint must run before any absolute position or pixel is read. Two tests also check
 * MathML printing of an msup with an extra slot and of a namespace prefix.
 */
package com.tallezo.welmefen.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.editor.Template;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/**
 * The layout boxes, built with the editor's template factories, laid out by the root and
 * painted into an image.
 */
public class LayoutBoxesTest
{
    private EEquation eq;
    private MRow row;
    /**
     * Set by paint. dark() reads it, so it is only valid after paint has run.
     */
    private BufferedImage img;

    @Before
    public void setUp()
    {
        Handler h = new Handler();
        h.setParameters(new Canvas(), null);
        FontBroker.initialize(true);
        eq = new EEquation(h);
        eq.setPointSize(24);
        // Every test builds inside this row, which becomes the root's child.
        row = new MRow(eq.root);
        eq.root.addChild(row);
    }

    /** lays out the whole equation and paints it on white */
    private void paint()
    {
        eq.root.layout();
        // The image is two pixels wider and taller than the laid-out root.
        img = new BufferedImage(eq.root.getWidth() + 2, eq.root.getHeight() + 2, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.white);
        // A white background means dark() only finds what the root painted.
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        eq.root.paint(g, 0, 0);
        g.dispose();
    }

    private boolean dark(int x, int y)
    {
        // Reads the low byte, the blue channel, and treats values below 128 as ink. Black paint
        // gives 0 and the white background gives 255.
        return (img.getRGB(x, y) & 0xff) < 128;
    }

    /** puts box b in place of the first child of slot */
    private static Box fill(Box slot, Box b)
    {
        // Returns b so the caller can keep the filled box and read its position after paint.
        slot.setChild(b, 0);
        return b;
    }

    private static int baseline(Box b)
    {
        // The absolute baseline y. For example, abstop 10 and ascent 18 give a baseline at 28.
        return b.abstop + b.getAscent();
    }

    @Test
    public void fractionStacksItsPartsAroundAFullWidthBar()
    {
        MFrac f = Template.makeMFrac(row, eq);
        row.addChild(f);
        Box num = fill(f.getChild(0), Template.makeMN(f.getChild(0), eq, "1"));
        Box den = fill(f.getChild(1), Template.makeMN(f.getChild(1), eq, "2345"));
        paint();

        // The fraction is taller than its two parts together, so the bar and the gaps add height.
        assertTrue(f.getHeight() > num.getHeight() + den.getHeight());
        // The numerator ends at or above the bar line, and the denominator starts strictly below
        // it.
        assertTrue(num.abstop + num.getHeight() <= f.abstop + f.barTop());
        assertTrue(den.abstop > f.abstop + f.barTop());
        // Every pixel of the bar line across the four-digit denominator must be dark, so the bar
        // spans at least the wider part.
        int bar = f.abstop + f.barTop();
        for (int x = den.absleft; x < den.absleft + den.getWidth(); x++)
            assertTrue("bar at x=" + x, dark(x, bar));
    }

    @Test
    public void scriptsSitAboveAndBelowTheBaseline()
    {
        MSubsup s = Template.makeMSubsup(row, eq);
        row.addChild(s);
        Box base = fill(s.getChild(0), Template.makeMI(s.getChild(0), eq, "x"));
        Box sub = fill(s.getChild(1), Template.makeMN(s.getChild(1), eq, "1"));
        Box sup = fill(s.getChild(2), Template.makeMN(s.getChild(2), eq, "2"));
        paint();

        // Smaller y is higher: the superscript's baseline is above the base's and the subscript's
        // is below. Both scripts start right of the base.
        assertTrue(baseline(sup) < baseline(base));
        assertTrue(baseline(sub) > baseline(base));
        assertTrue(sup.absleft >= base.absleft + base.getWidth());
        assertTrue(sub.absleft >= base.absleft + base.getWidth());
    }

    @Test
    public void squareRootCoversItsContents()
    {
        MSqrt r = Template.makeMSqrt(row, eq);
        row.addChild(r);
        Box x = fill(r.getChild(0), Template.makeMI(r.getChild(0), eq, "x"));
        paint();

        // The root sits right of x and above it, and reaches at least to x's right edge.
        assertTrue(x.absleft > r.absleft);
        assertTrue(r.abstop < x.abstop);
        assertTrue(r.absleft + r.getWidth() >= x.absleft + x.getWidth());
        // the bar runs over the contents, above them
        int y = r.abstop;
        int marks = 0;
        for (int xx = x.absleft; xx < x.absleft + x.getWidth(); xx++)
            marks += dark(xx, y) ? 1 : 0;
        assertEquals(x.getWidth(), marks);
    }

    @Test
    public void fenceStretchesToItsContents()
    {
        MO open = Template.makeMO(row, eq, "(");
        row.addChild(open);
        MFrac f = Template.makeMFrac(row, eq);
        row.addChild(f);
        fill(f.getChild(0), Template.makeMI(f.getChild(0), eq, "a"));
        fill(f.getChild(1), Template.makeMI(f.getChild(1), eq, "b"));
        row.addChild(Template.makeMO(row, eq, ")"));
        paint();

        // The opening paren is stretched after layout to at least the fraction's ascent and
        // descent.
        assertTrue(open.isStretched());
        assertTrue(open.getAscent() >= f.getAscent());
        assertTrue(open.getDescent() >= f.getDescent());
        // drawn over its whole height
        for (int y = open.abstop; y < open.abstop + open.getHeight(); y++)
        {
            // Each pixel row of the paren's box must hold some ink.
            boolean ink = false;
            for (int x = open.absleft; x < open.absleft + open.getWidth(); x++)
                ink |= dark(x, y);
            assertTrue("ink at y=" + y, ink);
        }
    }

    @Test
    public void tableCellsShareRowBaselinesAndColumnCentres()
    {
        // The table's children are rows, and the rows' children are cells.
        MTable t = Template.makeMTable(row, eq, 2, 2);
        row.addChild(t);
        String[][] text = { { "1", "22222" }, { "333", "4" } };
        Box[][] cell = new Box[2][2];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                cell[i][j] = fill(t.getChild(i).getChild(j), Template.makeMN(t.getChild(i).getChild(j), eq, text[i][j]));
        paint();

        // Cells in the same row share one baseline.
        for (int i = 0; i < 2; i++)
            assertEquals(baseline(cell[i][0]), baseline(cell[i][1]));
        // Compares doubled centres, 2*left + width, so no halving is needed. A difference of up to
        // 1 allows for rounding with odd widths.
        for (int j = 0; j < 2; j++)
            assertTrue(Math.abs((2 * cell[0][j].absleft + cell[0][j].getWidth()) - (2 * cell[1][j].absleft + cell[1][j].getWidth())) <= 1);
        // The second row starts below the first. The second column starts right of 333, the widest
        // cell in the first column.
        assertTrue(cell[1][0].abstop >= cell[0][0].abstop + cell[0][0].getHeight());
        assertTrue(cell[0][1].absleft >= cell[1][0].absleft + cell[1][0].getWidth());
    }

    @Test
    public void phantomTakesRoomButPaintsNothing()
    {
        MPhantom p = new MPhantom(row);
        row.addChild(Template.makeMN(row, eq, "1"));
        row.addChild(p);
        p.addChild(Template.makeMN(p, eq, "888"));
        row.addChild(Template.makeMN(row, eq, "1"));
        paint();

        assertTrue(p.getWidth() > 0);
        // The phantom keeps its width: the next 1 starts exactly at its right edge.
        assertEquals(p.absleft + p.getWidth(), row.getChild(2).absleft);
        // Leaves out one pixel at each edge. Every column in between must be free of ink over the
        // whole image height.
        for (int xx = p.absleft + 1; xx < p.absleft + p.getWidth() - 1; xx++)
            for (int yy = 0; yy < img.getHeight(); yy++)
                assertTrue("ink at " + xx + "," + yy, !dark(xx, yy));
    }

    @Test
    public void placeholderSlotIsLeftOutOfTheMathML()
    {
        // EEquation fills an msup up to three children; slot 1, which the cursor steps over, is
        // neither shown nor written out
        MSup s = Template.makeMSup(row, eq);
        row.addChild(s);
        fill(s.getChild(0), Template.makeMI(s.getChild(0), eq, "x"));
        fill(s.getChild(1), Template.makeMN(s.getChild(1), eq, "2"));
        // Inserting at index 1 moves the exponent to slot 2. The printed msup must still list only
        // the base and the exponent.
        s.insertChildAt(Template.makeMRow(s, eq), 1);
        paint();

        StringBuffer sb = new StringBuffer();
        s.print("", new OutputHandler(sb));
        String out = sb.toString().replaceAll("\\s+", "");
        assertEquals("<msup><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></msup>", out);
        // The exponent, now at index 2, is still placed higher than the base.
        assertTrue(s.getChild(2).abstop < s.getChild(0).abstop);
    }

    @Test
    public void prefixEndingInAColonIsDeclaredWithoutIt()
    {
        row.addChild(Template.makeMI(row, eq, "x"));
        StringBuffer sb = new StringBuffer();
        // Printing with the prefix m: declares the namespace as xmlns:m, without the trailing
        // colon.
        eq.root.print("", new OutputHandler(sb), true, "m:");
        assertTrue(sb.toString(), sb.toString().startsWith("<m:math xmlns:m=\"http://www.w3.org/1998/Math/MathML\">"));
        // make_head gives the same head, with the namespace in single quotes, whereas print uses
        // double quotes.
        assertEquals("<m:math xmlns:m='http://www.w3.org/1998/Math/MathML'>", new ContentBox(eq).make_head(true, "m:"));
    }
}
