package com.xj.anylogic.engine.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the controls drawn on a panel; the panel shows the components of those drawn in the last
 * frame and drops the others.
 */
public class ShapeControlManager {

	final Panel panel;

	final List<ShapeControl> controls = new ArrayList<ShapeControl>();

	ShapeControlManager(Panel panel) {
		this.panel = panel;
	}
}
