/*
 * Part of a plain stand-in for a 3D renderer, which is not rebuilt here: the element only keeps what
 * the updates set on it.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentableHolder;

import java.awt.Color;

/**
 * The element of the 3D scene that shows a 2D item (its holder).
 */
public class Element3D_xjal {
	Shape parent;
	boolean visible = true;
	/** Rotation is around the Z axis. */
	double x, y, z, rotation;
	/** Turns about the X and Y axes. */
	double angleX, angleY;
	double scaleX = 1, scaleY = 1, scaleZ = 1;
	private PresentableHolder innerShape;
	private Color lightColor;
	private double[] lightParameters;

	public void setParent(Shape parent) {
		this.parent = parent;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setTransform(double x, double y, double z, double scaleX, double scaleY, double scaleZ, double rotation) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
		this.rotation = rotation;
	}

	public void setAngles(double angleX, double angleY) {
		this.angleX = angleX;
		this.angleY = angleY;
	}

	public void setInnerShape(PresentableHolder innerShape) {
		this.innerShape = innerShape;
	}

	public void setLightColor(Color lightColor) {
		this.lightColor = lightColor;
	}

	public void setLightParameters(double[] lightParameters) {
		this.lightParameters = lightParameters;
	}
}
