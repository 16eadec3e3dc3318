/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * A change to the 3D element of one holder, queued in the frame manager and applied when the frame
 * is rendered.
 */
public abstract class PresentationUpdate {
	final Element3DHolder holder;

	protected PresentationUpdate(Element3DHolder holder) {
		this.holder = holder;
	}

	/**
	 * Applies the update to the holder's element in the scene of the given manager. An update for a
	 * holder without an element (not yet shown, or already detached) is dropped.
	 */
	void apply(FrameManager frameManager) {
		Element3D_xjal element = holder.get3DElement_xjal();
		if (element != null) {
			applyTo(element);
		}
	}

	abstract void applyTo(Element3D_xjal element);
}
