/*
 * Turns a tag markup string into a tree of buttons on a ConfigToolbar. buildToolbar first replaces
 * incl tags with the snippets they name from the static dictionary, repeating until the text stops
 * changing. It then splits the result at angle brackets and walks the tokens in order. Opening sub
 * and tb tags push a LevelInfo with that level's size and column count onto infoStack, and closing
 * tags pop it. parseBtn reads the top entry to decide whether a button is the first child of the
 * current button or its next sibling, and the current button is handed from call to call, so tags
 * must be handled strictly in document order.
 */
package welmefen.editor;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Builds a ConfigToolbar from a tag markup such as
 * <tb><btn>NAME</btn><sub cols=3><incl name=#snippet/></sub><sep/></tb>.
 * Named snippets are kept in the dictionary and spliced in by the incl tags.
 */

public class ConfigToolbarParser
{

 // contains the includes
 static Hashtable dictionary = new Hashtable(180);

 /**
  * Column count used when a cols value cannot be read as an integer, so cols=x gives 4.
  */
 static int DEFAULTNCOLS = 4;

static {
 // Keys without a leading # name whole toolbars wrapped in tb tags, while # keys name bare button
 // lists meant to be spliced in by incl; the map is static, so every parser instance shares the
 // same entries.
 dictionary.put("standard", "<tb>" +
    "<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>" +
    "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>" +
    "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>" +
    "<btn>TRIGPALETTE</btn><sub size=w cols=3><incl name=#trig/></sub>" +
    "<btn>CALCPALETTE</btn><sub cols=3><incl name=#calculus/></sub>" +
    "<btn>MATRIXPALETTE</btn><sub><incl name=#matrix/></sub>" +
    "<sep/>" +
    "<btn>ARROWPALETTE</btn><sub size=s cols=3><incl name=#arrows/></sub>" +
    "<btn>OPERATORPALETTE</btn><sub size=s><incl name=#operators/></sub>" +
    "<btn>RELATIONPALETTE</btn><sub size=s><incl name=#relations/></sub>" +
    "<btn>SETTHEORYPALETTE</btn><sub size=s><incl name=#settheory/></sub>" +
    "<btn>LOGICPALETTE</btn><sub size=s cols=3><incl name=#logic/></sub>" +
    "<btn>LCGREEKPALETTE</btn><sub size=s><incl name=#greek/></sub>" +
    "<btn>UCGREEKPALETTE</btn><sub size=s><incl name=#Greek/></sub>" +
    "<sep/>" +
    "<btn>TOOLBOX</btn>" +
       "<sub cols=3><incl name=#toolbox/></sub><btn>CHECKSYNTAX</btn><btn>HELP</btn>"
    + "</tb>");
 dictionary.put("basic", "<tb>" +
    "<btn>FRAC</btn><btn>SQRT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><sep/>" +
    "<btn>SYMBOLPALETTE</btn><sub size=s><incl name=#mixedsym/></sub>" +
    "<btn>RELATIONPALETTE</btn><sub size=s><incl name=#basicrelns/></sub>" +
    "<btn>OPERATORPALETTE</btn><sub size=s><incl name=#basicops/></sub>" +
    "<sep/>" +
    "<btn>TOOLBOX</btn><sub cols=3 size=s><incl name=#toolbox/></sub></tb><btn>HELP</btn>"
    + "</tb>");
 dictionary.put("extra symbols", "<tb>" +
    "<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>" +
    "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>" +
    "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>" +
    "<sep/>" +
    "<btn>DOTPALETTE</btn><sub><incl name=#dots/></sub>" +
    "<btn>VARIANTPALETTE</btn><sub><incl name=#variants/></sub>" +
    "<btn>EXARRPALETTE</btn><sub><incl name=#exarr/></sub>" +
    "<btn>EQUIVPALETTE</btn><sub cols=5><incl name=#equiv/></sub>" +
    "<btn>EXRELPALETTE</btn><sub><incl name=#exrel/></sub>" +
    "<btn>EXOPPALETTE</btn><sub cols=3><incl name=#exop/></sub>" +
    "<btn>TRIANGLEPALETTE</btn><sub><incl name=#triangles/></sub>" +
    "<btn>BOXPALETTE</btn><sub><incl name=#boxes/></sub>" +
    "<btn>DASHPALETTE</btn><sub><incl name=#dashes/></sub>" +
    "<sep/>" +
    "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub><btn>CHECKSYNTAX</btn><btn>HELP</btn>"
    + "</tb>");
 // This toolbar has no sub or incl tags, so every button sits at the top level, and the size=s on
 // its tb tag gives each of them the small 28 by 25 size.
 dictionary.put("web safe", "<tb size=s>" +
    "<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn>" +
    "<btn>UNDER</btn><btn>OVER</btn><btn>UNDEROVER</btn>" +
    "<btn>SUM</btn><btn>PROD</btn><btn>DEFINT</btn>" +
    "<btn>MATRIX2X2</btn><btn>PARENS</btn><sep/>" +
    "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn>" +
    "<btn>BIGGER</btn><btn>SMALLER</btn><sep/>" +
    "<btn>LCGREEKPALETTE</btn><btn>HELP</btn>");

 // Snippet entries hold only btn tags; the label inside each one becomes the display text, and
 // since none has a type attribute the command passed on is the empty string.
 dictionary.put("#dots",
  "<btn>hellip</btn><btn>vellip</btn>"
  + "<btn>ctdot</btn><btn>dtdot</btn>"
  + "<btn>bull</btn><btn>there4</btn>"
  + "<btn>becaus</btn><btn>sdot</btn>");
 dictionary.put("#variants",
  "<btn>imath</btn><btn>jmath</btn><btn>epsiv</btn>"
  + "<btn>sigmav</btn>"
  + "<btn>thetav</btn><btn>phiv</btn>"
  + "<btn>piv</btn><btn>Gammad</btn>"
  + "<btn>kappav</btn><btn>rhov</btn>"
  + "<btn>plankv</btn><btn>image</btn>"
  + "<btn>real</btn><btn>ell</btn>"
  + "<btn>weierp</btn><btn>aleph</btn>");
 dictionary.put("#exarr", "<btn>harrw</btn><btn>zigrarr</btn>"
  + "<btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn>"
  + "<btn>uArr</btn><btn>dArr</btn>"
  + "<btn>vArr</btn>");
 dictionary.put("#equiv", "<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn>"
   + "<btn>asymp</btn><btn>NotCupCap</btn>"
   + "<btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn>"
   + "<btn>trie</btn><btn>equest</btn>");
 dictionary.put("#exrel", "<btn>nlE</btn><btn>ngE</btn>" + "<btn>ltdot</btn><btn>gtdot</btn>"
  + "<btn>Lt</btn><btn>Gt</btn>" + "<btn>Ll</btn><btn>Gg</btn>"
  + "<btn>pr</btn><btn>sc</btn>" + "<btn>npr</btn><btn>nsc</btn>"
  + "<btn>npre</btn><btn>nsce</btn>" + "<btn>prE</btn><btn>sccue</btn>");
 dictionary.put("#exop", "<btn>prop</btn><btn>nmid</btn>"
    + "<btn>wreath</btn><btn>fork</btn>"
    + "<btn>mumap</btn><btn>plusdo</btn>"
    + "<btn>flat</btn><btn>natur</btn>"
    + "<btn>sharp</btn>");
 dictionary.put("#triangles", "<btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn>"
    + "<btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn><btn>nrtrie</btn>"
    + "<btn>utrif</btn><btn>utri</btn><btn>rtrif</btn><btn>rtri</btn>"
    + "<btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn>");
 dictionary.put("#boxes", "<btn>squ</btn><btn>squf</btn>"
    + "<btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn>"
    + "<btn>oplus</btn><btn>ominus</btn><btn>otimes</btn><btn>osol</btn>"
    + "<btn>odot</btn><btn>bull</btn>");
 dictionary.put("#dashes", "<btn>vdash</btn><btn>dashv</btn><btn>top</btn><btn>bottom</btn>"
    + "<btn>nvdash</btn><btn>lthree</btn><btn>rthree</btn><btn>vDash</btn><btn>Vdash</btn>"
    + "<btn>nvDash</btn><btn>nVdash</btn><btn>nVDash</btn>"
    + "<btn>ulcorn</btn><btn>urcorn</btn><btn>dlcorn</btn><btn>drcorn</btn>");
 // The space after the upsilon button becomes a token of its own that matches no tag test in
 // buildToolbar and is skipped.
 dictionary.put("#greek", "<btn>alpha</btn><btn>beta</btn><btn>gamma</btn><btn>delta</btn>"
    + "<btn>epsilon</btn><btn>zeta</btn><btn>eta</btn><btn>theta</btn>"
    + "<btn>iota</btn><btn>kappa</btn><btn>lambda</btn><btn>mu</btn>"
    + "<btn>nu</btn><btn>xi</btn><btn>omicron</btn><btn>pi</btn>"
    + "<btn>rho</btn><btn>sigma</btn><btn>tau</btn><btn>upsilon</btn> "
    + "<btn>phi</btn><btn>chi</btn><btn>psi</btn><btn>omega</btn>");
 dictionary.put("#Greek", "<btn>Gamma</btn><btn>Delta</btn><btn>Theta</btn>"
    + "<btn>Lambda</btn><btn>Xi</btn><btn>Pi</btn><btn>amalg</btn>"
    + "<btn>Sigma</btn><btn>Upsilon</btn><btn>Phi</btn><btn>Psi</btn><btn>Omega</btn>");
 dictionary.put("#arrows", "<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn>"
    + "<btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn>"
    + "<btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn>"
    + "<btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn>"
    + "<btn>map</btn><btn>rharu</btn><btn>lharu</btn>");
 dictionary.put("#mixedsym", "<btn>alpha</btn><btn>gamma</btn><btn>epsilon</btn>"
    + "<btn>pi</btn><btn>phi</btn><btn>theta</btn><btn>emptyset</btn><btn>infin</btn>");
 dictionary.put("#operators", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>"
    + "<btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn>"
    + "<btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn>");
 dictionary.put("#basicops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>"
    + "<btn>plusmn</btn><btn>compfn</btn>");
 dictionary.put("#relations", "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn>"
    + "<btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn>"
    + "<btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn>"
    + "<btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn>"
    + "<btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn>");
 dictionary.put("#basicrelns", "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn>"
    + "<btn>nlt</btn><btn>ngt</btn><btn>equals</btn>");
 dictionary.put("#mixedops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>"
    + "<btn>plusmn</btn><btn>lt</btn><btn>gt</btn><btn>leq</btn><btn>geq</btn>"
    + "<btn>ABSBARS</btn><btn>cup</btn><btn>cap</btn><btn>in</btn>"
    + "<btn>subset</btn><btn>compfn</btn>");
 dictionary.put("#settheory", "<btn>cup</btn><btn>cap</btn><btn>sub</btn><btn>sube</btn>"
    + "<btn>nsub</btn><btn>nsube</btn><btn>isin</btn><btn>notin</btn>"
    + "<btn>nsupe</btn><btn>nsup</btn><btn>setmn</btn><btn>ssetmn</btn>"
    + "<btn>empty</btn><btn>Zopf</btn><btn>Ropf</btn>"
    + "<btn>Copf</btn>");
 dictionary.put("#logic", "<btn>forall</btn><btn>exists</btn><btn>nexists</btn>"
    + "<btn>not</btn><btn>or</btn>"
    + "<btn>and</btn>");
 dictionary.put("#toolbox", "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn>"
    + "<btn>BIGGER</btn><btn>SMALLER</btn>");
 dictionary.put("#fences", "<btn>PARENS</btn><btn>BRACKETS</btn><btn>BRACES</btn>"
    + "<btn>ANGLES</btn><btn>ABSBARS</btn><btn>CEILS</btn>"
    + "<btn>FLOORS</btn><btn>NORMBARS</btn>");
 dictionary.put("#accents", "<btn>BAR</btn><btn>RAY</btn><btn>VEC</btn><btn>LINE</btn><btn>CUB</btn>"
    + "<btn>PRIME</btn><btn>DOT</btn><btn>DDOT</btn>"
    + "<btn>TILDE</btn><btn>HAT</btn>");
 dictionary.put("#trig", "<btn>SIN</btn><btn>COS</btn><btn>TAN</btn><btn>SEC</btn><btn>CSC</btn><btn>COT</btn>"
    + "<btn>ARCSIN</btn><btn>ARCCOS</btn><btn>ARCTAN</btn>"
    + "<btn>ang</btn><btn>angmsd</btn><btn>angsph</btn>");
 dictionary.put("#matrix", "<btn>MATRIX1X2</btn><btn>MATRIX2X1</btn>"
    + "<btn>MATRIX2X2</btn><btn>MATRIX3X3</btn>");
 dictionary.put("#calculus", "<btn>LIMIT</btn>" + "<btn>DDX</btn>" + "<btn>DELDELX</btn>"
    + "<btn>INDEFINT</btn>" + "<btn>DEFINT</btn>" + "<btn>SUM</btn>"
    + "<btn>LOWSUM</btn>" + "<btn>PROD</btn>" + "<btn>LOWPROD</btn>"
    + "<btn>DIV</btn>" + "<btn>GRAD</btn>" + "<btn>CURL</btn>"
    + "<btn>conint</btn><btn>Int</btn><btn>tint</btn>"
    + "<btn>DifferentialD</btn><btn>partial</btn><btn>infin</btn>");
 dictionary.put("#intcalc", "<btn>INDEFINT</btn>" + "<btn>DEFINT</btn>" + "<btn>SUM</btn>"
    + "<btn>LOWSUM</btn>" + "<btn>PROD</btn>" + "<btn>LOWPROD</btn><btn>infin</btn>");
 dictionary.put("#diffcalc", "<btn>DDX</btn>" + "<btn>DELDELX</btn>" + "<btn>LIMIT</btn>"
    + "<btn>PRIME</btn>" + "<btn>DOT</btn>" + "<btn>DDOT</btn><btn>infin</btn>");
 dictionary.put("#veccalc", "<btn>VEC</btn><btn>times</btn>" + "<btn>sdot</btn><btn>DIV</btn>"
    + "<btn>GRAD</btn>" + "<btn>CURL</btn><btn>infin</btn>");
 dictionary.put("#layout", "<btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><btn>UNDER</btn>" 
    + "<btn>OVER</btn><btn>UNDEROVER</btn>" + "<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn>"
    + "<btn>MAKEMROW</btn><btn>MAKEMSTYLE</btn><btn>MAKEMTEXT</btn>");
}

