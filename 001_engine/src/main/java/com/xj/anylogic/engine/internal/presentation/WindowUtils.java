/*
 * Keeps a window within the usable screen area, meaning the screen size less the screen insets and
 * an optional extra margin. The window is shrunk first and then moved, so the move uses the
 * already clamped size; in a headless environment nothing changes.
 */
package com.xj.anylogic.engine.internal.presentation;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

public final class WindowUtils
{
	private WindowUtils()
	{
	}

	public static boolean fitToScreen(Window w)
	{
		return fitToScreen(w, null);
	}
	/**
	 * Fits window on screen.
	 * @param w Window to fit.
	 * @param margin Additional insets to preserve (e.g. taskbars).
	 * @return true if the window was resized.
	 */
	public static boolean fitToScreen(Window w, Insets margin)
	{
		if (GraphicsEnvironment.isHeadless())
			return false;
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets insets = w.getToolkit().getScreenInsets(w.getGraphicsConfiguration());
		// The margin adds to the screen insets, so both stay free.
		if (margin != null)
		{
			insets.bottom	+= margin.bottom;
			insets.left		+= margin.left;
			insets.right	+= margin.right;
			insets.top		+= margin.top;
		}
		boolean resized = false;
		Dimension size = (Dimension)scrSize.clone();
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;
		// Each dimension keeps the window's own value when the free space is larger; otherwise it
		// takes the free size and marks a resize.
		if (size.width > w.getWidth())
			size.width = w.getWidth();
		else
			resized = true;
		if (size.height > w.getHeight())
			size.height = w.getHeight();
		else
			resized = true;
		if (resized)
			w.setSize(size);

		boolean relocated = false;
		Point loc = w.getLocation();
		final int screenX0 = scrSize.width - insets.right;
		if (loc.x < insets.left)
		{
			loc.x = insets.left;
			relocated = true;
		}
		else
		if (loc.x + size.width > screenX0)
		{
			// For example, a 1920-pixel screen with no right inset and a 400-wide window at x 1800
			// gives x 1520.
			loc.x = screenX0 - size.width;
			relocated = true;
		}
		final int screenY0 = scrSize.height - insets.bottom;
		if (loc.y < insets.top)
		{
			loc.y = insets.top;
			relocated = true;
		}
		else
		if (loc.y + size.height > screenY0)
		{
			loc.y = screenY0 - size.height;
			relocated = true;
		}
		if (relocated)
			w.setLocation(loc);
		// Only resizing is reported; a move alone returns false.
		return resized;
	}
}
