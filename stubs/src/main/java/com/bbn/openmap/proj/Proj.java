/*
 * Stand-in for the OpenMap projection classes (com.bbn.openmap.proj), which no registry serves.
 * Only what the engine calls is here.
 */
package com.bbn.openmap.proj;

/**
 * Base of the concrete projections: keeps the scale and the screen's pixels per metre.
 */
public abstract class Proj implements Projection {

	protected Proj(float scale, int pixelsPerMeter) {
		this.scale = scale;
		this.pixelsPerMeter = pixelsPerMeter;
	}

	@Override
	public float getScale() {
		return scale;
	}

	/**
	 * @return the pixels per metre of the screen the map is drawn on.
	 */
	public int getPPM() {
		return pixelsPerMeter;
	}

	protected float scale;

	protected int pixelsPerMeter;
}
