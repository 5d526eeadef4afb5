/*
 * Builds and drives a Swing plot display for one maplet element, configured from the element's
 * attributes. createJComponent creates the plotter, applies the display attributes, and sends the
 * plot code to the Maple context for evaluation. It then applies the playback settings, sets the
 * size, and wires clicks to an optional action. After that, getParameter and setParameter read and
 * change the live component by key, matched without regard to case, and setMaplePlotObject loads
 * rendered drawing commands into it. The static methods describe the element to the GUI builder
 * and name its matching Maple procedure.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.PlotTarget;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.mathobject.MapleObject.MapleNativePlotObject;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Wraps a plotting control that displays Maple plots and can step through
 * their frames.
 */
public class MPlotter
        extends AbstractJComponentGettableMElement
        implements ParameterGettable, ParameterSettable, MaplePlotObjectSettable
{

    private static final String category = "maplets.elements.MPlotter";


    /**
     * Create the JComponent for the plotter.
     */
    public JComponent createJComponent()
            throws ComponentAccessException
    {

        JComponent plotter = null;


        try
        {
            // Create default sized plotter
            int width = 400;
            // Both dimensions start at 400 and are applied together as the preferred size only
            // near the end, so a width of "600" with no height attribute gives 600 by 400.
            int height = 400;

            // The plotter exists before any attribute is read, so every setter below configures
            // the same instance that createJComponent returns.
            plotter = new MaplePlotter();

            // Get attributes
            String value = null;

            // Background
            value = getAttribute("background");
            // Attributes that are absent or empty are skipped, so the plotter keeps its own
            // defaults for them; the same pattern holds for every attribute below.
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                Color color = ElementAttributes.stringToColor(value);
                ((MaplePlotter) plotter).setPlotBackground(color);
            }

            // Height
            value = getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                // Integer.valueOf throws NumberFormatException for non-numeric text; it is
                // unchecked and is not caught by the ExecutionException handler, so it leaves
                // createJComponent.
                height = (Integer.valueOf(value)).intValue();
            }

            // High quality
            value = getAttribute("highquality");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                boolean hq = ElementAttributes.stringToBoolean(value);
                ((MaplePlotter) plotter).setHighQuality(hq);
            }

            // ToolTip
            value = getAttribute("tooltip");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                // Example: "a__newline__b" becomes "<html>a<br>b</html>", while "plain" contains
                // no marker, stays unchanged and is not wrapped in html.
                String html = ElementAttributes.replace(value, "__newline__",
                        "<br>");
                if (!html.equals(value))
                {
                    value = "<html>" + html + "</html>";
                }
                plotter.setToolTipText(value);
            }

            // Graphics; an empty plot is used when no value is given
            value = getAttribute("value");
            // A missing value is replaced with the fixed empty-plot code, so the check that
            // follows always succeeds and a plot is evaluated for every new plotter.
            if (!ElementAttributes.isAttributeNonEmpty(value))
            {
                value = " PLOT(TEXT([1,1],` `),AXESSTYLE(NONE)) ";
            }
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                // The code is cleaned for XML and then evaluated with a PlotTarget built from this
                // element's reference and the "value" key, which ties the result to this element's
                // value parameter.
                String code = MapletContext.makeStringXMLClean(value);
                String refstring = getAttribute("reference");
                Target[] cats = { new PlotTarget(refstring, "value") };
                getMapletContext().setNoActionsFlag(false);
                getMapletContext().evaluate(code, cats);
            }


            // Delay
            value = getAttribute("delay");
            // The delay uses the same unchecked integer parsing as height and width.
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                Integer dly = Integer.valueOf(value);
                ((MaplePlotter) plotter).setDelay(dly.intValue());
            }

            // Continuous
            value = getAttribute("continuous");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                boolean cont = ElementAttributes.stringToBoolean(value);
                ((MaplePlotter) plotter).setContinuous(cont);
            }

            // Reverse
            value = getAttribute("reverse");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                boolean rvs = ElementAttributes.stringToBoolean(value);
                ((MaplePlotter) plotter).setReverse(rvs);
            }

            // Cyclic
            value = getAttribute("cyclic");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                boolean cyclic = ElementAttributes.stringToBoolean(value);
                ((MaplePlotter) plotter).setCyclic(cyclic);
            }

            // Visible
            value = getAttribute("visible");
            if(ElementAttributes.isAttributeNonEmpty(value))
            {
                ((MaplePlotter)plotter).setVisible(ElementAttributes.stringToBoolean(value));
            }

            // Width
            value = getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                width = (Integer.valueOf(value)).intValue();
            }

            // On click
            value = getAttribute("onclick");
            if (ElementAttributes.isAttributeNonEmpty(value))
            {
                // The onclick attribute holds the reference of another element; the asserts
                // require it to exist and be an MAction, and it is stored on the plotter to run on
                // each click.
                MapletElement mel = getMapletContext().getElement(value);
                assert (mel != null);
                assert (mel instanceof MAction);
                ((MaplePlotter) plotter).mouseaction = (MAction) mel;
            }

            // Width and height are applied here, after all attributes are read, so their order
            // among the attributes above does not matter.
            plotter.setPreferredSize(new Dimension(width, height));

            plotter.setOpaque(true);
            plotter.setDoubleBuffered(true);
            // Only mouseClicked does any work; entered, exited, pressed and released are empty.
            plotter.addMouseListener(new MouseListener()
            {
                public void mouseClicked(MouseEvent evt)
                {
                    // If getJComponent throws ComponentAccessException it is swallowed, and that
                    // click then has no effect.
                    try
                    {
                        // The plotter is fetched through the element at click time rather than
                        // captured from the enclosing method.
                        MaplePlotter plotter = (MaplePlotter) MPlotter.this.getJComponent();
                        // The click coordinates are stored before the action runs so that they are
                        // already set when the action executes.
                        plotter.clickedX = evt.getX();
                        plotter.clickedY = evt.getY();

                        if (plotter.mouseaction != null)
                        {
                            plotter.mouseaction.execute();
                        }
                    }
                    catch (ComponentAccessException e)
                    {}
                }

                public void mouseEntered(MouseEvent evt)
                {}

                public void mouseExited(MouseEvent evt)
                {}

                public void mousePressed(MouseEvent evt)
                {}

                public void mouseReleased(MouseEvent evt)
                {}

            });
        }
        catch (ExecutionException e)
        {
            // Only the ExecutionException text from toString survives; it is rethrown as
            // ComponentAccessException.
            throw new ComponentAccessException(e.toString());
        }

        return plotter;
    }


    /**
     * Gets the value of a parameter.
     */
    public String getParameter(String key)
            throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException
    {

        String value = null;


        assert (key != null);

        // Most keys are read from the live component, so they reflect changes made by
        // setParameter; reference and name come from the element's attributes instead.
        MaplePlotter plotter = (MaplePlotter) getJComponent();


        if (key.equalsIgnoreCase("background"))
        {
            value = ElementAttributes.colorToString(plotter.getPlotBackground());
        }
        else if (key.equalsIgnoreCase("height"))
        {
            // Height and width are reported from the preferred size, not from the on-screen size.
            value = Integer.toString(plotter.getPreferredSize().height);
        }
        else if (key.equalsIgnoreCase("highquality"))
        {
            value = String.valueOf(plotter.getHighQuality());
        }
        else if (key.equalsIgnoreCase("tooltip"))
        {
            // A tooltip that was never set or was cleared is reported as an empty string, never
            // null.
            value = (plotter.getToolTipText() == null) ? "" : plotter.getToolTipText();
        }
        else if (key.equalsIgnoreCase("value"))
        {
            // The value key returns the plotter's coordinate string rather than the plot code that
            // was evaluated.
            value = plotter.getCoordinateString();
        }
        else if (key.equalsIgnoreCase("continuous"))
        {
            value = String.valueOf(plotter.isContinuous());
        }
        else if (key.equalsIgnoreCase("reverse"))
        {
            value = String.valueOf(plotter.isReverse());
        }
        else if (key.equalsIgnoreCase("cyclic"))
        {
            value = String.valueOf(plotter.isCyclic());
        }
        else if (key.equalsIgnoreCase("visible"))
        {
            value = String.valueOf(plotter.isVisible());
        }
        else if (key.equalsIgnoreCase("delay"))
        {
            value = Integer.toString(plotter.getDelay());
        }
        else if (key.equalsIgnoreCase("width"))
        {
            value = Integer.toString(plotter.getPreferredSize().width);
        }
        else if (key.equalsIgnoreCase("reference"))
        {
            value = getAttribute("reference");
        }
        else if (key.equalsIgnoreCase("name"))
        {
            // Name falls back to reference and then to "unknown"; for example, no name and
            // reference "P1" gives "P1".
            value = getAttribute("name");
            if ((value == null) || value.equals(""))
            {
                value = getAttribute("reference");
                if ((value == null) || value.equals(""))
                {
                    value = "unknown";
                }
            }
        }
        else
        {
            // Playback keys such as play, stop and frame_forward are accepted by setParameter but
            // are not listed here, so asking for them throws.
            throw new ParameterNotFoundException(this, key);
        }

        assert (value != null);

        if (value == null)
        {
            throw new ParameterAccessException(this, key);
        }

        // Every returned value passes through makeStringXMLClean, the same cleaning applied to
        // plot code before evaluation.
        return MapletContext.makeStringXMLClean(value);
    }


    /**
     * Sets the value of a parameter.
     */
    public void setParameter(String key, String value)
            throws ComponentAccessException, ParameterNotFoundException, IllegalValueException
    {

        assert (key != null);
        assert (value != null);


        MaplePlotter plotter = (MaplePlotter) getJComponent();

        // For setting width and height
        int newValue = 0;
        // Both current dimensions are captured so that changing one keeps the other; for example,
        // 400 by 400 with height "250" gives 400 by 250.
        int width = plotter.getPreferredSize().width;
        int height = plotter.getPreferredSize().height;


        if (key.equalsIgnoreCase("background"))
        {
            plotter.setPlotBackground(ElementAttributes.stringToColor(value));
        }
        else if (key.equalsIgnoreCase("height"))
        {
            newValue = (Integer.valueOf(value)).intValue();
            plotter.setPreferredSize(new Dimension(width, newValue));
        }
        else if (key.equalsIgnoreCase("highquality"))
        {
            plotter.setHighQuality(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("tooltip"))
        {
            // An empty string clears the tooltip by setting it to null, which getParameter then
            // reports as "".
            plotter.setToolTipText(value.equals("") ? null : value);
        }
        else if (key.equalsIgnoreCase("value"))
        {
            // A new value is plot code evaluated into this element's value target, as in
            // createJComponent.
            String code = MapletContext.makeStringXMLClean(value);
            String refstring = getAttribute("reference");
            Target[] cats = { new PlotTarget(refstring, "value") };
            getMapletContext().evaluate(code, cats);
        }
        else if (key.equalsIgnoreCase("frame_forward"))
        {
            // The frame and playback keys are write-only commands, each passing a boolean to the
            // matching plotter setter.
            plotter.setFrameForward(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("frame_backwards"))
        {
            plotter.setFrameBackwards(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("to_end"))
        {
            plotter.setToEnd(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("to_start"))
        {
            plotter.setToStart(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("stop"))
        {
            plotter.setStop(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("pause"))
        {
            plotter.setPause(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("play"))
        {
            plotter.setPlay(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("continuous"))
        {
            plotter.setContinuous(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("reverse"))
        {
            plotter.setReverse(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("cyclic"))
        {
            plotter.setCyclic(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("delay"))
        {
            // The delay must parse as an integer, or NumberFormatException escapes.
            plotter.setDelay((Integer.valueOf(value)).intValue());
        }
        else if (key.equalsIgnoreCase("visible"))
        {
            plotter.setVisible(ElementAttributes.stringToBoolean(value));
        }
        else if (key.equalsIgnoreCase("width"))
        {
            newValue = (Integer.valueOf(value)).intValue();
            // Width keeps the height captured above, mirroring the height branch.
            plotter.setPreferredSize(new Dimension(newValue, height));
        }
        else
        {
            throw new ParameterNotFoundException(this, key);
        }
    }


    public void setMaplePlotObject(String key, MaplePlotObject value)
            throws ComponentAccessException, ParameterNotFoundException
    {

        assert (key != null);
        assert (value != null);

        // Only the value key is handled; any other key is ignored without error.
        MaplePlotter plotter = (MaplePlotter) getJComponent();

        if (key.equalsIgnoreCase("value"))
        {
            // Only native plot objects are accepted; their drawing commands become the plotter's
            // script, and any other plot object type raises ParameterNotFoundException.
            if (value instanceof MapleNativePlotObject)
            {
                plotter.setScript(((MapleNativePlotObject) value).getGDIDrawingCommands());
            }
            else
            {
                throw new ParameterNotFoundException(this, key);
            }
        }
    }


    /**
     * Gets the MElement abbreviation
     */
    public static String getAbbreviatedName()
    {
        return "Plotter";
    }


    /**
     * Gets the element' attributes for the GUI builder wizards
     */
    public static Attribute[] getAttributes()
    {
        // The playback entries listed here, such as play, stop, frame_forward and to_end, are
        // handled only by setParameter; createJComponent does not read them.
        return new Attribute[] { new Attribute("background", null, null,
                1, "Maplets:-Tools:-Attributes:-color",
                "#FFFFFF"),
                new Attribute("height", "posint", null,
                        1, null, null),
                new Attribute("highquality", "truefalse", null,
                        1, null, "true"),
                new Attribute("name", null, null, 1,
                        null, null),
                new Attribute("reference", null,
                        "ID", 1, null, null),
                new Attribute("tooltip", null, null,
                        1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("value", "specfunc(anything, {PLOT, PLOT3D})", null,
                        1, null, null),
                new Attribute("width", "posint", null,
                        1, null, null),

                new Attribute("cyclic", "truefalse", null,
                        1, null, null),
                new Attribute("continuous", "truefalse", null,
                        1, null, null),
                new Attribute("stop", "truefalse", null,
                        1, null, null),
                new Attribute("pause", "truefalse", null,
                        1, null, null),
                new Attribute("play", "truefalse", null,
                        1, null, null),
                new Attribute("frame_forward", "truefalse", null,
                        1, null, null),
                new Attribute("frame_backwards", "truefalse", null,
                        1, null, null),
                new Attribute("to_start", "truefalse", null,
                        1, null, null),
                new Attribute("to_end", "truefalse", null, 1,
                        null, null),
                new Attribute("reverse", "truefalse", null,
                        1, null, null),
                new Attribute("delay", "posint", null, 1,
                        null, null),
                new Attribute("visible", "truefalse", null,
                        1, null, "true") };
    }


    /**
     * Gets the procedure name into the Maple kernel
     */
    public static String getMapleProcedure()
    {
        // This is the Maple-side procedure path that corresponds to this element.
        return "Maplets:-Tools:-Elements:-Plotter";
    }

}
