/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.internal.presentation.Element3DHolder;
import com.xj.anylogic.engine.presentation.Element3D_xjal;
import com.xj.anylogic.engine.presentation.Shape;

/**
 * Sets the parent of the holder's element: a 3D group, an embedded object presentation, or null
 * for the scene root.
 */
public class ShapeGroupUpdate extends PresentationUpdate {
	private final Shape parent;

	public ShapeGroupUpdate(Element3DHolder holder, Shape parent) {
		super(holder);
		this.parent = parent;
	}

	@Override
	void applyTo(Element3D_xjal element) {
		element.setParent(parent);
	}
}
