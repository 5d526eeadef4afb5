/*
 * Turns a tag-style toolbar definition into a tree of buttons on a ConfigToolbar. buildToolbar
 * first calls expandIncludes again and again, swapping each <incl name=.../> for its text in the
 * shared static dictionary, until the text stops changing or ten passes are done. It then splits
 * the text at '<' and '>' and walks the tokens: btn tags go to parseBtn, sub and tb tags to
 * parseSub, closing tags pop a level, and sep/ adds a separator. A stack of LevelInfo records
 * holds the size, column count and new-level flag of each open level, and parseBtn reads its top
 * to decide where a button goes and how big it is.
 */
package com.tallezo.welmefen.editor;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * A toolbar parser. It builds a toolbar according
 * to a string definition that is supplied to it.
 * <br><br>
 * Notes :
 * <ul> 
 * <li> A new level of sub-toolbar is introduced by using a new
 * tag >> sub<< or >> tb<<. The number of columns is defined by the
 * cols="val" option and can be omitted.
 * <li> The size="val" option ("s", "w" or "ws") sets the size of the
 * buttons of a level.
 * <li> You can include a dictionary entry by using the incl tag.
 * Includes are expanded at most 10 times.
 * <li> Some erroneous arguments may produce weird toolbars, but will be
 * successfully executed.
 * </ul>
 */

public class ConfigToolbarParser
{
	/**
	 * Column count used when a cols value is not a valid integer; LevelInfo starts from the
	 * literal 4 and does not read this field.
	 */
	static int DEFAULTNCOLS = 4;
	/**
	 * Holds one LevelInfo per open sub or tb level; buildToolbar pushes a base entry and each
	 * closing tag pops one, so the top always describes the level now receiving buttons.
	 */
	Stack infoStack; // Info container for each level
	/**
	 * Maps include names such as #layout to definition text; being static and public, entries put
	 * here are seen by every parser instance.
	 */
	public static Hashtable dictionary = new Hashtable(180);

