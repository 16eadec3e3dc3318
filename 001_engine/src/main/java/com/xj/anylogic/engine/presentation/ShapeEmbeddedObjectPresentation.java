package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentableHolder;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * The public presentation of an embedded object shown inside its owner's presentation: draws the
 * object's top-level group (only its clickable shapes) at this shape's position, rotation and
 * scale, and passes clicks on to it.
 */
public class ShapeEmbeddedObjectPresentation extends Shape implements PresentableHolder {

	private static final long serialVersionUID = -6339126720651590473L;

	/** The embedded object */
	private final ActiveObject object;

	private final double z;

	/** Whether the shape is in a group, so the object's presentation is shown through it */
	boolean attached;

	private transient Element3D_xjal element3D;

	/**
	 * Creates the presentation of an embedded object.
	 * @param clickable whether it takes clicks
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param z z-coordinate
	 * @param rotation rotation angle
	 * @param object the embedded object
	 */
	public ShapeEmbeddedObjectPresentation(boolean clickable, double x, double y, double z, double rotation, ActiveObject object) {
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotation;
		this.object = object;
	}

	public double getZ() {
		return z;
	}

	public double getScaleZ() {
		return 1;
	}

	@Override
	void setGroup(ShapeGroup group) {
		super.setGroup(group);
		attached = group != null;
	}

	@Override
	public void restoreOwner(Object owner) {
		super.restoreOwner(owner);
		attached = getGroup() != null;
	}

	/**
	 * @return the top-level group of the object, linked to this shape
	 */
	private ShapeTopLevelPresentationGroup objectGroup() {
		Object shape = object.getPersistentShape(0);
		if (!(shape instanceof ShapeTopLevelPresentationGroup)) {
			return null;
		}
		ShapeTopLevelPresentationGroup group = (ShapeTopLevelPresentationGroup) shape;
		if (group.getOwner() != this) {
			group.setOwner_xjal(this);
		}
		return group;
	}

	@Override
	public void draw(Panel parent, Graphics2D g, AffineTransform parentTransform, boolean clickOnly) {
		ShapeTopLevelPresentationGroup group;
		if (!isRenderable(clickOnly) || (group = objectGroup()) == null) {
			return;
		}
		PresentationFonts.applyTransform(g, parentTransform, x, y, rotation, scaleX, scaleY);
		group.draw(parent, g, g.getTransform(), true);
		g.setTransform(parentTransform);
	}

	@Override
	public boolean onClickAt(double x, double y, boolean clickOnly) {
		ShapeTopLevelPresentationGroup group;
		if (!canHandleClick(clickOnly) || (group = objectGroup()) == null) {
			clicked = false;
			return false;
		}
		double localX = PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double localY = PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		boolean handled = group.onClickAt(localX, localY, true);
		clicked = group.clicked;
		return handled;
	}

	@Override
	public boolean contains(double x, double y) {
		ShapeTopLevelPresentationGroup group = objectGroup();
		return group != null && group.contains(PresentationFonts.toLocalX(x, y, this.x, this.y, rotation, scaleX),
				PresentationFonts.toLocalY(x, y, this.x, this.y, rotation, scaleY));
	}

	@Override
	public void setContextReference_xjal(Presentable contextReference) {
	}

	@Override
	public Element3D_xjal get3DElement_xjal() {
		return element3D;
	}

	@Override
	public void set3DElement_xjal(Element3D_xjal element) {
		this.element3D = element;
	}
}
