/*
 * Maps a numeric command id to one Template factory call and hands the box it builds to the
 * ConfigCallback for insertion. Every template is built under the parent of the equation's current
 * cursor, so the insertion point is wherever the cursor sits at the moment of the call. Most ids
 * use the two-argument insertBoxFromToolbar with true and are followed by goto_template. The ids
 * that build a single token or a text box use the one-argument form and skip that call. Unknown
 * ids do nothing at all.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.constants.CommandIDConstants;

public class ProcessCommand implements CommandIDConstants
{

/**
 * cmdStr is read only by ids 205, 206 and 207, as the token's text; every other id ignores it.
 * Each recognized id dereferences eq.getECursor().getParent(), so eq needs a cursor with a parent,
 * while an unknown id touches neither eq nor cbk.
 */
public static void process(int cmd, String cmdStr, EEquation eq, ConfigCallback cbk)
{
	// dun starts true so that every case which leaves it alone triggers goto_template after the
	// switch; only the token cases, the text case and default clear it.
	boolean dun = true;
	switch (cmd)
	{
		// Ids 23 to 31 and 72 differ only in the entity string passed to makeAccent; the trailing
		// boolean is true for all of them except 26 with "&prime;", which passes false.
		case 23:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&macr;", true), true);
			break;
		case 24:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&rarr;", true), true);
			break;
		case 25:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&rharu;", true), true);
			break;
		case 26:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&prime;", false), true);
			break;
		case 27:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&dot;", true), true);
			break;
		case 28:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&ddot;", true), true);
			break;
		case 29:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&tilde;", true), true);
			break;
		case 30:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&hat;", true), true);
			break;
		case 31:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&harr;", true), true);
			break;
		case 72:
			cbk.insertBoxFromToolbar(
				Template.makeAccent(eq.getECursor().getParent(), eq, "&cub;", true), true);
			break;
		case 49:
			cbk.insertBoxFromToolbar(Template.makeDerivative(eq.getECursor().getParent(), eq), true);
			break;
		case 50:
			cbk.insertBoxFromToolbar(
				Template.makeDerivative(eq.getECursor().getParent(), eq, true), true);
			break;
		case 51:
			cbk.insertBoxFromToolbar(
				Template.makeIndefiniteIntegral(eq.getECursor().getParent(), eq), true);
			break;
		case 52:
			cbk.insertBoxFromToolbar(
				Template.makeDefiniteIntegral(eq.getECursor().getParent(), eq), true);
			break;
		case 53:
			cbk.insertBoxFromToolbar(Template.makeSummation(eq.getECursor().getParent(), eq), true);
			break;
		// Ids 54 and 208 both call makeShortSum and differ only in the flag, false versus true.
		// Ids 55 and 56 call makeShortProduct without a flag and with false.
		case 54:
			cbk.insertBoxFromToolbar(
				Template.makeShortSum(eq.getECursor().getParent(), eq, false), true);
			break;
		case 55:
			cbk.insertBoxFromToolbar(
				Template.makeShortProduct(eq.getECursor().getParent(), eq), true);
			break;
		case 56:
			cbk.insertBoxFromToolbar(
				Template.makeShortProduct(eq.getECursor().getParent(), eq, false), true);
			break;
		case 57:
			cbk.insertBoxFromToolbar(Template.makeLimit(eq.getECursor().getParent(), eq), true);
			break;
		// Ids 58, 59 and 60 pass the integers 1, 0 and 2 to makeVecDer, so the id order does not
		// follow the integer order.
		case 58:
			cbk.insertBoxFromToolbar(
				Template.makeVecDer(eq.getECursor().getParent(), eq, 1), true);
			break;
		case 59:
			cbk.insertBoxFromToolbar(
				Template.makeVecDer(eq.getECursor().getParent(), eq, 0), true);
			break;
		case 60:
			cbk.insertBoxFromToolbar(
				Template.makeVecDer(eq.getECursor().getParent(), eq, 2), true);
			break;
		// Id 14 uses the makeParen overload without delimiters; ids 15 to 21 pass an explicit
		// opening and closing string, either a literal character or an entity string.
		case 14:
			cbk.insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(), eq), true);
			break;
		case 15:
			cbk.insertBoxFromToolbar(
				Template.makeParen(eq.getECursor().getParent(), eq, "[", "]"), true);
			break;
		case 16:
			cbk.insertBoxFromToolbar(
				Template.makeParen(eq.getECursor().getParent(), eq, "{", "}"), true);
			break;
		case 17:
			cbk.insertBoxFromToolbar(
				Template.makeParen(eq.getECursor().getParent(), eq, "&langle;", "&rangle;"), true);
			break;
		case 18:
			cbk.insertBoxFromToolbar(
				Template.makeParen(eq.getECursor().getParent(), eq, "|", "|"), true);
			break;
		case 19:
			cbk.insertBoxFromToolbar(
				Template.makeParen(eq.getECursor().getParent(), eq, "&lceil;", "&rceil;"), true);
			break;
		case 20:
			cbk.insertBoxFromToolbar(
				Template.makeParen(eq.getECursor().getParent(), eq, "&lfloor;", "&rfloor;"), true);
			break;
		case 21:
			cbk.insertBoxFromToolbar(
				Template.makeParen(eq.getECursor().getParent(), eq, "&Verbar;", "&Verbar;"), true);
			break;
		// Ids 1 to 11 each call a builder that takes only the parent and the equation, with no
		// further arguments.
		case 1:
			cbk.insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
			break;
		case 2:
			cbk.insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(), eq), true);
			break;
		case 3:
			cbk.insertBoxFromToolbar(Template.makeMSubsup(eq.getECursor().getParent(), eq), true);
			break;
		case 4:
			cbk.insertBoxFromToolbar(Template.makeMUnder(eq.getECursor().getParent(), eq), true);
			break;
		case 5:
			cbk.insertBoxFromToolbar(Template.makeMOver(eq.getECursor().getParent(), eq), true);
			break;
		case 6:
			cbk.insertBoxFromToolbar(
				Template.makeMUnderover(eq.getECursor().getParent(), eq), true);
			break;
		case 7:
			cbk.insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(), eq), true);
			break;
		case 8:
			cbk.insertBoxFromToolbar(Template.makeMSqrt(eq.getECursor().getParent(), eq), true);
			break;
		case 9:
			cbk.insertBoxFromToolbar(Template.makeMRoot(eq.getECursor().getParent(), eq), true);
			break;
		case 10:
			cbk.insertBoxFromToolbar(Template.makeMRow(eq.getECursor().getParent(), eq), true);
			break;
		case 11:
			cbk.insertBoxFromToolbar(Template.makeMStyle(eq.getECursor().getParent(), eq), true);
			break;
		// Ids 205 to 207 build one token from cmdStr and insert it with the one-argument overload;
		// clearing dun keeps goto_template from being called afterwards.
		case 207:
			cbk.insertBoxFromToolbar(
				Template.makeMO(eq.getECursor().getParent(), eq, cmdStr));
			dun = false;
			break;
		case 206:
			cbk.insertBoxFromToolbar(
				Template.makeMN(eq.getECursor().getParent(), eq, cmdStr));
			dun = false;
			break;
		case 205:
			cbk.insertBoxFromToolbar(
				Template.makeMI(eq.getECursor().getParent(), eq, cmdStr));
			dun = false;
			break;
		case 208:
			cbk.insertBoxFromToolbar(
				Template.makeShortSum(eq.getECursor().getParent(), eq, true), true);
			break;
		// Id 12 follows the same pattern as the token cases, one-argument insert and no
		// goto_template, but it takes no text from cmdStr.
		case 12:
			cbk.insertBoxFromToolbar(
				Template.makeMText(eq.getECursor().getParent(), eq));
			dun = false;
			break;
		// Ids 43 to 46 pass the integer pairs (1,2), (2,1), (2,2) and (3,3) to makeMTable.
		case 43:
			cbk.insertBoxFromToolbar(
				Template.makeMTable(eq.getECursor().getParent(), eq, 1, 2), true);
			break;
		case 44:
			cbk.insertBoxFromToolbar(
				Template.makeMTable(eq.getECursor().getParent(), eq, 2, 1), true);
			break;
		case 45:
			cbk.insertBoxFromToolbar(
				Template.makeMTable(eq.getECursor().getParent(), eq, 2, 2), true);
			break;
		case 46:
			cbk.insertBoxFromToolbar(
				Template.makeMTable(eq.getECursor().getParent(), eq, 3, 3), true);
			break;
		// The inverse cases are not in name order: 39 gives "cos", 40 gives "sin" and 41 gives
		// "tan".
		case 40:
			cbk.insertBoxFromToolbar(
				Template.makeInverseTrig(eq.getECursor().getParent(), eq, "sin"), true);
			break;
		case 39:
			cbk.insertBoxFromToolbar(
				Template.makeInverseTrig(eq.getECursor().getParent(), eq, "cos"), true);
			break;
		case 41:
			cbk.insertBoxFromToolbar(
				Template.makeInverseTrig(eq.getECursor().getParent(), eq, "tan"), true);
			break;
		// Ids 33 to 38 pass six function names, in order, to makeTrig.
		case 33:
			cbk.insertBoxFromToolbar(
				Template.makeTrig(eq.getECursor().getParent(), eq, "sin"), true);
			break;
		case 34:
			cbk.insertBoxFromToolbar(
				Template.makeTrig(eq.getECursor().getParent(), eq, "cos"), true);
			break;
		case 35:
			cbk.insertBoxFromToolbar(
				Template.makeTrig(eq.getECursor().getParent(), eq, "tan"), true);
			break;
		case 36:
			cbk.insertBoxFromToolbar(
				Template.makeTrig(eq.getECursor().getParent(), eq, "sec"), true);
			break;
		case 37:
			cbk.insertBoxFromToolbar(
				Template.makeTrig(eq.getECursor().getParent(), eq, "csc"), true);
			break;
		case 38:
			cbk.insertBoxFromToolbar(
				Template.makeTrig(eq.getECursor().getParent(), eq, "cot"), true);
			break;
		default:
			dun = false;
	}
	// goto_template runs only after a two-argument insertion, because every other path has set dun
	// to false.
	if (dun) cbk.goto_template();
}

}