	/* Fill the dictionary */
	static {
		// Entries may themselves contain incl tags, as this one does; each expansion pass replaces
		// one layer, so a definition including #standard needs one pass for #standard and another
		// for the palettes it names.
		dictionary.put("#standard","<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>"+
					   "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>"+
					   "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>"+
					   "<btn>TRIGPALETTE</btn><sub size=w cols=3><incl name=#trig/></sub>"+
					   "<btn>CALCPALETTE</btn><sub cols=3><incl name=#calculus/></sub>"+
					   "<btn>MATRIXPALETTE</btn><sub><incl name=#matrix/></sub>"+
					   "<sep/>"+
					   "<btn>ARROWPALETTE</btn><sub size=s cols=3><incl name=#arrows/></sub>"+
					   "<btn>OPERATORPALETTE</btn><sub size=s><incl name=#operators/></sub>"+
					   "<btn>RELATIONPALETTE</btn><sub size=s><incl name=#relations/></sub>"+
					   "<btn>SETTHEORYPALETTE</btn><sub size=s><incl name=#settheory/></sub>"+
					   "<btn>LOGICPALETTE</btn><sub size=s cols=3><incl name=#logic/></sub>"+
					   "<btn>LCGREEKPALETTE</btn><sub size=s><incl name=#greek/></sub>"+
					   "<btn>UCGREEKPALETTE</btn><sub size=s><incl name=#Greek/></sub>"+
					   "<sep/>"+
					   "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>"+
					   "<btn>CHECKSYNTAX</btn>"+
					   "<btn>HELP</btn>");
		dictionary.put("#basic","<btn>FRAC</btn><btn>SQRT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn>"+
					   "<sep/>"+
					   "<btn>SYMBOLPALETTE</btn><sub size=s><incl name=#mixedsym/></sub>"+
					   "<btn>RELATIONPALETTE</btn><sub cols=2 size=s><incl name=#basicrelns/></sub>"+
					   "<btn>OPERATORPALETTE</btn><sub cols=3 size=s><incl name=#basicops/></sub>"+	  
					   "<sep/>"+
					   "<btn>TOOLBOX</btn><sub cols=3 size=s><incl name=#toolbox/></sub>"+
					   "<btn>HELP</btn>");
		dictionary.put("#extrasymbols","<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>"+
					   "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>"+
					   "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>"+
					   "<sep/>"+
					   "<btn>DOTPALETTE</btn><sub><incl name=#dots/></sub>"+
					   "<btn>VARIANTPALETTE</btn><sub><incl name=#variants/></sub>"+
					   "<btn>EXARRPALETTE</btn><sub><incl name=#exarr/></sub>"+
					   "<btn>EQUIVPALETTE</btn><sub cols=5><incl name=#equiv/></sub>"+
					   "<btn>EXRELPALETTE</btn><sub><incl name=#exrel/></sub>"+
					   "<btn>EXOPPALETTE</btn><sub cols=3><incl name=#exop/></sub>"+
					   "<btn>TRIANGLEPALETTE</btn><sub><incl name=#triangles/></sub>"+
					   "<btn>BOXPALETTE</btn><sub><incl name=#boxes/></sub>"+
					   "<btn>DASHPALETTE</btn><sub><incl name=#dashes/></sub>"+
					   "<sep/>"+
					   "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>"+
					   "<btn>CHECKSYNTAX</btn>"+
					   "<btn>HELP</btn>");
		dictionary.put("#websafe","<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn>"+
					   "<btn>SUB</btn><btn>SUP</btn>"+
					   "<btn>SUM</btn><btn>PROD</btn><btn>DEFINT</btn>"+
					   "<btn>MATRIX2X2</btn>"+
					   "<btn>PARENS</btn>"+
					   "<sep/>"+
					   "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn><btn>BIGGER</btn><btn>SMALLER</btn>"+
					   "<sep/>"+
					   "<btn>LCGREEKPALETTE</btn>"+
					   "<btn>HELP</btn>");
		dictionary.put("#dots","<btn>hellip</btn><btn>vellip</btn>"+
					   "<btn>ctdot</btn><btn>dtdot</btn>"+
					   "<btn>bull</btn><btn>there4</btn><btn>becaus</btn><btn>sdot</btn>");
		dictionary.put("#variants","<btn>imath</btn>"+
					   "<btn>jmath</btn>"+
					   "<btn>epsiv</btn>"+
					   "<btn>sigmav</btn>"+
					   "<btn>thetav</btn>"+
					   "<btn>phiv</btn>"+
					   "<btn>piv</btn>"+
					   "<btn>Gammad</btn>"+
					   "<btn>kappav</btn>"+
					   "<btn>rhov</btn>"+
					   "<btn>plankv</btn>"+
					   "<btn>image</btn>"+
					   "<btn>real</btn>"+
					   "<btn>ell</btn>"+
					   "<btn>weierp</btn>"+
					   "<btn>aleph</btn>");
		dictionary.put("#exarr",
					   "<btn>harrw</btn>"+
					   "<btn>zigrarr</btn>"+
					   "<btn>nlArr</btn>"+
					   "<btn>nhArr</btn>"+
					   "<btn>nrArr</btn>"+
					   "<btn>uArr</btn>"+
					   "<btn>dArr</btn>"+
					   "<btn>vArr</btn>");
		dictionary.put("#equiv","<btn>simeq</btn><btn>nsimeq</btn>"+
					   "<btn>simne</btn><btn>asymp</btn>"+
					   "<btn>NotCupCap</btn><btn>cire</btn>"+
					   "<btn>wedgeq</btn><btn>veeeq</btn>"+
					   "<btn>trie</btn><btn>equest</btn>");
		dictionary.put("#exrel","<btn>nlE</btn>"+
					   "<btn>ngE</btn>"+
					   "<btn>ltdot</btn>"+
					   "<btn>gtdot</btn>"+
					   "<btn>Lt</btn>"+
					   "<btn>Gt</btn>"+
					   "<btn>Ll</btn>"+
					   "<btn>Gg</btn>"+
					   "<btn>pr</btn>"+
					   "<btn>sc</btn>"+
					   "<btn>npr</btn>"+
					   "<btn>nsc</btn>"+
					   "<btn>npre</btn>"+
					   "<btn>nsce</btn>"+
					   "<btn>prE</btn>"+
					   "<btn>sccue</btn>");
		dictionary.put("#exop","<btn>prop</btn>"+
					   "<btn>nmid</btn>"+
					   "<btn>wreath</btn>"+
					   "<btn>fork</btn>"+
					   "<btn>mumap</btn>"+
					   "<btn>plusdo</btn>"+
					   "<btn>flat</btn>"+
					   "<btn>natur</btn>"+
					   "<btn>sharp</btn>");
		dictionary.put("#triangles","<btn>ltrie</btn>"+
				   "<btn>rtrie</btn>"+
				   "<btn>ltimes</btn>"+
				   "<btn>rtimes</btn>"+
				   "<btn>nltri</btn>"+
				   "<btn>nrtri</btn>"+
				   "<btn>nltrie</btn>"+
				   "<btn>nrtrie</btn>"+
				   "<btn>utrif</btn>"+
				   "<btn>utri</btn>"+
				   "<btn>rtrif</btn>"+
				   "<btn>rtri</btn>"+
				   "<btn>dtrif</btn>"+
				   "<btn>dtri</btn>"+
				   "<btn>ltrif</btn>"+
				   "<btn>ltri</btn>");
		dictionary.put("#boxes","<btn>squ</btn>"+
					   "<btn>squf</btn>"+
					   "<btn>plusb</btn>"+
					   "<btn>minusb</btn>"+
					   "<btn>timesb</btn>"+
					   "<btn>sdotb</btn>"+
					   "<btn>oplus</btn>"+
					   "<btn>ominus</btn>"+
					   "<btn>otimes</btn>"+
					   "<btn>osol</btn>"+
					   "<btn>odot</btn>"+
					   "<btn>bull</btn>");
		dictionary.put("#dashes",
					   "<btn>vdash</btn>"+
					   "<btn>dashv</btn>"+
					   "<btn>top</btn>"+
					   "<btn>bottom</btn>"+
					   "<btn>nvdash</btn>"+
					   "<btn>lthree</btn>"+
					   "<btn>rthree</btn>"+
					   "<btn>vDash</btn>"+
					   "<btn>Vdash</btn>"+
					   "<btn>nvDash</btn>"+
					   "<btn>nVdash</btn>"+
					   "<btn>nVDash</btn>"+
					   "<btn>ulcorn</btn>"+
					   "<btn>urcorn</btn>"+
					   "<btn>dlcorn</btn>"+
					   "<btn>drcorn</btn>");
		dictionary.put("#greek","<btn>alpha</btn>"+
					   "<btn>beta</btn>"+
					   "<btn>gamma</btn>"+
					   "<btn>delta</btn>"+
					   "<btn>epsilon</btn>"+
					   "<btn>zeta</btn>"+
					   "<btn>eta</btn>"+
					   "<btn>theta</btn>"+
					   "<btn>iota</btn>"+
					   "<btn>kappa</btn>"+
					   "<btn>lambda</btn>"+
					   "<btn>mu</btn>"+
					   "<btn>nu</btn>"+
					   "<btn>xi</btn>"+
					   "<btn>omicron</btn>"+
					   "<btn>pi</btn>"+
					   "<btn>rho</btn>"+
					   "<btn>sigma</btn>"+
					   "<btn>tau</btn>"+
					   "<btn>upsilon</btn> "+
					   "<btn>phi</btn>"+
					   "<btn>chi</btn>"+
					   "<btn>psi</btn>"+
					   "<btn>omega</btn>");
		dictionary.put("#Greek","<btn>Gamma</btn>"+ 
					   "<btn>Delta</btn>"+  
					   "<btn>Theta</btn>"+ 
					   "<btn>Lambda</btn>"+
					   "<btn>Xi</btn>"+ 
					   "<btn>Pi</btn>"+
					   "<btn>amalg</btn>"+
					   "<btn>Sigma</btn>"+
					   "<btn>Upsilon</btn>"+
					   "<btn>Phi</btn>"+
					   "<btn>Psi</btn>"+
					   "<btn>Omega</btn>");
		dictionary.put("#arrows","<btn>rarr</btn>"+
					   "<btn>larr</btn>"+
					   "<btn>rArr</btn>"+
					   "<btn>lArr</btn>"+
					   "<btn>uarr</btn>"+
					   "<btn>darr</btn>"+
					   "<btn>harr</btn>"+
					   "<btn>hArr</btn>"+
					   "<btn>varr</btn>"+
					   "<btn>searr</btn>"+
					   "<btn>swarr</btn>"+
					   "<btn>nwarr</btn>"+
					   "<btn>nearr</btn>"+
					   "<btn>rarrhk</btn>"+
					   "<btn>larrhk</btn>"+
					   "<btn>map</btn>"+
					   "<btn>rharu</btn>"+
					   "<btn>lharu</btn>");  
		dictionary.put("#mixedsym","<btn>alpha</btn>"+ 
					   "<btn>gamma</btn>"+   
					   "<btn>epsilon</btn>"+ 
					   "<btn>pi</btn>"+      
					   "<btn>phi</btn>"+     
					   "<btn>theta</btn>"+   
					   "<btn>emptyset</btn>"+
					   "<btn>infin</btn>");
		dictionary.put("#operators","<btn>plus</btn>"+
					   "<btn>minus</btn>"+
					   "<btn>times</btn>"+
					   "<btn>divide</btn>"+
					   "<btn>sdot</btn>"+
					   "<btn>plusmn</btn>"+
					   "<btn>oplus</btn>"+
					   "<btn>otimes</btn>"+
					   "<btn>par</btn>"+
					   "<btn>npar</btn>"+
					   "<btn>compfn</btn>"+
					   "<btn>perp</btn>");
		dictionary.put("#basicops","<btn>plus</btn>"+
					   "<btn>minus</btn>"+
					   "<btn>times</btn>"+
					   "<btn>divide</btn>"+
					   "<btn>plusmn</btn>"+
					   "<btn>compfn</btn>");
		dictionary.put("#relations","<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn>"+
               "<btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn>"+
               "<btn>lne</btn><btn>gne</btn>"+
               "<btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn>"+
               "<btn>neq</btn><btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn>");
		dictionary.put("#basicrelns","<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn>"+
               "<btn>nlt</btn><btn>ngt</btn>");
		dictionary.put("#mixedops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>"+
					   "<btn>lt</btn><btn>gt</btn><btn>leq</btn><btn>geq</btn>"+
					   "<btn>cup</btn><btn>cap</btn><btn>in</btn><btn>subset</btn>"+
					   "<btn>compfn</btn>"+
					   "<btn>plusmn</btn><btn>perp</btn>"+
					   "<btn>ABSBARS</btn>");			
		dictionary.put("#settheory","<btn>cup</btn><btn>cap</btn><btn>sub</btn><btn>sube</btn><btn>nsub</btn><btn>nsube</btn>"+
					   "<btn>isin</btn><btn>notin</btn><btn>nsupe</btn><btn>nsup</btn>"+ 
					   "<btn>setmn</btn><btn>ssetmn</btn>"+
					   "<btn>empty</btn>"+
					   "<btn>Zopf</btn><btn>Ropf</btn><btn>Copf</btn>");
		dictionary.put("#logic","<btn>forall</btn><btn>exists</btn>"+
					   "<btn>nexists</btn>"+
					   "<btn>not</btn>"+
					   "<btn>or</btn>"+
            "<btn>and</btn>");
		dictionary.put("#toolbox","<btn>CUT</btn>"+
					   "<btn>COPY</btn>"+
					   "<btn>PASTE</btn>"+
					   "<btn>UNDO</btn>"+
					   "<btn>BIGGER</btn>"+
					   "<btn>SMALLER</btn>");
		dictionary.put("#fences","<btn>PARENS</btn>"+
					   "<btn>BRACKETS</btn>"+
					   "<btn>BRACES</btn>"+
					   "<btn>ANGLES</btn>"+
					   "<btn>ABSBARS</btn>"+
					   "<btn>CEILS</btn>"+
					   "<btn>FLOORS</btn>"+
					   "<btn>NORMBARS</btn>");
		dictionary.put("#accents","<btn>BAR</btn>"+
					   "<btn>RAY</btn>"+
					   "<btn>VEC</btn>"+
					   "<btn>LINE</btn>"+
					   "<btn>CUB</btn>"+
					   "<btn>PRIME</btn>"+
					   "<btn>DOT</btn>"+
					   "<btn>DDOT</btn>"+
					   "<btn>TILDE</btn>"+
					   "<btn>HAT</btn>");
		dictionary.put("#trig","<btn>SIN</btn>"+
					   "<btn>COS</btn>"+
					   "<btn>TAN</btn>"+
					   "<btn>SEC</btn>"+
					   "<btn>CSC</btn>"+
					   "<btn>COT</btn>"+
					   "<btn>ARCSIN</btn>"+
					   "<btn>ARCCOS</btn>"+
					   "<btn>ARCTAN</btn>"+
					   "<btn>ang</btn>"+
					   "<btn>angmsd</btn>"+
					   "<btn>angsph</btn>");
		dictionary.put("#matrix","<btn>MATRIX1X2</btn>"+
					   "<btn>MATRIX2X1</btn>"+
					   "<btn>MATRIX2X2</btn>"+
					   "<btn>MATRIX3X3</btn>");
		dictionary.put("#calculus","<btn>LIMIT</btn>"+
					   "<btn>DDX</btn>"+
					   "<btn>DELDELX</btn>"+
					   "<btn>INDEFINT</btn>"+
					   "<btn>DEFINT</btn>"+
					   "<btn>SUM</btn>"+
					   "<btn>LOWSUM</btn>"+
					   "<btn>PROD</btn>"+
					   "<btn>LOWPROD</btn>"+
					   "<btn>DIV</btn>"+
					   "<btn>GRAD</btn>"+
					   "<btn>CURL</btn>"+
					   "<btn>conint</btn>"+
					   "<btn>Int</btn>"+
					   "<btn>tint</btn>"+
					   "<btn>DifferentialD</btn>"+
					   "<btn>partial</btn>"+
					   "<btn>infin</btn>");
		dictionary.put("#intcalc","<btn>INDEFINT</btn>"+
					   "<btn>DEFINT</btn>"+
					   "<btn>SUM</btn>"+
					   "<btn>LOWSUM</btn>"+
					   "<btn>PROD</btn>"+
					   "<btn>LOWPROD</btn>");
		dictionary.put("#diffcalc","<btn>DDX</btn>"+
					   "<btn>DELDELX</btn>"+
					   "<btn>LIMIT</btn>"+
					   "<btn>PRIME</btn>"+
					   "<btn>DOT</btn>"+
					   "<btn>DDOT</btn>");
		dictionary.put("#veccalc","<btn>VEC</btn>"+
					   "<btn>times</btn>"+
					   "<btn>sdot</btn>"+
					   "<btn>DIV</btn>"+
					   "<btn>GRAD</btn>"+
					   "<btn>CURL</btn>");
		dictionary.put("#layout","<btn>SUB</btn>"+
					   "<btn>SUP</btn>"+
					   "<btn>SUBSUP</btn>"+
					   "<btn>UNDER</btn>"+
					   "<btn>OVER</btn>"+
					   "<btn>UNDEROVER</btn>"+
					   "<btn>FRAC</btn>"+
					   "<btn>SQRT</btn>"+
					   "<btn>ROOT</btn>"+
					   "<btn>MAKEMROW</btn>"+
					   "<btn>MAKEMSTYLE</btn>"+
					   "<btn>MAKEMTEXT</btn>");
	}
	
