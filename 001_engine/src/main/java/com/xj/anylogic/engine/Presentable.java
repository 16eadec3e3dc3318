package com.xj.anylogic.engine;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Presentation;
import com.xj.anylogic.engine.presentation.Shape;

/**
 * Something the animation panel can show: an experiment page or an active object. The model's
 * generated code overrides the shape hooks below; the defaults describe no shapes.
 */
public abstract class Presentable implements Serializable {

	public abstract Engine getEngine();

	public Presentation getPresentation() {
		return getEngine() == null ? null : getEngine().getPresentation();
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/** The shape with the given id: 0 the presentation group, -1 the icon. */
	public Object getPersistentShape(int shapeID) {
		return null;
	}

	public void executeShapeControlAction(int shapeID, int index) {
	}

	public void executeShapeControlAction(int shapeID, int index, double value) {
	}

	public void executeShapeControlAction(int shapeID, int index, String value) {
	}

	public Color getShapeFillColor(int shapeID) {
		return null;
	}

	public Color getShapeFillColor(int shapeID, int index) {
		return null;
	}

	public Color getShapeLineColor(int shapeID, int index) {
		return null;
	}

	public Font getShapeFont(int shapeID, int index) {
		return null;
	}

	public String getShapeText(int shapeID, int index) {
		return null;
	}

	public int getShapeControlValueType(int shapeID, int index) {
		return 0;
	}

	public double getShapeControlMinimum(int shapeID, int index) {
		return 0;
	}

	public double getShapeControlMaximum(int shapeID, int index) {
		return 100;
	}

	public double getShapeControlDefaultValueDouble(int shapeID, int index) {
		return 0;
	}

	public String getShapeControlDefaultValueString(int shapeID, int index) {
		return "";
	}

	public boolean isShapeControlVertical(int shapeID, int index) {
		return false;
	}

	/** Draws the presentation group (persistent shape 0). */
	public void drawPresentation(Panel panel, Graphics2D g, boolean publicOnly) {
		Object shape = getPersistentShape(0);
		if (shape instanceof Shape) {
			((Shape) shape).draw(panel, g, g.getTransform(), publicOnly);
		}
	}

	/** Draws the model's own elements; an experiment page has none. */
	public void drawModel(Panel panel, Graphics2D g, boolean publicOnly) {
	}

	/** Handles a click at a model point that no shape took. */
	public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean publicOnly) {
		return false;
	}
}
