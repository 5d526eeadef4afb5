/*
 * Builds the editable placeholders of an equation, along with the static factories that assemble
 * MathML-style boxes around them. A Template is a Box that sizes itself to a square one x-height
 * wide and paints as an outline or a filled square. When selected, it prints as a square entity
 * inside an mi. The factories that make editable slots create a schema element and put a fresh
 * Template in each slot, usually inside its own MRow. They attach children in order with addChild
 * and register every Template with the EEquation through addTemplate. Most of them then call
 * setCurrentTemplate so editing starts in a chosen slot, and the composite builders reuse simpler
 * factories and swap one slot's placeholder for a fixed operator.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.schema.MFrac;
import com.tallezo.welmefen.schema.MI;
import com.tallezo.welmefen.schema.MN;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.schema.MOver;
import com.tallezo.welmefen.schema.MRoot;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MSqrt;
import com.tallezo.welmefen.schema.MStyle;
import com.tallezo.welmefen.schema.MSub;
import com.tallezo.welmefen.schema.MSubsup;
import com.tallezo.welmefen.schema.MSup;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MText;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.schema.MUnder;
import com.tallezo.welmefen.schema.MUnderover;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Graphics;

/**
 * Placeholder box for an empty slot; it holds no data, and its size depends only on the font
 * chosen for its depth.
 */
public class Template extends Box
{
    /**
     * Read by paint to choose between a filled square (true) and an outlined one (false).
     */
    private boolean cursor_on = false;

    /**
     * Both constructors give every Template the same type and kind codes, set after the superclass
     * constructor so they replace any values it assigned.
     */
    public Template()
    {
        super();
        type = 1;
        kind = 4;
    }

    /**
     * Links to parent through the Box constructor, but the caller must still call addChild on the
     * parent, as every factory below does.
     */
    public Template(Box parent)
    {
        super(parent);
        type = 1;
        kind = 4;
    }

    @Override
    public void size()
    {
        // The font must be set for the current depth before xheight is read, because the square's
        // side comes from that font.
        setfont(depth);
        fgcolor = resolveColor(4);
        bgcolor = resolveColor(17);

        // The box is a square of side xheight sitting wholly above the baseline: with an x-height
        // of 7 it is 7 wide, 7 high, ascent 7 and descent 0.
        height = xheight;
        width = xheight;
        ascent = xheight;  // Ascent is always equal to height
        descent = 0;
    }

    @Override
    public void paint(Graphics g, int x, int y)
    {
        // Stores the absolute position in absleft and abstop, and every drawing call below adds
        // the view's offsetx and offsety to it.
        absleft = x + left;
        abstop = y + top;

        // In reverse video, a foreground rectangle one pixel larger on each side is filled first,
        // and the square is then drawn over it in the background colour.
        if (reverse_video)
        {
            g.setColor(fgcolor);
            g.fillRect(absleft + my_view.offsetx - 1, abstop + my_view.offsety - 1, width + 2, height + 2);
            g.setColor(bgcolor);
        }
        else
            g.setColor(fgcolor);

        // drawRect with width - 1 and height - 1 covers exactly width by height pixels, since it
        // spans one pixel more than its arguments; fillRect with the same arguments covers one
        // pixel less in each direction.
        if (cursor_on)
            g.fillRect(absleft + my_view.offsetx, abstop + my_view.offsety, width - 1, height - 1);
        else
            g.drawRect(absleft + my_view.offsetx, abstop + my_view.offsety, width - 1, height - 1);
    }

    @Override
    public void printSelected(String markup, OutputHandler out, boolean existing)
    {
        // Output depends on nothing but markup: existing and the box's own fields are not read,
        // and a placeholder always prints as an mi holding the square entity.
        out.println(markup + "<mi>&square;</mi>");
    }

    // These are static methods that can be used to create templates and template-containing objects

    public static MI makeMI(Box parent, EEquation equation, char ch)
    {
        // The char overloads turn the character into a one-character string and delegate, so both
        // overloads build the same token.
        return makeMI(parent, equation, "" + ch);
    }

