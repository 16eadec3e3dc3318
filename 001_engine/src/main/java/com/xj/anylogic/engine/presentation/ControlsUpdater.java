package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

/**
 * Brings the presentation of a presentable up to date after its shapes are drawn in a frame.
 */
final class ControlsUpdater {

	private ControlsUpdater() {
	}

	/**
	 * Prepares the 3D presentation of the presentable's top-level shape and lets the controls drawn
	 * in this frame that take their properties from the presentable read them.
	 * @param presentable the presented object
	 * @param panel the panel
	 * @param publicOnly whether only public (clickable) shapes take part
	 */
	static void update(Presentable presentable, Panel panel, boolean publicOnly) {
		Object shape = presentable.getPersistentShape(0);
		if (shape instanceof Shape) {
			((Shape) shape).prepareDraw(panel, publicOnly);
		}
		for (ShapeControl control : panel.getShapeControlManager().controls) {
			if (control.isActive() && control.dynamic) {
				control.update();
			}
		}
	}
}
