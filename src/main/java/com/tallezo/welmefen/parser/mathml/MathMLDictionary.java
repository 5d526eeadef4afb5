/*
 * Builds three static tables once, when the class is initialized, and answers lookups against
 * them. Keywords maps element and content-operator names to integer codes. AttributeTypes maps
 * attribute names to a separate set of codes. AuxilliaryDictionary maps operator characters,
 * character pairs and some plain-text function names onto codes, many of them shared with the
 * matching Keywords names. getKeyword consults Keywords alone, getAnyKeyword tries Keywords and
 * then AuxilliaryDictionary, and getAttribute lowercases its argument before consulting
 * AttributeTypes, each returning -1 when the key is absent.
 */
package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.constants.CharConstants;

import java.util.Hashtable;

/**
* <P> Every MathML specification defines a specific grammar. Hard coded into that grammar
* are terminal symbols such as &lt;math>. We group characters together
* into these symbols, but the parser has no intrinsic knowledge of what these
* symbols signify.</P>
*/


public class MathMLDictionary implements MathMLConstants, AttributeConstants, CharConstants {
	
	/**
	 * Element and content names mapped to integer codes; lookups are case-sensitive, which is why
	 * transpose is registered under both "t" and "T". The 220 is only an initial capacity:
	 * Hashtable rehashes to a larger size once its entry count passes capacity times the load
	 * factor, so adding entries never fails for lack of room.
	 */
	static final Hashtable Keywords = new Hashtable(220);
    /**
     * Attribute names mapped to codes from a numbering independent of Keywords, so one integer can
     * mean different things in the two tables: 72 is maligngroup in Keywords but dsi:href here.
     * Whoever holds a code must know which table produced it.
     */
    static final Hashtable AttributeTypes = new Hashtable(67);
	/**
	 * Operator characters, two-character operator sequences and plain-text names, mapped to codes
	 * in the Keywords numbering so that, for example, "+" yields the same 122 as the keyword plus.
	 * getKeyword does not read this table; getAnyKeyword falls back to it after Keywords misses.
	 */
	static final Hashtable AuxilliaryDictionary = new Hashtable(30);
	
