/*
 * Keeps the rotation angles and the inner shape of a Shape3DPhantom on top of the shared position,
 * size and visibility state, and sends them to a FrameManager as render updates. The setters only
 * record values and raise angleDirty or phantomDirty. flushUpdates later enqueues just the changed
 * parts after the base ones. buildUpdates yields a full set whose size must match getUpdateCount.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.render.PhantomAngleUpdate;
import com.xj.anylogic.engine.internal.render.PhantomShapeUpdate;
import com.xj.anylogic.engine.internal.render.PresentationUpdate;
import com.xj.anylogic.engine.internal.presentation.PresentableHolder;

final class PhantomPresenter extends ShapePresenter<Shape3DPhantom> {
	private static final long serialVersionUID = 4084359036942592395L;
	/**
	 * Not transient, so the angles survive serialization while the dirty flags below come back
	 * false.
	 */
	double angleX = 0.0;
    double angleY = 0.0;

    transient boolean angleDirty;
    transient boolean phantomDirty;

    PhantomPresenter(Shape3DPhantom model) {
        super(model);
    }

    /**
     * Copies both angles from the prototype when one is given; a null prototype leaves them at 0.
     */
    PhantomPresenter(Shape3DPhantom model, PhantomPresenter protoPresenter) {
        super(model, protoPresenter);
        if (protoPresenter != null) {
            angleY = protoPresenter.angleY;
            angleX = protoPresenter.angleX;
        }
    }

    final void setAngleX(double angleX) {
    	if (this.angleX == angleX) {
    		return;
    	}

        this.angleX = angleX;
        angleDirty = true;
    }

    final void setAngleY(double angleY) {
    	if (this.angleY == angleY) {
    		return;
    	}

        this.angleY = angleY;
        angleDirty = true;
    }

    /** Width of the shape projected by the x angle. */
    final double getProjectedWidth() {
        // Math.cos takes radians, so scaleX 2 with angleX 0 gives 2, and with angleX π/3 gives 1.
        return shape.scaleX*Math.cos(angleX);
    }

    /** Height of the shape projected by the y angle. */
    final double getProjectedHeight() {
        return shape.scaleY*Math.cos(angleY);
    }

    private PhantomAngleUpdate buildAngleUpdate() {
        return new PhantomAngleUpdate(shape, angleX, angleY);
    }

    @Override
    final int getUpdateCount() {
        // Three base slots, one for the angle update, and one more when the inner shape is a
        // PresentableHolder: 5 in that case, otherwise 4.
        return super.getUpdateCount() + 1 + ((shape.shape instanceof PresentableHolder) ? 1 : 0);
    }

    @Override
    final PresentationUpdate[] buildUpdates() {
        PresentationUpdate[] updates = super.buildUpdates();

        // The base array is already sized by this class's getUpdateCount, so the extra slots start
        // right after the base count, at index 3 and 4.
        int count = super.getUpdateCount();
        updates[count] = buildAngleUpdate();
        if (shape.shape instanceof PresentableHolder) {
            updates[count + 1] = buildPhantomShapeUpdate();
        }

        return updates;
    }

    private PhantomShapeUpdate buildPhantomShapeUpdate() {
        return new PhantomShapeUpdate(shape, (shape.shape instanceof PresentableHolder) ? (PresentableHolder)shape.shape : null);
    }

    @Override
    final boolean canPresent(boolean clickOnly) {
        // During a click-only pass the inner shape, if present, must be clickable too.
        return super.canPresent(clickOnly) && ((!clickOnly) || (shape.shape == null) || shape.shape.clickable);
    }

    final void setPhantomShape(Shape shape) {
    	if (shape == this.shape.shape) {
    		return;
    	}

    	// The |= keeps a change still waiting from an earlier call. Swapping between two shapes
    	// that are not PresentableHolders raises no update, since buildPhantomShapeUpdate would
    	// carry null either way.
    	phantomDirty |= (this.shape.shape instanceof PresentableHolder) || (shape instanceof PresentableHolder);
        this.shape.shape = shape;
    }

    @Override
    final void flushUpdates(FrameManager frameManager) {
        super.flushUpdates(frameManager);

        // Runs after the base updates, so angle and inner-shape changes are queued behind the
        // transform ones; each flag clears only once its update is queued.
        if (angleDirty) {
            frameManager.enqueue(buildAngleUpdate());
            angleDirty = false;
        }

        if (phantomDirty) {
            frameManager.enqueue(buildPhantomShapeUpdate());
            phantomDirty = false;
        }
    }
}
