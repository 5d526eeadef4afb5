/*
 * Creates and controls a MaplePlotter component for a plot element of a maplet. createJComponent
 * applies display attributes and sets a preferred size. It then hands the value attribute to the
 * maplet context for evaluation against a PlotTarget, and links mouse clicks to an optional
 * onclick action. setMaplePlotObject accepts a plot for the "value" parameter, the name that
 * PlotTarget carries, and loads the plot's drawing commands into the plotter as a script.
 * getParameter and setParameter read and change the component's properties as strings, including
 * playback controls that can only be set.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.PlotTarget;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class MPlotter extends AbstractJComponentGettableMElement implements
		ParameterGettable, ParameterSettable, MaplePlotObjectSettable,
		SyntaxExportable
{
	/**
	 * The logging category for every call in this class.
	 */
	private static final Category category = new Category(
			"maplets.elements.MPlotter");

	/**
	 * The attributes are applied one after another to a fresh MaplePlotter. Width and height are
	 * only collected at first, and then set together as the preferred size near the end. An
	 * ExecutionException from evaluation is rethrown as ComponentAccessException with its text.
	 */
	public JComponent createJComponent() throws ComponentAccessException
	{
		String value = null;

		WMILogging.info(category, "Called createJComponent.");

		try
		{
			// The preferred size defaults to 400 by 400 when the width or height attribute is
			// absent or empty.
			int width = 400;
			int height = 400;

			MaplePlotter mgd = new MaplePlotter();

			// Background
			value = this.getAttribute("background");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				mgd.setPlotBackground(ElementAttributes.stringToColor(value));
			}

			// Height
			value = this.getAttribute("height");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				// Integer.valueOf throws NumberFormatException for non-numeric text. The catch
				// below handles only ExecutionException, so that exception leaves the method as it
				// is.
				height = Integer.valueOf(value).intValue();
			}

			// Highquality
			value = this.getAttribute("highquality");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				mgd
						.setHighQuality(ElementAttributes.stringToBoolean(value));
			}

			// Tooltip
			value = this.getAttribute("tooltip");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				mgd.setToolTipText(value);
			}

			// Value
			value = this.getAttribute("value");
			// When there is no value, the placeholder expression is evaluated instead, so every
			// plotter gets an evaluation against a PlotTarget when it is created.
			if (!ElementAttributes.isAttributeNonEmpty(value))
			{
				value = " plot(undefined, x=1..2,axes=NONE) ";
			}
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				// The expression is passed through makeStringXMLClean and evaluated against a
				// PlotTarget that names this element's reference and its "value" parameter, which
				// is the name setMaplePlotObject accepts. The context's no-actions flag is cleared
				// before evaluate.
				value = MapletContext.makeStringXMLClean(value);
				Target targets[] =
				{ new PlotTarget(this.getAttribute("reference"), "value"), };

				this.getMapletContext().setNoActionsFlag(false);
				this.getMapletContext().evaluate(value, targets);
			}

			// Delay
			value = this.getAttribute("delay");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				// Delay, like width and height, is parsed with Integer.valueOf and has no range
				// check here.
				mgd.setDelay(Integer.valueOf(value).intValue());
			}

			// Continuous
			value = this.getAttribute("continuous");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				mgd.setContinuous(ElementAttributes
						.stringToBoolean(value));
			}

			// Reverse
			value = this.getAttribute("reverse");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				mgd.setReverse(ElementAttributes.stringToBoolean(value));
			}

			// Cyclic
			value = this.getAttribute("cyclic");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				mgd.setCyclic(ElementAttributes.stringToBoolean(value));
			}

			// Visible
			value = this.getAttribute("visible");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				mgd.setVisible(ElementAttributes.stringToBoolean(value));
			}

			// Width
			value = this.getAttribute("width");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				width = Integer.valueOf(value).intValue();
			}

			// OnClick
			value = this.getAttribute("onclick");
			if (ElementAttributes.isAttributeNonEmpty(value))
			{
				// The onclick reference is checked only by Debug assertions before the cast. The
				// action is stored in the plotter's mouseaction field, which the click handler
				// reads.
				MapletElement element = this.getMapletContext().getElement(
						value);
				Debug.assert_(element != null);
				Debug.assert_(element instanceof MAction);
				mgd.mouseaction = (MAction) element;
			}
			// For example, width "600" with no height gives a preferred size of 600 by 400.
			mgd.setPreferredSize(new Dimension(width, height));
			mgd.setOpaque(true);
			mgd.setDoubleBuffered(true);

			// Only clicks are handled. The other four callbacks are empty because MouseListener
			// requires them.
			mgd.addMouseListener(new MouseListener()
			{
				public void mousePressed(MouseEvent e)
				{

				}

				public void mouseReleased(MouseEvent e)
				{

				}

				public void mouseEntered(MouseEvent e)
				{

				}

				public void mouseExited(MouseEvent e)
				{

				}

				public void mouseClicked(MouseEvent e)
				{
					try
					{
						// Looks up the plotter again through getJComponent, stores the click
						// position in its clickedX and clickedY fields, and then runs mouseaction
						// if one was set. A ComponentAccessException from the lookup is ignored,
						// and the click then does nothing.
						final MaplePlotter mgd2 = (MaplePlotter) MPlotter.this
								.getJComponent();
						mgd2.clickedX = e.getX();
						mgd2.clickedY = e.getY();
						if (mgd2.mouseaction != null)
						{
							mgd2.mouseaction.execute();
						}
					}
					catch (ComponentAccessException ex)
					{}
				}
			});

			return (mgd);
		}
		catch (ExecutionException e)
		{
			WMILogging.info(category, e.toString());
			throw new ComponentAccessException(e.toString());
		}
	}

	/**
	 * Reads background, height, highquality, tooltip, value, continuous, reverse, cyclic, visible,
	 * delay and width, matched without regard to case. The playback names that setParameter
	 * accepts throw ParameterNotFoundException here. The string passes through makeStringXMLClean
	 * before it is returned.
	 */
	public String getParameter(String parameter)
		throws ComponentAccessException, ParameterNotFoundException,
		ParameterAccessException
	{
		String value = null;
		WMILogging.info(category, ("Called getParameter on parameter \"")
				+ parameter + "\".");

		// Check preconditions
		Debug.precondition(parameter != null);
		Debug.precondition(!parameter.equals(""));

		MaplePlotter jc = (MaplePlotter) this.getJComponent();

		if (parameter.equalsIgnoreCase("background"))
		{
			value = ElementAttributes.colorToString(jc.getPlotBackground());
		}
		else if (parameter.equalsIgnoreCase("height"))
		{
			// Height and width come from the preferred size, so they report what was requested,
			// which is not necessarily the size shown on screen.
			value = Integer.toString(jc.getPreferredSize().height);
		}
		else if (parameter.equalsIgnoreCase("highquality"))
		{
			value = String.valueOf(jc.getHighQuality());
		}
		else if (parameter.equalsIgnoreCase("tooltip"))
		{
			// A missing tooltip reads as "", the same empty string that setParameter turns back
			// into null.
			value = (jc.getToolTipText() == null) ? "" : jc.getToolTipText();
		}
		else if (parameter.equalsIgnoreCase("value"))
		{
			// Returns the plotter's coordinate string, not the plot expression that was set.
			value = jc.getCoordinateString();
		}
		else if (parameter.equalsIgnoreCase("continuous"))
		{
			value = String.valueOf(jc.isContinuous());
		}
		else if (parameter.equalsIgnoreCase("reverse"))
		{
			value = String.valueOf(jc.isReverse());
		}
		else if (parameter.equalsIgnoreCase("cyclic"))
		{
			value = String.valueOf(jc.isCyclic());
		}
		else if (parameter.equalsIgnoreCase("visible"))
		{
			value = String.valueOf(jc.isVisible());
		}
		else if (parameter.equalsIgnoreCase("delay"))
		{
			value = Integer.toString(jc.getDelay());
		}
		else if (parameter.equalsIgnoreCase("width"))
		{
			value = Integer.toString(jc.getPreferredSize().width);
		}
		else
		{
			throw new ParameterNotFoundException(this, parameter);
		}

		// Check postconditions
		Debug.assert_(value != null);

		// Debug.assert_ on its own does not stop a null, so this check raises
		// ParameterAccessException instead.
		if (value == null)
		{
			throw new ParameterAccessException(this, parameter);
		}

		WMILogging.info(category, ("getParameter returned \"") + value
				+ "\".");
		return MapletContext.makeStringXMLClean(value);
	}

	/**
	 * Width and height keep the other dimension of the current preferred size: from 400 by 400,
	 * setting width "600" gives 600 by 400. Numbers are parsed with Integer.valueOf without a
	 * catch, so non-numeric text throws NumberFormatException. Unknown names throw
	 * ParameterNotFoundException.
	 */
	public void setParameter(String parameter, String value)
		throws ComponentAccessException, ParameterNotFoundException,
		ParameterAccessException, IllegalValueException,
		TypeMismatchException
	{
		WMILogging.info(category, ("Called setParameter(\"") + parameter
				+ "\", \"" + value + "\").");

		// Check preconditions
		Debug.precondition(parameter != null);
		Debug.precondition(!parameter.equals(""));
		Debug.precondition(value != null);

		MaplePlotter jc = (MaplePlotter) this.getJComponent();
		int width = 400, height = 400;

		if (parameter.equalsIgnoreCase("background"))
		{
			jc.setPlotBackground(ElementAttributes.stringToColor(value));
		}
		else
		{
			if (parameter.equalsIgnoreCase("height"))
			{
				height = Integer.valueOf(value).intValue();
				jc.setPreferredSize(new Dimension(
						jc.getPreferredSize().width, height));
			}
			else if (parameter.equalsIgnoreCase("highquality"))
			{
				jc.setHighQuality(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("tooltip"))
			{
				// An empty string clears the tooltip by passing null.
				jc.setToolTipText((value.equals("")) ? null : value);
			}
			else if (parameter.equalsIgnoreCase("value"))
			{
				// Evaluates the new expression against the same kind of PlotTarget as
				// createJComponent. Unlike createJComponent, it does not touch the no-actions flag
				// first.
				value = MapletContext.makeStringXMLClean(value);
				Target targets[] =
				{ new PlotTarget(this.getAttribute("reference"), "value"), };
				this.getMapletContext().evaluate(value, targets);
			}
			else if (parameter.equalsIgnoreCase("frame_forward"))
			{
				// The names from frame_forward through play are write-only controls, passed to the
				// plotter as booleans. getParameter has no branch for them.
				jc.setFrameForward(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("frame_backwards"))
			{
				jc
						.setFrameBackwards(ElementAttributes
								.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("to_end"))
			{
				jc.setToEnd(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("to_start"))
			{
				jc.setToStart(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("stop"))
			{
				jc.setStop(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("pause"))
			{
				jc.setPause(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("play"))
			{
				jc.setPlay(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("continuous"))
			{
				jc
						.setContinuous(ElementAttributes
								.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("reverse"))
			{
				jc.setReverse(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("cyclic"))
			{
				jc.setCyclic(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("delay"))
			{
				jc.setDelay(Integer.valueOf(value).intValue());
			}
			else if (parameter.equalsIgnoreCase("visible"))
			{
				jc.setVisible(ElementAttributes.stringToBoolean(value));
			}
			else if (parameter.equalsIgnoreCase("width"))
			{
				width = Integer.valueOf(value).intValue();
				jc.setPreferredSize(new Dimension(width,
						jc.getPreferredSize().height));
			}
			else
			{
				throw new ParameterNotFoundException(this, parameter);
			}
		}
	}

	/**
	 * Only "value" is accepted, and the plot's GDI drawing commands become the plotter's script.
	 * Other names throw ParameterNotFoundException.
	 */
	public void setMaplePlotObject(String parameter, MaplePlotObject plot)
		throws ComponentAccessException, ParameterNotFoundException
	{
		WMILogging.info(category, ("Called setMaplePlotObject(\"")
				+ parameter + "\").");

		// Check preconditions
		Debug.precondition(parameter != null);
		Debug.precondition(!parameter.equals(""));
		Debug.precondition(plot != null);

		MaplePlotter plotter = (MaplePlotter) this.getJComponent();
		if (parameter.equalsIgnoreCase("value"))
		{
			plotter.setScript(plot.getGDIDrawingCommands());
		}
		else
		{
			throw new ParameterNotFoundException(this, parameter);
		}
	}

	public String getAbbreviatedName()
	{
		return ("Plotter");
	}

	public Attribute[] getAttributes()
	{
		// Of the truefalse playback attributes listed, createJComponent reads cyclic, continuous
		// and reverse. Stop, pause, play, frame_forward, frame_backwards, to_start and to_end are
		// handled only by setParameter.
		Attribute attributes[] = {
				new Attribute(
						"background",
						null,
						null,
						1,
						"Maplets:-Tools:-Attributes:-color", "#FFFFFF"),
				new Attribute("height", "posint", null, 1, null, null),
				new Attribute(
						"highquality",
						"truefalse",
						null,
						1,
						null, "true"),
				new Attribute("reference", null, "ID", 1, null, null),
				new Attribute("tooltip", null, null, 1,
						"Maplets:-Tools:-Attributes:-string", null),
				new Attribute("value",
						"specfunc(anything, {PLOT, PLOT3D})", null, 1,
						null, null),
				new Attribute("width", "posint", null, 1, null, null),
				new Attribute("cyclic", "truefalse", null, 1, null, null),
				new Attribute("continuous", "truefalse", null, 1, null,
						null),
				new Attribute("stop", "truefalse", null, 1, null, null),
				new Attribute("pause", "truefalse", null, 1, null, null),
				new Attribute("play", "truefalse", null, 1, null, null),
				new Attribute("frame_forward", "truefalse", null, 1, null,
						null),
				new Attribute("frame_backwards", "truefalse", null, 1,
						null, null),
				new Attribute("to_start", "truefalse", null, 1, null, null),
				new Attribute("to_end", "truefalse", null, 1, null, null),
				new Attribute("reverse", "truefalse", null, 1, null, null),
				new Attribute("delay", "posint", null, 1, null, null),
				new Attribute("visible", "truefalse", null, 1, null,
						"true"), };
		return attributes;
	}

	public Content getContent()
	{
		Content content = new Content()
		{
			public String[] getContentList()
			{
				return null;
			}
		};
		return content;
	}

	public String getMapleProcedure()
	{
		return "Maplets:-Tools:-Elements:-Plotter";
	}

	public String getMapleCleanUpProcedure()
	{
		// Returns null, so this element names no clean-up procedure.
		return null;
	}

	public String[] getPresentations()
	{
		// Swing is the only presentation offered.
		return new String[]
		{ "swing" };
	}
}