    public static MI makeMI(Box parent, EEquation equation, String s)
    {
        // Leaf token builders create no Template and register nothing with the equation; the
        // string becomes the token's data as given.
        MI mi = new MI(parent);
        mi.addData(s);
        return mi;
    }

    public static MN makeMN(Box parent, EEquation equation, char ch)
    {
        return makeMN(parent, equation, "" + ch);
    }

    public static MN makeMN(Box parent, EEquation equation, String s)
    {
        MN mn = new MN(parent);
        mn.addData(s);
        return mn;
    }

    public static MO makeMO(Box parent, EEquation equation, char ch)
    {
        return makeMO(parent, equation, new String("" + ch));
    }

    public static MO makeMO(Box parent, EEquation equation, String s)
    {
        MO mo = new MO(parent);
        mo.addData(s);
        return mo;
    }

    public static MText makeMText(Box parent, EEquation equation)
    {
        // Returns an MText with no data and no placeholder, so the equation's template list is
        // left as it was.
        MText mtext = new MText(parent);
        return mtext;
    }

    public static MRow makeMRow(Box parent, EEquation equation)
    {
        // A single placeholder directly inside a new row; the template is registered, but the
        // current template is not changed.
        MRow mrow = new MRow(parent);
        Template t = new Template(mrow);
        mrow.addChild(t);
        equation.addTemplate(t);
        return mrow;
    }

    public static MStyle makeMStyle(Box parent, EEquation equation)
    {
        // Here the placeholder sits in an MRow under the MStyle, one level deeper than in
        // makeMRow; the current template is not changed.
        MStyle mstyle = new MStyle(parent);
        Box row = new MRow(mstyle);
        Template t = new Template(row);
        mstyle.addChild(row);
        row.addChild(t);
        equation.addTemplate(t);
        return mstyle;
    }

    public static MFrac makeMFrac(Box parent, EEquation equation)
    {
        // The first row becomes child 0 (the numerator in MathML order) and the second becomes
        // child 1. The templates are registered in that same order.
        MFrac mfrac = new MFrac(parent);
        Box row = new MRow(mfrac);
        Box row2 = new MRow(mfrac);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        row.addChild(t);
        row2.addChild(t2);
        mfrac.addChild(row);
        mfrac.addChild(row2);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        // Editing starts in the first slot, the numerator.
        equation.setCurrentTemplate(t);
        return mfrac;
    }

    public static MSqrt makeMSqrt(Box parent, EEquation equation)
    {
        // Single slot under the square root; it is registered, but the current template stays
        // where it was.
        MSqrt msqrt = new MSqrt(parent);
        Box row = new MRow(msqrt);
        Template t = new Template(row);
        row.addChild(t);
        msqrt.addChild(row);
        equation.addTemplate(t);
        return msqrt;
    }

    public static MRoot makeMRoot(Box parent, EEquation equation)
    {
        // In MathML order, child 0 is the radicand and child 1 the index; the cursor starts in the
        // radicand.
        MRoot mroot = new MRoot(parent);
        Box row = new MRow(mroot);
        Box row2 = new MRow(mroot);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        row.addChild(t);
        row2.addChild(t2);
        mroot.addChild(row);
        mroot.addChild(row2);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        equation.setCurrentTemplate(t);
        return mroot;
    }

    public static MSub makeMSub(Box parent, EEquation equation)
    {
        // Child 0 is the base and child 1 the subscript; the base template is registered first and
        // becomes current.
        MSub msub = new MSub(parent);
        Box row = new MRow(msub);
        Box row2 = new MRow(msub);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        row.addChild(t);
        row2.addChild(t2);
        msub.addChild(row);
        msub.addChild(row2);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        equation.setCurrentTemplate(t);
        return msub;
    }

    public static MSup makeMSup(Box parent, EEquation equation)
    {
        // Same layout as makeMSub, with child 1 read as the superscript.
        MSup msup = new MSup(parent);
        Box row = new MRow(msup);
        Box row2 = new MRow(msup);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        row.addChild(t);
        row2.addChild(t2);
        msup.addChild(row);
        msup.addChild(row2);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        equation.setCurrentTemplate(t);
        return msup;
    }

