/*
 * A plain stand-in for the window of a 3D renderer, which is not rebuilt here: its component is a
 * blank panel, and the scene it would show is kept by the frame manager stand-in.
 */
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A control showing the 3D scene of the presentation. While one is on the panel, the panel keeps a
 * frame manager and the 3D shapes send their updates to it.
 */
public class ShapeWindow3D extends ShapeControl {
	private static final long serialVersionUID = -2262135795045390427L;

	private final JPanel view = new JPanel();

	public ShapeWindow3D(Presentable presentable, boolean clickable, int x, int y, int width, int height) {
		super(presentable, clickable, x, y, width, height);
	}

	@Override
	public JComponent getJComponent() {
		return view;
	}

	/**
	 * Shows the scene as it is after the last frame.
	 */
	public void refreshScene() {
		view.repaint();
	}
}
