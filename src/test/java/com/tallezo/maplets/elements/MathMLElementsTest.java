package com.tallezo.maplets.elements;

import static org.junit.Assert.assertTrue;

import com.tallezo.standin.StandInEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The MathML viewer and editor (and MathMLSizer) run from maplet files with the stand-in engine:
 * they show MathML set in the maplet or returned by an Evaluate, the editor takes typed input
 * (MTestMathUser is the user), and the values the maplet returns at its Shutdown are the MathML
 * shown or edited.
 */
public class MathMLElementsTest {

    /** Runs the maplet to its end; what the engine printed of its return, blanks removed. */
    private String returned(String maplet) throws Exception {
        // Every maplet gets its own engine, closed in finally even when the wait fails.
        StandInEngine engine = StandInEngine.start(new File(getClass().getResource(maplet).toURI()), System.out);
        try {
            // The 60 s wait fits inside the test's 120 s timeout.
            String returned = engine.waitForReturn(60000);
            // A null here means nothing came back; failing now names the maplet instead of a
            // NullPointerException below.
            assertTrue(maplet + " returned nothing", returned != null);
            // All whitespace goes, so expected strings have none: "returned MV1 value:" becomes
            // "returnedMV1value:", and "<math xmlns=" becomes "<mathxmlns=".
            return returned.replaceAll("\\s+", "");
        } finally {
            engine.close();
        }
    }

    /** MV1's MathML comes with the maplet, MV2's from an Evaluate of the engine's export of (a+1)^2/b. */
    @Test(timeout = 120000)
    public void viewerShowsMathMLOfTheMapletAndOfAnEvaluate() throws Exception {
        String returned = returned("mathml-viewer.xml");
        assertTrue(returned, returned.contains("returnedMV1value:<math><mfrac><msup><mi>x</mi><mn>2</mn></msup><mrow><mi>y</mi>"
                + "<mo>+</mo><mn>1</mn></mrow></mfrac></math>"));
        assertTrue(returned, returned.contains("returnedMV2value:<mathxmlns='http://www.w3.org/1998/Math/MathML'><mfrac><msup><mrow>"
                + "<mo>(</mo><mrow><mi>a</mi><mo>+</mo><mn>1</mn></mrow><mo>)</mo></mrow><mn>2</mn></msup><mi>b</mi></mfrac></math>"));
    }

    @Test(timeout = 120000)
    public void editorTakesTypedInputAndGivesTheEditedMathMLBack() throws Exception {
        // "+1" typed into x^2 goes where the editor puts the caret: after x, inside the base
        String returned = returned("mathml-editor.xml");
        String edited = "<math><mrow><msup><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow><mrow><mn>2</mn></mrow></msup></mrow></math>";
        // the Shutdown return, and the Evaluate argument that the engine handed back to the viewer
        assertTrue(returned, returned.contains("returnedME1value:" + edited));
        assertTrue(returned, returned.contains("returnedMV1value:" + edited));
    }

    /** The viewer's and the editor's own "Parse Error" dialogs show the MathML parser's message. */
    @Test(timeout = 120000)
    public void malformedMathMLGivesTheElementsParseError() throws Exception {
        String returned = returned("mathml-malformed.xml");
        // The blank-free form is used only for comparing, so the error message also loses its
        // spaces.
        assertTrue(returned, returned.contains("returnedTF1value:MathMLparseerroratcharacter16:endtag</mo>doesnotmatch<mi>"));
        assertTrue(returned, returned.contains("returnedTF2value:MathMLparseerroratcharacter30:endtag</math>doesnotmatch<mfrac>"));
    }

    /** MathMLSizer lays MathML out through the equation components: bigger type, bigger size; a narrow width breaks lines. */
    @Test(timeout = 120000)
    public void sizerMeasuresMathML() throws Exception {
        Map<String, Integer> size = new HashMap<String, Integer>();
        // Each match gives one key, so "returnedMS1width:42" is stored as "MS1width" → 42.
        Matcher m = Pattern.compile("returned(MS\\d)(width|height):(\\d+)").matcher(returned("mathml-sizer.xml"));
        while (m.find()) {
            size.put(m.group(1) + m.group(2), Integer.valueOf(m.group(3)));
        }
        // A size that was never returned comes back null here, and unboxing it fails the test.
        assertTrue(size.toString(), size.get("MS1width") > 10 && size.get("MS1height") > 10);
        assertTrue(size.toString(), size.get("MS2width") > 2 * size.get("MS1width") && size.get("MS2height") > 2 * size.get("MS1height"));
        // MS4 is narrower than MS3 yet more than twice as tall, which shows the lines were broken.
        assertTrue(size.toString(), size.get("MS4width") < size.get("MS3width") && size.get("MS4height") > 2 * size.get("MS3height"));
    }
}