    public static MSubsup makeMSubsup(Box parent, EEquation equation)
    {
        // Three slots in base, subscript, superscript order. The sum, product and integral
        // builders below depend on child 0 being the base so they can swap it for an operator.
        MSubsup msubsup = new MSubsup(parent);
        Box row = new MRow(msubsup);
        Box row2 = new MRow(msubsup);
        Box row3 = new MRow(msubsup);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        Template t3 = new Template(row3);
        row.addChild(t);
        row2.addChild(t2);
        row3.addChild(t3);
        msubsup.addChild(row);
        msubsup.addChild(row2);
        msubsup.addChild(row3);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        equation.addTemplate(t3);
        equation.setCurrentTemplate(t);
        return msubsup;
    }

    public static MUnder makeMUnder(Box parent, EEquation equation)
    {
        // Base then underscript, with the base template current.
        MUnder munder = new MUnder(parent);
        Box row = new MRow(munder);
        Box row2 = new MRow(munder);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        row.addChild(t);
        row2.addChild(t2);
        munder.addChild(row);
        munder.addChild(row2);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        equation.setCurrentTemplate(t);
        return munder;
    }

    public static MOver makeMOver(Box parent, EEquation equation)
    {
        // Base then overscript, with the base template current.
        MOver mover = new MOver(parent);
        Box row = new MRow(mover);
        Box row2 = new MRow(mover);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        row.addChild(t);
        row2.addChild(t2);
        mover.addChild(row);
        mover.addChild(row2);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        equation.setCurrentTemplate(t);
        return mover;
    }

    public static MUnderover makeMUnderover(Box parent, EEquation equation)
    {
        // Base, underscript, overscript; the summation and product builders replace child 0 and
        // keep the other two as lower and upper limits.
        MUnderover munderover = new MUnderover(parent);
        Box row = new MRow(munderover);
        Box row2 = new MRow(munderover);
        Box row3 = new MRow(munderover);
        Template t = new Template(row);
        Template t2 = new Template(row2);
        Template t3 = new Template(row3);
        row.addChild(t);
        row2.addChild(t2);
        row3.addChild(t3);
        munderover.addChild(row);
        munderover.addChild(row2);
        munderover.addChild(row3);
        equation.addTemplate(t);
        equation.addTemplate(t2);
        equation.addTemplate(t3);
        equation.setCurrentTemplate(t);
        return munderover;
    }

    public static MTable makeMTable(Box parent, EEquation equation)
    {
        // Default table is two rows by two columns, which adds four placeholders.
        return makeMTable(parent, equation, 2, 2);
    }

    public static MTable makeMTable(Box parent, EEquation equation, int rows, int cols)
    {
        // The count is read before any cell exists, so tindex is the index the first cell's
        // template takes if addTemplate appends. For an equation already holding 3 templates, a 2
        // by 2 table adds 4 more and the current template becomes index 3, the top-left cell.
        int tindex = equation.getNumTemplates();
        MTable mtable = new MTable(parent);
        // With rows of 0 the loop does not run and no template is added, yet setCurrentTemplate
        // still receives tindex.
        for (int i = 0; i < rows; i++)
        {
            // Rows receive mtable itself as their parent, and cells receive their row.
            mtable.addChild(makeMTr(mtable, equation, cols));
        }
        equation.setCurrentTemplate(tindex);
        return mtable;
    }

    public static MTr makeMTr(Box parent, EEquation equation)
    {
        // Default row has two cells.
        return makeMTr(parent, equation, 2);
    }

    public static MTr makeMTr(Box parent, EEquation equation, int cols)
    {
        // Cells are built left to right, each registering its template as it is made, so across
        // makeMTable registration runs row by row.
        MTr mtr = new MTr(parent);
        for (int i = 0; i < cols; i++)
        {
            mtr.addChild(makeMTd(mtr, equation));
        }
        return mtr;
    }

    public static MTd makeMTd(Box parent, EEquation equation)
    {
        MTd mtd = new MTd(parent);
        // Unlike the other slots, the placeholder goes straight into the MTd with no MRow around
        // it.
        Template t = new Template(mtd);
        mtd.addChild(t);
        equation.addTemplate(t);
        return mtd;
    }