	static {
		// presentation elements
		Keywords.put("math", new Integer(1));
		// Presentation element codes fall between 1 and 28, while none, prescripts, maligngroup
		// and malignmark sit apart at 70 to 73. prescripts and mprescripts are two spellings of
		// code 71, so either name gives the same result.
		Keywords.put("mi", new Integer(2));
		Keywords.put("mn", new Integer(3));
		Keywords.put("mo", new Integer(4));
		Keywords.put("mtext", new Integer(6));
		Keywords.put("mspace", new Integer(7));
		Keywords.put("ms", new Integer(8));
		Keywords.put("mstyle", new Integer(9));
		Keywords.put("merror", new Integer(10));
		Keywords.put("mphantom", new Integer(11));
		Keywords.put("mrow", new Integer(12));
		Keywords.put("mfrac", new Integer(13));
		Keywords.put("msqrt", new Integer(14));
		Keywords.put("mroot", new Integer(15));
		Keywords.put("msub", new Integer(16));
		Keywords.put("msup", new Integer(17));
		Keywords.put("msubsup", new Integer(18));
		Keywords.put("mmultiscripts", new Integer(22));
		Keywords.put("none", new Integer(70));	
		Keywords.put("prescripts", new Integer(71));	
		Keywords.put("mprescripts", new Integer(71));	
		Keywords.put("munder", new Integer(19));
		Keywords.put("mover", new Integer(20));
		Keywords.put("munderover", new Integer(21));
		Keywords.put("mtable", new Integer(23));
		Keywords.put("mtr", new Integer(24));
		Keywords.put("mtd", new Integer(25));
		Keywords.put("maction", new Integer(26));
		Keywords.put("mfenced", new Integer(27));
		Keywords.put("maligngroup", new Integer(72));
		Keywords.put("malignmark", new Integer(73));
		Keywords.put("mpadded", new Integer(28));
			
		//content elements
		Keywords.put("ne", new Integer(198));
		// Names can be aliases sharing one code, as ne and neq both give 198. A caller comparing
		// codes therefore cannot tell which spelling appeared in the input.
		Keywords.put("neq", new Integer(198));
		Keywords.put("eq", new Integer(101));
		Keywords.put("lt", new Integer(102));
		Keywords.put("leq", new Integer(103));
		Keywords.put("gt", new Integer(104));
		Keywords.put("geq", new Integer(105));
		Keywords.put("notin", new Integer(106));
		Keywords.put("notsubset", new Integer(107));
		Keywords.put("notprsubset", new Integer(108));
		Keywords.put("in", new Integer(109));
		Keywords.put("subset", new Integer(110));
		Keywords.put("prsubset", new Integer(111));
		Keywords.put("tendsto", new Integer(112));
		Keywords.put("inverse", new Integer(113));
		Keywords.put("sep", new Integer(114));
		Keywords.put("exp", new Integer(115));
		Keywords.put("factorial", new Integer(116));
	
		// algebra/arithmetic
		Keywords.put("div", new Integer(118));
		// div, divide and over all resolve to 118, and in AuxilliaryDictionary "/" and U+00F7 map
		// to 118 too. As a result, getAnyKeyword("/") and getKeyword("divide") agree on 118, while
		// getKeyword("/") returns -1.
		Keywords.put("divide", new Integer(118));
		Keywords.put("over", new Integer(118));	
		Keywords.put("minus", new Integer(119));
		Keywords.put("power", new Integer(120));
		Keywords.put("rem", new Integer(121));
		Keywords.put("quotient", new Integer(190));
		// quotient and idiv share 190, which lies outside the 118 to 136 run of the neighbouring
		// arithmetic codes.
		Keywords.put("idiv", new Integer(190));
		Keywords.put("plus", new Integer(122));
		Keywords.put("times", new Integer(123));
		Keywords.put("max", new Integer(124));
		Keywords.put("min", new Integer(125));
		Keywords.put("gcd", new Integer(126));
		Keywords.put("root", new Integer(127));
		Keywords.put("ln", new Integer(128));
		Keywords.put("log", new Integer(129));
		Keywords.put("int", new Integer(130));	
		Keywords.put("diff", new Integer(131));
		Keywords.put("partialdiff", new Integer(132));
		Keywords.put("totaldiff", new Integer(133));
		Keywords.put("sum", new Integer(134));
		Keywords.put("product", new Integer(135));
		Keywords.put("limit", new Integer(136));
			
		// trig
		Keywords.put("sin", new Integer(137));
		// The direct and hyperbolic trig codes run from 137 to 151, but the remaining inverse
		// functions jump to 290 through 298. The trig codes therefore do not form one contiguous
		// range.
		Keywords.put("cos", new Integer(138));
		Keywords.put("tan", new Integer(139));
		Keywords.put("sec", new Integer(140));
		Keywords.put("csc", new Integer(141));
		// cosec is an alias of csc (141), and cotan of cot (142), matching the alias pairs
		// repeated in AuxilliaryDictionary.
		Keywords.put("cosec", new Integer(141));
		Keywords.put("cot", new Integer(142));
		Keywords.put("cotan", new Integer(142));
		Keywords.put("sinh", new Integer(143));
		Keywords.put("cosh", new Integer(144));
		Keywords.put("tanh", new Integer(145));
		Keywords.put("sech", new Integer(146));
		Keywords.put("csch", new Integer(147));
		Keywords.put("cosech", new Integer(147));
		Keywords.put("coth", new Integer(148));
		Keywords.put("cotanh", new Integer(148));
		Keywords.put("arcsin", new Integer(149));
		Keywords.put("arccos", new Integer(150));
		Keywords.put("arctan", new Integer(151));
		Keywords.put("arcsec", new Integer(290));
		Keywords.put("arccsc", new Integer(291));
		Keywords.put("arccot", new Integer(292));
		Keywords.put("arcsinh", new Integer(293));
		Keywords.put("arccosh", new Integer(294));
		Keywords.put("arctanh", new Integer(295));
		Keywords.put("arccsch", new Integer(297));
		Keywords.put("arcsech", new Integer(296));
		Keywords.put("arccoth", new Integer(298));
	
		// statistics
		Keywords.put("moment", new Integer(152));
		Keywords.put("mean", new Integer(153));
		Keywords.put("sdev", new Integer(154));
		Keywords.put("var", new Integer(155));
		// var and variance both give 155.
		Keywords.put("variance", new Integer(155));
		Keywords.put("median", new Integer(156));
		Keywords.put("mode", new Integer(157));
	
		// linear algrebra
		Keywords.put("select", new Integer(158));
		// select and selector share 158, and determinant and det share 159.
		Keywords.put("selector", new Integer(158));
		Keywords.put("determinant", new Integer(159));
		Keywords.put("det", new Integer(159));
		Keywords.put("transpose", new Integer(160));
		Keywords.put("t", new Integer(160));
		Keywords.put("T", new Integer(160));
	
		// logic
		Keywords.put("not", new Integer(161));
		Keywords.put("implies", new Integer(162));
		Keywords.put("and", new Integer(163));
		Keywords.put("or", new Integer(164));
		Keywords.put("xor", new Integer (165));
		Keywords.put("setdiff", new Integer(166));
		Keywords.put("union", new Integer(167));
		Keywords.put("intersect", new Integer(168));
	
		// semantics/structure
		Keywords.put("ci", new Integer(169));
		// Structural names continue the content numbering from 169. Each insertion overwrites any
		// earlier value for the same key, so a name placed twice would keep its last code.
		Keywords.put("cn", new Integer(170));
		Keywords.put("apply", new Integer(171));
		Keywords.put("fn", new Integer(172));
		Keywords.put("lambda", new Integer(173));
		Keywords.put("interval", new Integer(174));
		Keywords.put("list", new Integer(175));
		Keywords.put("matrix", new Integer(176));
		Keywords.put("matrixrow", new Integer(177));
		Keywords.put("set", new Integer(178));
		Keywords.put("vector", new Integer(179));
		Keywords.put("condition", new Integer(180));
		Keywords.put("declare", new Integer(181));
		Keywords.put("reln", new Integer(182));
		Keywords.put("e", new Integer(182));
		Keywords.put("lowlimit", new Integer(183));
		Keywords.put("uplimit", new Integer(184));
		Keywords.put("bvar", new Integer(185));
		Keywords.put("degree", new Integer(186));
		Keywords.put("semantics", new Integer(187));
		Keywords.put("annotation", new Integer(188));
		Keywords.put("xmlannotation", new Integer(189));
		// xmlannotation and annotation-xml both give 189; the hyphenated key must be passed
		// exactly, since no normalization happens on lookup.
		Keywords.put("annotation-xml", new Integer(189));
	
	
		// arith2
		Keywords.put("compose", new Integer(191));
		// ceiling and floor take 299 and 300, apart from the 191 to 197 run around them.
		Keywords.put("abs", new Integer(192));
		Keywords.put("ceiling", new Integer(299));
		Keywords.put("floor", new Integer(300));
		Keywords.put("conjugate", new Integer(193));
		Keywords.put("logbase", new Integer(194));
		Keywords.put("ident", new Integer(195));
		Keywords.put("forall", new Integer(196));
		Keywords.put("exists", new Integer(197));
		Keywords.put("csymbol", new Integer(250));
	
		// content attribute values
		Keywords.put("integers", new Integer(251));
		// These constant names occupy their own block, 251 to 265, directly above csymbol at 250.
		Keywords.put("reals", new Integer(252));
		Keywords.put("rationals", new Integer(253));
		Keywords.put("naturalnumbers", new Integer(254));
		Keywords.put("complexes", new Integer(255));
		Keywords.put("primes", new Integer(256));
		Keywords.put("exponentiale", new Integer(257));
		Keywords.put("imaginaryi", new Integer(258));
		Keywords.put("notanumber", new Integer(259));
		Keywords.put("true", new Integer(260));
		Keywords.put("false", new Integer(261));
		Keywords.put("eulergamma", new Integer(262));
		Keywords.put("pi", new Integer(263));
		Keywords.put("emptyset", new Integer(264));
		Keywords.put("infinity", new Integer(265));
	
		// Several of the codes 266 to 279 are also targets of AuxilliaryDictionary characters. For
		// example, 266 is reached from both U+2261 and U+21D4, and 268 to 270 from sequences
		// beginning with U+2207.
		Keywords.put("equivalent", new Integer(266));
		Keywords.put("approx", new Integer(267));
		Keywords.put("divergence", new Integer(268));
		Keywords.put("grad", new Integer(269));
		Keywords.put("curl", new Integer(270));
		Keywords.put("laplacian", new Integer(271));
		Keywords.put("card", new Integer(272));
		Keywords.put("arg", new Integer(273));
		Keywords.put("lcm", new Integer(274));
		Keywords.put("real", new Integer(275));
		Keywords.put("imaginary", new Integer(276));
		Keywords.put("vectorproduct", new Integer(277));
		Keywords.put("scalarproduct", new Integer(278));
		Keywords.put("outerproduct", new Integer(279));
	
        /**
         * Attribute names
         */
        AttributeTypes.put("fontsize", new Integer(0));
        AttributeTypes.put("fontweight", new Integer(1));
        AttributeTypes.put("fontstyle", new Integer(2));
        // fontstyle and fontslant share code 2, and color and fontcolor share 4, so getAttribute
        // cannot distinguish these spellings.
        AttributeTypes.put("fontslant", new Integer(2));
        AttributeTypes.put("fontfamily", new Integer(3));
        AttributeTypes.put("color", new Integer(4));
        AttributeTypes.put("fontcolor", new Integer(4));
        AttributeTypes.put("lspace", new Integer(5));
        AttributeTypes.put("rspace", new Integer(6));
        AttributeTypes.put("stretchy", new Integer(7));
        AttributeTypes.put("symmetric", new Integer(8));
        AttributeTypes.put("maxsize", new Integer(9));
        AttributeTypes.put("minsize", new Integer(10));
        AttributeTypes.put("largeop", new Integer(11));
        AttributeTypes.put("moveablelimits", new Integer(12));
        // Both spellings, moveablelimits and movablelimits, map to 12.
        AttributeTypes.put("movablelimits", new Integer(12));
        AttributeTypes.put("form", new Integer(13));
        AttributeTypes.put("width", new Integer(14));
        AttributeTypes.put("height", new Integer(15));
        AttributeTypes.put("depth", new Integer(16));
        AttributeTypes.put("background", new Integer(17));
        AttributeTypes.put("lquote", new Integer(18));
        AttributeTypes.put("rquote", new Integer(19));
        AttributeTypes.put("scriptlevel", new Integer(20));
        AttributeTypes.put("displaystyle", new Integer(21));
        AttributeTypes.put("scriptsizemultiplier", new Integer(22));
        AttributeTypes.put("scriptminsize", new Integer(23));
        AttributeTypes.put("linethickness", new Integer(24));
        AttributeTypes.put("subscriptshift", new Integer(25));
        AttributeTypes.put("superscriptshift", new Integer(26));
        AttributeTypes.put("accentunder", new Integer(27));
        AttributeTypes.put("accent", new Integer(28));
        AttributeTypes.put("align", new Integer(29));
        AttributeTypes.put("rowalign", new Integer(30));
        AttributeTypes.put("columnalign", new Integer(31));
        AttributeTypes.put("rowspacing", new Integer(32));
        AttributeTypes.put("columnspacing", new Integer(33));
        AttributeTypes.put("rowlines", new Integer(34));
        AttributeTypes.put("columnlines", new Integer(35));
        AttributeTypes.put("frame", new Integer(36));
        AttributeTypes.put("framespacing", new Integer(37));
        AttributeTypes.put("equalrows", new Integer(38));
        AttributeTypes.put("equalcolumns", new Integer(39));
        AttributeTypes.put("rowspan", new Integer(40));
        AttributeTypes.put("columnspan", new Integer(41));
        AttributeTypes.put("open", new Integer(42));
        AttributeTypes.put("close", new Integer(43));
        AttributeTypes.put("separators", new Integer(52));
        AttributeTypes.put("actiontype", new Integer(46));
        AttributeTypes.put("other", new Integer(45));
        AttributeTypes.put("closure", new Integer(47));
        AttributeTypes.put("type", new Integer(50));
        AttributeTypes.put("base", new Integer(51));
        AttributeTypes.put("edge", new Integer(60));
        AttributeTypes.put("groupalign", new Integer(61));
        AttributeTypes.put("alignmentscope", new Integer(62));
        
        // separator (44) and separators (52) are distinct keys with distinct codes, so the
        // trailing s changes the result.
        AttributeTypes.put("fence", new Integer(53));
        AttributeTypes.put("separator", new Integer(44));
        AttributeTypes.put("selection", new Integer(63));
        AttributeTypes.put("linebreak", new Integer(73));
        AttributeTypes.put("alt", new Integer(74));
        AttributeTypes.put("index", new Integer(75));
        AttributeTypes.put("notation", new Integer(76));
        AttributeTypes.put("side", new Integer(77));
        AttributeTypes.put("minlabelspacing", new Integer(78));
        AttributeTypes.put("columnwidth", new Integer(79));
        
        AttributeTypes.put("encoding", new Integer(55));
        AttributeTypes.put("nargs", new Integer(56));
        AttributeTypes.put("occurrence", new Integer(57));
        AttributeTypes.put("order", new Integer(58));
        AttributeTypes.put("scope", new Integer(59));
        AttributeTypes.put("definition", new Integer(54));
        // getAttribute lowercases its input, so an incoming "definitionURL" becomes
        // "definitionurl" and resolves to 54 through the all-lowercase key. definition is a third
        // alias of the same code.
        AttributeTypes.put("definitionURL", new Integer(54));
        AttributeTypes.put("definitionurl", new Integer(54));
        AttributeTypes.put("class", new Integer(64));
        AttributeTypes.put("style", new Integer(65));
        AttributeTypes.put("id", new Integer(66));
        AttributeTypes.put("xref", new Integer(67));
        // The math-prefixed style attributes take codes 80 to 83, above the 0 to 79 block used by
        // the earlier names.
        AttributeTypes.put("mathvariant", new Integer(83));
        AttributeTypes.put("mathsize", new Integer(82));
        AttributeTypes.put("mathcolor", new Integer(80));
        AttributeTypes.put("mathbackground", new Integer(81));
        
        // Maple Specific Attributes
        AttributeTypes.put("dsi:filled", new Integer(49));
        // The dsi: keys include the prefix and colon, so a lookup must pass the prefixed name
        // whole; "filled" alone returns -1.
        AttributeTypes.put("dsi:overlap", new Integer(48));
        AttributeTypes.put("dsi:color", new Integer(68));
        AttributeTypes.put("dsi:background", new Integer(69));
        AttributeTypes.put("dsi:cue1", new Integer(70));
        AttributeTypes.put("dsi:cue2", new Integer(71));
        AttributeTypes.put("dsi:href", new Integer(72));
       
        AttributeTypes.put("macros", new Integer(84)); 
        AttributeTypes.put("display", new Integer(85)); 
        // mode also appears in Keywords with code 157. The tables are separate, so
        // getAttribute("mode") gives 86 while getKeyword("mode") gives 157.
        AttributeTypes.put("mode", new Integer(86)); 
                
			
		/**
		 * Enter all the characters here
		 */

		AuxilliaryDictionary.put(String.valueOf('+'), new Integer(122));
		// The ASCII "-" and U+2212 both map to 119, the code of the keyword minus, so either
		// character resolves to the same operator.
		AuxilliaryDictionary.put(String.valueOf('\u2212'), new Integer(119));
		AuxilliaryDictionary.put("-", new Integer(119));
		// 199 has no name in Keywords, so getKeyword can never return it and only getAnyKeyword
		// resolves this character.
		AuxilliaryDictionary.put(String.valueOf('\u00b1'), new Integer(199));
		AuxilliaryDictionary.put("/", new Integer(118));
		AuxilliaryDictionary.put(String.valueOf('\u00f7'), new Integer(118));
		AuxilliaryDictionary.put("*", new Integer(123));
		AuxilliaryDictionary.put(String.valueOf('='), new Integer(101));
		AuxilliaryDictionary.put(String.valueOf('<'), new Integer(102));
		AuxilliaryDictionary.put(String.valueOf('>'), new Integer(104));
		AuxilliaryDictionary.put(String.valueOf('\u2264'), new Integer(103));
		AuxilliaryDictionary.put(String.valueOf('\u2265'), new Integer(105));
		AuxilliaryDictionary.put(String.valueOf('\u2260'), new Integer(198));
		AuxilliaryDictionary.put(String.valueOf('\u2261'), new Integer(266));
		AuxilliaryDictionary.put(String.valueOf('\u21d4'), new Integer(266));
		AuxilliaryDictionary.put(String.valueOf('\u2248'), new Integer(267));
		AuxilliaryDictionary.put(String.valueOf('\u2111'), new Integer(276));
		AuxilliaryDictionary.put(String.valueOf('\u211c'), new Integer(275));
		AuxilliaryDictionary.put(String.valueOf('\u2207'), new Integer(269));
		// These keys are two characters long and match only when the caller passes the pair as one
		// string. U+2207 alone gives 269 (grad); followed by U+22C5 or U+00B7 it gives 268
		// (divergence); followed by U+00D7 it gives 270 (curl).
		AuxilliaryDictionary.put(String.valueOf('\u2207') + String.valueOf('\u22c5'), new Integer(268));
		AuxilliaryDictionary.put(String.valueOf('\u2207') + String.valueOf('\u00b7'), new Integer(268));
		AuxilliaryDictionary.put(String.valueOf('\u2207') + String.valueOf('\u00d7'), new Integer(270));
	
		// U+2061 shares 172 with fn, and U+2062 shares 123 with times.
		AuxilliaryDictionary.put(String.valueOf('\u2061'), new Integer(172));
		AuxilliaryDictionary.put(String.valueOf('\u2062'), new Integer(123));
		AuxilliaryDictionary.put("!", new Integer(116));
		AuxilliaryDictionary.put(String.valueOf('\u222b'), new Integer(130));
		AuxilliaryDictionary.put(String.valueOf('\u2211'), new Integer(134));
		AuxilliaryDictionary.put(String.valueOf('\u220f'), new Integer(135));
		// Alone, U+00D7 gives 123 (times) and U+22C5 or U+00B7 give 278 (scalarproduct). Only the
		// combined strings above produce 268 or 270.
		AuxilliaryDictionary.put(String.valueOf('\u00d7'), new Integer(123));
		AuxilliaryDictionary.put(String.valueOf('\u22c5'), new Integer(278));
		AuxilliaryDictionary.put(String.valueOf('\u00b7'), new Integer(278));
		AuxilliaryDictionary.put(String.valueOf('\u2218'), new Integer(191));
		// lim appears only here, so getAnyKeyword("lim") returns 136, the code of limit, while
		// getKeyword("lim") returns -1.
		AuxilliaryDictionary.put("lim", new Integer(136));
		// Five different arrow characters all map to 112, the code of tendsto.
		AuxilliaryDictionary.put(String.valueOf('\u2192'), new Integer(112));	
		AuxilliaryDictionary.put(String.valueOf('\u2198'), new Integer(112));	
		AuxilliaryDictionary.put(String.valueOf('\u2197'), new Integer(112));	
		AuxilliaryDictionary.put(String.valueOf('\u2191'), new Integer(112));	
		AuxilliaryDictionary.put(String.valueOf('\u2193'), new Integer(112));
		AuxilliaryDictionary.put(String.valueOf('\u2146'), new Integer(131));	
		AuxilliaryDictionary.put(String.valueOf('\u2145'), new Integer(131));		
		AuxilliaryDictionary.put(String.valueOf('\u2202'), new Integer(132));	
		AuxilliaryDictionary.put(String.valueOf('\u00ac'), new Integer(161));	
		AuxilliaryDictionary.put(String.valueOf('\u2227'), new Integer(163));	
		AuxilliaryDictionary.put(String.valueOf('\u2228'), new Integer(164));	
	
		AuxilliaryDictionary.put(String.valueOf('\u2203'), new Integer(197));
		// 329 exists only in this table, set between the 197 and 196 entries around it.
		AuxilliaryDictionary.put(String.valueOf('\u2204'), new Integer(329));	
		AuxilliaryDictionary.put(String.valueOf('\u2200'), new Integer(196));	
		AuxilliaryDictionary.put(String.valueOf('\u21d2'), new Integer(162));	
		AuxilliaryDictionary.put(String.valueOf('\u222a'), new Integer(167));	
		AuxilliaryDictionary.put(String.valueOf('\u2229'), new Integer(168));		
		AuxilliaryDictionary.put(String.valueOf('\u2286'), new Integer(110));	
		AuxilliaryDictionary.put(String.valueOf('\u2282'), new Integer(111));
		AuxilliaryDictionary.put(String.valueOf('\u2208'), new Integer(109));
		AuxilliaryDictionary.put(String.valueOf('\u2209'), new Integer(106));
		AuxilliaryDictionary.put(String.valueOf('\u2284'), new Integer(108));	
		AuxilliaryDictionary.put(String.valueOf('\u2288'), new Integer(107));	
		AuxilliaryDictionary.put(String.valueOf('\u2216'), new Integer(166));	
		AuxilliaryDictionary.put(String.valueOf('\u2297'), new Integer(279));	
		AuxilliaryDictionary.put(String.valueOf('\u2295'), new Integer(279));	
		// Codes 302 through 314 and 320 through 332 have no Keywords counterpart, so these
		// characters resolve only through getAnyKeyword.
		AuxilliaryDictionary.put(String.valueOf('\u2225'), new Integer(302));	
		AuxilliaryDictionary.put(String.valueOf('\u2226'), new Integer(303));	
		AuxilliaryDictionary.put(String.valueOf('\u2190'), new Integer(304));	
		AuxilliaryDictionary.put(String.valueOf('\u21d0'), new Integer(305));	
		AuxilliaryDictionary.put(String.valueOf('\u2194'), new Integer(306));	
		AuxilliaryDictionary.put(String.valueOf('\u2195'), new Integer(307));	
		AuxilliaryDictionary.put(String.valueOf('\u2199'), new Integer(308));	
		AuxilliaryDictionary.put(String.valueOf('\u2196'), new Integer(309));	
		AuxilliaryDictionary.put(String.valueOf('\u21aa'), new Integer(310));	
		AuxilliaryDictionary.put(String.valueOf('\u21a9'), new Integer(311));	
		AuxilliaryDictionary.put(String.valueOf('\u21a6'), new Integer(312));	
		AuxilliaryDictionary.put(String.valueOf('\u21c0'), new Integer(313));	
		AuxilliaryDictionary.put(String.valueOf('\u21bc'), new Integer(314));	
		AuxilliaryDictionary.put(String.valueOf('\u226e'), new Integer(320));	
		AuxilliaryDictionary.put(String.valueOf('\u226f'), new Integer(321));	
		AuxilliaryDictionary.put(String.valueOf('\ue270'), new Integer(322));	
		AuxilliaryDictionary.put(String.valueOf('\ue271'), new Integer(323));	
		AuxilliaryDictionary.put(String.valueOf('\u2268'), new Integer(324)); 
		AuxilliaryDictionary.put(String.valueOf('\u2269'), new Integer(325));	
		AuxilliaryDictionary.put(String.valueOf('\u2245'), new Integer(326));	
		AuxilliaryDictionary.put(String.valueOf('\u223c'), new Integer(327));	
		AuxilliaryDictionary.put(String.valueOf('\u2262'), new Integer(328));	
		AuxilliaryDictionary.put(String.valueOf('\u2247'), new Integer(330));	
		AuxilliaryDictionary.put(String.valueOf('\u2241'), new Integer(331));	
		AuxilliaryDictionary.put(String.valueOf('\u2249'), new Integer(332));	
	
		// named functions
		AuxilliaryDictionary.put("log", new Integer(129));	
		// These names also exist in Keywords with identical codes. Because getAnyKeyword checks
		// Keywords first, the entries here give the same answer, and changing a code in only one
		// table would go unseen for these names.
		AuxilliaryDictionary.put("ln", new Integer(128));	
		AuxilliaryDictionary.put("lcm", new Integer(274));	
		AuxilliaryDictionary.put("arg", new Integer(273));	
		AuxilliaryDictionary.put("gcd", new Integer(126));	
		AuxilliaryDictionary.put("min", new Integer(125));	
		AuxilliaryDictionary.put("max", new Integer(124));	
		
		// trig
		AuxilliaryDictionary.put("sin", new Integer(137));
		// The trig entries repeat the Keywords names and codes one for one, aliases included.
		AuxilliaryDictionary.put("cos", new Integer(138));
		AuxilliaryDictionary.put("tan", new Integer(139));
		AuxilliaryDictionary.put("sec", new Integer(140));
		AuxilliaryDictionary.put("csc", new Integer(141));
		AuxilliaryDictionary.put("cosec", new Integer(141));
		AuxilliaryDictionary.put("cot", new Integer(142));
		AuxilliaryDictionary.put("cotan", new Integer(142));
		AuxilliaryDictionary.put("sinh", new Integer(143));
		AuxilliaryDictionary.put("cosh", new Integer(144));
		AuxilliaryDictionary.put("tanh", new Integer(145));
		AuxilliaryDictionary.put("sech", new Integer(146));
		AuxilliaryDictionary.put("csch", new Integer(147));
		AuxilliaryDictionary.put("cosech", new Integer(147));
		AuxilliaryDictionary.put("coth", new Integer(148));
		AuxilliaryDictionary.put("cotanh", new Integer(148));
		AuxilliaryDictionary.put("arcsin", new Integer(149));
		AuxilliaryDictionary.put("arccos", new Integer(150));
		AuxilliaryDictionary.put("arctan", new Integer(151));
		AuxilliaryDictionary.put("arcsec", new Integer(290));
		AuxilliaryDictionary.put("arccsc", new Integer(291));
		AuxilliaryDictionary.put("arccot", new Integer(292));
		AuxilliaryDictionary.put("arcsinh", new Integer(293));
		AuxilliaryDictionary.put("arccosh", new Integer(294));
		AuxilliaryDictionary.put("arctanh", new Integer(295));
		AuxilliaryDictionary.put("arccsch", new Integer(297));
		AuxilliaryDictionary.put("arcsech", new Integer(296));
		AuxilliaryDictionary.put("arccoth", new Integer(298));


	}

