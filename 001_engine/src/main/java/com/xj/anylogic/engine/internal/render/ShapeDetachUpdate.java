/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * Removes the holder's element from the scene and clears the holder's reference to it.
 */
public class ShapeDetachUpdate extends PresentationUpdate {

	public ShapeDetachUpdate(Element3DHolder holder) {
		super(holder);
	}

	@Override
	void apply(FrameManager frameManager) {
		frameManager.replaceElement(holder.get3DElement_xjal(), null);
		holder.set3DElement_xjal(null);
	}

	@Override
	void applyTo(Element3D_xjal element) {
	}
}
