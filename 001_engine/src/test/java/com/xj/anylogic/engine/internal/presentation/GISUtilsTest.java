/*
 * Checks the map scale ruler that GISUtils.drawRuler paints at the bottom right of an image. The
 * line and label are compared pixel by pixel with a picture drawn independently here. Other tests
 * check that the caller's Graphics2D settings come back unchanged and that an image too small for
 * the ruler stays blank. Projections are anonymous Proj subclasses built from a scale and PPM
 * pixels per metre.
 */
package com.xj.anylogic.engine.internal.presentation;

import static org.junit.Assert.*;

import com.bbn.openmap.proj.Proj;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GISUtilsTest {

	private static final int W = 400, H = 300, PPM = 3272;

	/**
	 * A fresh transparent ARGB image, so every pixel the ruler does not touch stays 0.
	 */
	private static BufferedImage drawRuler(float scale, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		GISUtils.drawRuler(g, new Proj(scale, PPM) {}, width, height, 1);
		g.dispose();
		return image;
	}

	private static boolean black(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) == Color.BLACK.getRGB();
	}

	/**
	 * The ruler's line is black on row H - 10 from its left end to W - 10, and between the end ticks
	 * the picture above the line is the white-backed label, centred.
	 */
	private static void assertRuler(float scale, int length, String label) {
		BufferedImage image = drawRuler(scale, W, H);
		// The ruler ends 10 px from the right edge and lies 10 px above the bottom; its left end
		// follows from its length.
		int right = W - 10, left = right - length, y = H - 10;
		for (int x = 0; x < W; x++) {
			// The line is black exactly from left to right inclusive, and the row below it has no
			// black pixel.
			assertEquals("x = " + x, x >= left && x <= right, black(image, x, y));
			assertFalse(black(image, x, y + 1));
		}
		BufferedImage expected = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = expected.createGraphics();
		Font font = PresentationFonts.defaultFont();
		Rectangle2D bounds = font.getStringBounds(label, PresentationFonts.fontRenderContext.get());
		int ascent = (int) font.getLineMetrics(label, PresentationFonts.fontRenderContext.get()).getAscent();
		// Centres the label over the line: left * 2 + length over 2 is the line's midpoint, and
		// half the text width is taken off it.
		int fontX = (int) ((left * 2 + length - bounds.getWidth()) / 2);
		g.setColor(Color.WHITE);
		// The white box reaches 2 px past the text on each side and spans the ascent above the
		// baseline at y - 2.
		g.fillRect(fontX - 2, y - 2 - ascent, (int) bounds.getWidth() + 4, ascent + 1);
		g.setColor(Color.BLACK);
		g.setFont(font);
		g.drawString(label, fontX, y - 2);
		g.dispose();
		// Only columns at least 3 px inside each end and rows above the line are compared, which
		// keeps the end ticks out of the comparison.
		for (int x = left + 3; x <= right - 3; x++) {
			for (int row = 0; row < y - 1; row++) {
				assertEquals(label + " at " + x + ", " + row, expected.getRGB(x, row), image.getRGB(x, row));
			}
		}
	}

	@Test
	public void rulerIsRoundedToOneDigitAndPlacedBottomRight() {
		// 1:100000 at 3272 px/m: 80 px are 2445 m, shown as 2 km over 65 px.
		assertRuler(100000, 65, "2 km");
		// 1:2000: 80 px are 48.9 m, shown as 50 m over 82 px.
		assertRuler(2000, 82, "50 m");
	}

	@Test
	public void callersGraphicsSettingsComeBackUnchanged() {
		// The caller's colour, stroke and font are distinct objects, so assertSame proves the very
		// same objects were put back.
		BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Color color = new Color(10, 20, 30);
		Stroke stroke = new BasicStroke(7);
		Font font = new Font(Font.SERIF, Font.BOLD, 31);
		g.setColor(color);
		g.setStroke(stroke);
		g.setFont(font);
		GISUtils.drawRuler(g, new Proj(100000, PPM) {}, W, H, 1);
		assertSame(color, g.getColor());
		assertSame(stroke, g.getStroke());
		assertSame(font, g.getFont());
		g.dispose();
	}

	@Test
	public void tooSmallImageIsLeftUntouched() {
		// too narrow for 65 px and two 10 px margins, and too low for the 10 px margin
		for (BufferedImage image : new BufferedImage[] { drawRuler(100000, 84, H), drawRuler(100000, W, 19) }) {
			// Every pixel must still be 0.
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					assertEquals(0, image.getRGB(x, y));
				}
			}
		}
		// 85 = 65 + 2 * 10 and 20 = 10 + 10, one pixel more each way, and the ruler is drawn.
		assertNotEquals(0, drawRuler(100000, 85, 20).getRGB(30, 10));
	}
}