    // Toggles through a list of expressions
    public static MAction makeToggle(Box parent, EEquation equation)
    {
        // The action element is configured, initialised and put into edit mode before any
        // alternative is added as a child.
        MAction maction = new MAction(parent);

        maction.setAttribute(46, "toggle");
        maction.setAttribute(70, "click to toggle expression");
        maction.setAttribute(71, "click to toggle expression");
        maction.init();
        maction.setEditMode(true);
        // Two alternatives, each a row holding a placeholder; row1 is child 0 and row2 is child 1.
        Box row1 = new MRow(maction);
        Template t1 = new Template(row1);
        row1.addChild(t1);
        maction.addChild(row1);

        Box row2 = new MRow(maction);
        Template t2 = new Template(row2);
        row2.addChild(t2);
        maction.addChild(row2);

        // The second alternative's template is registered before the first's, and the current
        // template is not set here.
        equation.addTemplate(t2);
        equation.addTemplate(t1);

        return maction;
    }

    public static MAction makeLink(Box parent, EEquation equation)
    {
        MAction maction = new MAction(parent);
        // Link and mouseover wrappers each hold one placeholder row and leave the current template
        // unchanged.
        maction.setAttribute(46, "link");
        Box row = new MRow(maction);
        Template t = new Template(row);
        row.addChild(t);
        maction.addChild(row);
        equation.addTemplate(t);

        return maction;
    }

    public static MAction makeMouseover(Box parent, EEquation equation)
    {
        MAction maction = new MAction(parent);
        maction.setAttribute(46, "mouseover");
        Box row = new MRow(maction);
        Template t = new Template(row);
        row.addChild(t);
        maction.addChild(row);
        equation.addTemplate(t);

        return maction;
    }

    public static Box makeAccent(Box parent, EEquation equation, char ch, boolean over)
    {
        // Char overload converts to a one-character string and delegates.
        return makeAccent(parent, equation, new String("" + ch), over);
    }

    public static Box makeAccent(Box parent, EEquation equation, String s, boolean over)
    {
        // over picks an MOver with the mark above the base; otherwise an MSup puts the mark in the
        // superscript position.
        Box accent = null;
        if (over)
        {
            accent = new MOver(parent);
            // The extra attribute is set only for the string "&cub;", and only in the over branch.
            if (s.equals("&cub;"))
            {
                accent.setAttribute(28, "false");
            }
        }
        else
        {
            accent = new MSup(parent);
        }
        // The base row is added first and the mark second, so the base is child 0; its template
        // becomes current.
        Box base = new MRow(accent);
        Box accent_mark = new MO(accent);
        accent_mark.addData(s);
        Template t = new Template(base);
        base.addChild(t);
        accent.addChild(base);
        accent.addChild(accent_mark);
        equation.addTemplate(t);
        equation.setCurrentTemplate(t);
        return accent;
    }

    public static Box makeTrig(Box parent, EEquation equation, String name)
    {
        // Result is a row of the name as an identifier, followed by an inner row of "(", the
        // placeholder and ")".
        Box trig = new MRow(parent);

        Box func = new MI(trig);
        func.addData(name);
        trig.addChild(func);

        Box row = new MRow(trig);
        trig.addChild(row);

        Box lparen = new MO(row);
        lparen.addData("(");
        row.addChild(lparen);

        // The template is added between the parentheses, so typing lands inside them.
        Template t = new Template(row);
        row.addChild(t);

        Box rparen = new MO(row);
        rparen.addData(")");
        row.addChild(rparen);

        equation.addTemplate(t);
        equation.setCurrentTemplate(t);
        return trig;
    }

    public static Box makeInverseTrig(Box parent, EEquation equation, String name)
    {
        Box trig = new MRow(parent);

        // Raises the name to -1 with an MSup: the MI is child 0 (the base) and the MN is child 1
        // (the exponent); the argument row follows as for makeTrig.
        Box base = new MSup(trig);
        trig.addChild(base);
        Box func = new MI(base);
        func.addData(name);
        base.addChild(func);

        Box exponent = new MN(base);
        exponent.addData("-1");
        base.addChild(exponent);

        Box row = new MRow(trig);
        trig.addChild(row);

        Box lparen = new MO(row);
        lparen.addData("(");
        row.addChild(lparen);

        Template t = new Template(row);
        row.addChild(t);

        Box rparen = new MO(row);
        rparen.addData(")");
        row.addChild(rparen);

        equation.addTemplate(t);
        equation.setCurrentTemplate(t);
        return trig;
    }