 /**
  * Holds one LevelInfo per open level, and the top entry describes the level whose buttons are
  * being added; as an instance field it lives on between calls.
  */
 Stack infoStack = new Stack();

 public ConfigToolbarParser()
 {
 }

 /**
  * Settings of one nesting level: size is the size value of its tag (empty for default
  * dimensions), cols the column count given to the parent button, and newlevel stays true until
  * the level's first button is added.
  */
 class LevelInfo
 {
  LevelInfo()
  {
  }

  String size = "";

  int cols = 4;
  boolean newlevel = false;
 }


 /**
  * Expands the includes of the markup, then adds its buttons, sub-menus
  * and separators to the toolbar.
  */
 public void buildToolbar(String intemp, ConfigToolbar ctb)
 {

  // expand the original markup
  String oldtemp = "";
  int hits = 0; // avoid infinite loop in case of recursive entry...
  // Each pass expands one layer of incl tags, so nested includes need extra passes; for the
  // standard markup the first pass splices in the snippets and the second changes nothing and ends
  // the loop. A name that includes itself is cut off after 10 passes, and incl tags still left are
  // skipped later as unknown tokens.
  while (!oldtemp.equals(intemp) && hits < 10)
  {
   oldtemp = intemp;
   intemp = expandIncludes(intemp);
   hits++;
  }

  // Both brackets are delimiters and are dropped, so tags and text alternate as tokens:
  // <btn>FRAC</btn> yields btn, FRAC and /btn, and adjacent tags produce no empty token between
  // them.
  StringTokenizer st = new StringTokenizer(intemp, "<>");

  ConfigButton tbl = null;

  // Base entry with default settings, used by any button that comes before a tb or sub tag; the
  // closing tb tag pops back down to it.
  LevelInfo li = new LevelInfo();

  infoStack.push(li);

  while (st.hasMoreTokens())
  {
   String ts = st.nextToken();

   // Opening tags are recognised by their first word with any attributes after it, while closing
   // tags must match exactly; leftover incl tags and stray text fall through every test and are
   // ignored.
   if (ts.startsWith("btn"))
    tbl = parseBtn(st, ts, tbl, ctb);
   else if (ts.startsWith("sub") || ts.startsWith("tb"))
    parseSub(ts);
   else if (ts.equals("/sub") || ts.equals("/tb"))
   {
    // leave the current level
    if (tbl != null)
     tbl = tbl.getParentButton();
    // Stepping tbl back to its parent first means the next button after a closing sub becomes a
    // sibling of the button that owns the closed menu; closing tags beyond the opened ones pop the
    // base entry, and one more makes pop throw EmptyStackException.
    infoStack.pop();
   }
   else if (ts.equals("sep/"))
    ctb.add(new ToolbarSeparator(1, ctb));
  }

  // Runs only after every token has been handled, so it works on the finished button tree, and
  // pack follows it.
  ctb.makeImages();

  ctb.pack();
 }

