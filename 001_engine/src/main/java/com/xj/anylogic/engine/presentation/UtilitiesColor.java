package com.xj.anylogic.engine.presentation;

import java.awt.Color;

/**
 * Colours used by the presentation and by generated model code.
 */
public final class UtilitiesColor {

	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color GOLD = new Color(255, 215, 0);

	/**
	 * Marks "the system colour of the control". It is compared by identity, so a control given this
	 * very object keeps the default look of its Swing component.
	 */
	public static final Color CONTROL_DEFAULT = new Color(238, 238, 238);

	private UtilitiesColor() {
	}
}
