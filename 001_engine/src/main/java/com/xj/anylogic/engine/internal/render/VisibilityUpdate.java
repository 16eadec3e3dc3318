/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;

/**
 * Shows or hides an element.
 */
public class VisibilityUpdate extends PresentationUpdate {
	private final boolean visible;

	public VisibilityUpdate(Element3DHolder holder, boolean visible) {
		super(holder);
		this.visible = visible;
	}

	@Override
	void applyTo(Element3D_xjal element) {
		element.setVisible(visible);
	}
}