	/**
	 * Returns the raw stored text, or null when the key is absent; no include expansion happens
	 * here.
	 */
	public static String getDictionaryEntry(String key) {
		return((String) dictionary.get(key));
	}

	public ConfigToolbarParser() { 
		// The stack starts empty; buildToolbar pushes the base level itself.
		infoStack = new Stack();
	}

	/*  Build the toolbar defined in toolbarDefinition.
	 */
	public void buildToolbar(String toolbarDefinition, ConfigToolbar ctb) {
		// Expand all the include statements
		String current, previous;
		current = toolbarDefinition;
		// previous starts as the empty string so the loop runs at least once, unless the
		// definition is itself empty.
		previous = ""; // Start with empty string
		int maxRecursions = 10;
		int nRecursions = 0; // number of recursions with incl statement
		// Stops when a pass changes nothing, or after ten passes so an entry that includes itself
		// cannot loop forever. Example: <incl name=#basic/> becomes the #basic text on pass 1, its
		// #mixedsym, #basicrelns, #basicops and #toolbox includes are filled in on pass 2, and
		// pass 3 finds nothing left, ending the loop.
		while (!previous.equals(current) && nRecursions < maxRecursions) {
			// Do a recursion
			previous = current;
			current = expandIncludes(current);
			nRecursions++;
		}

		// Start building the palette
		String currentString = "";
		// With '<' and '>' as delimiters, <sub cols=3> gives the token "sub cols=3" and
		// <btn>FRAC</btn> gives "btn", "FRAC", "/btn"; text between tags, such as a stray space,
		// becomes a token that matches no branch and is skipped.
		StringTokenizer st = new StringTokenizer(current,"<>");
		// b is the last button placed; it stays null until the first button exists, which is how
		// parseBtn recognises the top level.
		ConfigButton b = null;
		LevelInfo li = new LevelInfo();

		// The base level has an empty size and newlevel false, so top-level buttons after the
		// first are added as siblings.
		infoStack.push(li); // Insert first, standard element
		while (st.hasMoreTokens()) {
			currentString = st.nextToken();
			if (currentString.startsWith("btn")) {
				// parseBtn takes the label and the closing tag from st itself, so this loop
				// resumes after </btn>.
				b = parseBtn(st, currentString, b, ctb);
			} else if (currentString.startsWith("sub") || currentString.startsWith("tb")){
				// Only pushes a level; the next btn then becomes the first child of b.
				parseSub(currentString);
			} else if ((currentString.equals("/sub") || currentString.equals("/tb")) ) { // up 1 level
				// b moves to the button getParentButton returns, so the next btn on the outer
				// level is added as that button's sibling.
				if (b != null) { // Possibly null pointer
					b = b.getParentButton(); // Move up to the parent button
				}
				// Opening and closing level tags must balance: the pop is unconditional, and
				// popping the base level would leave nothing for parseBtn to peek at.
				infoStack.pop();
			} else if (currentString.equals("sep/")) {

				// The separator goes onto the toolbar itself, whatever level is open.
				ctb.add(new ToolbarSeparator(1, ctb));

			}
		}
		// Images are made and the toolbar sized only after every button exists.
		ctb.makeImages();
		ctb.pack();
	}

