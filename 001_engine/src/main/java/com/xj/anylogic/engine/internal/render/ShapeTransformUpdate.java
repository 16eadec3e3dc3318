/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * Position, z, scale along the three axes and rotation around Z of an element.
 */
public class ShapeTransformUpdate extends PresentationUpdate {
	private final double x, y, z, scaleX, scaleY, scaleZ, rotation;

	public ShapeTransformUpdate(Element3DHolder holder, double x, double y, double z, double scaleX, double scaleY, double scaleZ, double rotation) {
		super(holder);
		this.x = x;
		this.y = y;
		this.z = z;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
		this.rotation = rotation;
	}

	@Override
	void applyTo(Element3D_xjal element) {
		element.setTransform(x, y, z, scaleX, scaleY, scaleZ, rotation);
	}
}
