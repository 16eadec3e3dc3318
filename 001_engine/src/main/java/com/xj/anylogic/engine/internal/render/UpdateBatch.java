/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * The full set of updates for a holder that has no 3D element yet: applying it gives the holder a
 * new element and then applies every update to it.
 */
public class UpdateBatch extends PresentationUpdate {
	private final PresentationUpdate[] updates;

	public UpdateBatch(Element3DHolder holder, PresentationUpdate[] updates) {
		super(holder);
		this.updates = updates;
	}

	@Override
	void apply(FrameManager frameManager) {
		Element3D_xjal element = new Element3D_xjal();
		frameManager.replaceElement(holder.get3DElement_xjal(), element);
		holder.set3DElement_xjal(element);
		for (PresentationUpdate update : updates) {
			update.apply(frameManager);
		}
	}

	@Override
	void applyTo(Element3D_xjal element) {
	}
}