	/** Parse a Button and add it to the toolbar.
	 */
	public ConfigButton parseBtn(StringTokenizer st, String currentString,  ConfigButton b, ConfigToolbar ctb) {
		// currentString is the whole opening tag, for example "btn type=x cue=y"; splitting at
		// whitespace separates the attributes.
		StringTokenizer tempst = new StringTokenizer(currentString);

		String type  = "";
		String cue = "";

		// Discards the tag name itself.
		String token = tempst.nextToken(); // Should be btn

		// Parse the options
		String attribute="";
		String option=""; 
		String value="";
		String tempString = "";
		int equalsPos;

		// Tokens are joined until one holds '=' and a nonblank value, so "cue=" followed by "Help"
		// becomes "cue=Help"; once an attribute is read, tempString is cleared for the next.
		while (tempst.hasMoreTokens() )  {

			tempString = tempString +  tempst.nextToken();
			equalsPos =tempString.indexOf("=");
			if (equalsPos >= 0)  {
				attribute = tempString.substring(0,equalsPos);
				attribute.trim();
				option = stripQuotes(tempString.substring(equalsPos+1));

				if (option.trim().length() > 0) { // option nonBlank
					// Only type and cue are recognised; other attributes are read and dropped.
					if (attribute.equals("type")) {
						type = stripQuotes(tempString.substring(equalsPos+1));
					} else if (attribute.equals("cue")) {
						cue = stripQuotes(tempString.substring(equalsPos+1));
					}
					tempString= "";
				}
			}
		}

		// Get the button label
		token = st.nextToken();

		// peek, not pop: the level stays open for more buttons until its closing tag.
		LevelInfo li = (LevelInfo) infoStack.peek();

		ConfigButton goodButton;
		// insert the button, as top level button, first button of a new level or sibling
		if (b == null) { // toplevel
			// First button ever placed goes straight onto the toolbar.
			goodButton = ctb.addButton(token);
		} else if (li.newlevel) {
			// Reached only for the first button of a new level; the column count is set on b, the
			// button that opened the level, before its first child is added.
			b.setNumberColumns(li.cols); // change the number of columns
			goodButton = b.addButton(token);
		} else {
			// Later buttons on the same level are added beside b.
			goodButton = b.addSibling(token);
		}

		// set the size of the button
		if (li.size.equals("s")) {
			// Sizes: s gives 28 wide by 25 high, w only widens to 60, ws gives 45 by 25; an empty
			// or unknown size leaves the button's own defaults.
			goodButton.setHeight(25);
			goodButton.setWidth (28);
		} else if (li.size.equals("w")) {
			goodButton.setWidth(60);
		} else if (li.size.equals("ws")) {
			goodButton.setHeight(25);
			goodButton.setWidth (45);
		}

		// Called even without a type attribute, in which case it receives the empty string.
		goodButton.determineCommandID(type);
		if (! (cue == null || cue.equals("")))
			goodButton.setCue(cue);

		// Clearing the flag makes the next button on this level a sibling instead of another first
		// child.
		li.newlevel = false; // set the value to false (no longer necessary)

		// The tokenizer skips empty tokens, so a label-less <btn></btn> would take "/btn" as the
		// label and this read would get the token after it.
		token = st.nextToken(); // Should be /btn
		// A mismatch is only printed; parsing carries on.
		if (!token.equals("/btn") )    { System.out.println("error parsing btn"); }

		// The caller stores this as b, so it always tracks the last placed button.
		return goodButton;

	}

