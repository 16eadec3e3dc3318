package com.xj.anylogic.engine;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Small helpers the engine and the models share.
 */
public final class Utilities {

	private Utilities() {
	}

	/** A number as short text: whole values without a fraction (2.0 gives "2"). */
	public static String format(double value) {
		if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}

	public static double limit(double min, double value, double max) {
		return value < min ? min : value > max ? max : value;
	}

	public static void copyToClipboard(String text) {
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

}
