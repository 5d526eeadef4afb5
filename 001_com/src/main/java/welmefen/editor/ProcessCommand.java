/*
 * Turns an integer command id into one Template factory call that builds a new box for the parent
 * of the equation's current cursor position, and hands that box to the callback's
 * insertBoxFromToolbar. Once the switch ends, process asks the same callback to goto_template
 * unless the chosen case cleared insert_template. Only cases 205, 206 and 207 read the arg string.
 * Text boxes, those three argument-driven boxes and every unlisted id skip the template step. No
 * state is kept between calls, so each call depends only on its arguments.
 */
package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.constants.CommandIDConstants;

public class ProcessCommand implements CommandIDConstants {
	
    //
    // This process method processes a mathematical
    // command that had been issued by the user, by
    // way of a toolbar button, command line or
    // menu item.  In general, it causes a template
    // to be added to the document by calling
    // goto_template().  It is also possible, however,
    // for the new content to be added immediately.

	public static void process(int command, String arg, EEquation eq,
            ConfigCallback cTarget) {
		// Starts true, so every case that leaves it alone ends with a goto_template call; only
		// case 12, cases 205 to 207 and default set it false.
		boolean insert_template = true;
		switch (command) {
		// Each case resolves the parent through eq.getECursor().getParent() at the moment of the
		// call, so the box is built for wherever the cursor sits now; cases 1 to 11 use factories
		// that take only that parent and the equation.
		case 1:
			cTarget.insertBoxFromToolbar(Template.makeMSub(eq.getECursor().
	                getParent(), eq));
			break;
		case 2:
			cTarget.insertBoxFromToolbar(Template.makeMSup
	                (eq.getECursor().getParent(), eq));
			break;
		case 3:
			cTarget.insertBoxFromToolbar(Template.makeMSubsup(eq.getECursor().
	                getParent(), eq));
			break;
		case 4:
			cTarget.insertBoxFromToolbar(Template.makeMUnder(eq.getECursor().
	                getParent(), eq));
			break;
		case 5:
			cTarget.insertBoxFromToolbar(Template.makeMOver(eq.getECursor().
	                getParent(), eq));
			break;
		case 6:
			cTarget.insertBoxFromToolbar(Template.makeMUnderover(eq.
	                getECursor().getParent(), eq));
			break;
		case 7:
			cTarget.insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(), eq));
			break;
		case 8:
			cTarget.insertBoxFromToolbar(Template.makeMSqrt(eq.getECursor().
	                getParent(), eq));
			break;
		case 9:
			cTarget.insertBoxFromToolbar(Template.makeMRoot(eq.getECursor().getParent(), eq));
			break;
		case 10:
			cTarget.insertBoxFromToolbar(Template.makeMRow(eq.getECursor().getParent(), eq));
			break;
		case 11:
			cTarget.insertBoxFromToolbar(Template.makeMStyle(eq.getECursor().
	                getParent(), eq));
			break;
		case 12:
			cTarget.insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent(), eq));
			// The text box is inserted but the cursor is not sent on to a template afterwards,
			// unlike the layout cases above.
			insert_template = false;
			break;
		// Case 14 uses the two-argument makeParen overload; cases 15 to 21 use the overload that
		// takes explicit opening and closing delimiter strings, passed in that order.
		case 14:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq));
			break;
		case 15:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq, "[", "]"));
			break;
		case 16:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq, "{", "}"));
			break;
		case 17:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq, "&langle;", "&rangle;"));
			break;
		case 18:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq, "|", "|"));
			break;
		case 19:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq, "&lceil;", "&rceil;"));
			break;
		case 20:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq, "&lfloor;", "&rfloor;"));
			break;
		case 21:
			cTarget.insertBoxFromToolbar(Template.makeParen(eq.getECursor().
	                getParent(), eq, "&Verbar;", "&Verbar;"));
			break;
		// Accent cases 23 to 31, plus case 72 further down, pass an accent string and a boolean;
		// only case 26 passes false.
		case 23:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&macr;", true));
			break;
		case 24:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&rarr;", true));
			break;
		case 25:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&rharu;", true));
			break;
		case 26:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&prime;", false));
			break;
		case 27:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&dot;", true));
			break;
		case 28:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&ddot;", true));
			break;
		case 29:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&tilde;", true));
			break;
		case 30:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&hat;", true));
			break;
		case 31:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&harr;", true));
			break;
		// Cases 33 to 38 differ only in the function name passed to makeTrig; cases 39 to 41 pass
		// a name to makeInverseTrig instead.
		case 33:
			cTarget.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().
	                getParent(), eq, "sin"));
			break;
		case 34:
			cTarget.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().
	                getParent(), eq, "cos"));
			break;
		case 35:
			cTarget.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().
	                getParent(), eq, "tan"));
			break;
		case 36:
			cTarget.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().
	                getParent(), eq, "sec"));
			break;
		case 37:
			cTarget.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().
	                getParent(), eq, "csc"));
			break;
		case 38:
			cTarget.insertBoxFromToolbar(Template.makeTrig(eq.getECursor().
	                getParent(), eq, "cot"));
			break;
		case 39:
			cTarget.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().
	                getParent(), eq, "cos"));
			break;
		case 40:
			cTarget.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().
	                getParent(), eq, "sin"));
			break;
		case 41:
			cTarget.insertBoxFromToolbar(Template.makeInverseTrig(eq.getECursor().
	                getParent(), eq, "tan"));
			break;
		// The two integers go to makeMTable in the order shown, giving the pairs (1,2), (2,1),
		// (2,2) and (3,3) for cases 43 to 46.
		case 43:
			cTarget.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(), eq, 1, 2));
			break;
		case 44:
			cTarget.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(), eq, 2, 1));
			break;
		case 45:
			cTarget.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(), eq, 2, 2));
			break;
		case 46:
			cTarget.insertBoxFromToolbar(Template.makeMTable(eq.getECursor().getParent(), eq, 3, 3));
			break;
		// Case 49 calls the makeDerivative overload without a flag and case 50 the one given true;
		// makeShortProduct splits the same way in cases 55 and 56, where 56 passes false.
		case 49:
			cTarget.insertBoxFromToolbar(Template.makeDerivative(eq.getECursor().
	                getParent(), eq));
			break;
		case 50:
			cTarget.insertBoxFromToolbar(Template.makeDerivative(eq.getECursor().
	                getParent(), eq, true));
			break;
		case 51:
			cTarget.insertBoxFromToolbar(Template.makeIndefiniteIntegral(eq.
	                getECursor().getParent(), eq));
			break;
		case 52:
			cTarget.insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.
	                getECursor().getParent(), eq));
			break;
		case 53:
			cTarget.insertBoxFromToolbar(Template.makeSummation(eq.getECursor().getParent(), eq));
			break;
		// Cases 54 and 208 both call makeShortSum and differ only in the boolean, false here and
		// true in case 208.
		case 54:
			cTarget.insertBoxFromToolbar(Template.makeShortSum(eq.getECursor().
	                getParent(), eq, false));
			break;
		case 55:
			cTarget.insertBoxFromToolbar(Template.makeShortProduct(eq.
	                getECursor().getParent(), eq));
			break;
		case 56:
			cTarget.insertBoxFromToolbar(Template.makeShortProduct(eq.getECursor().
	                getParent(), eq, false));
			break;
		case 57:
			cTarget.insertBoxFromToolbar(Template.makeLimit(eq.getECursor().getParent(), eq));
			break;
		// Cases 58, 59 and 60 pass 1, 0 and 2 to makeVecDer in that order; the braces around this
		// case only scope its block and change nothing.
		case 58: {
			cTarget.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().
	                getParent(), eq, 1));
			break;
		}
		case 59:
			cTarget.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().
	                getParent(), eq, 0));
			break;
		case 60:
			cTarget.insertBoxFromToolbar(Template.makeVecDer(eq.getECursor().
	                getParent(), eq, 2));
			break;
		case 72:
			cTarget.insertBoxFromToolbar(Template.makeAccent(eq.getECursor().
	                getParent(), eq, "&cub;", true));
			break;
		// Cases 205 to 207 pass arg unchanged to makeMI, makeMN and makeMO and then skip
		// goto_template, so the new content is placed directly. Every other case ignores arg, so
		// callers of those cases may pass any value, null included.
		case 205:
			cTarget.insertBoxFromToolbar(Template.makeMI(eq.getECursor().
	                getParent(), eq, arg));
			insert_template = false;
			break;
		case 206:
			cTarget.insertBoxFromToolbar(Template.makeMN(eq.getECursor().
	                getParent(), eq, arg));
			insert_template = false;
			break;
		case 207:
			cTarget.insertBoxFromToolbar(Template.makeMO(eq.getECursor().
	                getParent(), eq, arg));
			insert_template = false;
			break;
		case 208: {
			cTarget.insertBoxFromToolbar(Template.makeShortSum(eq.getECursor().getParent(), eq, true));
			break;
		}
		default:
			// unhandled commands insert nothing and need no template
			insert_template = false;
			break;
		}
		// goto_template runs only after insertBoxFromToolbar has returned, so every template case
		// inserts first and moves second.
		if (insert_template) {
			cTarget.goto_template();
		}
	}

}
