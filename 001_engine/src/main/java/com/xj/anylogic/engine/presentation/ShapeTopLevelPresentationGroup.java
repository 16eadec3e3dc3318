package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.Messages;

import java.util.ArrayList;

/**
 * Top-level shape group of a presentable.
 */
public class ShapeTopLevelPresentationGroup extends Shape3DGroup {
	private static final long serialVersionUID = -5725917056554505864L;

	private ShapeEmbeddedObjectPresentation owner;

	private final Configuration3D configuration3D;

	/**
	 * Creates a top-level shape group.
	 * @param p the presentable
	 * @param clickable whether actions of this group's children should be executed
	 * @param x x-coordinate on screen
	 * @param y y-coordinate on screen
	 * @param angle rotation angle
	 * @param scale scale
	 * @param presentationObjects the contents
	 */
	public ShapeTopLevelPresentationGroup(Presentable p, boolean clickable, double x, double y, double angle, double scale, Object... presentationObjects) {
		super(p, clickable, x, y, angle, scale, presentationObjects);
		
		if (p instanceof ActiveObject) {
			this.owner = ((ActiveObject) p).getOwnerShape();
			this.configuration3D = new Configuration3D(this);
		} else {
			this.configuration3D = null;
		}
	}

	@Override
	public void add(int shapeID) {
		addShapeAt(shapeID);
	}

	@Override
	public boolean remove(int shapeID) {
		return removeShapeAt(shapeID);
	}
	
	/**
	 * @see ShapeGroup#getShapes()
	 */
	@Override
	public ArrayList<Object> getShapes() {
		return super.getShapes();
	}

	@Override
	final void setGroup(ShapeGroup group) {
		throw new UnsupportedOperationException(String.format(Messages.GROUP_NOT_SUPPORTED, ShapeEmbeddedObjectPresentation.class.getSimpleName()));
	}
	
	/**
	 * Returns the parent shape, which is a top-level object
	 * @return the parent shape
	 */
	public ShapeEmbeddedObjectPresentation getOwner() {
		return this.owner;
	}
	
	/**
	 * Returns configuration of 3D settings 
	 */
	public Configuration3D getConfiguration3D() {
		return configuration3D;
	}

	@Override
	final void prepareDraw(Panel p, boolean clickOnly) {
		if (groupPresentable instanceof ActiveObject) {
			configuration3D.applyTo(p, clickOnly);
			super.prepareDraw(p, clickOnly);
		}
	}

	/**
	 * Marks the 3D state of the shapes again when the panel starts showing this group.
	 */
	final void initialize() {
		invalidate();
	}

    /**
     * Internal use only.
     * @param target target parent presentation shape
     */
	public void setOwner_xjal(ShapeEmbeddedObjectPresentation target) {
		if (owner == target) {
			return;
		}
		if (groupPresentable instanceof ActiveObject) {
            transform.onShapeChanged(owner, target);
			this.owner = target;
		} else {
			throw new RuntimeException(Messages.OWNER_CHANGE_NOT_SUPPORTED);
		}
	}
}
