/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

import java.awt.Color;

/**
 * The colour and attenuation parameters of a light; the short form carries the parameters only and
 * keeps the colour the element has.
 */
public class LightUpdate extends PresentationUpdate {
	private final boolean full;
	private final Color color;
	private final double[] parameters;

	public LightUpdate(Element3DHolder holder, Color color, double[] parameters) {
		super(holder);
		this.full = true;
		this.color = color;
		this.parameters = parameters.clone();
	}

	public LightUpdate(Element3DHolder holder, double[] parameters) {
		super(holder);
		this.full = false;
		this.color = null;
		this.parameters = parameters.clone();
	}

	@Override
	void applyTo(Element3D_xjal element) {
		if (full) {
			element.setLightColor(color);
		}
		element.setLightParameters(parameters);
	}
}
