/*
 * Stand-in for the OpenMap projection classes (com.bbn.openmap.proj), which no registry serves.
 * Only what the engine calls is here.
 */
package com.bbn.openmap.proj;

/**
 * Constants of the planet and the screen a map is drawn for.
 */
public final class Planet {

	private Planet() {
	}

	/**
	 * Pixels per metre of a screen of about 83 pixels per inch (83.1 / 0.0254), used when a
	 * projection gives no density of its own.
	 */
	public static int defaultPixelsPerMeter = 3272;
}
