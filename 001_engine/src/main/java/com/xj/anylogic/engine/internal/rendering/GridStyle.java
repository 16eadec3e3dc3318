/*
 * Part of a plain stand-in for a 3D renderer, which is not rebuilt here: the style is only kept as a scene setting.
 */
package com.xj.anylogic.engine.internal.rendering;

import java.awt.Color;

/**
 * Grid of the 3D scene: line colour (null for no grid), the background behind it and the spacing.
 */
public class GridStyle {
	private final Color color;
	private final Color backgroundColor;
	private final float spacing;

	public GridStyle(Color color, Color backgroundColor, float spacing) {
		this.color = color;
		this.backgroundColor = backgroundColor;
		this.spacing = spacing;
	}

	public Color getColor() {
		return color;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}
}
