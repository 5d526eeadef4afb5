/*
 * Checks ViewerPanel and the providers from DEquationFactory on MathML fractions and rows. Sizes
 * must grow with point size and content, images must have dark pixels, and a narrow break width
 * must wrap a long row. The frames are made displayable before layout, either by showing them or
 * by addNotify, and are disposed after each test. inked counts dark pixels and is also used by
 * ViewerControlTest.
 */
package com.tallezo.welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

public class ViewerPanelTest {

	static final String FRACTION = "<math><mfrac><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow><mn>2</mn></mfrac></math>";

	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test(timeout = 60000)
	public void viewerPanelShowsMathMLAndGivesItsSize() throws Exception {
		Frame f = new Frame();
		ViewerPanel v = new ViewerPanel();
		v.setPointsize(24);
		v.setEquation(FRACTION);
		f.add(v);
		f.setSize(400, 200);
		f.setVisible(true);
		// The test waits until showing the frame has given the document a face image before it
		// measures.
		while (v.getMathMLDocument().getFace() == null)
			Thread.sleep(50);
		Dimension d = v.getPreferredSize();
		assertTrue(d.toString(), d.width > 20 && d.height > 2 * v.preferredAscent() / 2 && v.preferredAscent() > 0);
		assertTrue(inked(v.getMathMLDocument().getFace()) > 20);

		// a taller equation gives a taller panel
		v.setEquation("<math><mfrac><mn>1</mn><mfrac><mn>1</mn><mn>2</mn></mfrac></mfrac></math>");
		// A fraction nested in the denominator is taller than x+1 over 2.
		assertTrue(v.getPreferredSize().height > d.height);
	}

	@Test(timeout = 60000)
	public void factoryGivesSizeAndImageOfMathML() throws Exception {
		Frame f = new Frame();
		// addNotify makes the frame displayable without showing it. The frame is then passed to
		// the factory.
		f.addNotify();
		EquationProvider small = DEquationFactory.instantiateEquationProvider(FRACTION, 12, Color.black, Color.white, f);
		EquationProvider big = DEquationFactory.instantiateEquationProvider(FRACTION, 36, Color.black, Color.white, f);
		Dimension s = small.getEquationSize(), b = big.getEquationSize();
		// Tripling the point size from 12 to 36 must more than double both the width and the
		// height.
		assertTrue(s + " " + b, s.width > 10 && b.width > 2 * s.width && b.height > 2 * s.height);
		assertTrue(big.getEquationAscent() > 0 && big.getEquationAscent() < b.height);
		Image image = big.instantiateImage();
		assertTrue(image.getWidth(null) > s.width && inked(image) > 50);
		// getMathML returns the source string unchanged.
		assertEquals(FRACTION, big.getMathML());
	}

	/** children directly under math form an inferred mrow: fences stretch, lines break */
	@Test(timeout = 60000)
	public void childrenOfMathAreLaidOutAsARow() throws Exception {
		Frame f = new Frame();
		f.addNotify();
		EquationOptions o = new EquationOptions();
		o.setPointsize(24);
		o.setFullSize(true);
		DEquation fence = (DEquation) DEquationFactory.instantiateEquationProvider(
			"<math><mo>(</mo><mfrac><mi>a</mi><mi>b</mi></mfrac><mo>)</mo></math>", o, f);
		// The opening parenthesis, the first child of math, is stretched to at least the
		// fraction's height.
		assertTrue(((com.tallezo.welmefen.schema.MO) fence.root.getChild(0)).isStretched());
		assertTrue(fence.root.getChild(0).getHeight() >= fence.root.getChild(1).getHeight());

		String sum = "<math><mi>a</mi><mo>+</mo><mi>b</mi><mo>+</mo><mi>c</mi><mo>+</mo><mi>d</mi><mo>+</mo><mi>e</mi></math>";
		// Measured at full size first, to get the sum's one-line size.
		EquationProvider p = DEquationFactory.instantiateEquationProvider(sum, o, f);
		Dimension one = p.getEquationSize();
		o.setFullSize(false);
		o.setHeight(0);
		// A break width of a third of the one-line width must wrap the five-term sum onto enough
		// lines to be over twice as tall.
		o.setBreakWidth(one.width / 3);
		p.updateProperties(o);
		assertTrue(one + " " + p.getEquationSize(), p.getEquationSize().height > 2 * one.height);
		// widened again, it is one line once more
		o.setBreakWidth(2 * one.width);
		p.updateProperties(o);
		assertEquals(one, p.getEquationSize());
	}

	/* number of dark pixels */
	public static int inked(Image image) {
		// Drawing into an RGB buffer lets getRGB read any kind of Image the same way.
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		bi.getGraphics().drawImage(image, 0, 0, null);
		int n = 0;
		for (int y = 0; y < bi.getHeight(); y++)
			for (int x = 0; x < bi.getWidth(); x++)
				if ((bi.getRGB(x, y) & 0xff) < 128)
					n++;
		return n;
	}
}
