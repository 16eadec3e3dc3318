/*
 * Wraps one shape so it can be placed, scaled and rotated in 3D through a PhantomPresenter, while
 * 2D drawing and click tests pass through to the wrapped shape. Drawing and hit testing map points
 * into the phantom's local frame with the inherited x, y, rotation and scale fields, then
 * delegate. prepareDraw prepares the wrapped shape before updating the phantom's own presenter,
 * handing this phantom's presentable to a wrapped PresentableHolder that has none. Position,
 * scale, rotation and visibility setters go through the presenter.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Locatable3D;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.presentation.PresentableHolder;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Shape wrapper used to transform the wrapped shape in 3D.
 * 
 */
public class Shape3DPhantom extends Shape implements Locatable3D, PresentableHolder {

	private static final long serialVersionUID = 8618579946916385176L;

	private PhantomPresenter transform;
	
	Shape shape;
	
	/**
	 * Transient, so null after deserialization until setContextReference_xjal runs again;
	 * getPresentable uses it only when the group gives none.
	 */
	private transient Presentable contextPresentable;
	
	/**
	 * depth becomes the 2D rotation and z the presenter's rotation field, which getZ returns.
	 */
	public Shape3DPhantom(boolean clickable, double x, double y, double z, double depth, Shape s) {
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.rotation = depth;
		this.transform = new PhantomPresenter(this);
		this.transform.rotation = z;
		this.shape = s;
	}
	
