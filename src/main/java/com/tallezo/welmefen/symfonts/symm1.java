/*
 * Builds a lookup table of metrics for brackets, fences, accents, radicals and a set of fixed,
 * negative and zero-width spaces. The only work is done in the constructor, which fills the
 * inherited charHash with one SymChar per character. Every entry is given the same ppem of 60, a
 * fifth argument of 0, a null sixth argument and fontGRAPHICS. Only the first four integers vary
 * from entry to entry. Nothing is computed, so each change to a glyph's metrics is a literal edit
 * of its line here.
 */
package com.tallezo.welmefen.symfonts;

import java.util.Hashtable;

/**
 * Metrics for the symbols that are drawn as graphics rather than taken
 * from a font.
 */
public final class symm1 extends SymFont implements SymFontConstants {
	public symm1() {
		// A fresh table is made per instance, so any earlier contents are dropped. Keys are boxed
		// Character objects, so lookups must also use a Character key. If the same character were
		// put twice, the later entry would replace the earlier one.
		charHash = new Hashtable();

		// Passed unchanged to every SymChar below. Changing it alters that argument for all
		// entries at once, while the per-character integers stay as written.
		int ppem = 60;

		// left parenthesis
		charHash.put(new Character('('), new SymChar(49, 11, 15, 16, 0,
			null, ppem, fontGRAPHICS));

		// right parenthesis
		charHash.put(new Character(')'), new SymChar(49, 11, 15, 18, 0,
			null, ppem, fontGRAPHICS));

		// left bracket
		charHash.put(new Character('['), new SymChar(49, 11, 10, 11, 0,
			null, ppem, fontGRAPHICS));

		// right bracket
		charHash.put(new Character(']'), new SymChar(49, 11, 10, 13, 0,
			null, ppem, fontGRAPHICS));

		// left floor
		charHash.put(new Character('\u230a'), new SymChar(49, 11, 10, 11,
			0, null, ppem, fontGRAPHICS));

		// right floor
		charHash.put(new Character('\u230b'), new SymChar(49, 11, 10, 13,
			0, null, ppem, fontGRAPHICS));

		// left ceiling
		charHash.put(new Character('\u2308'), new SymChar(49, 11, 10,
			11, 0, null, ppem, fontGRAPHICS));

		// right ceiling
		charHash.put(new Character('\u2309'), new SymChar(49, 11, 10,
			13, 0, null, ppem, fontGRAPHICS));

		// vertical bar
		charHash.put(new Character('|'), new SymChar(50, 4, 8, 12,
			0, null, ppem, fontGRAPHICS));

		// double vertical bar
		charHash.put(new Character('\u2016'), new SymChar(50, 4, 16, 21,
			0, null, ppem, fontGRAPHICS));

		// left brace
		charHash.put(new Character('{'), new SymChar(24, 3, 6, 6,
			0, null, ppem, fontGRAPHICS));

		// right brace
		charHash.put(new Character('}'), new SymChar(24, 3, 6, 6,
			0, null, ppem, fontGRAPHICS));

		// left angle bracket
		charHash.put(new Character('\u2329'), new SymChar(49, 11, 13, 14,
			0, null, ppem, fontGRAPHICS));

		// right angle bracket
		charHash.put(new Character('\u232a'), new SymChar(49, 11, 13, 15,
			0, null, ppem, fontGRAPHICS));

		// private use character
		charHash.put(new Character('\ue1c0'), new SymChar(9, 13, 32, 36,
			0, null, ppem, fontGRAPHICS));

		// diaeresis
		charHash.put(new Character('\u00a8'), new SymChar(10, 10, 24,
			27, 0, null, ppem, fontGRAPHICS));

		// dot above
		charHash.put(new Character('\u02d9'), new SymChar(10, 10, 10,
			14, 0, null, ppem, fontGRAPHICS));

		// circumflex
		charHash.put(new Character('^'), new SymChar(8, 3, 24,
			28, 0, null, ppem, fontGRAPHICS));

		// macron (overbar)
		charHash.put(new Character('\u00af'), new SymChar(4, 6, 32,
			38, 0, null, ppem, fontGRAPHICS));

		// check mark
		charHash.put(new Character('\u2713'),
			new SymChar(9, 5, 32, 38, 0, null, ppem, fontGRAPHICS));

		// square root
		charHash.put(new Character('\u221a'), new SymChar(75, 10, 30, 20, 0,
			null, ppem, fontGRAPHICS));

		// small tilde
		charHash.put(new Character('\u02dc'), new SymChar(5, 8, 32, 38, 0,
			null, ppem, fontGRAPHICS));

		// vertical left curly bracket (overbrace)
		charHash.put(new Character('\ufe37'),
			new SymChar(10, 3, 40, 46, 0, null, ppem, fontGRAPHICS));

		// vertical right curly bracket (underbrace)
		charHash.put(new Character('\ufe38'),
			new SymChar(10, 3, 40, 46, 0, null, ppem, fontGRAPHICS));

		// HAIR SPACE
		charHash.put(new Character('\u200a'),
			new SymChar(3, 0, 3, 3, 0, null, ppem, fontGRAPHICS));

		// THIN SPACE
		charHash.put(new Character('\u2009'),
			new SymChar(5, 0, 6, 6, 0, null, ppem, fontGRAPHICS));

		// NON-BREAKING SPACE
		charHash.put(new Character('\u00a0'),
			new SymChar(5, 0, 10, 10, 0, null, ppem, fontGRAPHICS));

		// MEDIUM MATHEMATICAL SPACE
		charHash.put(new Character('\u205f'),
			new SymChar(5, 0, 15, 15, 0, null, ppem, fontGRAPHICS));

		// EM SPACE
		charHash.put(new Character('\u2003'),
			new SymChar(5, 0, 20, 20, 0, null, ppem, fontGRAPHICS));

		// private use space
		charHash.put(new Character('\uf365'),
			new SymChar(5, 0, 30, 30, 0, null, ppem, fontGRAPHICS));

		// negative spaces
		charHash.put(new Character('\uf380'),
			new SymChar(0, 0, -3, -3, 0, null, ppem, fontGRAPHICS));

		// The negative entries mirror positive ones with the opposite sign. The earlier -3 matches
		// HAIR SPACE's 3, -6 matches THIN SPACE's 6, -15 matches MEDIUM MATHEMATICAL SPACE's 15,
		// and -30 matches the private use space's 30.
		charHash.put(new Character('\uf382'),
			new SymChar(0, 0, -6, -6, 0, null, ppem, fontGRAPHICS));

		charHash.put(new Character('\uf383'),
			new SymChar(0, 0, -15, -15, 0, null, ppem, fontGRAPHICS));

		charHash.put(new Character('\uf384'),
			new SymChar(0, 0, -30, -30, 0, null, ppem, fontGRAPHICS));

		// zero width characters
		charHash.put(new Character('\uf385'),
			new SymChar(0, 0, 0, 0, 0, null, ppem, fontGRAPHICS));

		// Like every zero-width entry in this block, all four varying integers are zero, so the
		// character takes a table slot without contributing a nonzero metric.
		charHash.put(new Character('\uf386'),
			new SymChar(0, 0, 0, 0, 0, null, ppem, fontGRAPHICS));

		// ZERO WIDTH NO-BREAK SPACE
		charHash.put(new Character('\ufeff'),
			new SymChar(0, 0, 0, 0, 0, null, ppem, fontGRAPHICS));

		charHash.put(new Character('\uf388'),
			new SymChar(0, 0, 0, 0, 0, null, ppem, fontGRAPHICS));

		charHash.put(new Character('\uf389'),
			new SymChar(0, 0, 0, 0, 0, null, ppem, fontGRAPHICS));

		// ZERO WIDTH SPACE
		charHash.put(new Character('\u200b'),
			new SymChar(0, 0, 0, 0, 0, null, ppem, fontGRAPHICS));

		// INVISIBLE TIMES
		charHash.put(new Character('\u2062'),
			new SymChar(5, 0, 5, 5, 0, null, ppem, fontGRAPHICS));

		// FUNCTION APPLICATION
		charHash.put(new Character('\u2061'),
			new SymChar(0, 0, 0, 0, 0, null, ppem, fontGRAPHICS));

		// private use characters

		charHash.put(new Character('\ueffe'),
			new SymChar(52, 0, 40, 45, 0, null, ppem, fontGRAPHICS));

		// The second argument here is 8 while the third and fourth are both 38. This entry shares
		// no values with the one above it.
		charHash.put(new Character('\ueffa'),
			new SymChar(36, 8, 38, 38, 0, null, ppem, fontGRAPHICS));

		charHash.put(new Character('\ue190'),
			new SymChar(28, -10, 100, 105, 0, null, ppem, fontGRAPHICS));
		charHash.put(new Character('\ue192'),
			new SymChar(28, -10, 100, 105, 0, null, ppem, fontGRAPHICS));
		charHash.put(new Character('\ue194'),
			new SymChar(28, -10, 100, 105, 0, null, ppem, fontGRAPHICS));

		charHash.put(new Character('\ue191'),
			new SymChar(50, 20, 25, 30, 0, null, ppem, fontGRAPHICS));
		charHash.put(new Character('\ue193'),
			new SymChar(50, 20, 25, 30, 0, null, ppem, fontGRAPHICS));
		charHash.put(new Character('\ue195'),
			new SymChar(50, 20, 25, 30, 0, null, ppem, fontGRAPHICS));

		// DOUBLE-STRUCK ITALIC SMALL D

		charHash.put(new Character('\u2146'),
			new SymChar(0, 0, 1, 1, 0, null, ppem, fontGRAPHICS));

		// DOUBLE-STRUCK ITALIC CAPITAL D

		charHash.put(new Character('\u2145'),
			new SymChar(0, 0, 1, 1, 0, null, ppem, fontGRAPHICS));
	}
}