	/** Create a new level Info.
	 */
	public void parseSub(String currentString) {
		// Example: "sub size=s cols=3" pushes a level with size s, 3 columns and newlevel true.
		StringTokenizer tempst = new StringTokenizer(currentString);
		String token = tempst.nextToken(); // Should be sub

		// Settings are not inherited: a nested level without a size option gets "" rather than its
		// parent's size.
		LevelInfo li = new LevelInfo();
		li.newlevel = true;

		// Parse the options
		String attribute="";
		String option=""; 
		String value="";
		String tempString = "";
		int equalsPos;
		// Same joining rule as in parseBtn: tokens collect until an attribute with a nonblank
		// value is complete.
		while (tempst.hasMoreTokens() )  {

			tempString = tempString +  tempst.nextToken();
			equalsPos =tempString.indexOf("=");
			if (equalsPos >= 0)  {
				attribute = tempString.substring(0,equalsPos);
				attribute.trim();
				value = stripQuotes(tempString.substring(equalsPos+1));

				if (value.trim().length() > 0) { // value nonBlank
					// Only size and cols are recognised; anything else is dropped.
					if (attribute.equals("size")) {
						li.size = value;
					} else if (attribute.equals("cols")) {
						// A non-numeric value such as "three" falls back to DEFAULTNCOLS.
						li.cols = getNumberColumnsOption(value);
					}
					tempString = "";
				}
			}
		}

		// Push it on the stack
		infoStack.push(li);
	}

