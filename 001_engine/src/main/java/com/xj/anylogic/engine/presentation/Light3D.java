package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.presentation.PresentableHolder;
import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.render.LightUpdate;
import com.xj.anylogic.engine.internal.render.ShapeDetachUpdate;
import com.xj.anylogic.engine.internal.render.ShapeTransformUpdate;

import java.awt.Color;
import java.io.Serializable;

/**
 * A point light source placed in a {@link Shape3DGroup}. Its changes reach the 3D scene when the
 * group is prepared for a frame.
 */
public class Light3D implements PresentableHolder, Serializable, Cloneable {
	private static final long serialVersionUID = 2170845930641528714L;

	boolean clickable;
	private double x, y, z;
	private Color color;
	/** Attenuation: constant, linear and quadratic factors. */
	double[] parameters = { 1, 0, 0 };

	/** Not serialized; the group sets it again through restoreOwner. */
	private transient Shape3DGroup group;
	transient Element3D_xjal element3D;
	transient boolean transformDirty, lightDirty, parametersDirty;

	public Light3D(boolean clickable, double x, double y, double z, Color color) {
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.z = z;
		this.color = color;
	}

	public void setPos(double x, double y, double z) {
		if (this.x != x || this.y != y || this.z != z) {
			this.x = x;
			this.y = y;
			this.z = z;
			transformDirty = true;
		}
	}

	public void setColor(Color color) {
		if (!ShapePresenter.valuesEqual(color, this.color)) {
			this.color = color;
			lightDirty = true;
		}
	}

	/**
	 * Called before each frame the light is shown in; does nothing by default.
	 */
	public void update() {
	}

	ShapeTransformUpdate createTransformUpdate() {
		return new ShapeTransformUpdate(this, x, y, z, 1, 1, 1, 0);
	}

	LightUpdate createLightUpdate() {
		return new LightUpdate(this, color, parameters);
	}

	void setGroup(Shape3DGroup group) {
		// A light taken out of its group leaves the 3D scene, as a removed shape does.
		if (group == null && element3D != null) {
			FrameManager frameManager = this.group.getPresentable().getPresentation().getPanel().getFrameManager();
			if (frameManager != null) {
				frameManager.enqueue(new ShapeDetachUpdate(this));
			} else {
				element3D = null;
			}
		}
		this.group = group;
	}

	public void restoreOwner(Object owner) {
		if (owner instanceof Shape3DGroup) {
			group = (Shape3DGroup) owner;
		}
	}

	Light3D cloneWithGroup(Shape3DGroup group) {
		Light3D cloned;
		try {
			cloned = (Light3D) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(String.format(Messages.CLONE_FAILED, getClass().getName()), e);
		}
		cloned.group = group;
		cloned.element3D = null;
		return cloned;
	}

	@Override
	public Presentable getPresentable() {
		return group == null ? null : group.getPresentable();
	}

	@Override
	public void setContextReference_xjal(Presentable contextReference_xjal) {
	}

	@Override
	public Element3D_xjal get3DElement_xjal() {
		return element3D;
	}

	@Override
	public void set3DElement_xjal(Element3D_xjal element) {
		element3D = element;
	}
}
