/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.internal.presentation.PresentableHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * The inner shape a phantom element shows (null when it is not a holder).
 */
public class PhantomShapeUpdate extends PresentationUpdate {
	private final PresentableHolder shape;

	public PhantomShapeUpdate(Element3DHolder holder, PresentableHolder shape) {
		super(holder);
		this.shape = shape;
	}

	@Override
	void applyTo(Element3D_xjal element) {
		element.setInnerShape(shape);
	}
}
