/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * Rotations around the X and Y axes of an element, given as the phantom presenter keeps them: the
 * turn about Y first, then the turn about X.
 */
public class PhantomAngleUpdate extends PresentationUpdate {
	private final double angleX, angleY;

	public PhantomAngleUpdate(Element3DHolder holder, double angleY, double angleX) {
		super(holder);
		this.angleX = angleX;
		this.angleY = angleY;
	}

	@Override
	void applyTo(Element3D_xjal element) {
		element.setAngles(angleX, angleY);
	}
}
