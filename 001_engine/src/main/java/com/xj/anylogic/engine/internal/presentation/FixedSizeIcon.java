package com.xj.anylogic.engine.internal.presentation;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Empty icon with the size of another icon. Used to reserve space.
 */
public final class FixedSizeIcon implements Icon {
	private final int width, height;
	public FixedSizeIcon(Icon icon)
	{
		// The size is captured once; later changes to the source icon are not reflected.
		width = icon.getIconWidth();
		height = icon.getIconHeight();
	}
	@Override
	public final int getIconHeight()
	{
		return height;
	}
	@Override
	public final int getIconWidth()
	{
		return width;
	}
	/**
	 * paintIcon draws nothing, so the icon only reserves space.
	 */
	@Override
	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
	}
}
