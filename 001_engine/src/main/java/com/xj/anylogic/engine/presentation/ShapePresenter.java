/*
 * Tracks the position, rotation, size, scale, depth and visibility of a shape that is also a
 * PresentableHolder, and turns changes into render updates for a panel's FrameManager. Each setter
 * returns early when the value is unchanged; otherwise it writes the value and raises
 * transformDirty, or structureDirty when visibility may change. On each pass, updatePresentation
 * either presents the shape or detaches it. If the shape can be shown on the panel, it sends a
 * full UpdateBatch while no element3D is set, and only the dirty group, visibility and transform
 * updates once one is. Subclasses extend getUpdateCount, buildUpdates and flushUpdates to add
 * their own updates.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.internal.common.ErrorReporter;
import com.xj.anylogic.engine.internal.common.Messages;
import com.xj.anylogic.engine.internal.render.FrameManager;
import com.xj.anylogic.engine.internal.render.PresentationUpdate;
import com.xj.anylogic.engine.internal.render.ShapeDetachUpdate;
import com.xj.anylogic.engine.internal.render.ShapeGroupUpdate;
import com.xj.anylogic.engine.internal.render.ShapeTransformUpdate;
import com.xj.anylogic.engine.internal.render.UpdateBatch;
import com.xj.anylogic.engine.internal.render.VisibilityUpdate;
import com.xj.anylogic.engine.internal.presentation.PresentableHolder;

import java.io.Serializable;

class ShapePresenter<T extends Shape & PresentableHolder> implements Serializable {
	private static final long serialVersionUID = 5603737883337964315L;
	final T shape;

    /**
     * Rotation and scale live here rather than on the shape and are copied from a prototype
     * presenter in the second constructor. They are serialized, unlike the transient fields below,
     * which come back false or null, so the next updatePresentation sends a full batch.
     */
    double rotation = 0.0;
    double scale = 1.0;

    /** The 3D element currently showing the shape, or null. */
    transient Element3D_xjal element3D;

    private transient boolean transformDirty;
    private transient boolean structureDirty;
    /**
     * Package-visible; also raised by markOwnerDirty and onShapeChanged so that the next flush
     * resends the group update.
     */
    transient boolean ownerDirty;

    static boolean valuesDiffer(Object value1, Object value2) {
        // Returns false only when neither value is undefined by ErrorReporter and both have the
        // same key; any undefined value counts as different.
        if ( (!ErrorReporter.isUndefined(value1)) && (!ErrorReporter.isUndefined(value2)) )
		if (ErrorReporter.keyOf(value1) == ErrorReporter.keyOf(value2)) {
	        return false;
	    }
	    
       return true;
    }

    ShapePresenter(T shape) {
        this.shape = shape;
    }

    ShapePresenter(T shape, ShapePresenter<?> protoPresenter) {
        this(shape);
        if (protoPresenter != null) {
            rotation = protoPresenter.rotation;
            scale = protoPresenter.scale;
        }
    }

    /** Sets the x property of the shape. */
    final void setX(double x) {
    	if (shape.x == x) {
    		return;
    	}

        shape.x = x;
        transformDirty = true;
    }

    /** Sets the y property of the shape. */
    final void setY(double y) {
    	if (shape.y == y) {
    		return;
    	}

        shape.y = y;
        transformDirty = true;
    }

    /** Sets the 2D rotation of the shape. */
    final void setRotation(double rotation) {
    	if (this.rotation == rotation) {
    		return;
    	}

        this.rotation = rotation;
        transformDirty = true;
    }

    /** Sets the 2D position of the shape. */
    final void setPosition(double x, double y) {
    	if ((shape.x == x) && (shape.y == y)) {
    		return;
    	}

        shape.x = x;
        shape.y = y;
        transformDirty = true;
    }

    /** Sets the 2D rotation and position of the shape. */
    final void setPositionAndRotation(double x, double y, double rotation) {
    	if ((shape.x == x) && (shape.y == y) && (this.rotation == rotation)) {
    		return;
    	}

        shape.x = x;
        shape.y = y;
        this.rotation = rotation;
        transformDirty = true;
    }

    final void setUniformSize(double size) {
    	if ((shape.scaleX == size) && (shape.scaleY == size) && (scale == size)) {
    		return;
    	}

    	// Visibility depends on every scale being nonzero, so crossing zero in either direction
    	// raises structureDirty to resend it. For example, scaleX 0 to size 2 raises it, while
    	// size 2 to 3 only raises transformDirty.
    	if ((size == 0) || (shape.scaleX == 0) || (shape.scaleY == 0) || (scale == 0)) {
    		structureDirty = true;
    	}

        shape.scaleX = size;
        shape.scaleY = size;
        scale = size;
        transformDirty = true;
    }

    /** Sets the 2D size of the shape. */
    final void setSize(double w, double h) {
    	if ((shape.scaleX == w) && (shape.scaleY == h)) {
    		return;
    	}

    	// Same zero rule on two axes: going from 3x4 to 3x0 resends visibility as well as the
    	// transform.
    	if ((w == 0) || (shape.scaleX == 0) || (h == 0) || (shape.scaleY == 0)) {
    		structureDirty = true;
    	}

        shape.scaleX = w;
        shape.scaleY = h;
        transformDirty = true;
    }

    /** Sets the width of the shape. */
    final void setWidth(double w) {
    	if (shape.scaleX == w) {
    		return;
    	}

    	if ((w == 0) || (shape.scaleX == 0)) {
    		structureDirty = true;
    	}

        shape.scaleX = w;
        transformDirty = true;
    }

    /** Sets the height of the shape. */
    final void setHeight(double h) {
    	if (shape.scaleY == h) {
    		return;
    	}

    	if ((h == 0) || (shape.scaleY == 0)) {
    		structureDirty = true;
    	}

        shape.scaleY = h;
        transformDirty = true;
    }

    /** Sets the uniform 2D scaling factor of the shape. */
    final void setScale(double scale) {
    	if (this.scale == scale) {
    		return;
    	}

    	if ((scale == 0) || (this.scale == 0)) {
    		structureDirty = true;
    	}

        this.scale = scale;
        transformDirty = true;
    }

    /** Returns a uniform 2D scaling factor of the shape, or NaN. */
    private double getUniformScale() {
    	if ((shape.scaleX == scale) && (shape.scaleY == scale)) {
    		return scale;
    	} else {
    		return Double.NaN;
    	}
    }

    double getBaseRotation() {
        return 0.0;
    }

    final void setDepth(double depth) {
    	// Depth is kept in shape.rotation, which buildShapeUpdate sends as its last value, apart
    	// from the presenter's own 2D rotation.
    	if (shape.rotation == depth) {
    		return;
    	}

        shape.rotation = depth;
        transformDirty = true;
    }

    private ShapeTransformUpdate buildShapeUpdate() {
        return new ShapeTransformUpdate(shape,
                shape.x, shape.y, rotation,
                shape.scaleX, shape.scaleY, scale,
                shape.rotation);
    }

    private VisibilityUpdate buildVisibilityUpdate() {
        // Shown only when visible and no scale is zero, so a zero-sized shape is reported hidden.
        return new VisibilityUpdate(shape, shape.visible && (shape.scaleX != 0) && (shape.scaleY != 0) && (scale != 0));
    }

    final void setVisible(boolean visible) {
    	if (shape.visible == visible) {
    		return;
    	}

        shape.visible = visible;
    	// Visibility goes through structureDirty, not transformDirty, so only the visibility
    	// update is resent.
    	structureDirty = true;
    }

    int getUpdateCount() {
        return 3;
    }

    PresentationUpdate[] buildUpdates() {
        PresentationUpdate[] updates;

        (updates = new PresentationUpdate[getUpdateCount()])[0] = buildGroupUpdate();
        updates[1] = buildVisibilityUpdate();
        updates[2] = buildShapeUpdate();
        return updates;
    }

    void flushUpdates(FrameManager frameManager) {
        // Enqueues in the order group, visibility, transform, each only when its flag is set, and
        // clears the flag once queued.
        if (ownerDirty) {
            frameManager.enqueue(buildGroupUpdate());
            ownerDirty = false;
        }

        if (structureDirty) {
            frameManager.enqueue(buildVisibilityUpdate());
            structureDirty = false;
        }

        if (transformDirty) {
            frameManager.enqueue(buildShapeUpdate());
            transformDirty = false;
        }
    }

    private ShapeGroupUpdate buildGroupUpdate() {
        // The owner is chosen in order: the embedded presentation owner for a top-level group,
        // then the enclosing Shape3DGroup, then null when the shape only has a presentable. A
        // shape with none of these throws.
        if (shape instanceof ShapeTopLevelPresentationGroup) {
    		ShapeEmbeddedObjectPresentation owner = ((ShapeTopLevelPresentationGroup)shape).getOwner();
            return new ShapeGroupUpdate(shape, owner);
        } else if (shape.getGroup() instanceof Shape3DGroup) {
            return new ShapeGroupUpdate(shape, shape.getGroup());
        } else if (shape.getPresentable() != null) {
            return new ShapeGroupUpdate(shape, null);
        } else {
            throw new RuntimeException(String.format(Messages.UNATTACHED_SHAPE_FORMAT, shape, shape.getPresentable()));
        }
    }

    /** Updates the 3D element of the shape on the panel; returns false and detaches it if the shape can't be shown there. */
    final boolean updatePresentation(Panel panel, boolean clickOnly) {
        FrameManager frameManager;

        // All three must hold: the panel has a FrameManager, the shape passes canPresent, and it
        // belongs to the panel's presentable directly or through attached embedded owners.
        if (((frameManager = panel.getFrameManager()) != null) && canPresent(clickOnly) && isSamePresentable(shape, panel)) {
            // Without an element3D nothing is shown yet, so every update goes out in one batch.
            if (element3D == null) {
                frameManager.enqueue(new UpdateBatch(shape, buildUpdates()));
            } else {
                flushUpdates(frameManager);
            }

            return true;
        } else {
            // Reached with a null frameManager when the panel has none.
            detach(frameManager);
            return false;
        }
    }

    boolean canPresent(boolean clickOnly) {
        // During a click-only pass only clickable shapes take part.
        if (!shape.clickable && clickOnly) {
            return false;
        }
        return true;
    }

    static boolean isSamePresentable(PresentableHolder shape, Panel panel) {
    	Presentable presentable;

        // Walks up the embedding chain when the shape's presentable differs from the panel's. That
        // presentable's persistent shape 0 must be a top-level group whose owner is attached, and
        // the check repeats for that owner. For example, a shape of a nested object matches its
        // parent's panel once its owner is attached and belongs to the parent's presentable.
        if ((presentable = shape.getPresentable()) == panel.getPresentable()) {
            return true;
        } else if (presentable == null) {
        	return false;
        } else {
            Object persistentShape;

        	if ((persistentShape = presentable.getPersistentShape(0)) instanceof ShapeTopLevelPresentationGroup) {
        		ShapeEmbeddedObjectPresentation owner;
        		
        		if ((owner = ((ShapeTopLevelPresentationGroup)persistentShape).getOwner()) == null) {
        			return false;
        		} else if (!owner.attached) {
        			return false;
        		} else {
        			return isSamePresentable(owner, panel);
        		}
        	} else {
        		return false;
        	}
        }
    }

    final void onShapeChanged(Shape oldShape, Shape shape) {
    	if (shape == oldShape) {
    		return;
    	}

    	// A new shape only needs the group update resent; a null shape is removed through the old
    	// shape's presentable, presentation and panel FrameManager.
    	if (shape != null) {
    		ownerDirty = true;
    	} else {
    		detach(oldShape.getPresentable().getPresentation().getPanel().getFrameManager());
    	}
    }

    final void markOwnerDirty() {
		ownerDirty = true;
    }

    void detach(FrameManager frameManager) {
    	// With a FrameManager the detach is queued and element3D stays as it is. Without one, the
    	// element is dropped directly, so the next pass sends a full batch.
    	if (frameManager != null) {
			frameManager.enqueue(new ShapeDetachUpdate(shape));
		} else {
			element3D = null;
		}
    }

    final void setElement3D(Element3D_xjal element3D) {
        this.element3D = element3D;
    }

    static boolean valuesEqual(Object value1, Object value2) {
        // Null-aware equals: two nulls are equal, and a null and a non-null are not.
        return (value1 != null) ? value1.equals(value2) : (value2 == null);
    }
}
