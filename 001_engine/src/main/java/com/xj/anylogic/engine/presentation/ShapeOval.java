package com.xj.anylogic.engine.presentation;

/**
 * An oval centred at (x, y) with the given width and height: the properties {@link ShapeArc} draws
 * and hit-tests with.
 */
public abstract class ShapeOval extends Shape {

	private static final long serialVersionUID = -6790398785373758307L;

	/** fill and line colour: a {@link java.awt.Paint} or <code>null</code> for none */
	protected Object fillColor = null;
	protected Object lineColor = UtilitiesColor.BLACK;
	protected double width = 20;
	protected double height = 20;
	protected float lineWidth = 1;
	/** 0 open, 1 chord, 2 pie (arcs only) */
	protected int endPointsType = 0;
}