    public static Box makeArrow(Box parent, EEquation equation, char ch, boolean on_top)
    {
        // on_top chooses MOver, otherwise MUnder; the character becomes the MO's data and is
        // placed after the base row.
        Box arrow = null;
        if (on_top)
        {
            arrow = new MOver(parent);
        }
        else
        {
            arrow = new MUnder(parent);
        }
        Box base = new MRow(arrow);
        Box arrow_mark = new MO(arrow);
        arrow_mark.addData("" + ch);
        Template t = new Template(base);
        base.addChild(t);
        arrow.addChild(base);
        arrow.addChild(arrow_mark);
        equation.addTemplate(t);
        equation.setCurrentTemplate(t);
        return arrow;
    }

    public static MRow makeParen(Box parent, EEquation equation)
    {
        // Delegates with ordinary round parentheses.
        return makeParen(parent, equation, "(", ")");
    }

    public static MRow makeParen(Box parent, EEquation equation, String left, String right)
    {
        // Lays out the left operator, the placeholder and the right operator in that order; any
        // strings are taken as delimiters.
        MRow row = new MRow(parent);

        Box mo1 = new MO(row);
        mo1.addData(left);
        row.addChild(mo1);

        Template t = new Template(row);
        row.addChild(t);

        Box mo2 = new MO(row);
        mo2.addData(right);
        row.addChild(mo2);

        equation.addTemplate(t);
        equation.setCurrentTemplate(t);
        return row;
    }

    public static MRow makeDerivative(Box parent, EEquation equation)
    {
        return makeDerivative(parent, equation, false);
    }

    public static MRow makeDerivative(Box parent, EEquation equation, boolean isParDeriv)
    {
        // isParDeriv selects the partial-derivative entity, otherwise the differential-d entity;
        // the same symbol starts both the numerator and the denominator.
        String differential;
        if (isParDeriv)
        {
            differential = "&part;";
        }
        else
        {
            differential = "&DifferentialD;";
        }

        MRow row = new MRow(parent);

        Box frac = new MFrac(row);

        // The numerator holds only the symbol, so the single editable slot is the one after the
        // symbol in the denominator.
        Box numerator = new MRow(frac);

        Box differentialMO = new MO(numerator);
        differentialMO.addData(differential);
        numerator.addChild(differentialMO);

        Box denominator = new MRow(frac);

        differentialMO = new MO(denominator);
        differentialMO.addData(differential);
        denominator.addChild(differentialMO);

        Template t = new Template(denominator);
        // The template is registered before it is added to the denominator, and the current
        // template is not changed.
        equation.addTemplate(t);
        denominator.addChild(t);

        frac.addChild(numerator);
        frac.addChild(denominator);

        row.addChild(frac);

        return row;
    }

    public static MUnder makeLimit(Box parent, EEquation equation)
    {
        // The base of the MUnder is "lim"; its underscript is a row of placeholder, arrow,
        // placeholder.
        MUnder limit = new MUnder(parent);

        Box lim = new MRow(limit);
        Box mi = new MI(lim);
        mi.addData("lim");
        lim.addChild(mi);

        Box arrow_approach = new MRow(limit);
        Template t1 = new Template(arrow_approach);
        arrow_approach.addChild(t1);

        Box arrow = new MO(arrow_approach);
        arrow.addData("&rarr;");
        arrow_approach.addChild(arrow);

        Template t2 = new Template(arrow_approach);
        arrow_approach.addChild(t2);

        limit.addChild(lim);
        limit.addChild(arrow_approach);

        // The right-hand placeholder is registered before the left-hand one, and no current
        // template is set.
        equation.addTemplate(t2);
        equation.addTemplate(t1);

        return limit;
    }

