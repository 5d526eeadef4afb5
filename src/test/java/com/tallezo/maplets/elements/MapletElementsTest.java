/*
 * Tests the input, choice, menu and layout elements by starting the engine on a maplet XML
 * resource beside this class. Each test first awaits a caption or value the maplet sets at
 * startup, then reads and sets parameters with engine.get and engine.set. engine.set returns false
 * for a refused value. shutdown enables OK so the test hand presses it, then checks the printed
 * return values and exit code 0. The engine field links start to the @After close, so whatever
 * engine a test started is closed even when the test fails.
 */
package com.tallezo.maplets.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.tallezo.standin.StandInEngine;

/**
 * The input, menu and layout elements run from maplet files with the stand-in engine: each shows
 * its initial value, takes a value the engine sets (data_set), and gives its value back (data_get,
 * Evaluate arguments, Shutdown return values); menu items, tool-bar and pop-up menu items fire
 * their actions; refused values give the runtime's error. MTestHand is the user's hand.
 */
public class MapletElementsTest {

    /**
     * Bounds each poll in await and the waits for return and exit.
     */
    private static final long WAIT_MS = 30000;

    /**
     * Set by start; it stays null when a test fails before starting an engine, which close checks.
     */
    private StandInEngine engine;

    private StandInEngine start(String maplet) throws Exception {
        // The maplet name resolves relative to this class's package. Converting the URI to a File
        // requires the resource to be a plain file on disk.
        engine = StandInEngine.start(new File(getClass().getResource(maplet).toURI()), System.out);
        return engine;
    }

    @After
    public void close() {
        if (engine != null) {
            engine.close();
        }
    }

    /** Reads a parameter until it has the expected value (or the wait ends); returns the last. */
    private String await(String ref, String param, String expected) throws Exception {
        // Polls every 100 ms until the value matches or the deadline passes; a 30000 ms wait is
        // about 300 reads. The last value read is returned so the caller's assertEquals shows what
        // was actually there.
        long end = System.currentTimeMillis() + WAIT_MS;
        String v = engine.get(ref, param);
        // Calling equals on expected means a null read does not throw.
        while (!expected.equals(v) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            v = engine.get(ref, param);
        }
        return v;
    }

    /** Sets a parameter and reads it back. */
    private String setAndGet(String ref, String param, String value) throws Exception {
        // Fails the test if the engine refuses the value; otherwise returns what the element
        // reports after the set.
        assertTrue(ref + " " + param + " set", engine.set(ref, param, value));
        return engine.get(ref, param);
    }

    /**
     * Lets the test hand press OK, which shuts the maplet down, and checks that the engine got
     * the given "REF value: V" return values.
     */
    private void shutdown(String... values) throws Exception {
        // Enabling OK is what lets the test hand press it and shut the maplet down.
        assertTrue(engine.set("OK", "enabled", "true"));
        String returned = engine.waitForReturn(WAIT_MS);
        // The engine must exit with code 0 after the return.
        assertEquals(0, engine.waitForExit(WAIT_MS));
        for (String v : values) {
            // Each value must appear as a whole line, e.g. "returned TF1 value: xyz\n", in any
            // order; the message shows the full return text.
            assertTrue(returned, returned.contains("returned " + v + "\n"));
        }
    }

    @Test(timeout = 120000)
    public void textInputs() throws Exception {
        start("text-inputs.xml");
        // Awaiting the startup caption first ensures the maplet has started before any parameter
        // is read.
        assertEquals("f(abc,first,secret)", await("L1", "caption", "f(abc,first,secret)"));
        assertEquals("abc", engine.get("TF1", "value"));
        assertEquals("xyz", setAndGet("TF1", "value", "xyz"));
        assertEquals("two lines", setAndGet("TB1", "value", "two lines"));
        assertEquals("word", setAndGet("PW1", "value", "word"));
        // A width of 0 is refused, and the old width of 10 is kept.
        assertFalse("a width below 1 is refused", engine.set("TF1", "width", "0"));
        assertEquals("10", engine.get("TF1", "width"));
        shutdown("TF1 value: xyz", "TB1 value: two lines", "PW1 value: word");
    }

    @Test(timeout = 120000)
    public void textBoxSizeInRowsAndColumns() throws Exception {
        start("text-inputs.xml");
        assertEquals("f(abc,first,secret)", await("L1", "caption", "f(abc,first,secret)"));
        assertEquals("3", engine.get("TB1", "height"));
        assertEquals("10", engine.get("TB1", "width"));
        shutdown();
    }