 /**
  * Return a button for subsequent calls.
  */
 public ConfigButton parseBtn(StringTokenizer st, String ts,
  ConfigButton tbl, ConfigToolbar ctb)
 {
  // the full expression should look like:
  // <btn type=UNDO >UNDO</btn>
  StringTokenizer st2 = new StringTokenizer(ts);
  String command = "";
  String displayText = "";
  // get the command from 'type'
  st2.nextToken(); //get rid of 'btn'
  String tok = "";
  String altText = "";
  String mnem = "";
  String disp = "";

  // Tokens are joined onto tok until one holds '=' with a non-empty value after quote stripping,
  // then matched and tok reset: type= UNDO gives type= with no value, which is kept and joined
  // with UNDO into type=UNDO, so command becomes UNDO.
  while (st2.hasMoreTokens())
  {
   tok = tok + st2.nextToken(); // rejoin attribute values split at spaces

   int iat = tok.indexOf("=");
   if (iat >= 0)
   {
    String key = tok.substring(0, iat);
    key.trim();

    String val = stripQuotes(tok.substring(iat + 1));
    if (val.trim().length() > 0)
    {
     // Only type and cue are recognised; any other key is dropped once it has a value.
     if (key.equals("type"))
      command = stripQuotes(tok.substring(iat + 1));
     else if (key.equals("cue"))
      altText = stripQuotes(tok.substring(iat + 1));
     tok = "";
    }
   }
  }
  // The label is the token right after the opening btn tag in the outer tokenizer; an empty body
  // such as <btn></btn> makes /btn the label, and the closing check then consumes the following
  // token.
  displayText = st.nextToken();
  LevelInfo li = (LevelInfo) infoStack.peek();
  // tbl is null only before the first button, so that button goes straight onto the toolbar, and
  // in markup that opens with tb the tb's cols value is not used.
  if (tbl == null)
  {
   // top-level button of the toolbar
   tbl = ctb.addButton(displayText);
  }
  else
  {
   // A fresh level makes the new button a child of the previous one: for
   // <btn>FENCEPALETTE</btn><sub>, the palette button gets the sub's column count (4 with no cols)
   // and the first fence button is added under it, and later buttons in that level become
   // siblings.
   if (li.newlevel)
   {
    tbl.setNumberColumns(li.cols);
    tbl = tbl.addButton(displayText);
   } else
    tbl = tbl.addSibling(displayText);
  }
  // Size comes only from the innermost open level and is not inherited, so a sub without size gets
  // default dimensions even inside tb size=s; s gives 28 wide by 25 high, w 60 wide, ws 45 by 25,
  // and any other value sets no size.
  if (li.size.equals("s"))
  {
   tbl.setHeight(25);
   tbl.setWidth(28);
  } else if (li.size.equals("w"))  // for trig functions
   tbl.setWidth(60);
  else if (li.size.equals("ws"))
  {
   tbl.setHeight(25);
   tbl.setWidth(45);
  }

  // command is the value of the type attribute, or empty when there is none, as in every
  // dictionary entry.
  tbl.determineCommandID(command);

  // Cleared after the first button so the rest of this level is added as siblings.
  li.newlevel = false;

  // The closing tag is consumed here so buildToolbar never sees it; a mismatch only prints a
  // message and parsing goes on, while running out of tokens makes nextToken throw
  // NoSuchElementException.
  if (!st.nextToken().equals("/btn"))
   System.out.println("error parsing btn");

  return tbl;
 }