    public static MRow makeVecDer(Box parent, EEquation equation, int type)
    {
        MRow mrow = new MRow(parent);

        Box mo = new MO(mrow);
        // 0 = gradient, 1 = divergence, 2 = curl
        switch (type)
        {
            case 0:
                mo.addData("&nabla;");
                break;
            case 1:
                mo.addData("&nabla;&sdot;");
                break;
            case 2:
                mo.addData("&nabla;&times;");
                break;
            // A type outside 0 to 2 falls through here and leaves the operator with no data, still
            // followed by the placeholder.
            default:
                break;
        }
        mrow.addChild(mo);
        Template t1 = new Template(mrow);
        equation.addTemplate(t1);
        mrow.addChild(t1);

        return mrow;
    }

    public static MRow makeSummation(Box parent, EEquation equation)
    {
        MRow mrow = new MRow(parent);
        // The underover starts with three placeholders; the base row and its template are then
        // swapped for the summation operator. The result has lower and upper limit slots plus one
        // for the summand, which becomes current.
        MUnderover summ = makeMUnderover(mrow, equation);
        // The summand row is made after the limits, so its template is registered after the three
        // from makeMUnderover.
        MRow args = makeMRow(parent, equation);

        MO summationMO = new MO(summ);
        summationMO.addData("&sum;");
        // removeChildAt(0) returns the base row, whose child 0 is its template. That template is
        // removed from the equation before the operator takes index 0, which leaves two limit
        // slots.
        equation.removeTemplate((Template) summ.removeChildAt(0).getChild(0));
        summ.insertChildAt(summationMO, 0);

        mrow.addChild(summ);
        mrow.addChild(args);
        equation.setCurrentTemplate((Template) args.getChild(0));

        return mrow;
    }

    public static MStyle makeShortSum(Box parent, EEquation equation)
    {
        return makeShortSum(parent, equation, true);
    }

    public static MStyle makeShortSum(Box parent, EEquation equation, boolean unover)
    {
        // The MStyle wraps a single row; its attribute is set before any content is added.
        MStyle mstyle = new MStyle(parent);
        Box mrow = new MRow(mstyle);
        mstyle.addChild(mrow);
        mstyle.setAttribute(21, "false");

        // unover true gives lower and upper limits; false builds an MUnder with a lower limit
        // only. In both branches the base placeholder is replaced by the sum operator and the
        // summand template becomes current.
        if (unover)
        {
            MUnderover summ = makeMUnderover(mrow, equation);

            MO summationMO = new MO(summ);
            summationMO.addData("&sum;");
            equation.removeTemplate((Template) summ.removeChildAt(0).getChild(0));
            summ.insertChildAt(summationMO, 0);

            mrow.addChild(summ);
            MRow args = makeMRow(parent, equation);
            mrow.addChild(args);
            equation.setCurrentTemplate((Template) args.getChild(0));
        }
        else
        {
            MUnder summ = makeMUnder(mrow, equation);

            MO summationMO = new MO(summ);
            summationMO.addData("&sum;");
            equation.removeTemplate((Template) summ.removeChildAt(0).getChild(0));
            summ.insertChildAt(summationMO, 0);

            mrow.addChild(summ);
            MRow args = makeMRow(parent, equation);
            mrow.addChild(args);
            equation.setCurrentTemplate((Template) args.getChild(0));

        }
        return mstyle;
    }

    public static MRow makeProduct(Box parent, EEquation equation)
    {
        // Same construction as makeSummation, with the product operator in the base position.
        MRow mrow = new MRow(parent);
        MUnderover prod = makeMUnderover(mrow, equation);
        MRow args = makeMRow(parent, equation);

        MO productMO = new MO(prod);
        productMO.addData("&prod;");
        equation.removeTemplate((Template) prod.removeChildAt(0).getChild(0));
        prod.insertChildAt(productMO, 0);

        mrow.addChild(prod);
        mrow.addChild(args);
        equation.setCurrentTemplate((Template) args.getChild(0));

        return mrow;
    }

    public static MRow makeShortProduct(Box parent, EEquation equation)
    {
        return makeShortProduct(parent, equation, true);
    }