    @Test(timeout = 120000)
    public void unsetTooltipsReadEmpty() throws Exception {
        start("choices.xml");
        assertEquals("f(true,false,true,false,beta,red,y)", await("L1", "caption", "f(true,false,true,false,beta,red,y)"));
        // Elements whose tooltip is not set read as an empty string.
        for (String ref : new String[] {"CO1", "DD1", "LB1", "RB1", "L1", "OK", "TG1"}) {
            assertEquals(ref + " tooltip", "", engine.get(ref, "tooltip"));
        }
        shutdown();
    }

    @Test(timeout = 120000)
    public void choicesAndLists() throws Exception {
        start("choices.xml");
        assertEquals("f(true,false,true,false,beta,red,y)", await("L1", "caption", "f(true,false,true,false,beta,red,y)"));
        assertEquals("checked", await("L2", "caption", "checked"));
        assertEquals("regrouped", await("L3", "caption", "regrouped"));
        // A button group's value is the reference of its pressed button.
        assertEquals("the group's value is the button pressed", "RB2", engine.get("G1", "value"));
        assertEquals("false", engine.get("CB1", "value"));
        assertEquals("false", engine.get("RB1", "value"));
        assertEquals("true", setAndGet("CB1", "value", "true"));
        // "maybe" is refused, so CB1 keeps the true it was just given.
        assertFalse("not a truth value", engine.set("CB1", "value", "maybe"));
        assertEquals("true", engine.get("CB1", "value"));
        assertEquals("true", setAndGet("TG1", "value", "true"));
        assertEquals("true", setAndGet("RB1", "value", "true"));
        // Setting RB1 to true turns RB2 to false.
        assertEquals("false", engine.get("RB2", "value"));
        assertEquals("alpha", setAndGet("CO1", "value", "alpha"));
        assertEquals("green", setAndGet("DD1", "value", "green"));
        assertEquals("z", setAndGet("LB1", "value", "z"));
        // The items read back joined by commas.
        assertEquals("x,y,z", engine.get("LB1", "itemlist"));
        shutdown("CB1 value: true", "TG1 value: true", "RB1 value: true", "RB2 value: false", "CO1 value: alpha",
                "DD1 value: green", "LB1 value: z");
    }

    @Test(timeout = 120000)
    public void sliderAndTable() throws Exception {
        start("slider-table.xml");
        assertEquals("f(3)", await("L1", "caption", "f(3)"));
        assertEquals("7", setAndGet("SL1", "value", "7"));
        // Values out of bounds and non-integers are refused; the slider keeps 7.
        assertFalse("outside the bounds", engine.set("SL1", "value", "11"));
        assertFalse("not an integer", engine.set("SL1", "value", "x"));
        assertEquals("7", engine.get("SL1", "value"));
        assertEquals("b1", await("T1", "value", "b1"));
        shutdown("SL1 value: 7", "T1 value: b1");
    }

    @Test(timeout = 120000)
    public void menusAndToolBar() throws Exception {
        start("menus.xml");
        // These captions and values are set by actions fired through the menu, tool-bar and pop-up
        // items. They are awaited because the actions finish after startup.
        assertEquals("opened", await("L1", "caption", "opened"));
        assertEquals("wrapped", await("L3", "caption", "wrapped"));
        assertEquals("true", engine.get("CMI", "value"));
        assertEquals("went", await("L2", "caption", "went"));
        assertEquals("cleared", await("TF1", "value", "cleared"));
        assertEquals("true", engine.get("RMI1", "value"));
        assertEquals("true", setAndGet("RMI2", "value", "true"));
        // Setting RMI2 to true turns RMI1 to false.
        assertEquals("false", engine.get("RMI1", "value"));
        assertEquals("stops", engine.get("TBB2", "tooltip"));
        shutdown("CMI value: true", "RMI2 value: true", "TF1 value: cleared");
    }

    @Test(timeout = 120000)
    public void layouts() throws Exception {
        start("layouts.xml");
        // The expected tooltip is the literal text f("") with its quotes escaped.
        assertEquals("f(\"\")", await("BT1", "tooltip", "f(\"\")"));
        assertEquals("all shown", await("OUT", "value", "all shown"));
        // Only the end of the font text is checked; the message shows the whole font text.
        assertTrue(engine.get("LA", "font"), engine.get("LA", "font").endsWith("style=bold,size=17]"));
        shutdown();
    }

    @Test(timeout = 120000)
    public void refusedValueInFile() throws Exception {
        // A refused value written in the maplet file ends the run with the runtime's error as the
        // printed return, yet the exit code is still 0.
        start("slider-out-of-bounds.xml");
        String returned = engine.waitForReturn(WAIT_MS);
        assertEquals("maplet error: The value (11) of the slider must be between 0 and 10.\n", returned);
        assertEquals(0, engine.waitForExit(WAIT_MS));
    }
}