 /*
 Starts a new level from a sub or tb tag, reading its size and cols options.
 */
 public void parseSub(String ts)
 {
  // build up a token string bufer to catch all tokens btwn/ quotes

  StringTokenizer st2 = new StringTokenizer(ts);

  st2.nextToken(); // get rid of 'sub' or 'tb'

  // The entry is pushed even when the tag has no attributes, which keeps the pushes in step with
  // the pops done at /sub and /tb.
  LevelInfo li = new LevelInfo();
  li.newlevel = true;
  String stuffstring = "";

  String size = "";
  String cols = "";

  // Uses the same attribute loop as parseBtn, so attribute order is free: sub cols=3 size=s and
  // sub size=s cols=3 give the same level.
  while (st2.hasMoreTokens())
  {
   stuffstring = stuffstring + st2.nextToken();

   int iat = stuffstring.indexOf("=");

   if (iat >= 0)
   {
    String key = stuffstring.substring(0, iat);

    key.trim();

    String val = stripQuotes(stuffstring.substring(iat + 1));

    if (val.trim().length() > 0)
    {
     if (key.equals("size"))
      li.size = val;
     if (key.equals("cols"))
      li.cols = getNumberColumnsOption(val);

     stuffstring = "";
    }
   }
  }

  infoStack.push(li);
 }
 private int getNumberColumnsOption(String val)
 {
  int ncols = DEFAULTNCOLS;
  try
  {
   // Any integer, zero or negative included, is returned unchanged; only text that is not an
   // integer, such as 3.5, falls back to DEFAULTNCOLS.
   ncols = (Integer.valueOf(val)).intValue();

  } catch (NumberFormatException nfe)
  {}
  return ncols;
 }

