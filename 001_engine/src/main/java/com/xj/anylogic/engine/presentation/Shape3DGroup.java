/*
 * Groups 2D shapes, cameras and lights into one unit that also carries a 3D transform held in a
 * GroupPresenter. Position, scale, rotation and visibility setters go to that presenter, while 2D
 * drawing and click tests still map points with the inherited x, y, rotation and scale fields.
 * Before drawing, prepareDraw updates the presenter, prepares child shapes and 3D replicated
 * shapes, then queues light changes on the panel's frame manager. invalidate spreads dirty marks
 * down to children and lights, and cloning gives the copy its own presenter and cloned lights.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Locatable3D;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.render.LightUpdate;
import com.xj.anylogic.engine.internal.render.PresentationUpdate;
import com.xj.anylogic.engine.internal.render.ShapeDetachUpdate;
import com.xj.anylogic.engine.internal.render.UpdateBatch;
import com.xj.anylogic.engine.internal.presentation.Element3DShape;
import com.xj.anylogic.engine.internal.presentation.PresentableHolder;
import com.xj.anylogic.engine.internal.presentation.PresentationFonts;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shape group wrapper used to group groups of two-dimensional shapes into three-dimensional shape group.
 * 
 */
public class Shape3DGroup extends ShapeGroup implements Locatable3D, PresentableHolder {

	private static final long serialVersionUID = -5288480913215328193L;
	/**
	 * Attached light sources.
	 */
	private List<Light3D> lights;
	/**
	 *  The holder of the 3D transformation of the group
	 */
	GroupPresenter transform = new GroupPresenter(this);
	
	public Shape3DGroup(Presentable c){
		super(c);
	}
	
	/**
	 * Creates 3D group wrapper for two-dimensional shapes group.
	 * @param c - Presentable context
	 * @param clickable - is group clickable
	 * @param x - X-position of the group
	 * @param y - Y-position of the group
	 * @param z - Z-position of the group
	 * @param depth - rotation of the group around Z-axis
	 * @param shapes - the shapes of the group
	 */
	public Shape3DGroup(Presentable c, boolean clickable, double x, double y, double z, double depth, Object... shapes){
		// ShapeGroup receives depth as its rotation argument, while z goes into the presenter's
		// rotation field, which getZ reads. Field initializers run only after this super call, so
		// transform is created afterwards, but lights added through addChild during the call are
		// kept because lights has no initializer.
		super(c, clickable, x, y, depth, shapes);
		this.transform.rotation = z;
	}
	
	/**
	 * Cameras take this group as their owner and lights go into the lights list. Every other
	 * object is added as in any group.
	 */
	@Override
	final void addChild(Object shape) {
		// Cameras only get this group as owner and are not passed to super.addChild; lights go to
		// the separate lights list.
		if (shape instanceof Camera3D) {
			((Camera3D)shape).setGroup(this);
		} else if (shape instanceof Light3D) {
			add((Light3D)shape);
		} else {
			super.addChild(shape);
		}
	}
	
	@Override
	public ArrayList<Object> getShapes() {
		return super.getShapes();
	}
	
	/**
	 * Returns the object represented as shape at specified <b>index</b> inside the group instance.
	 * @param index - index of the object
	 * @return object representing 2d-shape
	 */
	@Override
	public Object get(int index) {
		return super.get(index);
	}

	
	public void add(Light3D light) {
		// Created lazily with capacity 1; null means no lights, and every other method that uses
		// the list checks for it.
		if (lights == null) {
			lights = new ArrayList<Light3D>(1);
		}
		lights.add(light);
		light.setGroup(this);
	}
	
	public boolean remove(Light3D light) {
		if (lights == null) {
			return false;
		}
		boolean removed = lights.remove(light);
		// The owner is cleared only if the light was really in the list, so removing a light of
		// another group leaves it linked there.
		if (removed) {
			light.setGroup(null);
		}
		return removed;
	}
	
	@Override
	public void add(int index) {
		// Index-based adding is closed to callers; package code goes through addShapeAt to reach
		// ShapeGroup.add.
		throw new UnsupportedOperationException(Messages.ADD_UNSUPPORTED);
	}
	