	/**
	 * Looks up a word in the keyword and auxiliary dictionaries, or returns -1
	 */
	static int getAnyKeyword(String word) {
		// string/integer match
		if (Keywords.containsKey(word)) {
			// Keywords is searched first, so a string present in both tables returns its Keywords
			// code. word must not be null, because Hashtable.containsKey throws
			// NullPointerException for a null key.
			return ((Integer)Keywords.get(word)).intValue();
		} else if (AuxilliaryDictionary.containsKey(word)) {
			// Reached only after Keywords misses, for example "+" gives 122 and "lim" gives 136.
			// The match is exact and case-sensitive, so surrounding spaces or other characters
			// yield -1.
			return ((Integer)AuxilliaryDictionary.get(word)).intValue();
		} else {	
			// Every value stored in either table is positive, so -1 cannot be mistaken for a real
			// code.
			return -1;
		}
	}

	/**
	 * Returns the type code of an attribute name, or -1
	 */
	static int getAttribute(String attributeName) {
		// The null test must come before toLowerCase, which would otherwise throw on a null
		// reference.
		if(attributeName == null){
			return -1;
		} else if (AttributeTypes.containsKey(attributeName.toLowerCase())) {
			// Matching uses the lowercased name, so "FontSize" becomes "fontsize" and returns 0.
			// The same lowercase conversion is computed once for the test and again for the fetch.
			return ((Integer) AttributeTypes.get(attributeName.toLowerCase())).intValue();
		} else {
			// Code 0 is valid (fontsize), so callers must test for -1 rather than for zero or a
			// positive value.
			return -1;
		}
	}	

	/**
	 * Looks up a word in the keyword dictionary, or returns -1
	 */
	public static int getKeyword(String word) {
		// string/integer match
		if (Keywords.containsKey(word)) {
			// The match is exact and case-sensitive with no lowercasing, so "Sin" returns -1 while
			// "sin" returns 137. A null word throws NullPointerException from Hashtable.
			return ((Integer)Keywords.get(word)).intValue();
		} else {
			// Characters such as "+" or names such as "lim" return -1 here even though
			// getAnyKeyword resolves them, because AuxilliaryDictionary is not consulted.
			return -1;
		} 
	}

}
