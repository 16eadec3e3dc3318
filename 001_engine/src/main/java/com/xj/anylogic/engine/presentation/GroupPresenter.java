package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.render.PhantomAngleUpdate;
import com.xj.anylogic.engine.internal.render.PresentationUpdate;

/**
 * Adds the 3D group's rotations around X and Y to the base updates.
 */
final class GroupPresenter extends ShapePresenter<Shape3DGroup> {
	private static final long serialVersionUID = -3530254377407606418L;

	/**
	 * The group whose element shows this group; null or the group itself when it is shown on its
	 * own.
	 */
	Shape3DGroup owner;

	double rotationX = 0.0;
	double rotationY = 0.0;

	transient boolean rotationDirty;

	GroupPresenter(Shape3DGroup group) {
		super(group);
	}

	GroupPresenter(Shape3DGroup group, GroupPresenter protoPresenter) {
		super(group, protoPresenter);
		if (protoPresenter != null) {
			rotationX = protoPresenter.rotationX;
			rotationY = protoPresenter.rotationY;
		}
	}

	private PhantomAngleUpdate buildAngleUpdate() {
		return new PhantomAngleUpdate(shape, rotationY, rotationX);
	}

	@Override
	int getUpdateCount() {
		return super.getUpdateCount() + 1;
	}

	@Override
	PresentationUpdate[] buildUpdates() {
		PresentationUpdate[] updates = super.buildUpdates();
		updates[super.getUpdateCount()] = buildAngleUpdate();
		return updates;
	}

	@Override
	void flushUpdates(FrameManager frameManager) {
		super.flushUpdates(frameManager);
		if (rotationDirty) {
			frameManager.enqueue(buildAngleUpdate());
			rotationDirty = false;
		}
	}
}
