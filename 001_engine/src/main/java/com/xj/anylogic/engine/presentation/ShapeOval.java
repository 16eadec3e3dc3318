package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * An oval centred at (x, y) with the given width and height.
 */
public class ShapeOval extends Shape {

	private static final long serialVersionUID = -6790398785373758307L;

	/** fill and line colour: a {@link java.awt.Paint} or <code>null</code> for none */
	protected Object fillColor = null;
	protected Object lineColor = UtilitiesColor.BLACK;
	protected double width = 20;
	protected double height = 20;
	protected float lineWidth = 1;
	/** 0 open, 1 chord, 2 pie (arcs only) */
	protected int endPointsType = 0;

	public ShapeOval() {
	}

	@Override
	public boolean onClickAt(double x, double y, boolean clickOnly) {
		if (!canHandleClick(clickOnly)) {
			clicked = false;
			return false;
		}
		double localX = PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double localY = PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		if (clicked = PresentationFonts.arcContains(localX, localY, width, height, 0, 2 * Math.PI)) {
			return onClick(localX, localY);
		}
		return false;
	}

	@Override
	public boolean contains(double x, double y) {
		return PresentationFonts.arcContains(PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX),
				PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY), width, height, 0, 2 * Math.PI);
	}

	@Override
	public void draw(Panel parent, Graphics2D g, AffineTransform parentTransform, boolean clickOnly) {
		if (!isRenderable(clickOnly)) {
			return;
		}
		PresentationFonts.drawArc(g, parentTransform, x, y, rotation, scaleX, scaleY, fillColor, lineColor, width, height, 0, 2 * Math.PI, lineWidth, 1);
	}
}