    public static MRow makeShortProduct(Box parent, EEquation equation, boolean unover)
    {
        MRow mrow = new MRow(parent);
        // The factor row is made before the limits, so its template is registered ahead of the
        // limit templates, the reverse of makeProduct.
        MRow args = makeMRow(parent, equation);
        if (unover)
        {
            MUnderover prod = makeMUnderover(mrow, equation);

            MO productMO = new MO(prod);
            productMO.addData("&prod;");
            equation.removeTemplate((Template) prod.removeChildAt(0).getChild(0));
            prod.insertChildAt(productMO, 0);

            mrow.addChild(prod);
            mrow.addChild(args);
            equation.setCurrentTemplate((Template) args.getChild(0));
        }
        else
        {
            MUnder prod = makeMUnder(mrow, equation);

            MO productMO = new MO(prod);
            productMO.addData("&prod;");
            equation.removeTemplate((Template) prod.removeChildAt(0).getChild(0));
            prod.insertChildAt(productMO, 0);

            mrow.addChild(prod);
            mrow.addChild(args);
            equation.setCurrentTemplate((Template) args.getChild(0));
        }
        return mrow;
    }

    public static MRow makeDefiniteIntegral(Box parent, EEquation equation)
    {
        // Final layout is the integral operator with lower and upper limits, the integrand row, a
        // differential-d operator and the differential row.
        MRow mrow = new MRow(parent);
        MSubsup integral = makeMSubsup(mrow, equation);
        MRow integrand = makeMRow(parent, equation);

        MO integralMO = new MO(integral);
        MRow differential = makeMRow(parent, equation);
        integralMO.addData("&int;");

        MO differentialMO = new MO(mrow);
        differentialMO.addData("&DifferentialD;");

        // After this removal the registered slots, in order, are lower limit, upper limit,
        // integrand and differential; the integrand becomes current.
        equation.removeTemplate((Template) integral.removeChildAt(0).getChild(0));
        integral.insertChildAt(integralMO, 0);

        mrow.addChild(integral);
        mrow.addChild(integrand);
        mrow.addChild(differentialMO);
        mrow.addChild(differential);
        equation.setCurrentTemplate((Template) integrand.getChild(0));

        return mrow;
    }

    public static MRow makeShortIntegral(Box parent, EEquation equation)
    {
        MRow mrow = new MRow(parent);
        MSubsup integral = makeMSubsup(mrow, equation);

        MO integralMO = new MO(integral);
        integralMO.addData("&int;");

        equation.removeTemplate((Template) integral.removeChildAt(0).getChild(0));
        integral.insertChildAt(integralMO, 0);

        mrow.addChild(integral);
        // After insertion the operator is child 0, so child 1 is the lower-limit row, and its
        // template becomes current; no integrand slot is made.
        equation.setCurrentTemplate((Template) integral.getChild(1).getChild(0));
        return mrow;
    }

    public static MRow makeIndefiniteIntegral(Box parent, EEquation equation)
    {
        // No limits: the integral operator is followed by integrand and differential placeholders,
        // and the cursor starts in the integrand.
        MRow mrow = new MRow(parent);
        MO integralMO = new MO(mrow);
        MRow integrand = makeMRow(parent, equation);
        MRow differential = makeMRow(parent, equation);
        MO differentialMO = new MO(mrow);
        differentialMO.addData("&DifferentialD;");
        integralMO.addData("&int;");
        mrow.addChild(integralMO);
        mrow.addChild(integrand);
        mrow.addChild(differentialMO);
        mrow.addChild(differential);
        equation.setCurrentTemplate((Template) integrand.getChild(0));

        return mrow;
    }

    public static MRow makeLogicConstruct(Box parent, EEquation equation, String name)
    {
        // Lays out the name as an operator, a placeholder row, a ":" operator and a body row, and
        // puts the cursor in the first row.
        MRow mrow = new MRow(parent);
        MO innerMO = new MO(mrow);
        innerMO.addData(name);
        MRow innerMRow = makeMRow(mrow, equation);
        MO bodyMO = new MO(mrow);
        bodyMO.addData(":");
        MRow body = makeMRow(mrow, equation);
        mrow.addChild(innerMO);
        mrow.addChild(innerMRow);
        mrow.addChild(bodyMO);
        mrow.addChild(body);
        equation.setCurrentTemplate((Template) innerMRow.getChild(0));

        return mrow;
    }
}