	/**
	 * Example: "5" gives 5, while "x" or "" throws NumberFormatException and gives DEFAULTNCOLS,
	 * 4.
	 */
	private int getNumberColumnsOption(String value) {
		int numberOfColumns;
		try {
			numberOfColumns = Integer.valueOf(value).intValue();
		} catch (NumberFormatException nfe) {
			numberOfColumns = ConfigToolbarParser.DEFAULTNCOLS;
		}
		return numberOfColumns;
	}

	/**
	 * Replaces every incl statement present in currentString with its dictionary text in one
	 * left-to-right scan; text brought in by an include is not rescanned, which is why
	 * buildToolbar repeats the call.
	 */
	private String expandIncludes(String currentString) {
		String resultString = "";
		String matchingString = "";
		final String label = "<incl";

		// Get to the first instance of label
		int indexoflabel = currentString.indexOf(label);
		// Text without any incl comes back unchanged, the fixed point that ends buildToolbar's
		// loop.
		if (indexoflabel == -1) { // no match
			return currentString;
		} else {
			resultString = currentString.substring(0,indexoflabel); // keep the part before the label
		}
		int lastfilePosition = 0;
		lastfilePosition = indexoflabel; // kept if the include statement cannot be parsed

		// replace the include statement by the dictionary entry
		try {
			int equalsindex = currentString.indexOf("=",indexoflabel + 1);
			int closeindex = currentString.indexOf(">",equalsindex + 1);
			// The name runs from after '=' to just before the character preceding '>', dropping
			// the '/' of a self-closing tag: <incl name=#layout/> gives #layout, and
			// name="#layout"/> gives a quoted name that stripQuotes then cleans.
			matchingString =  currentString.substring(equalsindex+1, closeindex-1);
			matchingString = stripQuotes(matchingString);
			// Unknown names add nothing.
			resultString = resultString + getLabelString(matchingString);
			lastfilePosition = closeindex +1; // continue after the include statement
		}  catch (StringIndexOutOfBoundsException sioobe) {
			// syntax error in the incl statement, leave it as it is
		}

		// The search starts one past lastfilePosition; after a failed parse that is one past the
		// bad incl, so it is not retried but is copied unchanged later.
		indexoflabel = currentString.indexOf(label,lastfilePosition+1); // locate the next one
		while (indexoflabel != -1) {
			// Copies the text between the previous statement's end and this one unchanged.
			resultString = resultString + currentString.substring(lastfilePosition,indexoflabel); // Append the unmatched string
			try {
				int equalsindex = currentString.indexOf("=",indexoflabel + 1);
				int closeindex = currentString.indexOf(">",equalsindex + 1);
				matchingString =  currentString.substring(equalsindex+1, closeindex-1);  
				matchingString = stripQuotes(matchingString);
				resultString = resultString + getLabelString(matchingString);
				lastfilePosition = closeindex +1; // continue after the include statement
			} catch (StringIndexOutOfBoundsException sioobe) {
				// syntax error in the incl statement, leave it as it is
				lastfilePosition = indexoflabel;
			}
			indexoflabel = currentString.indexOf(label,lastfilePosition+1); // locate the next one
		}

		// Appends everything after the last handled statement, including any statement that could
		// not be parsed.
		return resultString + currentString.substring(lastfilePosition, currentString.length());
	}