	final void addShapeAt(int index) {
		super.add(index);
	}
	
	/**
	 * Not supported by this group.
	 * @param idx - index to remove the object from
	 * @return always false
	 */
	@Override
	public boolean remove(int idx) {
		// Nothing is removed; removeShapeAt is the package route to the real removal.
		return false;
	}
	
	final boolean removeShapeAt(int index) {
		return super.remove(index);
	}
	
	@Override
	protected final boolean isRenderable(boolean clickOnly) {
		// A presenter Z scale of 0 hides the group, just as scaleX or scaleY of 0 do in
		// Shape.isRenderable.
		return super.isRenderable(clickOnly) && transform.scale != 0;
	}
	
	@Override
	public void draw(Panel parent, Graphics2D g, AffineTransform parentTransform, boolean clickOnly) {
		
		if(!isRenderable(clickOnly)) {
			return;
		}
		
		// g's transform is changed in place to the group's 2D placement, so drawShapes and onDraw
		// work in local coordinates; it is not restored here.
		PresentationFonts.applyTransform(g, parentTransform, x, y, rotation, scaleX, scaleY);
		drawShapes(parent, g, clickOnly);
		onDraw(parent, g);
	}

	@Override
	void prepareDraw(Panel panel, boolean clickOnly) {
		// Stops when the presenter reports no update, when the group is not renderable, or when
		// setOwner gave it an owner other than the presenter's shape; children and lights then
		// stay unprepared for this pass.
		if(!transform.updatePresentation(panel, clickOnly) || !isRenderable(clickOnly) || (transform.owner != null && transform.owner != transform.shape) ) return;
		for (Object e : shapes) {
			if (e instanceof Shape) {
				((Shape) e).prepareDraw(panel, clickOnly);
			} else if (e instanceof ReplicatedShape) {
				ReplicatedShape replicated = (ReplicatedShape) e;
				// only replicated 3D shapes are prepared
				if (!replicated.shapes.isEmpty() && replicated.shapes.get(0) instanceof Element3DShape) {
					for (Iterator<?> it = replicated.shapes.iterator(); it.hasNext();) {
						((Shape) it.next()).prepareDraw(panel, clickOnly);
					}
				}
			}
		}
		if (lights != null) {
			for (Light3D light : lights) {
				FrameManager frameManager = panel.getFrameManager();
				// Skips a light when there is no frame manager, when only clickable shapes count
				// and the light is not clickable, or when it belongs to another presentable than
				// the panel; a detach update is queued only if a frame manager exists.
				if (frameManager == null || (clickOnly && !light.clickable) || !ShapePresenter.isSamePresentable(light, panel)) {
					if (frameManager != null) {
						frameManager.enqueue(new ShapeDetachUpdate(light));
					}
					continue;
				}
				// update runs before the dirty flags are read, so anything it changes is seen in
				// this same pass.
				light.update();
				// A light without a 3D element gets transform and light data together in one
				// batch, and its dirty flags are left untouched.
				if (light.element3D == null) {
					if (ShapePresenter.isSamePresentable(light, panel)) {
						frameManager.enqueue(new UpdateBatch(light, new PresentationUpdate[] { light.createTransformUpdate(), light.createLightUpdate() }));
					}
					continue;
				}
				if (light.transformDirty) {
					frameManager.enqueue(light.createTransformUpdate());
					light.transformDirty = false;
				}
				if (light.lightDirty) {
					frameManager.enqueue(light.createLightUpdate());
					light.lightDirty = false;
					// The full light update covers the parameters as well, so parametersDirty is
					// cleared and the LightUpdate below is not also sent.
					light.parametersDirty = false;
				}
				if (light.parametersDirty) {
					frameManager.enqueue(new LightUpdate(light, light.parameters));
					light.parametersDirty = false;
				}
			}
		}	
	}
	
	@Override
	final void invalidate() {
		// super.invalidate flags this group's presenter, found through getState, only when the
		// group is not clickable.
		super.invalidate();
		for (Object e : shapes) {
			if (e instanceof Shape) {
				((Shape) e).invalidate();
			} else if (e instanceof ReplicatedShape) {
				((ReplicatedShape) e).invalidate();
			}
		}
		if (lights != null) {
			for (Light3D light : lights) {
				// |= keeps an already set flag: a clickable light with transformDirty false stays
				// false, a non-clickable one becomes true.
				light.transformDirty |= !light.clickable;
			}
		}
	}
	