 /*
  Replaces each incl tag with the dictionary entry it names.
  Includes inside the inserted text are expanded by later calls.
  */
 private String expandIncludes(String in)
 {
  String savestring = "";
  String includestring = "";
  int pos = 0;
  int includepos = in.indexOf("<incl");
  int endpos = pos;
// The first incl tag is handled here and each later one in the loop below with the same steps, and
// pos marks the start of the text not yet copied.
if (includepos != -1)
{
   savestring = in.substring(pos,includepos);

   try
   {
     endpos = in.indexOf("=",includepos+1);
     int nextGt = in.indexOf(">", endpos + 1);
     // The name runs from after the first '=' to two characters before the next '>', dropping the
     // '/' of a self-closing tag: <incl name=#matrix/> gives #matrix, so the tag must end in />. A
     // missing '>' makes substring throw and sends control to the catch.
     String includeName = stripQuotes(in.substring(endpos+1,nextGt - 1));
     savestring = savestring + getLabelString(includeName);
     // Moving pos past the '>' keeps the tag itself out of the output.
     pos = nextGt + 1;
   } catch (StringIndexOutOfBoundsException se)
   {
// had a problem parsing - perhaps a malformed include field,
//   keep it as it is.
     pos = includepos;
   }
   // After a failure pos is the tag's start, so searching from pos+1 steps past it and its text is
   // copied unchanged with the next piece.
   includepos = in.indexOf("<incl",pos+1);
  }
  while (includepos != -1)
  {
   savestring = savestring + in.substring(pos,includepos);
   try
   {
     endpos = in.indexOf("=",includepos+1);
     int nextGt = in.indexOf(">", endpos + 1);
     String includeName = stripQuotes(in.substring(endpos+1,nextGt - 1));
     savestring = savestring + getLabelString(includeName);
     pos = nextGt+1;
   } catch (StringIndexOutOfBoundsException se)
   {
// had a problem parsing - perhaps a malformed include field,
//   keep it as it is.
     pos = includepos;
   }
   includepos = in.indexOf("<incl",pos+1);
  }
   // With no incl tag at all pos is still 0 and the input comes back unchanged, which is what ends
   // buildToolbar's loop.
   savestring = savestring + in.substring(pos); // copy the last piece
  return savestring;
 }

 private String getLabelString(String key)
 {
  String ret = (String) dictionary.get(key);
  // An unknown name gives the empty string, so its incl tag simply disappears.
  if (ret == null)
   ret = "";
  return ret;
 }

 private String stripQuotes(String in)
 {
  if (in == null)
   return in;
  in.trim();
  if (in.length() > 0)
  {
   // At most one quote is removed from each end, each end checked on its own, and either quote
   // kind counts: 'a" becomes a.
   char piet = in.charAt(0);
   if (piet == '\"' || piet == '\'')
    in = in.substring(1); // lop off
   piet = in.charAt(in.length() - 1);
   if (piet == '\"' || piet == '\'')
    in = in.substring(0, in.length() - 1); // lop off
  }
  return in;
 }

}