	/**
	 * With no wrapped shape, isRenderable, canHandleClick and contains all give false until
	 * setShape is called.
	 */
	public Shape3DPhantom() {
		this.transform = new PhantomPresenter(this);
	}
	
	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		// Works on the phantom held by the presenter; phantomDirty rises when the old or new shape
		// is a PresentableHolder, so swapping a plain shape for a Shape3DGroup sets it and
		// swapping two plain shapes does not, while the same reference changes nothing.
		Shape3DPhantom phantom = transform.shape;
		if(shape != phantom.shape) {
			transform.phantomDirty |= phantom.shape instanceof PresentableHolder || shape instanceof PresentableHolder; 
			phantom.shape = shape;
		}
	}

	@Override
	protected final boolean isRenderable(boolean clickOnly) {
		// The wrapped shape must be renderable too, so hiding it hides the phantom.
		return super.isRenderable(clickOnly) && transform.scale != 0 && shape != null && shape.isRenderable(clickOnly);
	}
	
	@Override
	public void draw(Panel parent, Graphics2D g, AffineTransform parentTransform, boolean clickOnly) {
		
		if(!isRenderable(clickOnly)) {
			return;
		}
		
		PresentationFonts.applyTransform(g, parentTransform, x, y, rotation, scaleX, scaleY);
		// After applyTransform, g's current transform is the phantom's accumulated one and serves
		// as the wrapped shape's parent transform.
		shape.draw(parent, g, g.getTransform(), clickOnly);
	}

	@Override
	final void prepareDraw(Panel panel, boolean clickOnly) {
		// Nothing to do when there is no 3D element and the wrapped shape, possibly null, is not a
		// PresentableHolder.
		if(get3DElement_xjal() == null && !(shape instanceof PresentableHolder) ) return;
		if(isRenderable(clickOnly) && shape instanceof PresentableHolder && shape.getPresentable() == null && getPresentable() != null) {
			((PresentableHolder) shape).setContextReference_xjal(getPresentable()); // pass the context on to the wrapped shape
		}
		if (shape != null) shape.prepareDraw(panel, clickOnly);
		transform.updatePresentation(panel, clickOnly);
	}
	
	@Override
	public boolean canHandleClick(boolean clickOnly) {
		return super.canHandleClick(clickOnly) && shape != null;
	}
	
	@Override
	public boolean onClickAt(double x, double y, boolean clickOnly) {

		if (!canHandleClick(clickOnly)) {
			clicked = false;
			return false;
		}
		double translatedX, translatedY;
		
		translatedX = PresentationFonts.toLocalX(x, y, this.x, this.y, this.rotation, scaleX);
		translatedY = PresentationFonts.toLocalY(x, y, this.x, this.y, this.rotation, scaleY);
		// The wrapped shape's clicked flag is copied, so the phantom mirrors its hit state.
		boolean handled = shape.onClickAt(translatedX, translatedY, clickOnly);
		clicked = shape.clicked;
		return handled;
	}
	
	@Override
	public boolean contains(double x, double y) {
		if (shape == null) {
			return false;
		}
		double translatedX, translatedY;
		
		translatedX = PresentationFonts.toLocalX(x, y, this.x, this.y, this.rotation, scaleX);
		translatedY = PresentationFonts.toLocalY(x, y, this.x, this.y, this.rotation, scaleY);
		return shape.contains(translatedX, translatedY);
	}
	@Override
	public final Shape3DPhantom clone() {
		return (Shape3DPhantom)super.clone();
	}

	@Override
	protected final Shape cloneWithGroup(ShapeGroup group) {
		Shape3DPhantom cloned = (Shape3DPhantom)super.cloneWithGroup(group);
		// Object.clone is shallow, so the copy gets a new presenter but shares the same wrapped
		// shape object.
		cloned.transform = new PhantomPresenter(cloned, transform);
		return cloned;
	}
	
	@Override
	public void setX(double x) {
		transform.setX(x);
	}

	@Override
	public void setY(double y) {
		transform.setY(y);
	}

	public void setZ(double z) {
		transform.setRotation(z);
	}
	
	@Override
	public double getZ() {
		return transform.rotation;
	}
	
	@Override
	public double getZOffset() {
		return transform.getBaseRotation();
	}
	
	@Override
	public void setPos(double x, double y) {
		transform.setPosition(x, y);
	}
	public void setPos(double x, double y, double z) {
		transform.setPositionAndRotation(x, y, z);
	}

	@Override
	public void setScale(double ratio) {
		transform.setUniformSize(ratio);
	}

	@Override
	public void setScale(double ratioX, double ratioY) {
		transform.setSize(ratioX, ratioY);
	}
	
	@Override
	public void setScaleX(double ratioX) {
		transform.setWidth(ratioX);
	}

	@Override
	public void setScaleY(double ratioY) {
		transform.setHeight(ratioY);
	}

	public void setScaleZ(double ratioZ){
		transform.setScale(ratioZ);
	}
	
	public double getScaleZ() {
		return transform.scale;
	}
	
	@Override
	public void setRotation(double rotation) {
		setRotationZ(rotation);
	}
	
	public void setRotationZ(double depth) {
		transform.setDepth(depth);
	}
	
	public void setRotationY(double angle) {
		// Stored in angleX, which getRotationY reads back; setRotationX pairs with angleY the same
		// way, and angleDirty is set only on change.
		if (transform.angleX != angle) {
			transform.angleX = angle;
			transform.angleDirty = true;
		}
	}
	
	public void setRotationX(double angle) {
		if (transform.angleY != angle) {
			transform.angleY = angle;
			transform.angleDirty = true;
		}
	}
		
	@Override
	public double getRotation(){
		return super.getRotation();
	}
	
	public double getRotationZ() {
		return getRotation();
	}
	
	public double getRotationY() {
		return transform.angleX;
	}
	
	public double getRotationX() {
		return transform.angleY;
	}
	
	@Override
	public void setVisible(boolean visible) {
		transform.setVisible(visible);
	}

	@Override
	final void setGroup(ShapeGroup group) {
		// The old group is read before super.setGroup replaces it, so the presenter is told both.
		transform.onShapeChanged(getGroup(), group);
		super.setGroup(group);
	}
	
	@Override
	public Presentable getPresentable() {
		// Falls back to the context set by setContextReference_xjal, for example by an outer
		// phantom's prepareDraw.
		Presentable presentable = super.getPresentable();
		return presentable != null ? presentable : contextPresentable;
	}
	
	@Override
	public void setContextReference_xjal(Presentable contextPresentable) {
		this.contextPresentable = contextPresentable;
	}

	@Override
	public Element3D_xjal get3DElement_xjal() {
		return transform.element3D;
	}

	@Override
	public void set3DElement_xjal(Element3D_xjal element) {
		transform.element3D = element;	
	}

	@Override
	final ShapePresenter<?> getState() {
		return transform;
	}
}
