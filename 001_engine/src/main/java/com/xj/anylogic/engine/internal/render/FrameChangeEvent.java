/*
 * A plain stand-in for a 3D renderer, which is not rebuilt here: updates are kept in an in-memory scene.
 */
package com.xj.anylogic.engine.internal.render;

import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * The panel switched from one presented top-level group (null at first) to another.
 */
public class FrameChangeEvent {
	private final ShapeTopLevelPresentationGroup previous, current;

	public FrameChangeEvent(ShapeTopLevelPresentationGroup previous, ShapeTopLevelPresentationGroup current) {
		this.previous = previous;
		this.current = current;
	}
}