	/**
	 * An unknown include name expands to nothing, so a misspelled name silently removes the tag.
	 */
	private String getLabelString(String label) {
		String labelString = (String) dictionary.get(label);
		if (labelString == null) { 
			// unknown labels are ignored
			labelString = "";
		} 
		return(labelString);
	} 

	/**
	 * Removes at most one quote character from each end, checked separately: 'a" becomes a, and a
	 * quote on one side only is also stripped; null is returned as null.
	 */
	private String stripQuotes(String input) {
		if (input == null)
			return input;
		char c;
		input.trim();
		if (input.length() > 0) {
			c = input.charAt(0); 
			if (c == '"' || c =='\'') {
				input = input.substring(1);
			}
			c = input.charAt(input.length()-1); 
			if (c == '"' || c =='\'') {
				input = input.substring(0,input.length()-1);
			}
		}
		return(input);
	}

	/**
	 * Settings for one open level: size code for its buttons, column count given to the button
	 * that opened it, and newlevel, true only until the level's first button is placed.
	 */
	class LevelInfo {
		String size;
		int cols;
		boolean newlevel;
		LevelInfo () {
			size  = "";
			// Literal 4 rather than DEFAULTNCOLS, so changing that field does not change this
			// default.
			cols = 4;
			newlevel = false;
		}
	}  


}  // Class