	@Override
	public boolean onClickAt(double x, double y, boolean clickOnly) {

		if (!canHandleClick(clickOnly)) {
			clicked = false;
			return false;
		}
		double translatedX, translatedY;
		// The local point uses scaleX for x and scaleY for y.
		translatedX = PresentationFonts.toLocalX(x, y, this.x, this.y, this.rotation, scaleX);
		translatedY = PresentationFonts.toLocalY(x, y, this.x, this.y, this.rotation, scaleY);
		if (dispatchClick(clickOnly, translatedX, translatedY)) {
			return true;
		}
		// When no child took the click but clicked is set, onClick gets the coordinates as passed
		// in, not the local ones.
		if (clicked) {
			return onClick(x, y);
		}
		return false;
	}
	
	@Override
	public boolean contains(double x, double y) {
		double translatedX, translatedY;
		translatedX = PresentationFonts.toLocalX(x, y, this.x, this.y, this.rotation, scaleX);
		translatedY = PresentationFonts.toLocalY(x, y, this.x, this.y, this.rotation, scaleY);
		return shapesContain(translatedX, translatedY);

	}
	@Override
	public final Shape3DGroup clone() {
		return (Shape3DGroup)super.clone();
	}

	@Override
	protected final Shape cloneWithGroup(ShapeGroup group) {
		Shape3DGroup cloned = (Shape3DGroup)super.cloneWithGroup(group);
		// Object.clone copies fields shallowly, so without these lines the copy would share this
		// presenter and light list; each light is cloned with the copy as its group.
		cloned.transform = new GroupPresenter(cloned, transform);
		if (lights != null) {
			cloned.lights = new ArrayList<Light3D>(lights.size());
			for (Light3D light : lights) {
				cloned.lights.add(light.cloneWithGroup(cloned));
			}
		}
		return cloned;
	}
	
	final void setOwner(Shape3DGroup owner) {
		// Read by prepareDraw, which skips this group when the owner differs from the presenter's
		// shape.
		transform.owner = owner;
	}
	
	@Override
	public void setX(double x) {
		// From here the setters go through the presenter instead of assigning Shape's fields,
		// while getX, getY and the 2D scale getters are not overridden and read those fields.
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
		// getZOffset, by contrast, returns the presenter's base rotation.
		return transform.rotation;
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
		// setRotation and setRotationZ both end in setDepth, and getRotation and getRotationZ both
		// return the inherited rotation field.
		setRotationZ(rotation);
	}
	
	public void setRotationZ(double rotationZ) {
		transform.setDepth(rotationZ);
	}
	
	public void setRotationY(double angle) {
		// rotationDirty is set only on a real change; since NaN != NaN, setting NaN marks it dirty
		// on every call.
		if (transform.rotationY != angle) {
			transform.rotationY = angle;
			transform.rotationDirty = true;
		}
	}
	
	public void setRotationX(double angle) {
		if (transform.rotationX != angle) {
			transform.rotationX = angle;
			transform.rotationDirty = true;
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
		return transform.rotationY;
	}
	
	public double getRotationX() {
		return transform.rotationX;
	}
	
	@Override
	public double getZOffset() {
		return transform.getBaseRotation();
	}
	
	@Override
	public void setVisible(boolean visible) {
		transform.setVisible(visible);
	}
	
	@Override
	void setGroup(ShapeGroup group) {
		// getGroup still returns the old group here because super.setGroup runs after, so the
		// presenter sees both old and new.
		transform.onShapeChanged(getGroup(), group);
		super.setGroup(group);
	}
	
	private void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException {
		os.defaultReadObject();
		// After default deserialization each light is handed this group through restoreOwner.
		if(lights != null) {
			for(Light3D light : lights) {
				light.restoreOwner(this);
			}
		}
	}

	@Override
	public void setContextReference_xjal(Presentable contextPresentable) {	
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
