/*
 * Tests two window helpers on real AWT objects, so a display is needed. fitToScreen shrinks and
 * moves a frame into the screen's usable area only when the frame does not fit, and its return
 * value says whether it changed anything. FixedSizeIcon takes the wrapped icon's size but paints
 * nothing.
 */
package com.xj.anylogic.engine.internal.presentation;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * Needs a display (run under Xvfb).
 */
public class WindowUtilsTest {

	@Test
	public void fitToScreenShrinksAndMovesOnlyAWindowTooLarge() {
		Frame frame = new Frame();
		try {
			Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			// The usable area is the screen minus its insets, such as task bars.
			Insets insets = frame.getToolkit().getScreenInsets(frame.getGraphicsConfiguration());
			Rectangle usable = new Rectangle(insets.left, insets.top, screen.width - insets.left - insets.right,
					screen.height - insets.top - insets.bottom);
			// Starts left of the screen and larger than it in both directions.
			frame.setBounds(-40, 30, screen.width + 200, screen.height + 100);
			assertTrue(WindowUtils.fitToScreen(frame));
			assertEquals(usable, frame.getBounds());

			Rectangle small = new Rectangle(usable.x + 10, usable.y + 20, 120, 80);
			frame.setBounds(small);
			// A frame already inside the usable area makes fitToScreen return false and keeps its
			// bounds.
			assertFalse(WindowUtils.fitToScreen(frame));
			assertEquals(small, frame.getBounds());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void fixedSizeIconTakesTheSizeAndPaintsNothing() {
		FixedSizeIcon icon = new FixedSizeIcon(new ImageIcon(new BufferedImage(13, 7, BufferedImage.TYPE_INT_RGB)));
		assertEquals(13, icon.getIconWidth());
		assertEquals(7, icon.getIconHeight());
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		// Painting with a null component onto a transparent image must leave every pixel 0.
		icon.paintIcon(null, image.getGraphics(), 2, 3);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				assertEquals(0, image.getRGB(x, y));
			}
		}
	}
}
