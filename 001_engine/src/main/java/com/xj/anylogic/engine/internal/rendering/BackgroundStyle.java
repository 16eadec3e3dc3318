/*
 * Part of a plain stand-in for a 3D renderer, which is not rebuilt here: the style is only kept as a scene setting.
 */
package com.xj.anylogic.engine.internal.rendering;

import java.awt.Color;

/**
 * Background of the 3D scene.
 */
public class BackgroundStyle {
	private final Color color;

	public BackgroundStyle(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
